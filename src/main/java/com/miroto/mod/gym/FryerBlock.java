/*
 * A plain block with no behaviour of its own; its constructor only passes the given properties to
 * Block.
 */
package com.miroto.mod.gym;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** The deep fryer: the fry cook villager's job site. */
public class FryerBlock extends Block {

    public FryerBlock(BlockBehaviour.Properties props) {
        super(props);
    }
}
