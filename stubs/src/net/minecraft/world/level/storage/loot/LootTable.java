// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world.level.storage.loot;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.item.ItemStack;

/** A list of pools; rolling the table rolls every pool. */
public class LootTable {
    public static final LootTable EMPTY = new LootTable(List.of());

    private final List<LootPool> pools;

    public LootTable(List<LootPool> pools) { this.pools = new ArrayList<>(pools); }

    public void addPool(LootPool pool) {
        if (this == EMPTY) throw new UnsupportedOperationException("Cannot add pools to the empty loot table");
        pools.add(pool);
    }

    public ObjectArrayList<ItemStack> getRandomItems(LootParams params) {
        ObjectArrayList<ItemStack> out = new ObjectArrayList<>();
        LootContext context = new LootContext(params, params.getLevel().getRandom());
        // Items go out exactly as the pools give them; the game also applies the table's functions
        // and splits stacks larger than the item's maximum.
        for (LootPool pool : pools) pool.addRandomItems(out::add, context);
        return out;
    }
}
