/*
 * Adds the two lamps to three vanilla chest loot tables as each table loads. Each matching table
 * gets two separate single-roll pools, one per lamp, each gated by the table's own chance. The
 * annotated handler is picked up only if this class is registered on an event bus.
 */
package com.miroto.mod.genie;

import java.util.Map;

import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.LootTableLoadEvent;

public final class LampLoot {

    private LampLoot() {}

    /** Loot tables that can hold the lamps, with the chance of each lamp per chest. */
    private static final Map<String, Float> CHANCE = Map.of(
            "minecraft:chests/desert_pyramid", 0.15F,
            "minecraft:chests/jungle_temple", 0.08F,
            "minecraft:chests/village/village_desert_house", 0.04F);

    @SubscribeEvent
    public static void onLoad(LootTableLoadEvent e) {
        // The lookup uses the table id as a string, and tables not in the map are left untouched.
        // Because the two pools roll separately, a desert pyramid chest holds both lamps with
        // chance 0.15 × 0.15 = 0.0225 and at least one with chance 1 − 0.85² = 0.2775.
        Float chance = CHANCE.get(e.getName().toString());
        if (chance == null) return;
        // Each pool gets its own name, so the two lamp pools sit side by side in the same table.
        e.getTable().addPool(LootPool.lootPool()
                .name("miroto_magic_lamp")
                .setRolls(ConstantValue.exactly(1F))
                .add(LootItem.lootTableItem(GenieContent.LAMP_ITEM.get()))
                .when(LootItemRandomChanceCondition.randomChance(chance))
                .build());
        e.getTable().addPool(LootPool.lootPool()
                .name("miroto_fitness_lamp")
                .setRolls(ConstantValue.exactly(1F))
                .add(LootItem.lootTableItem(GenieContent.FIT_LAMP_ITEM.get()))
                .when(LootItemRandomChanceCondition.randomChance(chance))
                .build());
    }
}
