/*
 * Declares the winch block, its block item and the winch seat entity type on deferred registers
 * owned by `WeightBlocks` and `WeightItems`. The fields register when the class initialises, so
 * calling the empty `init` is enough to make that happen.
 */
package com.miroto.mod.curse;

import com.miroto.mod.block.WeightBlocks;
import com.miroto.mod.item.WeightItems;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * Registry entries for the winch block, its item and the winch seat entity.
 */
public final class CurseContent {
    private CurseContent() {}

    public static void init(IEventBus modBus) {}

    /**
     * Wood-sounding block with hardness 2.5; `noOcclusion` keeps it from hiding neighbouring block
     * faces.
     */
    public static final DeferredBlock<WinchBlock> WINCH = WeightBlocks.BLOCKS.register("winch",
            () -> new WinchBlock(BlockBehaviour.Properties.of().strength(2.5F).sound(SoundType.WOOD).noOcclusion()));
    /**
     * `WINCH.get()` runs inside the supplier, so the block is resolved only when the item is
     * registered.
     */
    public static final DeferredItem<BlockItem> WINCH_ITEM = WeightItems.ITEMS.register("winch",
            () -> new BlockItem(WINCH.get(), new Item.Properties()));

    /**
     * Tiny 0.1 hitbox and cannot be summoned; tracked within 10 chunks and updated every tick.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<WinchSeatEntity>> WINCH_SEAT =
            WeightBlocks.ENTITIES.register("winch_seat", () -> EntityType.Builder.of(WinchSeatEntity::new, MobCategory.MISC)
                    .sized(0.1F, 0.1F).noSummon().clientTrackingRange(10).updateInterval(1).build("winch_seat"));
}
