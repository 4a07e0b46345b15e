/*
 * A thin two-part yoga mat. Using it on the server moves the player onto the mat's standing point,
 * facing the block's direction; on the client it starts the yoga activity for the mat's back part.
 */
package com.miroto.mod.gym;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Yoga mat. Get on it to do yoga. */
public class YogaMatBlock extends TwoPartBlock {
	public static final MapCodec<YogaMatBlock> CODEC = simpleCodec(YogaMatBlock::new);
	/**
	 * Full width and one pixel (1/16 block) high.
	 */
	private static final VoxelShape SHAPE = Block.box(0, 0, 0, 16, 1, 16);

	@Override
	protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
		return CODEC;
	}

	public YogaMatBlock(BlockBehaviour.Properties props) {
		super(props);
	}

	@Override
	protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos,
		CollisionContext ctx)
	{
		return SHAPE;
	}

	/** Where the player stands: half a block from the back part towards the facing side, on top of the mat. */
	public static Vec3 centre(BlockState state, BlockPos pos) {
		BlockPos back = TwoPartBlock.back(state, pos);
		Direction facing = state.getValue(FACING);
		// For example, with the back part at (10, 64, 5) facing east, the point is (11.0, 64.0625,
		// 5.5). That is the back part's east edge, raised to the top of the mat.
		return Vec3.atBottomCenterOf(back)
			.add(facing.getStepX() * 0.5, 0.0625, facing.getStepZ() * 0.5);
	}

	@Override
	protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
		Player player, BlockHitResult hit)
	{
		Vec3 target = centre(state, pos);
		// The server moves the player; the client starts yoga, keyed by the back part, so either
		// half gives the same result.
		if (!level.isClientSide)
			stepOnto(player, target.x, target.y, target.z, state.getValue(FACING));
		else
			GymHooks.startYoga.accept(TwoPartBlock.back(state, pos));
		return InteractionResult.sidedSuccess(level.isClientSide);
	}
}
