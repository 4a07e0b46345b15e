/*
 * A plain block whose use opens MirrorScreen, only on the client; the server does no work beyond
 * returning the interaction result.
 */
package com.miroto.mod.block;

import com.miroto.mod.client.MirrorScreen;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** A standing mirror: using it opens the MirrorScreen on the client. */
public class MirrorBlock extends Block {

    public MirrorBlock(BlockBehaviour.Properties props) {
        super(props);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Screens exist only on the client, so the server never makes this call.
        if (level.isClientSide) {
            MirrorScreen.open();
        }
        // Gives SUCCESS on the client, which swings the arm, and CONSUME on the server.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
