/*
 * Places a three-block hammock between two posts using two clicks. The first server-side click
 * stores the clicked position in the stack's custom data. The second reads it back, clears it, and
 * checks that the two positions are 4 apart on one horizontal axis at equal height. It then checks
 * that the three cells between them are replaceable and fills them with HammockBlock states
 * numbered 0 to 2 from the lower-coordinate end.
 */
package com.miroto.mod.item;

import com.miroto.mod.block.HammockBlock;
import com.miroto.mod.block.WeightBlocks;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class HammockItem extends Item {

    public HammockItem(Properties props) { super(props); }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        Level level = ctx.getLevel();
        BlockPos post = ctx.getClickedPos();
        ItemStack stack = ctx.getItemInHand();
        // A copy is taken so the tag can be edited and written back as a new component rather than
        // changing shared data.
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();

        // The client reports success without touching the stored post, leaving all placement state
        // to the server.
        if (level.isClientSide) return InteractionResult.SUCCESS;

        if (!tag.contains("firstPost")) {
            // BlockPos is packed into one long so it fits a single tag entry and restores exactly
            // with BlockPos.of.
            tag.putLong("firstPost", post.asLong());
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
            if (ctx.getPlayer() != null) {
                ctx.getPlayer().displayClientMessage(
                        Component.literal("Tied one end. Now use it on the other post."), true);
            }
            level.playSound(null, post, SoundEvents.LEASH_KNOT_PLACE, SoundSource.BLOCKS, 1f, 1f);
            return InteractionResult.CONSUME;
        }

        // The stored post is cleared before validation, so any failure below resets the item and
        // both posts must be clicked again.
        BlockPos first = BlockPos.of(tag.getLong("firstPost"));
        stack.remove(DataComponents.CUSTOM_DATA);

        // Clicking the same post twice gives an offset of zero, which fails the straight-line
        // test.
        BlockPos d = post.subtract(first);
        boolean straight = d.getY() == 0
                && ((Math.abs(d.getX()) == 4 && d.getZ() == 0) || (Math.abs(d.getZ()) == 4 && d.getX() == 0));
        if (!straight) {
            fail(ctx, "The posts need to be in a line, 4 apart (3 blocks between), at the same height.");
            return InteractionResult.FAIL;
        }

        Direction.Axis axis = d.getX() != 0 ? Direction.Axis.X : Direction.Axis.Z;
        // Picks the end with the smaller coordinate. With first at x=6 and post at x=10, d.x is
        // +4, so start is first. With first at x=10 and post at x=6, d.x is -4, so start is post.
        // Either way, cells x=7, 8 and 9 are filled.
        BlockPos start = (d.getX() + d.getZ()) > 0 ? first : post; // the lower end

        // All three cells are checked before any is set, so a blocked span places nothing rather
        // than a partial hammock.
        for (int i = 1; i <= 3; i++) {
            if (!level.getBlockState(start.relative(axis, i)).canBeReplaced()) {
                fail(ctx, "Something's in the way between the posts.");
                return InteractionResult.FAIL;
            }
        }

        for (int i = 1; i <= 3; i++) {
            // PART counts up from the start end (0, 1, 2), so segment order does not depend on
            // which post was clicked first; flag 3 updates neighbours and sends the change to
            // clients.
            level.setBlock(start.relative(axis, i),
                    WeightBlocks.HAMMOCK.get().defaultBlockState().setValue(HammockBlock.AXIS, axis)
                            .setValue(HammockBlock.PART, i - 1),
                    3);
        }
        level.playSound(null, post, SoundEvents.WOOL_PLACE, SoundSource.BLOCKS, 1f, 0.8f);
        // With no player in the context, the item is still used up.
        if (ctx.getPlayer() == null || !ctx.getPlayer().getAbilities().instabuild) {
            stack.shrink(1);
        }
        return InteractionResult.CONSUME;
    }

    /**
     * Shows the reason in red on the action bar only; it leaves the item and world unchanged.
     */
    private static void fail(UseOnContext ctx, String why) {
        if (ctx.getPlayer() != null) {
            ctx.getPlayer().displayClientMessage(Component.literal(why).withStyle(ChatFormatting.RED), true);
        }
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.literal("Use on two posts 4 blocks apart").withStyle(ChatFormatting.GRAY));
    }
}
