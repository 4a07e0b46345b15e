/*
 * A server-to-client signal with no fields that asks the client to open the gender selection
 * screen. WeightNetwork queues handle on the client thread when the payload arrives.
 */
package com.miroto.mod.network;

import com.miroto.mod.client.GenderSelectScreen;

import io.netty.buffer.ByteBuf;

import net.minecraft.client.Minecraft;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

public record OpenGenderScreenPacket() implements CustomPacketPayload {

    public static final Type<OpenGenderScreenPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("miroto", "open_gender_screen"));

    /**
     * A unit codec writes no bytes and always decodes to this one shared instance, which works
     * because the record holds no state.
     */
    public static final StreamCodec<ByteBuf, OpenGenderScreenPacket> STREAM_CODEC =
            StreamCodec.unit(new OpenGenderScreenPacket());

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    @OnlyIn(Dist.CLIENT)
    public static void handle(OpenGenderScreenPacket packet) {
        Minecraft mc = Minecraft.getInstance();
        // Opens only when no other screen is showing and a player exists, so a screen that is
        // already open is never replaced.
        if (mc.screen == null && mc.player != null) {
            mc.setScreen(new GenderSelectScreen());
        }
    }
}
