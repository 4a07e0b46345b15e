// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.entries.LootPoolEntryContainer;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraft.world.level.storage.loot.providers.number.NumberProvider;
import org.jetbrains.annotations.Nullable;

/** Rolls `rolls` times when all conditions pass; each roll picks one entry at random. */
public class LootPool {
    @Nullable
    private final String name;
    private final NumberProvider rolls;
    private final List<LootPoolEntryContainer> entries;
    private final List<LootItemCondition> conditions;

    private LootPool(@Nullable String name, NumberProvider rolls, List<LootPoolEntryContainer> entries, List<LootItemCondition> conditions) {
        this.name = name;
        this.rolls = rolls;
        this.entries = List.copyOf(entries);
        this.conditions = List.copyOf(conditions);
    }

    public static Builder lootPool() { return new Builder(); }

    @Nullable
    public String getName() { return name; }

    public void addRandomItems(Consumer<ItemStack> output, LootContext context) {
        for (LootItemCondition c : conditions) if (!c.test(context)) return;
        if (entries.isEmpty()) return;
        int n = rolls.getInt(context);
        for (int i = 0; i < n; i++) {
            // Every entry has equal odds here, unlike the game, which draws by entry weight among
            // the entries whose own conditions pass; there are no bonus rolls either.
            entries.get(context.getRandom().nextInt(entries.size())).createItemStack(output, context);
        }
    }

    public static class Builder {
        private String name;
        private NumberProvider rolls = ConstantValue.exactly(1);
        private final List<LootPoolEntryContainer> entries = new ArrayList<>();
        private final List<LootItemCondition> conditions = new ArrayList<>();

        public Builder name(String name) { this.name = name; return this; }

        public Builder setRolls(NumberProvider rolls) { this.rolls = rolls; return this; }

        public Builder add(LootPoolEntryContainer.Builder<?> entry) { entries.add(entry.build()); return this; }

        public Builder when(LootItemCondition.Builder condition) { conditions.add(condition.build()); return this; }

        public LootPool build() { return new LootPool(name, rolls, entries, conditions); }
    }
}
