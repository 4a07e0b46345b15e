// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Item.Properties properties) {
        super(properties);
        this.block = block;
        BY_BLOCK.put(block, this);
    }

    public Block getBlock() { return block; }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        BlockPlaceContext place = new BlockPlaceContext(context);
        if (!place.canPlace()) return InteractionResult.FAIL;
        // Minecraft also rejects a state that cannot survive there or is blocked by entities, and
        // plays the place sound afterwards; this stub does neither.
        BlockState state = block.getStateForPlacement(place);
        Level level = place.getLevel();
        BlockPos pos = place.getClickedPos();
        BlockState old = level.getBlockState(pos);
        if (state == null || !level.setBlock(pos, state, 11)) return InteractionResult.FAIL;
        // The host posts BlockEvent.EntityPlaceEvent on the server; cancelling puts the old block back.
        if (!level.isClientSide && net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.level.BlockEvent.EntityPlaceEvent(level, pos, state, place.getPlayer())).isCanceled()) {
            level.setBlock(pos, old, 11);
            return InteractionResult.FAIL;
        }
        ItemStack stack = place.getItemInHand();
        block.setPlacedBy(level, pos, state, place.getPlayer(), stack);
        stack.consume(1, place.getPlayer());
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
