package com.miroto.mod.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.miroto.mod.block.BenchSeatEntity;
import com.miroto.mod.event.BodyHandler;
import com.miroto.mod.network.BurpRequestPacket;
import com.miroto.mod.network.PlayerActionPacket;

import net.minecraft.ChatFormatting;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Registers two key mappings. On every client tick it turns held or pressed input into server
 * packets for brace, slime struggle, leaving the bench seat, burp, and opening the emote wheel.
 */
@OnlyIn(Dist.CLIENT)
public class WeightKeybinds {

    // Key mapping category — shows as a section in Controls
    public static final String CATEGORY = "key.categories.miroto";

    // B (66) — Burp (weight 18+)
    public static final KeyMapping KEY_BURP = new KeyMapping(
            "key.miroto.burp",
            InputConstants.Type.KEYSYM,
            InputConstants.KEY_B,
            CATEGORY);

    // G (71) — Emote wheel
    public static final KeyMapping KEY_EMOTE = new KeyMapping(
            "key.miroto.emote",
            InputConstants.Type.KEYSYM,
            InputConstants.KEY_G,
            CATEGORY);

    // Track jump edges (press, not hold)
    private static boolean jumpWasDown = false;
    // Is the player currently in a belly-brace (held sneak + right-click at weight 18+)?
    private static boolean bracing = false;
    /**
     * Reset to 0 whenever use is released or a screen is open, so a brace needs 3 uninterrupted
     * ticks.
     */
    private static int     useHeld = 0;   // consecutive ticks right-click held

    public static void register(IEventBus modEventBus) {
        modEventBus.addListener(WeightKeybinds::onRegisterKeyMappings);
        NeoForge.EVENT_BUS.addListener(WeightKeybinds::onClientTick);
    }

    private static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(KEY_BURP);
        event.register(KEY_EMOTE);
    }

    private static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // While no player or level exists, no state updates happen, so useHeld, bracing and
        // jumpWasDown keep their last values.
        if (mc.player == null || mc.level == null) return;

        // ── Belly brace — hold sneak + hold right-click with empty hand ──
        boolean useDown = mc.options.keyUse.isDown() && mc.screen == null;
        useHeld = useDown ? useHeld + 1 : 0;
        boolean wantBrace = useDown
                && useHeld >= 3            // held a few ticks (not a quick click)
                && mc.player.isShiftKeyDown()
                && mc.player.getMainHandItem().isEmpty()   // empty hand only
                && !mc.player.isPassenger()
                && ClientWeightCache.get(mc.player.getId()) >= BodyHandler.SHIELD_WEIGHT;
        // Sends only on a change, so the server gets one start (5) and one stop (6) per brace, not
        // one per tick.
        if (wantBrace != bracing) {
            bracing = wantBrace;
            // action 5 = start brace, 6 = stop brace
            PacketDistributor.sendToServer(new PlayerActionPacket(wantBrace ? PlayerActionPacket.BRACE_START : PlayerActionPacket.BRACE_STOP));
        }

        // ── Struggle to escape worn slime — jump on the tick the key goes DOWN ──
        boolean jump = mc.options.keyJump.isDown();
        // Both jump checks use the same rising edge, so one press can send both action 2 and
        // action 1.
        if (jump && !jumpWasDown && WeightAnimations.isSlimeStruggling(mc.player.getId())) {
            PacketDistributor.sendToServer(new PlayerActionPacket(PlayerActionPacket.SLIME_MASH));
        }
        // Rising edge (just pressed, not held) leaves the bench seat.
        if (jump && !jumpWasDown && mc.player.getVehicle() instanceof BenchSeatEntity) {
            PacketDistributor.sendToServer(new PlayerActionPacket(PlayerActionPacket.BENCH_LIFT));
        }
        // This must run after both checks. Updating it earlier would hide the edge from them.
        jumpWasDown = jump;

        // ── Open emote wheel ──
        while (KEY_EMOTE.consumeClick()) {
            if (mc.screen == null) EmoteScreen.open();
        }

        // ── Burp ──
        while (KEY_BURP.consumeClick()) {
            int weight = ClientWeightCache.get(mc.player.getId());
            // The threshold of 18 is checked against the client cache, the same as the brace
            // check.
            if (weight >= BurpRequestPacket.MIN_WEIGHT) {
                PacketDistributor.sendToServer(new BurpRequestPacket());
            } else {
                mc.player.displayClientMessage(
                        Component.literal("You need to be heavier to burp! (Weight 18+)").withStyle(ChatFormatting.GRAY),
                        true);
            }
        }
    }
}
