/*
 * Defines an item whose use runs GymHooks.startRope, only on the client. On both sides it returns
 * sided success with the held stack, unchanged.
 */
package com.miroto.mod.gym;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A jump rope: using it starts the client's rope game. */
public class JumpRopeItem extends Item {

    public JumpRopeItem(Properties props) {
        super(props);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        if (level.isClientSide) {
            // The server never reaches this call.
            GymHooks.startRope.run();
        }
        // SUCCESS on the client and CONSUME on the server; the stack is returned unchanged.
        return InteractionResultHolder.sidedSuccess(player.getItemInHand(hand), level.isClientSide);
    }
}
