// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world.level.storage.loot.entries;

import java.util.function.Consumer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.storage.loot.LootContext;

/** Entry that yields one stack of an item. */
public class LootItem extends LootPoolEntryContainer {
    private final Item item;

    private LootItem(Item item) { this.item = item; }

    public static LootPoolEntryContainer.Builder<?> lootTableItem(ItemLike item) { return new Builder(item.asItem()); }

    @Override
    public void createItemStack(Consumer<ItemStack> output, LootContext context) { output.accept(new ItemStack(item)); }

    public static class Builder extends LootPoolEntryContainer.Builder<Builder> {
        private final Item item;

        Builder(Item item) { this.item = item; }

        @Override
        public LootPoolEntryContainer build() { return new LootItem(item); }
    }
}
