// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.core.particles;

import net.minecraft.world.item.ItemStack;

public class ItemParticleOption implements ParticleOptions {
    private final ParticleType<ItemParticleOption> type;
    private final ItemStack item;

    /**
     * Accepts an empty stack as given, while the host's constructor throws
     * IllegalArgumentException for an empty stack.
     */
    public ItemParticleOption(ParticleType<ItemParticleOption> type, ItemStack item) {
        this.type = type;
        this.item = item;
    }

    @Override public ParticleType<ItemParticleOption> getType() { return type; }

    public ItemStack getItem() { return item; }
}
