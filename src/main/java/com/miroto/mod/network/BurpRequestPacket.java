package com.miroto.mod.network;

import com.miroto.mod.WeightAdvancements;
import com.miroto.mod.capability.WeightCapability;
import com.miroto.mod.capability.WeightData;
import com.miroto.mod.event.Physique;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Client -> server: the player wants to burp. The server checks that the
 * player is heavy enough, ate recently and is off cooldown, then applies the
 * effects and broadcasts the burp to nearby clients
 * (see {@link WeightNetwork#sendBurpToNearby}).
 */
public record BurpRequestPacket() implements CustomPacketPayload {

    public static final int MIN_WEIGHT = 18;
    private static final long EAT_WINDOW_TICKS = 20L * 30; // 30 seconds to burp after eating
    private static final long BURP_COOLDOWN_TICKS = 20L * 3;

    public static final Type<BurpRequestPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("miroto", "burp_request"));

    public static final StreamCodec<ByteBuf, BurpRequestPacket> STREAM_CODEC =
            StreamCodec.unit(new BurpRequestPacket());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(BurpRequestPacket packet, ServerPlayer player) {
        // Players below weight level MIN_WEIGHT are dropped silently, with no reply to the client.
        if (player == null || WeightCapability.getWeightLevel(player) < MIN_WEIGHT) return;

        WeightData data = WeightCapability.getWeightData(player).orElse(null);
        if (data == null) return;

        long now = player.level().getGameTime();
        long lastAte = data.getLastAteTick();
        // A negative lastAte means nothing eaten yet. The window is 600 ticks, so eating at tick
        // 1000 allows a burp up to tick 1600.
        if (lastAte < 0 || now - lastAte > EAT_WINDOW_TICKS) return;
        if (now - data.getLastBurpTick() < BURP_COOLDOWN_TICKS) return;

        // The stamp is set before the effects run, so any request within the next 60 ticks (3 s)
        // fails the cooldown check above.
        data.setLastBurpTick(now);
        Physique.burped(player);
        WeightAdvancements.grant(player, "burp");

        // Confusion and weakness only hit living entities roughly in front
        // of the burper, not all around.
        double yawRad = Math.toRadians(player.getYRot());
        Vec3 forward = new Vec3(-Math.sin(yawRad), 0, Math.cos(yawRad)).normalize();
        // Both vectors are unit length, so the dot product is the cosine. acos(0.3) is about
        // 72.5°, which gives a cone of roughly 145° in front.
        final double frontalThreshold = 0.3; // ~72 degrees either side of straight ahead
        // This is the burper's hitbox grown 4 blocks on every side. getEntities excludes the
        // burper.
        AABB area = player.getBoundingBox().inflate(4.0);
        player.level().getEntities(player, area).forEach(e -> {
            if (!(e instanceof LivingEntity living)) return;
            Vec3 toEntity = e.position().subtract(player.position());
            // An entity straight above or below gives a zero horizontal vector. normalize keeps it
            // zero, the dot is 0, and the entity is skipped.
            Vec3 horizontal = new Vec3(toEntity.x, 0, toEntity.z).normalize();
            if (forward.dot(horizontal) < frontalThreshold) return;
            // Confusion lasts 140 ticks (7 s) and weakness 80 ticks (4 s), both at amplifier 0 and
            // not ambient.
            living.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 140, 0, false, true));
            living.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 80, 0, false, true));
        });

        WeightNetwork.sendBurpToNearby(player);
    }
}
