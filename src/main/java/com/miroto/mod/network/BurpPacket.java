package com.miroto.mod.network;

import com.miroto.mod.WeightSounds;
import com.miroto.mod.client.WeightAnimations;

import io.netty.buffer.ByteBuf;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;

import org.joml.Vector3f;

/**
 * The player {@code entityId} has burped. Starts the burp animation; when it
 * releases, the BURP sound plays at the player and a burst of green gas
 * particles comes out in front of the mouth.
 */
public record BurpPacket(int entityId) implements CustomPacketPayload {

    public static final Type<BurpPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("miroto", "burp"));

    public static final StreamCodec<ByteBuf, BurpPacket> STREAM_CODEC = ByteBufCodecs.INT
            .map(BurpPacket::new, BurpPacket::entityId);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(BurpPacket packet) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        if (!(mc.level.getEntity(packet.entityId()) instanceof Player player)) return;
        // Sound and gas wait for the animation's release callback, which receives the player found
        // now rather than the id.
        WeightAnimations.startBurp(player.getId(), () -> release(mc, player));
    }

    /** Called when the burp animation releases: sound and gas. */
    private static void release(Minecraft mc, Player player) {
        // The release can come later than the packet. By then the level may be unloaded or the
        // player removed, and either one cancels the sound and gas.
        if (mc.level == null || player.isRemoved()) return;

        mc.getSoundManager().play(new SimpleSoundInstance(
                WeightSounds.BURP.get(), SoundSource.PLAYERS,
                1f, 1f, RandomSource.create(),
                player.getX(), player.getY() + player.getEyeHeight(), player.getZ()));

        // Gas billows out: green puffs in front of the mouth, drifting
        // forward and upward.
        double yawRad = Math.toRadians(player.getYRot());
        double dx = -Math.sin(yawRad); // forward, matching player.getLookAngle()
        double dz = Math.cos(yawRad);  // without pitch
        double ox = player.getX();
        // Puffs start 0.1 above eye height, roughly at the mouth.
        double oy = player.getY() + player.getEyeHeight() + 0.1;
        double oz = player.getZ();

        RandomSource rnd = mc.level.random;
        DustParticleOptions gas = new DustParticleOptions(new Vector3f(0.10f, 0.85f, 0.10f), 1.5f);
        for (int i = 0; i < 30; i++) {
            double spread = 0.4;
            // Each puff lands 0.5 to 2.0 blocks ahead along the facing, with up to ±0.2 of
            // sideways jitter on x and z.
            double x = ox + dx * (0.5 + rnd.nextDouble() * 1.5) + (rnd.nextDouble() - 0.5) * spread;
            // The vertical offset runs from -0.18 to +0.42, so most puffs sit at or above the
            // mouth.
            double y = oy + (rnd.nextDouble() - 0.3) * 0.6;
            double z = oz + dz * (0.5 + rnd.nextDouble() * 1.5) + (rnd.nextDouble() - 0.5) * spread;
            // Forward drift is 0.05 to 0.13 per tick plus ±0.015 jitter. The upward speed of 0.02
            // to 0.06 makes the cloud rise.
            double vx = dx * (0.05 + rnd.nextDouble() * 0.08) + (rnd.nextDouble() - 0.5) * 0.03;
            double vy = 0.02 + rnd.nextDouble() * 0.04;
            double vz = dz * (0.05 + rnd.nextDouble() * 0.08) + (rnd.nextDouble() - 0.5) * 0.03;
            mc.level.addParticle(gas, x, y, z, vx, vy, vz);
        }
    }
}
