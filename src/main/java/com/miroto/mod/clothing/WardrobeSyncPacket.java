/*
 * A network payload pairing an entity id with that entity's Wardrobe, so the receiver knows whose
 * clothes to apply.
 */
package com.miroto.mod.clothing;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Syncs one entity's wardrobe, identified by entity id.
 */
public record WardrobeSyncPacket(int entityId, Wardrobe wardrobe) implements CustomPacketPayload {
    public static final Type<WardrobeSyncPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("miroto", "wardrobe_sync"));
    /**
     * The id goes first as a var-int, followed by the wardrobe's own stream codec, which needs a
     * RegistryFriendlyByteBuf because the slot item stacks are encoded with it.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, WardrobeSyncPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, WardrobeSyncPacket::entityId,
            Wardrobe.STREAM_CODEC, WardrobeSyncPacket::wardrobe,
            WardrobeSyncPacket::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
