// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;

public class BedBlock extends HorizontalDirectionalBlock {
    public static final MapCodec<BedBlock> CODEC = simpleCodec(BedBlock::new);
    public static final EnumProperty<BedPart> PART = BlockStateProperties.BED_PART;

    public BedBlock(Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(PART, BedPart.FOOT));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() { return CODEC; }

    /** Right-clicking a bed on the server tries to sleep in it. */
    @Override
    protected net.minecraft.world.InteractionResult useWithoutItem(BlockState state, net.minecraft.world.level.Level level,
            net.minecraft.core.BlockPos pos, net.minecraft.world.entity.player.Player player, net.minecraft.world.phys.BlockHitResult hit) {
        // Sleeps at the clicked half with no checks, where Minecraft first moves to the head half,
        // refuses an occupied bed and makes beds explode in dimensions where they do not work.
        if (!level.isClientSide && player instanceof net.minecraft.server.level.ServerPlayer sp) sp.startSleepInBed(pos);
        return net.minecraft.world.InteractionResult.SUCCESS;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, PART);
    }
}
