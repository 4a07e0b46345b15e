/*
 * A plain block with no behaviour of its own; its constructor only passes the given properties to
 * Block.
 */
package com.miroto.mod.bakery;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** The baker's oven: the baker villager's job site. */
public class BakersOvenBlock extends Block {

    public BakersOvenBlock(BlockBehaviour.Properties props) {
        super(props);
    }
}
