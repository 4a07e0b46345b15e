package com.miroto.mod.client;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.miroto.mod.clothing.Clothing;
import com.miroto.mod.clothing.ClothingItem;
import com.miroto.mod.clothing.ClothingSlot;
import com.miroto.mod.clothing.ClothingWear;
import com.miroto.mod.clothing.SkinPattern;
import com.miroto.mod.clothing.Wardrobe;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import org.lwjgl.opengl.GL11;

/** Draws worn clothes and expressions onto a per-player copy of the skin texture. */
public final class ClothingTextures {
    private ClothingTextures() {}

    private static final int S = 64;

    /** Set while reading the undressed skin, so {@link #dress} leaves it unchanged. */
    private static boolean bypass;

    private record Key(ResourceLocation skin, Wardrobe wardrobe, boolean female, boolean slim, int weight, int blush, boolean ears, boolean wet) {}

    private static final class Dressed {
        Key key;
        DynamicTexture tex;
        ResourceLocation loc;
    }

    private static final Map<UUID, Dressed> DRESSED = new HashMap<>();
    /** Undressed skin pixels, cached by texture. */
    private static final Map<ResourceLocation, int[]> ORIGINALS = new HashMap<>();
    private static final Map<SkinPattern, int[]> PATTERNS = new HashMap<>();

    private static final int WET_TICKS = 600;  // ~30s for water to dry

    /** Draw {@code player}'s worn clothes and expression onto {@code skin}, returning an equivalent {@link PlayerSkin}
     * pointing at a composited dynamic texture (or {@code skin} unchanged if there's nothing to draw).
     * The result is cached per player keyed by everything that changes what's drawn. */
    public static PlayerSkin dress(AbstractClientPlayer player, PlayerSkin skin) {
        // The bypass flag is what lets realSkin read the undressed skin through player.getSkin().
        // Texture reads and uploads need the render thread, so any other thread gets the skin
        // unchanged.
        if (bypass || !RenderSystem.isOnRenderThread()) return skin;
        Wardrobe wardrobe = ClothingClient.wardrobe(player.getId());
        int blush = ClientExpression.blushLevel(player.getId());
        boolean ears = ClientExpression.redEars(player.getId());
        boolean custom = wardrobe != null && wardrobe.custom();
        if (!custom && blush == 0 && !ears) return skin;

        boolean slim = skin.model() == PlayerSkin.Model.SLIM;
        int weight = ClientWeightCache.get(player.getId());
        boolean wet = custom && wet(player);
        // The wardrobe joins the key only when custom, so changes to a non-custom wardrobe do not
        // force a redraw. A change to any other field, including the skin texture, does.
        Key key = new Key(skin.texture(), custom ? wardrobe : null, ClientWeightCache.isFemale(player.getId()), slim, weight, blush, ears, wet);
        Dressed dressed = DRESSED.get(player.getUUID());
        // The texture is only redrawn when some part of the key differs from the last draw for
        // this player. Otherwise the uploaded texture is reused as it is.
        if (dressed == null || !dressed.key.equals(key)) {
            int[] px;
            if (custom) {
                px = compose(skin.texture(), wardrobe, key.female, slim, weight, wet);
            } else {
                // Not dressed: copy the real skin and only paint the expression onto it.
                int[] orig = original(skin.texture());
                // Cloned because blush paints into px, and the array from original is the cached
                // undressed skin that later calls reuse.
                px = orig == null ? null : orig.clone();
            }
            if (px == null) return skin;
            if (blush > 0 || ears) blush(px, blush, ears);
            NativeImage img = toImage(px);
            // The first draw registers one texture per player at miroto:dressed/<uuid>. Later
            // draws upload into that same texture, so the location handed out never changes.
            if (dressed == null) {
                dressed = new Dressed();
                dressed.tex = new DynamicTexture(img);
                dressed.loc = ResourceLocation.fromNamespaceAndPath("miroto",
                        "dressed/" + player.getUUID());
                Minecraft.getInstance().getTextureManager().register(dressed.loc, dressed.tex);
                DRESSED.put(player.getUUID(), dressed);
            } else {
                dressed.tex.setPixels(img);
                dressed.tex.upload();
            }
            dressed.key = key;
        }
        return new PlayerSkin(dressed.loc, null, skin.capeTexture(), skin.elytraTexture(), skin.model(), skin.secure());
    }

    /** The player's skin without our dressing applied. */
    public static PlayerSkin realSkin(AbstractClientPlayer player) {
        bypass = true;
        try {
            return player.getSkin();
        } finally {
            // Reset in finally so that an exception from getSkin cannot leave dressing switched
            // off.
            bypass = false;
        }
    }

    /** The unmodified skin pixels, cached after the first read; null if the texture isn't 64x64. */
    public static int[] original(ResourceLocation loc) {
        int[] cached = ORIGINALS.get(loc);
        if (cached != null) return cached;
        AbstractTexture tex = Minecraft.getInstance().getTextureManager().getTexture(loc);
        int[] px = null;
        // A DynamicTexture keeps its pixels in memory and is read directly. Any other texture is
        // read back from the GPU, but only at 64x64, so a skin of any other size yields null.
        if (tex instanceof DynamicTexture dyn && dyn.getPixels() != null) {
            px = fromImage(dyn.getPixels());
        } else {
            RenderSystem.bindTexture(tex.getId());
            int w = GlStateManager._getTexLevelParameter(GL11.GL_TEXTURE_2D, 0, GL11.GL_TEXTURE_WIDTH);
            int h = GlStateManager._getTexLevelParameter(GL11.GL_TEXTURE_2D, 0, GL11.GL_TEXTURE_HEIGHT);
            if (w == S && h == S) {
                try (NativeImage img = new NativeImage(NativeImage.Format.RGBA, S, S, false)) {
                    img.downloadTexture(0, false);
                    px = fromImage(img);
                }
            }
        }
        // Null results are not cached, so an unreadable skin is tried again on every call.
        if (px != null) ORIGINALS.put(loc, px);
        return px;
    }

    private static int[] fromImage(NativeImage img) {
        if (img.getWidth() != S || img.getHeight() != S) return null;
        int[] px = new int[S * S];
        for (int y = 0; y < S; y++) {
            for (int x = 0; x < S; x++) px[y * S + x] = img.getPixelRGBA(x, y);
        }
        return px;
    }

    private static NativeImage toImage(int[] px) {
        NativeImage img = new NativeImage(S, S, true);
        for (int y = 0; y < S; y++) {
            for (int x = 0; x < S; x++) img.setPixelRGBA(x, y, px[y * S + x]);
        }
        return img;
    }

    /** Weight below which the belly button is drawn shallow. */
    public static final int NAVEL_DEEP = 10;
    /** Weight from which the belly button is drawn wide. */
    public static final int NAVEL_WIDE = 25;
    /** Weight at which clothes that ride up start to show skin. */
    public static final int RIDE_UP_WEIGHT = 9;

    /** Game time until which each player's clothes count as wet. */
    private static final Map<UUID, Long> WET_UNTIL = new HashMap<>();

    private static boolean wet(AbstractClientPlayer player) {
        long now = player.level().getGameTime();
        // While the player is in water the deadline keeps moving forward. Once out, the clothes
        // stay wet for WET_TICKS more ticks.
        if (player.isInWater()) WET_UNTIL.put(player.getUUID(), now + WET_TICKS);
        Long until = WET_UNTIL.get(player.getUUID());
        return until != null && now < until;
    }

    /** The undressed skin with bare skin, underwear, belly button and worn clothing layers painted on;
     * null if the skin can't be read. */
    private static int[] compose(ResourceLocation skinLoc, Wardrobe wardrobe, boolean female, boolean slim, int weight, boolean wet) {
        int[] orig = original(skinLoc);
        if (orig == null) return null;
        int[] out = new int[S * S];
        // 1024 = 16 rows × 64, the head and hat rows. Every other pixel starts transparent, so the
        // skin's own body and limb overlays are dropped.
        System.arraycopy(orig, 0, out, 0, 1024); // head rows copied as-is

        // Bare skin over the body and limbs, plus the belly button.
        int aw = slim ? 3 : 4;
        for (int[] b : baseBoxes(aw)) SkinBox.shade(out, b, wardrobe.skin());
        bellyButton(out, wardrobe.skin(), weight);

        int underwear = wardrobe.underwear();
        // Boxes are {x, y, width, height, depth} in skin coordinates; baseBoxes passes the arm
        // width as the third value.
        int[] body = {16, 16, 8, 12, 4};

        // Underwear on the hips and upper legs when nothing worn covers the hips.
        boolean hipsCovered = false;
        for (ClothingSlot s : ClothingSlot.values()) {
            // A single hip-covering item anywhere in the wardrobe is enough to hide the underwear.
            if (wardrobe.get(s).getItem() instanceof ClothingItem c && c.coversHips()) hipsCovered = true;
        }
        if (!hipsCovered) {
            SkinBox.rows(out, body, 9, 12, abgr(underwear));
            SkinBox.bottom(out, body, abgr(underwear));
            // The top two rows of the right leg, then of the left leg.
            SkinBox.rows(out, new int[]{0, 16, 4, 12, 4}, 0, 2, abgr(underwear));
            SkinBox.rows(out, new int[]{16, 48, 4, 12, 4}, 0, 2, abgr(underwear));
        }
        if (female) {
            // Chest band.
            SkinBox.rows(out, body, 2, 5, abgr(underwear));
        }

        // Clothing layers in slot order, later slots painting over earlier ones.
        for (ClothingSlot slot : ClothingSlot.values()) {
            ItemStack stack = wardrobe.get(slot);
            if (stack.getItem() instanceof ClothingItem item) {
                SkinPattern own = stack.get(Clothing.PATTERN.get());
                // Each decoded custom pattern is cached per pattern value, so decoding runs once.
                int[] layer = own != null ? PATTERNS.computeIfAbsent(own, p -> SkinPattern.decode(p.data()))
                        : StockPatterns.get(item.style(), slim, item.color(stack));
                if (layer != null) {
                    // Neither wearAndTear nor wetLook writes into the array it is given. Layers
                    // from PATTERNS and StockPatterns are shared between players, so they must
                    // stay untouched and any change must go to a copy.
                    layer = wearAndTear(layer, stack, slot, weight);
                    if (wet && item.swimwear()) layer = wetLook(layer);
                    paintOver(out, layer);
                }
            }
        }

        // Split pants: a tear showing underwear, edged by a darker fringe.
        ItemStack pants = wardrobe.get(ClothingSlot.PANTS);
        if (ClothingWear.of(pants).split()) {
            int c = abgr(underwear);
            int edge = abgr(SkinBox.scale(wardrobe.skin(), 0.85f)); // the cut's own shadow
            // Within the body box, columns 32–39 are its back face. Columns 12–15 are the right
            // leg's back and 28–31 the left leg's, so the tear shows from behind.
            int[][] tear = {{35, 29}, {36, 29}, {35, 30}, {36, 30}, {35, 31}, {36, 31},
                    {13, 20}, {14, 20}, {13, 21}, {14, 22}, {29, 52}, {30, 52}, {30, 53}, {29, 54}};
            int[][] fringe = {{34, 30}, {37, 31}, {34, 31}, {37, 29}, {12, 21}, {15, 20}, {28, 53}, {31, 52}};
            for (int[] p : fringe) out[p[1] * S + p[0]] = edge;
            for (int[] p : tear) out[p[1] * S + p[0]] = c;
        }

        // Loose belt over pants: underwear shows at the waist, with a shadow beside it.
        ItemStack belt = wardrobe.get(ClothingSlot.BELT);
        if (!belt.isEmpty() && !pants.isEmpty()
                && Clothing.beltLoose(ClothingWear.of(belt).notch(), weight)) {
            SkinBox.rows(out, body, 9, 10, abgr(underwear));
            out[29 * S + 35] = out[29 * S + 36] = abgr(SkinBox.scale(wardrobe.skin(), 0.7f));
        }
        return out;
    }

    /** The belly button, deeper and then wider as weight grows. */
    private static void bellyButton(int[] out, int skin, int weight) {
        int[] body = {16, 16, 8, 12, 4};
        int deep = abgr(SkinBox.scale(skin, 0.62f));
        int mid = abgr(SkinBox.scale(skin, 0.80f));
        int soft = abgr(SkinBox.scale(skin, 0.90f));
        // Below NAVEL_DEEP the navel is one pale row. Below NAVEL_WIDE it gains a darker row, and
        // from NAVEL_WIDE it widens to columns 2–5.
        if (weight < NAVEL_DEEP) {
            SkinBox.front(out, body, 3, 5, 7, 8, mid);
        } else if (weight < NAVEL_WIDE) {
            SkinBox.front(out, body, 3, 5, 7, 8, deep);
            SkinBox.front(out, body, 3, 5, 8, 9, mid);
        } else {
            SkinBox.front(out, body, 3, 5, 7, 8, soft);
            SkinBox.front(out, body, 2, 6, 8, 9, mid);
            SkinBox.front(out, body, 3, 5, 8, 9, deep);
        }
    }

    /** Wet fabric: opaque pixels darkened, with a sparse pattern of brighter ones as sheen. */
    private static int[] wetLook(int[] layer) {
        int[] l = layer.clone();
        for (int y = 0; y < S; y++) {
            for (int x = 0; x < S; x++) {
                int p = l[y * S + x];
                if ((p >>> 24) >= 128) {
                    // Pixels on every seventh diagonal, such as (0,0) and (3,4), brighten by 1.15.
                    // All other opaque pixels darken to 0.75, and alpha is kept.
                    float f = ((x + y) % 7 == 0) ? 1.15f : 0.75f;
                    l[y * S + x] = (p & 0xFF000000) | (abgr(SkinBox.scale(rgb(p), f)) & 0x00FFFFFF);
                }
            }
        }
        return l;
    }

    /** Body, arm and leg boxes for this arm width. */
    private static int[][] baseBoxes(int aw) {
        return new int[][]{
                {16, 16, 8, 12, 4},  // body
                { 40, 16, aw, 12, 4}, // right arm
                {32, 48, aw, 12, 4}, // left arm
                {0, 16, 4, 12, 4},   // right leg
                {16, 48, 4, 12, 4},  // left leg
        };
    }

    /** Paint the blush over the composite: pink cheeks scaled by level, a wider patch from level 3,
     * and red ears when asked. */
    private static void blush(int[] px, int level, boolean ears) {
        // Level 1 moves the cheeks 18% toward the blush colour, and level 3 moves them 54%.
        float k = 0.18f * level;
        int[][] cheeks = {{9, 12}, {10, 12}, {9, 13}, {10, 13}, {13, 12}, {14, 12}, {13, 13}, {14, 13}};
        if (level >= 3) {
            cheeks = new int[][]{{9, 12}, {10, 12}, {9, 13}, {10, 13}, {13, 12}, {14, 12}, {13, 13}, {14, 13},
                    {8, 12}, {15, 12}, {8, 13}, {15, 13}, {9, 11}, {14, 11}};
        }
        for (int[] c : cheeks) tint(px, c[0], c[1], k);
        if (ears) {
            for (int y = 10; y < 13; y++) {
                for (int x = 2; x < 5; x++) tint(px, x, y, 0.6f);   // right side of the head
                for (int x = 19; x < 22; x++) tint(px, x, y, 0.6f); // left side of the head
            }
        }
    }

    private static void tint(int[] px, int x, int y, float k) {
        int p = px[y * S + x];
        if ((p >>> 24) < 128) return; // transparent pixel
        int rgb = rgb(p);
        // Each channel is blended toward (235, 70, 85) by k, and the original alpha is kept.
        int r = (int) Mth.lerp(k, (rgb >> 16) & 0xFF, 235f);
        int g = (int) Mth.lerp(k, (rgb >> 8) & 0xFF, 70f);
        int b = (int) Mth.lerp(k, rgb & 0xFF, 85f);
        px[y * S + x] = (p & 0xFF000000) | (abgr(r << 16 | g << 8 | b) & 0x00FFFFFF);
    }

    /** Apply the stack's wear to its layer: stretched elastic, open zip, popped button, riding up,
     * burst seams and sweat stains. Returns {@code layer} itself if nothing applies, otherwise a changed copy. */
    private static int[] wearAndTear(int[] layer, ItemStack stack, ClothingSlot slot, int weight) {
        ClothingWear wear = ClothingWear.of(stack);
        boolean peek = ClothingWear.ridesUp(stack) && weight >= RIDE_UP_WEIGHT;
        boolean zip = wear.zipped() && ClothingWear.zips(stack);
        boolean elastic = wear.elastic() && slot == ClothingSlot.PANTS;
        // When no wear applies, the layer itself is returned without copying.
        if (!wear.popped() && !peek && wear.sweatStage() == 0 && !zip && !elastic && !wear.burst()) return layer;
        int[] l = layer.clone();
        int[] body = {16, 16, 8, 12, 4};
        if (elastic && stack.getItem() instanceof ClothingItem item) {
            // Stretched waistband: alternating lighter stripes.
            int c = item.color(stack);
            for (int x = 16; x < 40; x++) {
                // Row 29 across x 16–39 runs round the right side, front, left side and back of
                // the body.
                l[29 * S + x] = abgr(SkinBox.scale(c, (x % 2 == 0) ? 1.25f : 1.1f));
            }
        }
        if (zip && stack.getItem() instanceof ClothingItem zipItem) {
            // Open zip: a strip from the zip's top down, with teeth and a tab.
            int[] bodyOut = {16, 32, 8, 12, 4}; // body overlay layer
            int top = ClothingWear.zipTop(weight);
            int c = zipItem.color(stack);
            SkinBox.front(l, bodyOut, 3, 5, top, 12, abgr(c));
            // Teeth sit every other row from just below the tab, in the left column of the strip.
            for (int r = top + 1; r < 12; r += 2) SkinBox.front(l, bodyOut, 3, 4, r, r + 1, abgr(SkinBox.scale(c, 0.7f))); // teeth
            SkinBox.front(l, bodyOut, 3, 5, top, top + 1, abgr(0xC8C8C8)); // the tab
        }
        if (wear.popped()) {
            // Popped button: a small hole in the front.
            SkinBox.front(l, body, 3, 5, 9, 10, 0);
            SkinBox.front(l, body, 4, 5, 10, 11, 0);
        }
        if (peek) {
            // Riding up: clear the lowest rows, more of them with weight.
            int rows = Math.min(4, 1 + (weight - 9) / 3);
            for (int y = 29 - rows; y < 32; y++) {
                for (int x = 16; x < 32; x++) l[y * S + x] = 0;
            }
        }
        if (wear.burst()) burst(l, slot);
        if (wear.sweatStage() >= 1) {
            // Sweat stains, spreading at stage 2.
            darken(l, 16, 20, 20, 24);
            darken(l, 28, 20, 32, 24);
            if (wear.sweatStage() == 2) {
                darken(l, 22, 21, 26, 25);
                darken(l, 34, 21, 38, 26);
            }
        }
        return l;
    }

    /** Burst seams: clears strips of the layer, at the waist and legs for pants and across the lower
     * torso otherwise, with a dotted row above. */
    private static void burst(int[] l, ClothingSlot slot) {
        if (slot == ClothingSlot.PANTS) {
            // The waist rows 28–31 are cleared in both the base layer and the overlay 16 rows
            // below. Legs are cleared at rows 20–22 and rows 52–54.
            for (int y = 28; y < 32; y++)
                for (int x = 16; x < 40; x++) {
                    l[y * S + x] = 0;
                    l[(y + 16) * S + x] = 0;
                }
            for (int y = 20; y < 23; y++)
                for (int x = 0; x < 16; x++) { l[y * S + x] = 0; l[(y + 16) * S + x] = 0; }
            for (int y = 52; y < 55; y++)
                for (int x = 0; x < 32; x++) l[y * S + x] = 0;
            return;
        }
        for (int base : new int[]{16, 32}) {            // base and overlay layers
            // Rows 9–15 of the body box are cleared in both layers, with a dotted row at 8. Only
            // columns 16–31 are affected, so the back stays intact.
            for (int y = base + 4 + 5; y < base + 4 + 12; y++)
                for (int x = 16; x < 32; x++) l[y * S + x] = 0;
            for (int x = 16; x < 32; x += 2)
                l[(base + 4 + 4) * S + x] = 0;
        }
    }

    private static void darken(int[] l, int x0, int y0, int x1, int y1) {
        for (int y = y0; y < y1; y++)
            for (int x = x0; x < x1; x++) {
                int p = l[y * S + x];
                if ((p >>> 24) >= 128) {
                    l[y * S + x] = (p & 0xFF000000) | (abgr(SkinBox.scale(rgb(p), 0.72f)) & 0x00FFFFFF);
                }
            }
    }

    /** Copies the layer's opaque pixels over {@code out}. */
    private static void paintOver(int[] out, int[] layer) {
        for (int i = 0; i < out.length; i++) {
            // Alpha is treated as on or off. Pixels below 128 are skipped entirely, and the rest
            // replace out with no blending.
            if ((layer[i] >>> 24) >= 128) out[i] = layer[i];
        }
    }

    /** Clothing colors are RGB; {@link NativeImage} is ABGR. */
    public static int abgr(int rgb) {
        // Swaps red and blue and forces full alpha. For example, 0xE0AC80 becomes 0xFF80ACE0.
        return 0xFF000000 | ((rgb & 0xFF) << 16) | (rgb & 0xFF00) | ((rgb >> 16) & 0xFF);
    }

    public static int rgb(int abgr) {
        // The reverse swap, with alpha dropped.
        return ((abgr & 0xFF) << 16) | (abgr & 0xFF00) | ((abgr >> 16) & 0xFF);
    }

    /** Cut the clothes out of the player's own skin: base-layer pixels not close to the skin tone, and all
     * opaque overlay pixels. Returns encoded {shirt, pants}, with empty arrays where nothing was found. */
    public static byte[][] cutOwnClothes(AbstractClientPlayer player) {
        var skin = realSkin(player);
        int[] orig = ClothingTextures.original(skin.texture());
        if (orig == null) return new byte[][]{new byte[0], new byte[0]};
        int tone = skinTone(orig);
        // {x0,y0,x1,y1} regions: base layers cut by tone, overlays copied whole.
        int[][] shirtBase = {{16, 16, 40, 32}, {40, 16, 56, 32}, {32, 48, 48, 64}};
        int[][] shirtOver = {{16, 32, 40, 48}, {40, 32, 56, 48}, {48, 48, 64, 64}};
        int[][] pantsBase = {{0, 16, 16, 32}, {16, 48, 32, 64}};
        int[][] pantsOver = {{0, 32, 16, 48}, {0, 48, 16, 64}};
        return new byte[][]{cut(orig, shirtBase, shirtOver, tone), cut(orig, pantsBase, pantsOver, tone)};
    }

    private static byte[] cut(int[] orig, int[][] base, int[][] over, int tone) {
        int[] px = new int[S * S];
        boolean any = false;
        for (int[] r : base) {
            for (int y = r[1]; y < r[3]; y++) {
                for (int x = r[0]; x < r[2]; x++) {
                    int p = orig[y * S + x];
                    // Base-layer pixels are forced opaque.
                    if ((p >>> 24) >= 128 && !close(rgb(p), tone)) { px[y * S + x] = (p | 0xFF000000); any = true; }
                }
            }
        }
        for (int[] r : over) {
            for (int y = r[1]; y < r[3]; y++) {
                for (int x = r[0]; x < r[2]; x++) {
                    int p = orig[y * S + x];
                    if ((p >>> 24) >= 128) { px[y * S + x] = p; any = true; }
                }
            }
        }
        // When nothing was cut, an empty array is returned rather than null.
        return any ? SkinPattern.encode(px) : new byte[0];
    }

    /** The most common opaque colour on the face, or a default tone if there is none. */
    public static int skinTone(int[] orig) {
        java.util.Map<Integer, Integer> count = new java.util.HashMap<>();
        for (int y = 8; y < 16; y++) {
            for (int x = 8; x < 16; x++) {
                int p = orig[y * S + x];
                if ((p >>> 24) >= 128) count.merge(rgb(p), 1, Integer::sum);
            }
        }
        // The count covers only the face front at x 8–15, y 8–15. A fully transparent face falls
        // back to 0xE0AC80.
        return count.entrySet().stream().max(java.util.Map.Entry.comparingByValue())
                .map(java.util.Map.Entry::getKey).orElse(Wardrobe.DEFAULT_SKIN);
    }

    private static boolean close(int a, int b) {
        int dr = ((a >> 16) & 0xFF) - ((b >> 16) & 0xFF);
        int dg = ((a >> 8) & 0xFF) - ((b >> 8) & 0xFF);
        int db = (a & 0xFF) - (b & 0xFF);
        // For example, a difference of 17 in each channel gives 867 and counts as close, while 18
        // in each gives 972 and does not.
        return dr * dr + dg * dg + db * db < 900; // colour distance under 30
    }

    /** The local player's skin tone. */
    public static int localSkinTone() {
        Minecraft mc = Minecraft.getInstance();
        // With no player or an unreadable skin, the default tone is used.
        if (mc.player == null) return Wardrobe.DEFAULT_SKIN;
        int[] orig = original(realSkin(mc.player).texture());
        return orig == null ? Wardrobe.DEFAULT_SKIN : skinTone(orig);
    }
}
