// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world.level.storage.loot.entries;

import java.util.function.Consumer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;

public abstract class LootPoolEntryContainer {
    public abstract void createItemStack(Consumer<ItemStack> output, LootContext context);

    public abstract static class Builder<T extends Builder<T>> {
        public abstract LootPoolEntryContainer build();
    }
}
