/*
 * A plain block with no behaviour of its own; its constructor only passes the given properties to
 * Block.
 */
package com.miroto.mod.curse;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** A winch: the anchor a cursed body's WinchSeatEntity hangs from. */
public class WinchBlock extends Block {

    public WinchBlock(BlockBehaviour.Properties props) {
        super(props);
    }
}
