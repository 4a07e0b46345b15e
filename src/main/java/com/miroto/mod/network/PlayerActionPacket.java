/*
 * A client-to-server request that names one player action by a single var-int code. WeightNetwork
 * runs handle on the server thread with the sending player. handle routes each fixed code to its
 * event handler, and reads codes with no fixed case as an offset into the mood list or the emote
 * list.
 */
package com.miroto.mod.network;

import com.miroto.mod.event.ActionHandler;
import com.miroto.mod.event.BellySlide;
import com.miroto.mod.event.BellyStorage;
import com.miroto.mod.event.BodyHandler;
import com.miroto.mod.event.Combat;
import com.miroto.mod.event.Emotes;
import com.miroto.mod.event.Expression;
import com.miroto.mod.event.HeavyMotionHandler;
import com.miroto.mod.event.SlimeHandler;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public record PlayerActionPacket(int action) implements CustomPacketPayload {

    public static final int BENCH_LIFT = 1;
    public static final int SLIME_MASH = 2;
    public static final int ROLL_START = 3;
    public static final int ROLL_STOP = 4;
    public static final int BRACE_START = 5;
    public static final int BRACE_STOP = 6;
    public static final int DODGE = 7;
    public static final int OPEN_BELLY = 8;
    /**
     * The slide codes sit at 90 to 92, apart from the 1 to 8 block. Each has its own case, so the
     * default branch never sees them.
     */
    public static final int SLIDE_START = 90;
    public static final int SLIDE_STOP = 91;
    public static final int SLIDE_BONK = 92;
    /**
     * These are base offsets for the default branch: an emote code is EMOTE_BASE plus the emote
     * index, and a mood code is MOOD_BASE plus the Mood ordinal.
     */
    public static final int EMOTE_BASE = 10;
    public static final int MOOD_BASE = 100;

    public static final Type<PlayerActionPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("miroto", "player_action"));

    public static final StreamCodec<ByteBuf, PlayerActionPacket> STREAM_CODEC =
            StreamCodec.composite(ByteBufCodecs.VAR_INT, PlayerActionPacket::action, PlayerActionPacket::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(PlayerActionPacket packet, ServerPlayer player) {
        switch (packet.action()) {
            case BENCH_LIFT -> ActionHandler.benchLift(player);
            case SLIME_MASH -> SlimeHandler.mash(player);
            case ROLL_START -> HeavyMotionHandler.startRoll(player);
            case ROLL_STOP  -> HeavyMotionHandler.stopRoll(player);
            case BRACE_START -> BodyHandler.setBracing(player, true);
            case BRACE_STOP  -> BodyHandler.setBracing(player, false);
            case DODGE -> Combat.dodged(player);
            case OPEN_BELLY -> BellyStorage.open(player);
            case SLIDE_START -> BellySlide.start(player);
            case SLIDE_STOP  -> BellySlide.stop(player, false);
            case SLIDE_BONK  -> BellySlide.stop(player, true);
            // Mood is tried before emote. Action 102 gives m = 2, which selects the third Mood and
            // returns. Action 15 gives m = -85, fails that test, and then gives e = 5 for emote 5.
            // Codes below 10 that no case matches give negative values in both tests and do
            // nothing.
            default -> {
                int m = packet.action() - MOOD_BASE;
                Expression.Mood[] moods = Expression.Mood.values();
                if (m >= 0 && m < moods.length) {
                    Expression.mood(player, moods[m], true);
                    return;
                }
                int e = packet.action() - EMOTE_BASE;
                if (e >= 0 && e < Emotes.ALL.size()) {
                    Emotes.play(player, e);
                }
            }
        }
    }
}
