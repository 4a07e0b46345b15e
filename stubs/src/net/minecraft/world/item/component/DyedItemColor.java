// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world.item.component;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

public record DyedItemColor(int rgb, boolean showInTooltip) {
    public static final StreamCodec<ByteBuf, DyedItemColor> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.INT, DyedItemColor::rgb,
            ByteBufCodecs.BOOL, DyedItemColor::showInTooltip,
            DyedItemColor::new);

    public static int getOrDefault(ItemStack stack, int defaultColor) {
        DyedItemColor dyed = stack.get(DataComponents.DYED_COLOR);
        return dyed != null ? 0xFF000000 | dyed.rgb() : defaultColor;
    }
}
