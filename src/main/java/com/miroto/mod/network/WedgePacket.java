/*
 * Server-to-client state of a wedged entity: its id, a state code, a float meter and an int need,
 * which ClientWedge handles. It also holds a client-side lock hook that other code can install and
 * then query through localLocked.
 */
package com.miroto.mod.network;

import io.netty.buffer.ByteBuf;

import java.util.function.BooleanSupplier;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record WedgePacket(int entityId, int state, float meter, int need)
        implements CustomPacketPayload {

    /**
     * Named values for state; the codec itself carries any int.
     */
    public static final int FREE = 0;
    public static final int SQUEEZE = 1;
    public static final int LOCKED = 2;

    public static final Type<WedgePacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("miroto", "wedge"));

    public static final StreamCodec<ByteBuf, WedgePacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, WedgePacket::entityId,
                    ByteBufCodecs.VAR_INT, WedgePacket::state,
                    ByteBufCodecs.FLOAT, WedgePacket::meter,
                    ByteBufCodecs.VAR_INT, WedgePacket::need,
                    WedgePacket::new
            );

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static BooleanSupplier localLock;

    /**
     * Returns false while no supplier is installed, so callers need no null check of their own.
     */
    public static boolean localLocked() {
        return localLock != null && localLock.getAsBoolean();
    }
}
