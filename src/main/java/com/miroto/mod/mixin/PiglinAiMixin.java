/*
 * Adds extra bartering loot when a piglin with a positive chub stage finishes a barter, by hooking
 * the return of the barter item list.
 */
package com.miroto.mod.mixin;

import com.miroto.mod.event.MobChubHandler;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.monster.piglin.Piglin;
import net.minecraft.world.entity.monster.piglin.PiglinAi;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Barter with a chubby piglin and it rolls the bartering table {@code stage}
 * extra times; those items are added on top of the normal barter result.
 */
@Mixin(PiglinAi.class)
public abstract class PiglinAiMixin {

    @Inject(method = "getBarterResponseItems", at = @At("RETURN"), cancellable = true)
    private static void miroto$generousBarter(Piglin piglin, CallbackInfoReturnable<List<ItemStack>> cir) {
        // Stage doubles as the roll count: stage 2 means two extra rolls, each yielding zero or
        // more stacks from the table.
        int stage = MobChubHandler.stage(piglin);
        // Zero or negative stages, and client-side levels with no server to read loot tables from,
        // leave the vanilla result untouched.
        if (stage <= 0 || !(piglin.level() instanceof ServerLevel level)) return;

        // Copied into a new ArrayList so the extra rolls can be appended without touching the list
        // the vanilla method returned.
        List<ItemStack> items = new ArrayList<>(cir.getReturnValue());
        // Looked up once per barter from the server's reloadable registries, then reused for every
        // roll below.
        LootTable table = level.getServer().reloadableRegistries().getLootTable(BuiltInLootTables.PIGLIN_BARTERING);
        for (int i = 0; i < stage; i++) {
            // Each roll builds fresh parameters with the piglin as THIS_ENTITY, matching the
            // PIGLIN_BARTER parameter set the table expects.
            items.addAll(table.getRandomItems(new LootParams.Builder(level)
                    .withParameter(LootContextParams.THIS_ENTITY, piglin)
                    .create(LootContextParamSets.PIGLIN_BARTER)));
        }
        cir.setReturnValue(items);
    }
}
