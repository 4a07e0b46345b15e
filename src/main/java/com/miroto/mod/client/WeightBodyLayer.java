/*
 * Draws a reshaped player body and fits armor to the same shape. The base shape comes from the
 * cached weight, sex, muscle tier, bloat tier and skin model. It may be morphed from an earlier
 * weight during growth, then adjusted for sitting, jiggle and breath, in that order. Each step
 * returns a new Shape built on copied block lists. Blocks are drawn as textured cuboids inside
 * each model part's transform: base skin first, then the outer skin layer, then armor. A static
 * wrap state, set by beginWrap and cleared by endWrap, lets wrap() redirect one model part's
 * drawing to the shaped blocks.
 */
package com.miroto.mod.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.miroto.mod.block.BeanBagSeatEntity;
import com.miroto.mod.clothing.LetOutArmourRecipe;
import com.miroto.mod.gym.BikeSeatEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FastColor;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.PlayerModelPart;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.DyedItemColor;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.joml.Quaternionf;

/**
 * Body renderer for players with weight, a female body, muscle or bloat. It draws
 * {@link WeightBodyShape}'s blocks as cuboids textured from the player's skin,
 * with the outer skin layer and armor drawn over them.
 */
@OnlyIn(Dist.CLIENT)
public class WeightBodyLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    /** Index of the first torso block that belongs to the belly. */
    private static final int FIRST_BELLY_BLOCK = 2;

    /** Torso block indices for the butt and the belly overhang. */
    private static final int BUTT_BLOCK = 3, OVERHANG_BLOCK = 4;

    /**
     * Wrap state lives between beginWrap and endWrap. wrap() draws nothing while the model or
     * shape is null. endWrap leaves wrapArmWidth set, but wrapArmWidth is only read after that null check.
     */
    private static PlayerModel<?> wrapModel;
    private static WeightBodyShape.Shape wrapShape;
    private static int wrapArmWidth;

    /**
     * Indices into the six-entry face arrays that rects builds, segRects and sliceAcross reshape,
     * and box consumes. The order must match the row order in rects.
     */
    private static final int TOP = 0, BOTTOM = 1, RIGHT = 2, FRONT = 3, LEFT = 4, BACK = 5;

    public WeightBodyLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    /** This player renders the custom body: has weight, is female, lifts, or is body-modified. */
    public static boolean usesWeightBody(AbstractClientPlayer player) {
        // Any one of the four conditions is enough. Only a player with zero weight, not female,
        // and with no muscle or bloat keeps the default body here, though render still draws armor
        // for them.
        int id = player.getId();
        return ClientWeightCache.get(id) > 0 || ClientWeightCache.isFemale(id)
                || ClientBody.muscleTier(id) > 0 || ClientBody.bloatTier(id) > 0;
    }

    public static WeightBodyShape.Shape shapeFor(AbstractClientPlayer player) {
        boolean slim = player.getSkin().model() == PlayerSkin.Model.SLIM;
        int id = player.getId();
        int weight = ClientWeightCache.get(id);
        // First person caps the weight used for the shape.
        if (FirstPersonBody.drawing) weight = Math.min(weight, FirstPersonBody.MAX_VIEW_WEIGHT);
        // Only weight, sex, slim arms and the two tiers feed the lookup. Growth, sitting, jiggle
        // and breath are not applied, so bellyFront and extraBackDepth measure this resting shape.
        return WeightBodyShape.get(weight, ClientWeightCache.isFemale(id), slim,
                ClientBody.muscleTier(id), ClientBody.bloatTier(id));
    }

    @Override
    public void render(PoseStack pose, MultiBufferSource buffers, int light, AbstractClientPlayer player,
                       float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                       float netHeadYaw, float headPitch) {
        // Invisible players get nothing from this layer, not even armor.
        if (player.isInvisible()) return;
        PlayerModel<AbstractClientPlayer> model = getParentModel();
        boolean slim = player.getSkin().model() == PlayerSkin.Model.SLIM;
        // -1 has every bit set, which is opaque white as ARGB, so skin texels pass through without
        // tinting.
        int tint = -1;

        // Growth runs first so that later steps modify the morphed shape. Breath runs last, so it
        // measures front depths after sitting and jiggle have moved them.
        WeightBodyShape.Shape shape = withGrowth(shapeFor(player), player, slim);
        shape = withSit(shape, player, partialTick);
        shape = withJiggle(shape, player, partialTick);
        shape = withBreath(shape, player, partialTick);
        // When a wrap was begun for this same model, its shape is replaced with the one computed
        // here, so wrapped parts and this layer draw the same geometry.
        if (wrapModel == model) wrapShape = shape;

        // Arm width in skin pixels: slim skins have 3-pixel arms, classic skins 4. It selects the
        // arm regions in the skin nets.
        int aw = slim ? 3 : 4;
        if (usesWeightBody(player)) {
            // Tilt the arms out by the shape's arm tilt.
            model.rightArm.zRot += shape.armTilt();
            // The opposite sign on the left arm mirrors the tilt, so both arms move symmetrically.
            model.leftArm.zRot -= shape.armTilt();
            // A hand holding an item swings further out, scaled by weight; not while on the rope.
            float t = ClientWeightCache.get(player.getId()) / 20f;
            // The swing is capped at 0.5 rad. With t = weight / 20, weight 10 gives t 0.5 and
            // holdOut 0.25; weight 20 or more gives 0.5.
            float holdOut = 0.5f * Math.min(1f, t);
            // ropeAngle returns NaN when the player is not on the rope; any real angle cancels the
            // swing.
            if (!Float.isNaN(ClientGym.ropeAngle(player, 0f))) holdOut = 0f;
            // Hands map to physical arms through the main-arm setting. For a left-handed player
            // the main-hand item belongs to the left arm.
            boolean rightMain = player.getMainArm() == HumanoidArm.RIGHT;
            boolean rightHolds = !(rightMain ? player.getMainHandItem() : player.getOffhandItem()).isEmpty();
            boolean leftHolds = !(rightMain ? player.getOffhandItem() : player.getMainHandItem()).isEmpty();
            if (rightHolds) model.rightArm.zRot += holdOut;
            if (leftHolds) model.leftArm.zRot -= holdOut;

            ResourceLocation skin = player.getSkin().texture();
            VertexConsumer vc = buffers.getBuffer(RenderType.entityCutoutNoCull(skin));
            // The overlay coordinates carry the hurt flash, so the shaped body flashes the way the
            // vanilla body does.
            int overlay = LivingEntityRenderer.getOverlayCoords(player, 0.0F);
            // The base nets point at the first skin layer's regions and the outer nets at the
            // overlay layer's, both sized by the arm width.
            Nets base = Nets.skin(aw, false), outer = Nets.skin(aw, true);

            // Base parts use no inflation and a texture height of 64, the height of a full player
            // skin.
            drawPart(pose, model.body, shape.torso(), vc, base, 0f, 64, light, overlay, tint);
            drawBreasts(pose, model.body, shape.breasts(), vc, base, 0f, 64, light, overlay, tint);
            drawPart(pose, model.rightArm, shape.rightArm(), vc, base, 0f, 64, light, overlay, tint);
            drawPart(pose, model.leftArm, shape.leftArm(), vc, base, 0f, 64, light, overlay, tint);
            drawPart(pose, model.rightLeg, shape.rightLeg(), vc, base, 0f, 64, light, overlay, tint);
            drawPart(pose, model.leftLeg, shape.leftLeg(), vc, base, 0f, 64, light, overlay, tint);
            if (player.isModelPartShown(PlayerModelPart.JACKET)) {
                // Outer layers are inflated by 0.25 pixel on every side so they sit just outside
                // the base surface.
                drawPart(pose, model.body, shape.torso(), vc, outer, 0.25f, 64, light, overlay, tint);
                drawBreasts(pose, model.body, shape.breasts(), vc, outer, 0.25f, 64, light, overlay, tint);
            }
            // Each outer piece is drawn only when the player's skin settings show that part.
            if (player.isModelPartShown(PlayerModelPart.RIGHT_SLEEVE))
                drawPart(pose, model.rightArm, shape.rightArm(), vc, outer, 0.25f, 64, light, overlay, tint);
            if (player.isModelPartShown(PlayerModelPart.LEFT_SLEEVE))
                drawPart(pose, model.leftArm, shape.leftArm(), vc, outer, 0.25f, 64, light, overlay, tint);
            if (player.isModelPartShown(PlayerModelPart.RIGHT_PANTS_LEG))
                drawPart(pose, model.rightLeg, shape.rightLeg(), vc, outer, 0.25f, 64, light, overlay, tint);
            if (player.isModelPartShown(PlayerModelPart.LEFT_PANTS_LEG))
                drawPart(pose, model.leftLeg, shape.leftLeg(), vc, outer, 0.25f, 64, light, overlay, tint);
        }

        // Armor is drawn over the shaped body.
        renderArmor(pose, buffers, light, player, model, shape);
    }

    /** Draws the base-skin torso, breasts and arms; legs are left out. */
    public static void drawUpperBody(PoseStack pose, VertexConsumer vc, PlayerModel<?> model,
                                     WeightBodyShape.Shape shape, boolean slim, int light, int overlay, int color) {
        // Only the base layer is drawn, with no outer layer and no legs. The caller supplies the
        // buffer, overlay and color.
        Nets base = Nets.skin(slim ? 3 : 4, false);
        drawPart(pose, model.body, shape.torso(), vc, base, 0f, 64, light, overlay, color);
        drawBreasts(pose, model.body, shape.breasts(), vc, base, 0f, 64, light, overlay, color);
        drawPart(pose, model.rightArm, shape.rightArm(), vc, base, 0f, 64, light, overlay, color);
        drawPart(pose, model.leftArm, shape.leftArm(), vc, base, 0f, 64, light, overlay, color);
    }

    /** Morphs from the previous weight's shape while a growth animation is in progress. */
    static WeightBodyShape.Shape withGrowth(WeightBodyShape.Shape shape, AbstractClientPlayer player, boolean slim) {
        ClientWeightCache.Growth g = ClientWeightCache.growth(player.getId());
        // With no growth record, or once progress reaches 1, the target shape is used unchanged.
        if (g == null) return shape;
        float u = g.progress();
        if (u >= 1f) return shape;
        // The starting shape differs from the target only in weight: sex, arm width and tiers stay
        // the same.
        WeightBodyShape.Shape from = WeightBodyShape.get(g.from(), ClientWeightCache.isFemale(player.getId()),
                slim, ClientBody.muscleTier(player.getId()), ClientBody.bloatTier(player.getId()));
        // Progress with a small wobble.
        float p = u - (float) (Math.sin(u * 6 * Math.PI) / (6 * Math.PI));
        // When the block counts differ the blocks can't be blended, so the target shape
        // is scaled from the old extents instead.
        boolean scaled = from.torso().size() != shape.torso().size();
        // p = u - sin(6πu)/(6π) is 0 at u = 0 and 1 at u = 1, and it never decreases, since its
        // slope 1 - cos(6πu) is never negative. It pauses at u = 1/3 and 2/3. At u = 0.25 it is
        // about 0.303. The scale factors start at 1 for the blending case.
        float sx = 1f, sf = 1f, sb = 1f;
        List<WeightBodyShape.Block> torso;
        if (!scaled) torso = blend(from.torso(), shape.torso(), p);
        else {
            // The factor runs from old/new extent at p = 0 to 1 at p = 1. For an old half-width of
            // 5 and a new one of 6, sx starts near 0.833 and is about 0.917 at p = 0.5.
            sx = lerp(p, ratio(extentX(from), extentX(shape)), 1f);
            sf = lerp(p, ratio(front(from), front(shape)), 1f);
            // Front and back depths are scaled separately, so each starts at its own old value.
            // For example, a belly can grow while the back stays put.
            sb = lerp(p, ratio(back(from), back(shape)), 1f);
            torso = new ArrayList<>();
            // Only x and z are scaled. Heights and all texture fields come from the target block.
            for (WeightBodyShape.Block b : shape.torso())
                torso.add(new WeightBodyShape.Block(b.x0() * sx, b.y0(), scaleZ(b.z0(), sf, sb),
                        b.x1() * sx, b.y1(), scaleZ(b.z1(), sf, sb), b.net(), b.rowA(), b.rowB(), b.rows(),
                        b.half(), b.u0(), b.u1()));
        }
        List<WeightBodyShape.Breast> breasts = shape.breasts();
        // Breasts are blended only when both shapes have the same count; otherwise the target
        // breasts appear at once.
        if (from.breasts().size() == breasts.size()) {
            List<WeightBodyShape.Breast> out = new ArrayList<>();
            for (int i = 0; i < breasts.size(); i++) {
                WeightBodyShape.Breast a = from.breasts().get(i), b = breasts.get(i);
                // When scaled, the breast hinges follow the torso's scale.
                float hx = scaled ? b.hingeX() * sx : lerp(p, a.hingeX(), b.hingeX());
                float hz = scaled ? scaleZ(b.hingeZ(), sf, sb) : lerp(p, a.hingeZ(), b.hingeZ());
                // Hinge height and tilt are always interpolated. The breast block is blended as a
                // single block.
                out.add(new WeightBodyShape.Breast(hx, lerp(p, a.hingeY(), b.hingeY()), hz,
                        lerp(p, a.tilt(), b.tilt()), blend(a.block(), b.block(), p)));
            }
            breasts = out;
        }
        // Arms, legs and belt go through blendOr, so a part whose block count changed switches
        // straight to the target.
        return new WeightBodyShape.Shape(torso,
                blendOr(from.rightArm(), shape.rightArm(), p), blendOr(from.leftArm(), shape.leftArm(), p),
                blendOr(from.rightLeg(), shape.rightLeg(), p), blendOr(from.leftLeg(), shape.leftLeg(), p),
                breasts,
                lerp(p, from.armPivotX(), shape.armPivotX()), lerp(p, from.armTilt(), shape.armTilt()),
                lerp(p, from.legPivotX(), shape.legPivotX()),
                blendOr(from.belt(), shape.belt(), p));
    }

    /** The shape with growth applied, without sit, jiggle or breath. */
    public static WeightBodyShape.Shape currentShape(AbstractClientPlayer player) {
        boolean slim = player.getSkin().model() == PlayerSkin.Model.SLIM;
        // Growth is applied here but not sitting, jiggle or breath. beginWrap adds those, and
        // frontAt measures this result.
        return withGrowth(shapeFor(player), player, slim);
    }

    private static List<WeightBodyShape.Block> blendOr(List<WeightBodyShape.Block> a,
                                                       List<WeightBodyShape.Block> b, float t) {
        // Lists of different lengths can't be paired block by block, so the target list is
        // returned as is.
        return a.size() == b.size() ? blend(a, b, t) : b;
    }

    private static List<WeightBodyShape.Block> blend(List<WeightBodyShape.Block> a,
                                                     List<WeightBodyShape.Block> b, float t) {
        // Iteration follows b's length and indexes into a with the same index, so a must have at
        // least as many blocks. Every caller checks that the sizes are equal first.
        List<WeightBodyShape.Block> out = new ArrayList<>(b.size());
        for (int i = 0; i < b.size(); i++) out.add(blend(a.get(i), b.get(i), t));
        return out;
    }

    private static WeightBodyShape.Block blend(WeightBodyShape.Block a, WeightBodyShape.Block b, float t) {
        // Corners and row bounds are interpolated. The net, row count, half and slice bounds are
        // taken from the target unblended.
        return new WeightBodyShape.Block(lerp(t, a.x0(), b.x0()), lerp(t, a.y0(), b.y0()), lerp(t, a.z0(), b.z0()),
                lerp(t, a.x1(), b.x1()), lerp(t, a.y1(), b.y1()), lerp(t, a.z1(), b.z1()),
                b.net(), lerp(t, a.rowA(), b.rowA()), lerp(t, a.rowB(), b.rowB()),
                b.rows(), b.half(), b.u0(), b.u1());
    }

    /**
     * Not clamped: t = 0 gives a, t = 1 gives b, and values outside that range extrapolate.
     */
    private static float lerp(float t, float a, float b) { return a + (b - a) * t; }

    /** Falls back to 1 when the target extent is near zero. */
    private static float ratio(float a, float b) { return b < 0.001f ? 1f : a / b; }

    /** Scales the front (negative z) and the back separately. */
    private static float scaleZ(float z, float front, float back) { return z < 0 ? z * front : z * back; }

    private static float extentX(WeightBodyShape.Shape s) {
        float m = 0;
        // The largest absolute x over all torso corners, which is the half-width from the body
        // center. An empty torso gives 0.
        for (WeightBodyShape.Block b : s.torso()) m = Math.max(m, Math.max(Math.abs(b.x0()), Math.abs(b.x1())));
        return m;
    }

    /** How far the torso reaches forward at this height. */
    public static float frontAt(AbstractClientPlayer player, float y) {
        // 2 is the default body's half-depth, since the vanilla body cube spans z from -2 to 2.
        if (!usesWeightBody(player)) return 2f;
        var shape = currentShape(player);
        float m = 2f;
        // A block counts when y lies within its height range padded by 0.5 pixel, whichever of y0
        // and y1 is larger. Its front is the more negative z, negated.
        for (var b : shape.torso())
            if (y >= Math.min(b.y0(), b.y1()) - 0.5f && y <= Math.max(b.y0(), b.y1()) + 0.5f)
                m = Math.max(m, -Math.min(b.z0(), b.z1()));
        // Breasts extend the front above y 7.
        if (!shape.breasts().isEmpty() && y < 7) m = Math.max(m, front(shape) * 0.6f + 2f);
        // When breasts are present and y < 7, the result is at least 0.6 × the torso front + 2.
        // For example, a front of 5 gives 5.
        return m;
    }

    /** Forward extent of the torso. */
    public static float bellyFront(AbstractClientPlayer player) {
        // Uses the resting shape, without growth. If the torso list is empty the result is 0, not
        // 2.
        return usesWeightBody(player) ? front(shapeFor(player)) : 2f;
    }

    private static float front(WeightBodyShape.Shape s) {
        float m = 0;
        // Front depth is the most negative z over the torso, negated, and never below 0.
        for (var b : s.torso()) m = Math.max(m, -Math.min(b.z0(), b.z1()));
        return m;
    }

    private static float back(WeightBodyShape.Shape s) {
        float m = 0;
        // Back depth is the largest z over the torso, never below 0.
        for (var b : s.torso()) m = Math.max(m, Math.max(b.z0(), b.z1()));
        return m;
    }

    /** How far the first four torso blocks reach behind the default back depth. */
    public static float extraBackDepth(AbstractClientPlayer player) {
        if (!usesWeightBody(player)) return 0f;
        float back = 2f;
        var shape = shapeFor(player);
        // Reads indices 0 to 3 only, stopping before OVERHANG_BLOCK, and only the z1 side. A
        // largest z1 of 3.5 returns 1.5; nothing beyond 2 returns 0.
        for (int i = 0; i < Math.min(OVERHANG_BLOCK, shape.torso().size()); i++)
            back = Math.max(back, shape.torso().get(i).z1());
        return back - 2f;
    }

    /** Applies the jiggle offsets to the belly, butt and breasts. */
    static WeightBodyShape.Shape withJiggle(WeightBodyShape.Shape shape, AbstractClientPlayer player, float partialTick) {
        JiggleState.Jiggle j = JiggleState.get(player.getId(), partialTick);
        // NONE is compared by identity and means no jiggle this frame.
        if (j == JiggleState.Jiggle.NONE) return shape;
        float t = ClientWeightCache.get(player.getId()) / 20f;
        // The list is copied and blocks are replaced with new Block values, so the incoming shape
        // is left unchanged.
        List<WeightBodyShape.Block> torso = new ArrayList<>(shape.torso());
        // Only the part of the front beyond the core depth jiggles.
        float coreFront = 2f + 0.9f * t;
        for (int i = FIRST_BELLY_BLOCK; i < torso.size(); i++) {
            WeightBodyShape.Block b = torso.get(i);
            float front = -b.z0();
            // With weight 20, t = 1 and the core front is 2.9. A block whose front is at 5 has a
            // belly of 2.1, so its z0 becomes -(5 + 0.378 × belly jiggle). Blocks before
            // FIRST_BELLY_BLOCK are not touched.
            float belly = Math.max(0, front - coreFront);
            float z0 = -(front + 0.18f * belly * j.belly());
            // The overhang block's lower edge moves down only when its rows start at 12 or later.
            // The butt block's back face moves out by 0.7 × t × butt jiggle.
            float y1 = (i == OVERHANG_BLOCK && b.rowA() >= 12) ? b.y1() + 0.8f * t * j.belly() : b.y1();
            float z1 = (i == BUTT_BLOCK) ? b.z1() + 0.7f * t * j.butt() : b.z1();
            torso.set(i, new WeightBodyShape.Block(b.x0(), b.y0(), z0, b.x1(), y1, z1,
                    b.net(), b.rowA(), b.rowB(), b.rows(), b.half(), b.u0(), b.u1()));
        }
        // Breasts jiggle with a mass of at least 0.35.
        List<WeightBodyShape.Breast> breasts = new ArrayList<>();
        // A player with t = 0.1 still uses 0.35, so even light breasts move. The added tilt is in
        // radians about the hinge's x axis.
        float breastMass = Math.max(t, 0.35f);
        for (WeightBodyShape.Breast br : shape.breasts())
            breasts.add(new WeightBodyShape.Breast(br.hingeX(), br.hingeY(), br.hingeZ(),
                    br.tilt() + 0.14f * breastMass * j.breasts(), br.block()));
        return new WeightBodyShape.Shape(torso, shape.rightArm(), shape.leftArm(),
                shape.rightLeg(), shape.leftLeg(), breasts,
                shape.armPivotX(), shape.armTilt(), shape.legPivotX(), shape.belt());
    }

    /** Sitting squishes and spreads the load; follows the settle and the seat's softness. */
    static WeightBodyShape.Shape withSit(WeightBodyShape.Shape shape, AbstractClientPlayer player, float partialTick) {
        float u = SitSquish.settle(player.getId(), partialTick);
        // A settle value of 0 or less means no squish.
        if (u <= 0) return shape;
        // t is capped at 1.5, which is weight 30. At weight 40 with full settle, k = 1.5: on a
        // bean bag that becomes 2.1, on a bike seat 0.75.
        float t = Math.min(1.5f, ClientWeightCache.get(player.getId()) / 20f);
        float k = u * t;
        Entity seat = player.getVehicle();
        if (seat instanceof BeanBagSeatEntity) k *= 1.4f;
        else if (seat instanceof BikeSeatEntity) k *= 0.5f;
        float coreFront = 2f + 0.9f * t;
        List<WeightBodyShape.Block> torso = new ArrayList<>(shape.torso());
        for (int i = FIRST_BELLY_BLOCK; i < torso.size(); i++) {
            WeightBodyShape.Block b = torso.get(i);
            float front = -b.z0();
            float belly = Math.max(0, front - coreFront);
            float z0 = -(front + 0.1f * belly * k);          // belly slumps forward
            // Sitting lowers the overhang block by 1.2k, using the same rowA test as jiggle.
            float y1 = (i == OVERHANG_BLOCK && b.rowA() >= 12) ? b.y1() + 1.2f * k : b.y1();
            float spread = (i == BUTT_BLOCK) ? 0.6f * k : 0f;
            // The butt block widens by the spread on both x sides, and its back face moves 0.4k
            // toward the front.
            float z1 = (i == BUTT_BLOCK) ? b.z1() - 0.4f * k : b.z1();
            torso.set(i, new WeightBodyShape.Block(b.x0() - spread, b.y0(), z0, b.x1() + spread, y1, z1,
                    b.net(), b.rowA(), b.rowB(), b.rows(), b.half(), b.u0(), b.u1()));
        }
        // Legs spread as well, while breasts and arms keep their shape.
        return new WeightBodyShape.Shape(torso, shape.rightArm(), shape.leftArm(),
                spreadLeg(shape.rightLeg(), k), spreadLeg(shape.leftLeg(), k),
                shape.breasts(), shape.armPivotX(), shape.armTilt(), shape.legPivotX(), shape.belt());
    }

    private static List<WeightBodyShape.Block> spreadLeg(List<WeightBodyShape.Block> leg, float k) {
        List<WeightBodyShape.Block> out = new ArrayList<>(leg.size());
        for (int i = 0; i < leg.size(); i++) {
            WeightBodyShape.Block b = leg.get(i);
            // With k = 1, the first leg block widens 0.45 on each side and 0.225 in depth on each
            // side. Later blocks widen 0.2 and 0.1.
            float w = (i == 0 ? 0.45f : 0.2f) * k; // first block spreads most, the rest less
            out.add(new WeightBodyShape.Block(b.x0() - w, b.y0(), b.z0() - w * 0.5f,
                    b.x1() + w, b.y1(), b.z1() + w * 0.5f,
                    b.net(), b.rowA(), b.rowB(), b.rows(), b.half(), b.u0(), b.u1()));
        }
        return out;
    }

    /** Swells the torso fronts with the breath. */
    static WeightBodyShape.Shape withBreath(WeightBodyShape.Shape shape, AbstractClientPlayer player, float partialTick) {
        float b = Breath.get(player, partialTick);
        // A breath value of exactly 0 returns the shape unchanged.
        if (b == 0) return shape;
        float t = ClientWeightCache.get(player.getId()) / 20f;
        float coreFront = 2f + 0.9f * t;
        List<WeightBodyShape.Block> torso = new ArrayList<>(shape.torso());
        for (int i = 0; i < torso.size(); i++) {
            WeightBodyShape.Block blk = torso.get(i);
            float front = -blk.z0();
            // Upper blocks swell a fixed amount; lower blocks more with the belly depth.
            float amp = i < FIRST_BELLY_BLOCK ? 0.15f : 0.2f + 0.08f * Math.max(0, front - coreFront);
            // Only z0, the front face, moves. At t = 1 a lower block with its front at 5 gets amp
            // 0.2 + 0.08 × 2.1 = 0.368.
            torso.set(i, new WeightBodyShape.Block(blk.x0(), blk.y0(), -(front + amp * b), blk.x1(), blk.y1(), blk.z1(),
                    blk.net(), blk.rowA(), blk.rowB(), blk.rows(), blk.half(), blk.u0(), blk.u1()));
        }
        return new WeightBodyShape.Shape(torso, shape.rightArm(), shape.leftArm(), shape.rightLeg(), shape.leftLeg(),
                shape.breasts(), shape.armPivotX(), shape.armTilt(), shape.legPivotX(), shape.belt());
    }

    /**
     * Must be paired with endWrap. Until then every wrap() call draws with this model and shape.
     * The steps run in the same order as in render.
     */
    public static void beginWrap(PlayerModel<?> model, AbstractClientPlayer player, float partialTick) {
        wrapModel = model;
        wrapShape = withBreath(withJiggle(withSit(currentShape(player), player, partialTick), player, partialTick), player, partialTick);
        wrapArmWidth = player.getSkin().model() == PlayerSkin.Model.SLIM ? 3 : 4;
    }

    /**
     * wrapArmWidth is left set, but wrap never reads it once the model and shape are null.
     */
    public static void endWrap() { wrapModel = null; wrapShape = null; }

    /**
     * Draws a part of the wrapped model as the shape's blocks. Returns false when
     * no wrap is active or the part is not a body, arm or leg part (or their outer layers).
     */
    public static boolean wrap(ModelPart part, PoseStack pose, VertexConsumer vc, int light, int overlay, int color) {
        // The static fields are read once into locals, so the null check and the drawing use the
        // same pair.
        PlayerModel<?> m = wrapModel;
        WeightBodyShape.Shape s = wrapShape;
        if (m == null || s == null) return false;
        // Outer-layer parts use the overlay skin regions and the 0.25 pixel inflation; base parts
        // use neither.
        boolean outerLayer = part == m.jacket || part == m.rightSleeve || part == m.leftSleeve
                || part == m.rightPants || part == m.leftPants;
        Nets nets = Nets.skin(wrapArmWidth, outerLayer);
        float grow = outerLayer ? 0.25f : 0f;
        // Body and jacket both draw torso and breasts. Returning true tells the caller the part
        // was drawn here.
        if (part == m.body || part == m.jacket) {
            drawPart(pose, part, s.torso(), vc, nets, grow, 64, light, overlay, color);
            drawBreasts(pose, part, s.breasts(), vc, nets, grow, 64, light, overlay, color);
            return true;
        }
        List<WeightBodyShape.Block> blocks;
        if (part == m.rightArm || part == m.rightSleeve) blocks = s.rightArm();
        else if (part == m.leftArm || part == m.leftSleeve) blocks = s.leftArm();
        else if (part == m.rightLeg || part == m.rightPants) blocks = s.rightLeg();
        else if (part == m.leftLeg || part == m.leftPants) blocks = s.leftLeg();
        else return false;
        drawPart(pose, part, blocks, vc, nets, grow, 64, light, overlay, color);
        return true;
    }

    /** One block as a textured cuboid, optionally sliced across its width. */
    private static void drawBlock(PoseStack pose, VertexConsumer vc, WeightBodyShape.Block b, Nets nets,
                                  float grow, int texH, int light, int overlay, int color) {
        // Row bounds select the face rects. The slice is applied only when it is narrower than the
        // full 0 to 1 width.
        float[][] f = segRects(nets.of(b.net()), b.rowA(), b.rowB(), b.rows(), b.half());
        if (b.u0() > 0f || b.u1() < 1f) f = sliceAcross(f, nets.of(b.net()), b.u0(), b.u1());
        // Skins are 64 texels wide; texH is 64 for skins and 32 for armor.
        box(pose, vc, b.x0(), b.y0(), b.z0(), b.x1(), b.y1(), b.z1(), grow, f, 64, texH, light, overlay, color);
    }

    /** Draws worn armor over the shaped body. */
    private void renderArmor(PoseStack pose, MultiBufferSource buffers, int light, AbstractClientPlayer player,
                             PlayerModel<AbstractClientPlayer> model, WeightBodyShape.Shape shape) {
        // Only these four slots are drawn, in this order, each over the shaped body.
        for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST,
                EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            ItemStack stack = player.getItemBySlot(slot);
            // Slots that hold a non-armor item, or armor meant for another slot, are skipped.
            if (!(stack.getItem() instanceof ArmorItem armor) || armor.getEquipmentSlot() != slot) continue;
            Holder<ArmorMaterial> material = armor.getMaterial();
            // Leggings take the material's inner texture; the other slots use the outer one.
            boolean inner = slot == EquipmentSlot.LEGS;
            boolean letOut = LetOutArmourRecipe.letOut(stack);
            for (ArmorMaterial.Layer layer : material.value().layers()) {
                // Dyeable layers use the stack's dye color, or the default constant when undyed,
                // forced to full alpha. Other layers are drawn white.
                int color = layer.dyeable()
                        ? FastColor.ARGB32.opaque(DyedItemColor.getOrDefault(stack, 0xFFA06540))
                        : 0xFFFFFFFF;
                VertexConsumer vc = buffers.getBuffer(RenderType.armorCutoutNoCull(layer.texture(inner)));
                armorPiece(pose, vc, slot, model, shape, light, color, letOut);
            }
            // Enchanted pieces get an extra glint pass with the same geometry.
            if (stack.hasFoil())
                armorPiece(pose, buffers.getBuffer(RenderType.armorEntityGlint()), slot, model, shape, light, 0xFFFFFFFF, letOut);
        }
    }

    private void armorPiece(PoseStack pose, VertexConsumer vc, EquipmentSlot slot,
                            PlayerModel<AbstractClientPlayer> model, WeightBodyShape.Shape shape,
                            int light, int color, boolean letOut) {
        Nets a = Nets.ARMOR;
        // NO_OVERLAY keeps armor from flashing with the hurt overlay.
        int o = OverlayTexture.NO_OVERLAY;
        switch (slot) {
            case HEAD -> {
                if (FirstPersonBody.skip(model.head)) return;
                pose.pushPose();
                model.head.translateAndRotate(pose);
                // The helmet is a plain 8×8×8 cube with its texture at the origin, inflated by 1
                // on a 64×32 texture, and is not reshaped.
                float[][] head = rects(0, 0, 8, 8, 8);
                box(pose, vc, -4, -8, -4, 4, 0, 4, 1f, head, 64, 32, light, o, color);
                pose.popPose();
            }
            case CHEST -> {
                // The chest piece covers torso, breasts and both arms, inflated by 1 to sit
                // outside the skin's outer layer.
                drawPart(pose, model.body, shape.torso(), vc, a, 1f, 32, light, o, color);
                drawBreasts(pose, model.body, shape.breasts(), vc, a, 1f, 32, light, o, color);
                drawPart(pose, model.rightArm, shape.rightArm(), vc, a, 1f, 32, light, o, color);
                drawPart(pose, model.leftArm, shape.leftArm(), vc, a, 1f, 32, light, o, color);
            }
            case LEGS -> {
                // Leggings use the shape's belt blocks on the body and a smaller 0.5 inflation, so
                // they sit inside the chest piece.
                drawPart(pose, model.body, shape.belt(), vc, a, 0.5f, 32, light, o, color);
                drawPart(pose, model.rightLeg, shape.rightLeg(), vc, a, 0.5f, 32, light, o, color);
                drawPart(pose, model.leftLeg, shape.leftLeg(), vc, a, 0.5f, 32, light, o, color);
            }
            // Boots cover only the third leg block.
            case FEET -> {
                // subList(2, 3) needs at least three leg blocks, or it throws.
                drawPart(pose, model.rightLeg, shape.rightLeg().subList(2, 3), vc, a, 1f, 32, light, o, color);
                drawPart(pose, model.leftLeg, shape.leftLeg().subList(2, 3), vc, a, 1f, 32, light, o, color);
            }
            default -> {}
        }
    }

    private static void drawPart(PoseStack pose, ModelPart part, List<WeightBodyShape.Block> blocks,
                                 VertexConsumer vc, Nets nets, float grow, int texH, int light, int overlay, int color) {
        // Parts that FirstPersonBody reports as skipped draw nothing. The push and pop stay
        // balanced because the return comes before the push.
        if (FirstPersonBody.skip(part)) return;
        pose.pushPose();
        // Blocks are in the part's local pixel space, so the part's pivot and rotation, arm tilt
        // included, carry over to them.
        part.translateAndRotate(pose);
        for (WeightBodyShape.Block b : blocks)
            drawBlock(pose, vc, b, nets, grow, texH, light, overlay, color);
        pose.popPose();
    }

    /** Breast blocks are drawn rotated about their hinges in body space. */
    private static void drawBreasts(PoseStack pose, ModelPart body, List<WeightBodyShape.Breast> breasts,
                                    VertexConsumer vc, Nets nets, float grow, int texH, int light, int overlay, int color) {
        if (breasts.isEmpty()) return;
        pose.pushPose();
        body.translateAndRotate(pose);
        for (WeightBodyShape.Breast br : breasts) {
            pose.pushPose();
            // Hinge positions are in pixels and are divided by 16 into model units. The block's
            // coordinates are then relative to the hinge.
            pose.translate(br.hingeX() / 16f, br.hingeY() / 16f, br.hingeZ() / 16f);
            // The tilt rotates about x, swinging the breast up or down around its hinge.
            pose.mulPose(new Quaternionf().rotationX(br.tilt()));
            drawBlock(pose, vc, br.block(), nets, grow, texH, light, overlay, color);
            pose.popPose();
        }
        pose.popPose();
    }

    /** Corner positions; faces take rects(){top,bottom,right,front,left,back}. */
    private static void box(PoseStack pose, VertexConsumer vc, float x0, float y0, float z0, float x1, float y1, float z1, float grow,
                            float[][] r, int texW, int texH, int light, int overlay, int color) {
        // Inflation moves every face outward, but the texture rects stay the same, so the texture
        // stretches over the larger box.
        x0 -= grow; y0 -= grow; z0 -= grow; x1 += grow; y1 += grow; z1 += grow;
        PoseStack.Pose p = pose.last();
        // Corner names give x, y, z in that order, with 0 for the minimum and 1 for the maximum
        // coordinate.
        float[] c000 = {x0, y0, z0}, c100 = {x1, y0, z0}, c110 = {x1, y1, z0}, c010 = {x0, y1, z0};
        float[] c001 = {x0, y0, z1}, c101 = {x1, y0, z1}, c111 = {x1, y1, z1}, c011 = {x0, y1, z1};
        float[] top = r[TOP], bot = r[BOTTOM];
        // Model y points down, so the top face lies at y0 with normal -y.
        quad(p, vc, c101, c001, c000, c100, top[0], top[1], top[2], top[3], 0, -1, 0, texW, texH, light, overlay, color);  // top
        // Passing bot[3] and bot[1] in swapped positions flips the bottom face's v direction.
        quad(p, vc, c110, c010, c011, c111, bot[0], bot[3], bot[2], bot[1], 0, 1, 0, texW, texH, light, overlay, color);  // bottom (v flipped)
        quad(p, vc, c000, c001, c011, c010, r[RIGHT][0], r[RIGHT][1], r[RIGHT][2], r[RIGHT][3], -1, 0, 0, texW, texH, light, overlay, color);  // right
        quad(p, vc, c100, c000, c010, c110, r[FRONT][0], r[FRONT][1], r[FRONT][2], r[FRONT][3], 0, 0, -1, texW, texH, light, overlay, color);  // front
        quad(p, vc, c101, c100, c110, c111, r[LEFT][0], r[LEFT][1], r[LEFT][2], r[LEFT][3], 1, 0, 0, texW, texH, light, overlay, color);  // left
        quad(p, vc, c001, c101, c111, c011, r[BACK][0], r[BACK][1], r[BACK][2], r[BACK][3], 0, 0, 1, texW, texH, light, overlay, color);  // back
    }

    /** Emits the four corners with their UVs. */
    private static void quad(PoseStack.Pose p, VertexConsumer vc, float[] a, float[] b, float[] c, float[] d,
                             float u1, float v1, float u2, float v2, float nx, float ny, float nz, int texW, int texH,
                             int light, int overlay, int color) {
        float[][] verts = {a, b, c, d};
        // Corner a takes (u2, v1), b (u1, v1), c (u1, v2) and d (u2, v2), so each face's vertex
        // order decides its texture orientation.
        float[][] uvs = {{u2, v1}, {u1, v1}, {u1, v2}, {u2, v2}};
        for (int i = 0; i < 4; i++) {
            // Positions are divided by 16 to go from pixels to model units, and UVs by the texture
            // size to get 0 to 1 coordinates. The normal is transformed by the pose.
            vc.addVertex(p, verts[i][0] / 16f, verts[i][1] / 16f, verts[i][2] / 16f)
              .setColor(color).setUv(uvs[i][0] / texW, uvs[i][1] / texH)
              .setOverlay(overlay).setLight(light).setNormal(p, nx, ny, nz);
        }
    }

    /** rects(){top,bottom,right,front,left,back} as {u0,v0,u1,v1} for a w×h×d cuboid. */
    static float[][] rects(float ox, float oy, float w, float h, float d) {
        // The standard cuboid layout: top and bottom sit side by side above a row of right, front,
        // left and back. For rects(16, 16, 8, 12, 4), top is {20,16,28,20} and front is
        // {20,20,28,32}.
        return new float[][] {
            {ox + d, oy, ox + d + w, oy + d},
            {ox + d + w, oy, ox + d + 2 * w, oy + d},
            {ox, oy + d, ox + d, oy + d + h},
            {ox + d, oy + d, ox + d + w, oy + d + h},
            {ox + d + w, oy + d, ox + 2 * d + w, oy + d + h},
            {ox + 2 * d + w, oy + d, ox + 2 * d + 2 * w, oy + d + h},
        };
    }

    /** Face rects for rows a..b of an n-row net, optionally halved. */
    static float[][] segRects(float[][] R, float a, float b, int n, WeightBodyShape.Half half) {
        // Rows are clamped so the first row is at most n-1 and the last at most n. Each side face
        // keeps at least one row.
        float top = Math.min(a, n - 1), bot = Math.min(b, n);
        float[][] out = new float[6][];
        for (int f : new int[] {RIGHT, FRONT, LEFT, BACK}) {
            float[] rc = R[f];
            float h = rc[3] - rc[1];
            // Side faces take rows top to bot proportionally. With n = 12, rows 4 to 8 of a front
            // spanning v 20 to 32 become v 24 to 28.
            out[f] = new float[] {rc[0], rc[1] + h * top / n, rc[2], rc[1] + h * Math.max(top + 1, bot) / n};
        }
        // Only a block that starts at row 0 shows the real top texture. A block cut lower shows
        // its first front row on its top.
        out[TOP] = a == 0 ? R[TOP] : frontRow(R, Math.min(a, n - 1), n);
        // b == n shows the real bottom. b > n shows the last front row. Otherwise the bottom shows
        // row b-1, the front row just above the cut.
        out[BOTTOM] = b >= n ? (b == n ? R[BOTTOM] : frontRow(R, n - 1, n)) : frontRow(R, b - 1, n);
        if (half != WeightBodyShape.Half.FULL) {
            // Only the front, back, top and bottom faces are halved, each within its own u range.
            for (int f : new int[] {FRONT, BACK, TOP, BOTTOM}) {
                float hw = (out[f][2] - out[f][0]) / 2f;
                // The back face is mirrored, so its half is taken from the other end.
                boolean low = (half == WeightBodyShape.Half.RIGHT) != (f == BACK);
                // low picks the lower half of the face's u range. A face 8 wide becomes the 4
                // texels at its low or high end.
                float hx0 = low ? out[f][0] : out[f][0] + hw;
                out[f] = new float[] {hx0, out[f][1], hx0 + hw, out[f][3]};
            }
        }
        return out;
    }

    private static float[][] sliceAcross(float[][] f, float[][] R, float u0, float u1) {
        // The clone is shallow, so the right and left rows are shared with f, not copied.
        float[][] out = f.clone();
        for (int face : new int[] {FRONT, TOP, BOTTOM}) {
            float x0 = f[face][0], x1 = f[face][2];
            // Front, top and bottom keep the u0 to u1 fraction of their width. A front at u 20 to
            // 28 with slice 0.25 to 0.75 becomes 22 to 26.
            out[face] = new float[] {x0 + (x1 - x0) * u0, f[face][1], x0 + (x1 - x0) * u1, f[face][3]};
        }
        // The back face is mirrored, so its slice is taken from the other end.
        float bx0 = f[BACK][0], bx1 = f[BACK][2];
        // With that same slice, a back at u 32 to 40 becomes 34 to 38, measured from the opposite
        // end.
        out[BACK] = new float[] {bx0 + (bx1 - bx0) * (1 - u1), f[BACK][1], bx0 + (bx1 - bx0) * (1 - u0), f[BACK][3]};
        return out;
    }

    private static float[] frontRow(float[][] R, float r, int n) {
        float[] f = R[FRONT];
        float h = f[3] - f[1];
        // One row of the front rect. Row 0 of 12 on a front spanning v 20 to 32 is v 20 to 21. r
        // may be fractional.
        return new float[] {f[0], f[1] + h * r / n, f[2], f[1] + h * (r + 1) / n};
    }

    /** Skin texture rects per body part. */
    private record Nets(float[][] body, float[][] armRight, float[][] armLeft, float[][] legRight, float[][] legLeft) {
        /**
         * The outer layer uses the skin's second-layer regions. Arm width changes only the two arm
         * nets; legs and body stay 4 and 8 wide.
         */
        static Nets skin(int aw, boolean outer) {
            return outer
                    ? new Nets(rects(16, 32, 8, 12, 4), rects(40, 32, aw, 12, 4),
                               rects(48, 48, aw, 12, 4), rects(0, 32, 4, 12, 4), rects(0, 48, 4, 12, 4))
                    : new Nets(rects(16, 16, 8, 12, 4), rects(40, 16, aw, 12, 4),
                               rects(32, 48, aw, 12, 4), rects(0, 16, 4, 12, 4), rects(16, 48, 4, 12, 4));
        }

        /** Every armor part is a standard (slim-less) layout, so one net fits all. */
        static final Nets ARMOR = new Nets(
                rects(16, 16, 8, 12, 4), rects(40, 16, 4, 12, 4), rects(40, 16, 4, 12, 4),
                rects(0, 16, 4, 12, 4), rects(0, 16, 4, 12, 4));

        /**
         * Maps a block's net tag to its face rects. The switch names all five cases.
         */
        float[][] of(WeightBodyShape.Net net) {
            return switch (net) {
                case BODY -> body;
                case ARM_RIGHT -> armRight;
                case ARM_LEFT -> armLeft;
                case LEG_RIGHT -> legRight;
                case LEG_LEFT -> legLeft;
            };
        }
    }
}
