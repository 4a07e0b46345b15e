/*
 * Plays a server-sent body event for one player on the client: handle resolves the entity id to a
 * player in the client level, then dispatches on kind. Curse-range kinds go wholly to CurseMoves
 * and kinds that index Emotes.ALL start an emote. The rest may leave ground prints and then either
 * hit a case in the first switch, each of which returns, or fall to the second switch. That switch
 * plays an impact animation with jiggle and, for all but BELLY_BUMP, a particle ring from ring.
 */
package com.miroto.mod.network;

import com.miroto.mod.client.ClientPrints;
import com.miroto.mod.client.WeightAnimations;

import io.netty.buffer.ByteBuf;

import net.minecraft.client.Minecraft;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;

/**
 * Body impact and animation cue for a player. kind selects the animation,
 * jiggle, particles and camera effects played on the client.
 */
public record ImpactPacket(int entityId, int kind) implements CustomPacketPayload {

    /**
     * The number 4 has no constant; like other unlisted numbers that miss the curse and emote
     * ranges, it ends in the default impact.
     */
    public static final int BUTT_SLAM = 0;
    public static final int BELLY_BOUNCE = 1;
    public static final int BELLY_LAND = 2;
    public static final int BELLY_BUMP = 3;
    public static final int BED_STRUGGLE = 5;
    public static final int BENCH_LIFT = 6;
    public static final int BED_ROLL_OUT = 7;
    public static final int SLIME_GRAB = 8;
    public static final int SLIME_SWALLOW = 9;
    public static final int SLIME_FREE = 10;
    public static final int BELLY_BOING = 11;
    public static final int ROLL_START = 12;
    public static final int ROLL_STOP = 13;
    public static final int BELLY_FLOP = 14;
    // Emotes use kinds EMOTE_BASE + index into Emotes.ALL.
    public static final int EMOTE_BASE = 20;
    /**
     * handle tests the emote range before these cases, so POSSESS_START (40) reaches its own case
     * only while Emotes.ALL has at most 20 entries.
     */
    public static final int POSSESS_START = 40;
    public static final int POSSESS_END = 41;
    public static final int BRACE_ON = 42;
    public static final int BRACE_OFF = 43;
    public static final int SNORE = 44;
    public static final int STOMACH_RUMBLE = 45;
    public static final int HAMMOCK_BREAK = 46;
    public static final int BIG_CRIT = 47;
    public static final int BACK_STRETCH = 48;
    // Curse moves, kinds SPRINT_FAIL..CURSE_LAST, handled by CurseMoves.
    public static final int SPRINT_FAIL = 50;
    public static final int LADDER_SNAP = 51;
    public static final int VINE_TEAR = 52;
    public static final int CROUCH_FAIL = 53;
    public static final int DOOR_BOUNCE = 54;
    public static final int DOOR_PEEK = 55;
    public static final int TREMOR = 56;
    public static final int CLOTHES_BURST = 57;
    public static final int CLOTHES_TUG = 58;
    public static final int BELLY_SQUASH = 59;
    public static final int BELLY_REACH = 60;
    public static final int RIDE_ON = 61;
    public static final int RIDE_OFF = 62;
    public static final int CARRY_FAIL = 63;
    public static final int GROWTH_SPURT = 64;
    public static final int WINCH_IN = 65;
    /**
     * CURSE_LAST equals WINCH_IN, so WINCH_IN is the last kind routed to CurseMoves; a new curse
     * move above 65 needs this bound raised, and the slide kinds at 70 and up stay outside it.
     */
    public static final int CURSE_LAST = 65; // highest curse-move kind
    public static final int SLIDE_ON = 70;
    public static final int SLIDE_OFF = 71;
    public static final int SLIDE_BONK = 72;

    public static final Type<ImpactPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("miroto", "impact"));

    /**
     * Every kind listed here is under 128, so each field takes one byte on the wire.
     */
    public static final StreamCodec<ByteBuf, ImpactPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, ImpactPacket::entityId,
            ByteBufCodecs.VAR_INT, ImpactPacket::kind,
            ImpactPacket::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Ignored unless the id resolves to a Player in the client's current level, so cues for
     * non-player entities or entities this client has not loaded do nothing.
     */
    public static void handle(ImpactPacket packet) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        if (!(mc.level.getEntity(packet.entityId()) instanceof Player player)) return;
        // Curse moves are handled entirely by CurseMoves.
        if (packet.kind() >= SPRINT_FAIL && packet.kind() <= CURSE_LAST) {
            // Example: kind 57 (CLOTHES_BURST) lies in 50 to 65 and ends here, while 70 (SLIDE_ON)
            // is past the range and continues below.
            com.miroto.mod.client.CurseMoves.start(player, packet.kind());
            return;
        }
        // Emotes play their own animation instead of an impact.
        if (packet.kind() >= EMOTE_BASE
                        && packet.kind() - EMOTE_BASE < com.miroto.mod.event.Emotes.ALL.size()) {
            // This runs after the curse check, so a curse kind never becomes an emote. Example:
            // kind 23 starts emote index 3 when Emotes.ALL has at least four entries; otherwise 23
            // drops to the default impact.
            WeightAnimations
                    .startEmote(player.getId(), packet.kind() - EMOTE_BASE);
            return;
        }
        // Prints do not stop dispatch: BELLY_LAND then reaches the default impact, BELLY_FLOP its
        // splash case and BUTT_SLAM its slam case. The flag is true for the two belly landings and
        // false for the slam.
        if (packet.kind() == BELLY_LAND || packet.kind() == BELLY_FLOP)
            ClientPrints.impact(player, true);
        else if (packet.kind() == BUTT_SLAM)
            ClientPrints.impact(player, false);

        // Every case here returns, so only kinds it does not list reach the second switch.
        switch (packet.kind()) {
            case BED_STRUGGLE -> {
                WeightAnimations.startBedStruggle(player.getId());
                // Only the local player's camera is taken over; other clients just see the
                // animation.
                if (player == mc.player)
                    com.miroto.mod.client.BedCamera.start(82, bedYaw(player));
                return;
            }
            case BENCH_LIFT -> {
                WeightAnimations.startLift(player.getId());
                return;
            }
            case BED_ROLL_OUT -> {
                WeightAnimations.startRollOut(player);
                if (player == mc.player)
                    com.miroto.mod.client.BedCamera.start(85, bedYaw(player));
                return;
            }
            case SLIME_GRAB -> {
                WeightAnimations.startSlimeStruggle(player.getId());
                return;
            }
            case SLIME_SWALLOW -> {
                // The flag is true for a swallow and false for an escape, and only the swallow
                // adds a jiggle.
                WeightAnimations.endSlimeStruggle(player.getId(), true);
                com.miroto.mod.client.JiggleState.kick(player.getId(), 1.0f, 0.8f, 0.5f);
                return;
            }
            case SLIME_FREE -> {
                WeightAnimations.endSlimeStruggle(player.getId(), false);
                return;
            }
            case BELLY_BOING -> {
                com.miroto.mod.client.JiggleState.kick(player.getId(), 1.5f, 0.6f, 0.4f);
                return;
            }
            case ROLL_START -> {
                WeightAnimations.startRoll(player.getId());
                return;
            }
            case ROLL_STOP -> {
                WeightAnimations.stopRoll(player.getId());
                com.miroto.mod.client.JiggleState.kick(player.getId(), 1.2f, 1.0f, 0.8f);
                return;
            }
            case BELLY_FLOP -> {
                // Splash sized by the player's weight.
                float splashSize = 0.9f + 1.4f * com.miroto.mod.client.ClientWeightCache.get(player.getId()) / 20f;
                // Example: a cached weight of 10 gives 0.9 + 1.4 × 10 / 20 = 1.6; weight 0 gives
                // 0.9 and weight 20 gives 2.3.
                com.miroto.mod.client.SplashRenderer.spawn(mc.level, player.position(), splashSize);
                com.miroto.mod.client.ScreenShake.onSlam(player);
                com.miroto.mod.client.JiggleState.kick(player.getId(), 1.5f, 1.2f, 1.0f);
                return;
            }
            case POSSESS_START, POSSESS_END -> {
                // POSSESS_START passes true and POSSESS_END false, and only the end adds a jiggle.
                WeightAnimations.setPossessed(
                        player.getId(), packet.kind() == POSSESS_START);
                if (packet.kind() == POSSESS_END)
                    com.miroto.mod.client.JiggleState.kick(player.getId(), 1.4f, 1.0f, 0.8f);
                return;
            }
            case BRACE_ON, BRACE_OFF -> {
                WeightAnimations.setBracing(
                        player.getId(), packet.kind() == BRACE_ON);
                return;
            }
            case SNORE -> {
                com.miroto.mod.client.JiggleState.kick(player.getId(), 0.5f, 0.3f, 0.2f);
                // Snore particle above the player, sized by weight.
                float weightFrac = com.miroto.mod.client.ClientWeightCache.get(player.getId()) / 20f;
                // The x-velocity argument carries the size, 1 + weight / 20, for example 1.5 at
                // weight 10, with the other two left at zero.
                mc.level.addParticle(com.miroto.mod.WeightParticles.SNORE.get(),
                        player.getX(), player.getY() + 0.7, player.getZ(), 1.0f + weightFrac, 0, 0);
                return;
            }
            case STOMACH_RUMBLE -> {
                WeightAnimations.startRumble(player.getId());
                com.miroto.mod.client.JiggleState.kick(player.getId(), 0.9f, 0.4f, 0.3f);
                return;
            }
            case HAMMOCK_BREAK -> {
                WeightAnimations.startAnnoyed(player.getId());
                com.miroto.mod.client.JiggleState.kick(player.getId(), 1.5f, 1.2f, 1.0f);
                return;
            }
            // Strength is 1.2 + 1.3 × weight / 20: 1.2 at weight 0 and 2.5 at weight 20; no other
            // effect is played for this kind.
            case BIG_CRIT -> {
                // Only the local player's screen shakes, scaled by weight.
                if (player == mc.player)
                    com.miroto.mod.client.ScreenShake.shake(1.2f
                            + 1.3f * com.miroto.mod.client.ClientWeightCache
                                    .get(player.getId()) / 20f);
                return;
            }
            case BACK_STRETCH -> {
                WeightAnimations.startBackStretch(player.getId());
                return;
            }
            case SLIDE_ON, SLIDE_OFF, SLIDE_BONK -> {
                // SLIDE_ON calls setSliding with (true, false), SLIDE_OFF with (false, false) and
                // SLIDE_BONK with (false, true).
                boolean bonk = packet.kind() == SLIDE_BONK;
                WeightAnimations.setSliding(
                        player.getId(), packet.kind() == SLIDE_ON, bonk);
                if (packet.kind() == SLIDE_ON)
                    com.miroto.mod.client.JiggleState.kick(player.getId(), 1.3f, 1.0f, 0.6f);
                if (bonk) {
                    com.miroto.mod.client.JiggleState.kick(player.getId(), 1.5f, 1.2f, 1.0f);
                    // Only the shake is local; the six star particles below spawn on every client,
                    // 0.6 above the feet, with sideways speed within ±0.2 and upward speed 0.2.
                    if (player == mc.player)
                        com.miroto.mod.client.ScreenShake.shake(1.0f);
                    // Starburst of impact stars.
                    for (int i = 0; i < 6; i++)
                        mc.level.addParticle(net.minecraft.core.particles.ParticleTypes.CRIT,
                                player.getX(), player.getY() + 0.6, player.getZ(),
                                (mc.level.random.nextDouble() - 0.5) * 0.4, 0.2,
                                (mc.level.random.nextDouble() - 0.5) * 0.4);
                }
                return;
            }
        }

        // Reached by BUTT_SLAM, BELLY_BOUNCE, BELLY_BUMP, BELLY_LAND and unknown numbers; no case
        // here returns early, since the method ends after it.
        switch (packet.kind()) {
            case BUTT_SLAM -> {
                WeightAnimations.startImpact(player.getId(), packet.kind());
                com.miroto.mod.client.JiggleState.kick(player.getId(), 1.2f, 1.2f, 1.5f);
                // The slam ring is the largest: 64 particle pairs at speed 0.55 with lift 0.12,
                // against 20 at 0.2 for a bounce and 24 at 0.25 by default.
                ring(mc, player, 64, 0.55, 0.12);
                com.miroto.mod.client.ScreenShake.onSlam(player);
            }
            case BELLY_BOUNCE -> {
                WeightAnimations.startImpact(player.getId(), packet.kind());
                com.miroto.mod.client.JiggleState.kick(player.getId(), 1.3f, 1.0f, 0.6f);
                ring(mc, player, 20, 0.2, 0.05);
            }
            case BELLY_BUMP -> {
                // A bump plays its own animation, without the impact ring.
                WeightAnimations.startBump(player.getId());
                com.miroto.mod.client.JiggleState.kick(player.getId(), 1.4f, 1.1f, 0.4f);
            }
            // Takes BELLY_LAND, emote numbers past the list and any other unlisted kind, passing
            // the kind itself to startImpact.
            default -> {
                WeightAnimations.startImpact(player.getId(), packet.kind());
                com.miroto.mod.client.JiggleState.kick(player.getId(), 1.0f, 0.8f, 0.5f);
                ring(mc, player, 24, 0.25, 0.04);
            }
        }
    }

    /** Camera yaw for the bed animations: the bed's orientation, or the
     *  player's own yaw when there is none. */
    private static float bedYaw(Player player) {
        // Direction.toYRot turns the bed's facing into degrees, for example SOUTH into 0.
        net.minecraft.core.Direction d = player.getBedOrientation();
        return d != null ? d.toYRot() : player.getYRot();
    }

    /** Ring of cloud and block particles made of the block under the player
     *  (dirt if there is only air below). */
    private static void ring(Minecraft mc, Player player, int count, double speed, double up) {
        RandomSource r = mc.level.random;
        // Probes 0.2 below the feet first so a standing player picks the block under them. If that
        // cell is air it tries 1.2 below, for a player just above the ground, and falls back to
        // dirt only when both are air.
        net.minecraft.world.level.block.state.BlockState ground = mc.level.getBlockState(
                net.minecraft.core.BlockPos.containing(player.getX(), player.getY() - 0.2, player.getZ()));
        if (ground.isAir())
            ground = mc.level.getBlockState(net.minecraft.core.BlockPos.containing(
                    player.getX(), player.getY() - 1.2, player.getZ()));
        if (ground.isAir()) ground = net.minecraft.world.level.block.Blocks.DIRT.defaultBlockState();
        net.minecraft.core.particles.BlockParticleOption bits =
                new net.minecraft.core.particles.BlockParticleOption(
                        net.minecraft.core.particles.ParticleTypes.BLOCK, ground);
        for (int i = 0; i < count; i++) {
            // Angles step evenly round the circle with up to 0.2 radians of jitter; at 64
            // particles the step is about 0.098 radians, so neighbours can overlap, while at 20 it
            // is about 0.314.
            float a = (float) (2 * Math.PI * i / count) + r.nextFloat() * 0.2f;
            double vx = net.minecraft.util.Mth.cos(a), vz = net.minecraft.util.Mth.sin(a);
            double px = player.getX() + vx * 0.6, py = player.getY() + 0.1, pz = player.getZ() + vz * 0.6;
            // s spans 0.8 to 1.2 times speed; for a butt slam (0.55) that is 0.44 to 0.66.
            double s = speed * (0.8 + r.nextDouble() * 0.4);
            // Clouds move at 0.7 times s and block bits at 4 times. At s = 0.55 the clouds go out
            // at 0.385 and up at 0.036 for a slam, the bits at 2.2 and 0.48.
            mc.level.addParticle(net.minecraft.core.particles.ParticleTypes.CLOUD,
                    px, py, pz, vx * s * 0.7, up * 0.3, vz * s * 0.7);
            mc.level.addParticle(bits, px, py, pz, vx * s * 4, up * 4, vz * s * 4);
        }
    }
}
