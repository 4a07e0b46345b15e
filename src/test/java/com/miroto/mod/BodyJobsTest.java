package com.miroto.mod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miroto.mod.block.BenchSeatEntity;
import com.miroto.mod.capability.WeightCapability;
import com.miroto.mod.capability.WeightData;
import com.miroto.mod.client.ClientBody;
import com.miroto.mod.client.ClientExpression;
import com.miroto.mod.client.ClientWeightCache;
import com.miroto.mod.client.EmoteScreen;
import com.miroto.mod.client.GenderSelectScreen;
import com.miroto.mod.client.WeightAnimations;
import com.miroto.mod.event.BellyStorage;
import com.miroto.mod.event.BodyHandler;
import com.miroto.mod.event.Emotes;
import com.miroto.mod.event.Expression;
import com.miroto.mod.event.Physique;
import com.miroto.mod.item.WeightItems;
import com.miroto.mod.network.GenderChoicePacket;
import com.miroto.mod.network.PlayerActionPacket;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.client.CameraType;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

import standin.Launcher;

/** Body type, physique, body upkeep, burp, player actions, emotes and moods, expressions, advancements. */
class BodyJobsTest {

    private static void run(Launcher host, String command) {
        TestHost.output(() -> TestHost.run(host, command));
    }

    private static boolean has(ServerPlayer p, String advancement) {
        return p.getAdvancements().isDone(ResourceLocation.fromNamespaceAndPath("miroto", advancement));
    }

    private static void action(int code) {
        PacketDistributor.sendToServer(new PlayerActionPacket(code));
    }

    private static int clientId() {
        return Minecraft.getInstance().player.getId();
    }

    /** Clicks the middle of the open screen's button with this label. */
    private static void press(String label) {
        for (var child : Minecraft.getInstance().screen.children()) {
            if (child instanceof Button b && b.getMessage().getString().equals(label)) {
                Minecraft.getInstance().screen.mouseClicked(b.getX() + b.getWidth() / 2.0, b.getY() + b.getHeight() / 2.0, 0);
                return;
            }
        }
        throw new AssertionError("no button " + label);
    }

    /** The textures the mood bubble hook draws for the player, as the renderer would call it. */
    private static String bubble(net.minecraft.world.entity.player.Player player) {
        StringBuilder drawn = new StringBuilder();
        net.minecraft.client.renderer.MultiBufferSource buffers = type -> {
            drawn.append(type).append(' ');
            return new net.minecraft.client.renderer.MultiBufferSource.BufferSource().getBuffer(type);
        };
        ClientExpression.onRender(new RenderLivingEvent.Post<>(player, null, 0f, new PoseStack(), buffers, 0));
        return drawn.toString();
    }

    /**
     * A player of this name joins and is the one the client plays; the start's players share one
     * name-based UUID across servers, so cooldowns kept by UUID would carry over from other tests.
     */
    private static ServerPlayer join(Launcher host, String name) {
        ServerPlayer p = host.join(name);
        return p;
    }

    private static Villager villagerInFront(ServerPlayer p) {
        Villager v = EntityType.VILLAGER.create(p.level());
        Vec3 front = p.position().add(Vec3.directionFromRotation(0, p.getYRot()).scale(2));
        v.setPos(front);
        p.level().addFreshEntity(v);
        return v;
    }

    @Test
    void bodyTypeIsAskedUntilChosenThenPillsChangeIt() {
        Launcher host = TestHost.fresh();
        ServerPlayer p = host.player;
        WeightData data = WeightCapability.getWeightData(p).orElseThrow();
        Minecraft mc = Minecraft.getInstance();
        mc.setScreen(null);
        TestHost.tick(host, 40);
        GenderSelectScreen screen = assertInstanceOf(GenderSelectScreen.class, mc.screen);
        // Confirm does nothing before a choice, and the screen cannot be escaped.
        press("Confirm");
        assertFalse(screen.shouldCloseOnEsc());
        screen.onClose();
        assertEquals(screen, mc.screen);
        assertFalse(data.hasChosenGender());
        press("Female");
        press("Confirm");
        assertNull(mc.screen);
        assertEquals(WeightData.Gender.FEMALE, data.getGender());
        assertTrue(ClientWeightCache.isFemale(clientId()));
        // The first choice sticks and the screen is not asked for again.
        PacketDistributor.sendToServer(new GenderChoicePacket(false));
        assertEquals(WeightData.Gender.FEMALE, data.getGender());
        TestHost.tick(host, 40);
        assertNull(mc.screen);

        // Pills: the other body is taken and one pill eaten; the same body is refused and kept.
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(WeightItems.TESTOSTERONE_PILL.get(), 2));
        String out = TestHost.output(() -> p.gameMode.useItem(p, p.level(), p.getMainHandItem(), InteractionHand.MAIN_HAND));
        assertTrue(out.contains("Your body type is now male."), out);
        assertEquals(WeightData.Gender.MALE, data.getGender());
        assertFalse(ClientWeightCache.isFemale(clientId()));
        assertEquals(1, p.getMainHandItem().getCount());
        out = TestHost.output(() -> p.gameMode.useItem(p, p.level(), p.getMainHandItem(), InteractionHand.MAIN_HAND));
        assertTrue(out.contains("Nothing happens."), out);
        assertEquals(1, p.getMainHandItem().getCount());
    }

    @Test
    void physiqueStaminaStrainAndFoodBabyReachTheClient() {
        Launcher host = TestHost.fresh();
        ServerPlayer p = host.player;
        Physique.Stats s = Physique.stats(p);
        run(host, "weight set 20 Dev");
        int id = clientId();

        // Sprinting at weight 20 empties stamina: out of breath, sprint stopped, synced as exhausted.
        String out = TestHost.output(() -> {
            for (int i = 0; i < 400 && !s.exhausted; i++) {
                p.setSprinting(true);
                host.tick();
            }
        });
        assertTrue(out.contains("You're out of breath!"), out);
        assertFalse(p.isSprinting());
        assertTrue(ClientBody.get(id).exhausted());
        assertTrue(has(p, "winded"));
        TestHost.tick(host, 40);
        assertFalse(s.exhausted);
        assertFalse(ClientBody.get(id).exhausted());

        // Standing heavy builds back strain; at 60 it shows as sore and slows.
        s.strain = 59.99f;
        TestHost.tick(host, 20);
        assertTrue(s.strain >= 60);
        assertTrue(ClientBody.get(id).sore());
        assertNotNull(p.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.MOVEMENT_SPEED)
                .getModifier(ResourceLocation.fromNamespaceAndPath("miroto", "back_pain")));
        // Sitting unloads it.
        p.startRiding(new BenchSeatEntity(p.level(), p.position(), Direction.NORTH), true);
        TestHost.tick(host, 2);
        assertTrue(s.strain < 60);
        p.stopRiding();

        // 2000 calories within two minutes make a food baby; a burp takes some off.
        out = TestHost.output(() -> {
            for (int i = 0; i < 8 && s.bloat == 0; i++) {
                p.getFoodData().setFoodLevel(0);
                p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.GOLDEN_APPLE));
                p.gameMode.useItem(p, p.level(), p.getMainHandItem(), InteractionHand.MAIN_HAND);
                TestHost.tick(host, 60);
            }
        });
        assertTrue(out.contains("Oof. That's a food baby."), out);
        assertTrue(s.bloat > 0.35f);
        assertTrue(ClientBody.get(id).bloat() > 0.35f);
        assertTrue(has(p, "food_baby"));
        float bloat = s.bloat;
        Physique.burped(p);
        assertEquals(Math.max(0, bloat - 0.2f), s.bloat, 1e-4);

        // Muscle from work: diminishing gains, a message on each whole point, "muscle_10" at 10.
        s.muscle = 9.95f;
        out = TestHost.output(() -> Physique.strength(p, 0.12f));
        assertTrue(out.contains("Muscle up! (10/20)"), out);
        assertTrue(has(p, "muscle_10"));
    }

    @Test
    void bodyUpkeepGrowlsSnoresBracesAndRemembersTheSetPoint() {
        Launcher host = TestHost.fresh();
        ServerPlayer p = host.player;
        WeightData data = WeightCapability.getWeightData(p).orElseThrow();
        run(host, "weight set 20 Dev");

        // Bracing: heavy, sneaking, empty-handed; a frontal melee hit is cut to a tenth.
        p.setShiftKeyDown(true);
        action(PlayerActionPacket.BRACE_START);
        assertTrue(BodyHandler.isBracing(p));
        Villager v = villagerInFront(p);
        float health = p.getHealth();
        p.hurt(p.damageSources().mobAttack(v), 10f);
        assertEquals(health - 1f, p.getHealth(), 1e-3);
        p.setShiftKeyDown(false);
        TestHost.tick(host, 1);
        assertFalse(BodyHandler.isBracing(p));

        // Snoring asleep: heavy enough to be loud (weight 20 snores every 50 ticks); the snore comes
        // before the 20th tick of sleep, where a dream may be rolled.
        while (p.tickCount % 50 != 45) host.tick();
        p.startSleeping(p.blockPosition());
        TestHost.tick(host, 10);
        assertTrue(has(p, "loud_snore"));
        p.stopSleeping();

        // Hungry and heavy: the stomach growls where a second player hears it.
        ServerPlayer pal = host.join("Pal");
        pal.setPos(p.position().add(1, 0, 0));
        p.getFoodData().setFoodLevel(4);
        String out = TestHost.output(() -> {
            for (int i = 0; i < 900; i++) {
                p.getFoodData().setFoodLevel(4);
                host.tick();
            }
        });
        assertTrue(out.contains("[to Pal, action bar] *Dev's stomach growls.*"), out);

        // Weight memory: the set point starts at the weight, then steps one level a day toward it.
        assertEquals(20, data.getSetPoint());
        run(host, "weight set 15 Dev");
        data.setSetPointTick(p.level().getGameTime() - 24000);
        TestHost.tick(host, 200);
        assertEquals(19, data.getSetPoint());
        // Below the set point (weight memory is on by default) burning is easier and gaining faster.
        assertEquals(19, ClientWeightCache.getSetPoint(p.getId()));
        assertEquals(1.4f, BodyHandler.exerciseFactor(p), 1e-4);
        assertEquals(1.25f, BodyHandler.calorieFactor(p));
    }

    @Test
    void burpKeyGoesThroughTheServerRules() {
        Launcher host = TestHost.fresh();
        ServerPlayer p = host.player;
        WeightData data = WeightCapability.getWeightData(p).orElseThrow();
        InputConstants.Key b = InputConstants.Type.KEYSYM.getOrCreate(InputConstants.KEY_B);

        // Too light: the client says so and nothing is sent.
        KeyMapping.click(b);
        String out = TestHost.output(() -> host.tick());
        assertTrue(out.contains("You need to be heavier to burp! (Weight 18+)"), out);

        run(host, "weight set 18 Dev");
        // Nothing eaten yet: no burp.
        KeyMapping.click(b);
        host.tick();
        assertFalse(has(p, "burp"));

        Villager v = villagerInFront(p);
        data.setLastAteTick(p.level().getGameTime());
        Physique.stats(p).bloat = 0.5f;
        KeyMapping.click(b);
        host.tick();
        assertTrue(has(p, "burp"));
        assertEquals(0.3f, Physique.stats(p).bloat, 1e-3);
        assertTrue(v.hasEffect(MobEffects.CONFUSION) && v.hasEffect(MobEffects.WEAKNESS));
        long burped = data.getLastBurpTick();
        // The cooldown holds the next one back for three seconds.
        KeyMapping.click(b);
        host.tick();
        assertEquals(burped, data.getLastBurpTick());
        TestHost.tick(host, 60);
        KeyMapping.click(b);
        host.tick();
        assertTrue(data.getLastBurpTick() > burped);
    }

    @Test
    void playerActionCodesReachTheirHandlers() {
        Launcher host = TestHost.fresh();
        ServerPlayer p = join(host, "Actor");
        run(host, "weight set 20 Actor");
        int id = clientId();

        // 1: a lift on the bench.
        p.startRiding(new BenchSeatEntity(p.level(), p.position(), Direction.NORTH), true);
        action(PlayerActionPacket.BENCH_LIFT);
        assertTrue(Physique.stats(p).muscle > 0);
        assertTrue(has(p, "bench"));
        p.stopRiding();
        // 3, 4: a roll, then dizzy getting up.
        action(PlayerActionPacket.ROLL_START);
        assertTrue(has(p, "roll"));
        action(PlayerActionPacket.ROLL_STOP);
        assertTrue(p.hasEffect(MobEffects.CONFUSION));
        p.removeAllEffects();
        // 5, 6: brace on and off.
        p.setShiftKeyDown(true);
        action(PlayerActionPacket.BRACE_START);
        assertTrue(BodyHandler.isBracing(p));
        action(PlayerActionPacket.BRACE_STOP);
        assertFalse(BodyHandler.isBracing(p));
        p.setShiftKeyDown(false);
        // 8: the belly opens its menu.
        action(PlayerActionPacket.OPEN_BELLY);
        assertInstanceOf(BellyStorage.Menu.class, p.containerMenu);
        p.closeContainer();
        // 90, 92: slide and bonk.
        action(PlayerActionPacket.SLIDE_START);
        action(PlayerActionPacket.SLIDE_BONK);
        assertEquals(6, p.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());
        assertTrue(p.hasEffect(MobEffects.CONFUSION));
        // 10 + i: an emote (Sit shows on the client); 100 + i: a mood.
        action(PlayerActionPacket.EMOTE_BASE + Emotes.SIT);
        assertTrue(WeightAnimations.isSitting(id));
        Minecraft.getInstance().options.setCameraType(CameraType.THIRD_PERSON_BACK);
        action(PlayerActionPacket.MOOD_BASE + Expression.Mood.PROUD.ordinal());
        assertTrue(bubble(Minecraft.getInstance().player).contains("textures/mood/proud.png"));
        // 7: a dodge is too light to do at weight 20; light, it cancels a hit.
        run(host, "weight set 3 Actor");
        action(PlayerActionPacket.DODGE);
        float health = p.getHealth();
        p.hurt(p.damageSources().mobAttack(villagerInFront(p)), 4f);
        assertEquals(health, p.getHealth());
        Minecraft.getInstance().options.setCameraType(CameraType.FIRST_PERSON);
    }

    @Test
    void emoteWheelPlaysEmotesAndMoodsByWeight() {
        Launcher host = TestHost.fresh();
        ServerPlayer p = join(host, "Emoter");
        Minecraft mc = Minecraft.getInstance();
        InputConstants.Key g = InputConstants.Type.KEYSYM.getOrCreate(InputConstants.KEY_G);
        GuiGraphics gui = new GuiGraphics(mc);
        int id = clientId();

        // G opens the wheel; pointing at the top tile (Belly Drum) is locked below weight 15.
        KeyMapping.click(g);
        host.tick();
        EmoteScreen screen = assertInstanceOf(EmoteScreen.class, mc.screen);
        int cx = screen.width / 2, cy = screen.height / 2;
        screen.render(gui, cx, cy - 86, 0f);
        screen.mouseClicked(cx, cy - 86, 0);
        assertNull(mc.screen);
        assertFalse(has(p, "belly_drum"));

        run(host, "weight set 15 Emoter");
        KeyMapping.click(g);
        host.tick();
        mc.screen.render(gui, cx, cy - 86, 0f);
        mc.screen.mouseClicked(cx, cy - 86, 0);
        assertTrue(has(p, "belly_drum"));

        // A mood tile on the right shows that mood over the head.
        KeyMapping.click(g);
        host.tick();
        int mx = mc.screen.width - 56 + 10, my = mc.screen.height / 2 - ((Expression.Mood.values().length + 1) / 2) * 12 + 10;
        mc.screen.render(gui, mx, my, 0f);
        mc.screen.mouseClicked(mx, my, 0);
        mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        assertTrue(bubble(mc.player).contains("textures/mood/gossip.png"));
        mc.options.setCameraType(CameraType.FIRST_PERSON);

        // Emotes: one per ten ticks; not while riding; Lie Down lies, any other stands up.
        TestHost.tick(host, 10);
        Emotes.play(p, Emotes.LIE_DOWN);
        assertTrue(WeightAnimations.isLying(id));
        Emotes.play(p, Emotes.SIT);
        assertFalse(WeightAnimations.isSitting(id));
        TestHost.tick(host, 10);
        Emotes.play(p, Emotes.SIT);
        assertTrue(WeightAnimations.isSitting(id));
    }

    @Test
    void expressionsBlushMoodCooldownAndFade() {
        Launcher host = TestHost.fresh();
        ServerPlayer p = join(host, "Blusher");
        int id = clientId();
        Minecraft.getInstance().options.setCameraType(CameraType.THIRD_PERSON_BACK);

        Expression.blush(p, 3);
        assertEquals(4, ClientExpression.blushLevel(id));
        assertTrue(ClientExpression.redEars(id));
        assertTrue(bubble(Minecraft.getInstance().player).contains("textures/mood/embarrassed.png"));
        TestHost.tick(host, 200);
        assertEquals(0, ClientExpression.blushLevel(id));
        assertFalse(ClientExpression.redEars(id));
        assertFalse(bubble(Minecraft.getInstance().player).contains("textures/mood/"));

        // The same mood waits out its cooldown unless forced; another mood shows at once.
        Expression.mood(p, Expression.Mood.HAPPY);
        TestHost.tick(host, 60);
        Expression.mood(p, Expression.Mood.HAPPY);
        assertEquals("", bubble(Minecraft.getInstance().player));
        Expression.mood(p, Expression.Mood.HAPPY, true);
        assertTrue(bubble(Minecraft.getInstance().player).contains("happy.png"));
        Expression.mood(p, Expression.Mood.ZEN);
        assertTrue(bubble(Minecraft.getInstance().player).contains("zen.png"));
        Minecraft.getInstance().options.setCameraType(CameraType.FIRST_PERSON);
        assertEquals("", bubble(Minecraft.getInstance().player));
    }

    @Test
    void advancementsAreGrantedByNameAndEachNameHasItsFile() throws IOException {
        Launcher host = TestHost.fresh();
        ServerPlayer p = host.player;
        WeightAdvancements.grant(p, "genie");
        assertTrue(has(p, "genie"));
        // Exact names only, a server player only.
        WeightAdvancements.grant(p, "GENIE_");
        WeightAdvancements.grant(Minecraft.getInstance().player, "burp");
        assertEquals(Set.of(ResourceLocation.fromNamespaceAndPath("miroto", "genie")), p.getAdvancements().getDone());

        // Every name the mod grants has an advancement file, and every file loads through the trigger.
        Set<String> granted = new TreeSet<>();
        Pattern call = Pattern.compile("WeightAdvancements\\.grant\\([^,]+,\\s*\"([a-z0-9_]+)\"\\)");
        try (Stream<Path> files = Files.walk(Path.of("src/main/java"))) {
            for (Path f : files.filter(x -> x.toString().endsWith(".java")).toList()) {
                Matcher m = call.matcher(Files.readString(f));
                while (m.find()) granted.add(m.group(1));
            }
        }
        assertTrue(granted.size() > 30, granted.toString());
        List<String> missing = new ArrayList<>();
        for (String name : granted) {
            if (host.server.getAdvancements().get(ResourceLocation.fromNamespaceAndPath("miroto", name)) == null) missing.add(name);
        }
        assertEquals(List.of(), missing);
        try (Stream<Path> files = Files.list(Path.of("src/main/resources/data/miroto/advancement"))) {
            assertEquals(files.count(), host.server.getAdvancements().getAllAdvancements().size());
        }
    }
}
