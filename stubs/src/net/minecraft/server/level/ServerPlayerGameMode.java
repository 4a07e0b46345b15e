// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public class ServerPlayerGameMode {
    protected final ServerPlayer player;
    private GameType gameModeForPlayer = GameType.SURVIVAL;
    private GameType previousGameModeForPlayer;

    public ServerPlayerGameMode(ServerPlayer player) { this.player = player; }

    public GameType getGameModeForPlayer() { return gameModeForPlayer; }

    public GameType getPreviousGameModeForPlayer() { return previousGameModeForPlayer; }

    /**
     * Abilities are not updated here, unlike the game, where a mode change also sets them and
     * tells clients.
     */
    public boolean changeGameModeForPlayer(GameType type) {
        if (type == gameModeForPlayer) return false;
        previousGameModeForPlayer = gameModeForPlayer;
        gameModeForPlayer = type;
        return true;
    }

    public boolean isCreative() { return gameModeForPlayer.isCreative(); }

    public boolean isSurvival() { return gameModeForPlayer.isSurvival(); }

    /**
     * The player right-clicks a block holding stack: RightClickBlock is posted; unless cancelled the
     * block's useItemOn runs (skipped when sneaking with an item in either hand), then useWithoutItem for the main
     * hand, and last the item's useOn.
     */
    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        // A spectator is treated like any other player here; in the game a spectator can only open
        // a block's menu and otherwise gets PASS.
        BlockPos pos = hit.getBlockPos();
        if (NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, hand, pos, hit)).isCanceled()) {
            return InteractionResult.PASS;
        }
        BlockState state = level.getBlockState(pos);
        if (!(player.isSecondaryUseActive() && (!player.getMainHandItem().isEmpty() || !player.getOffhandItem().isEmpty()))) {
            ItemInteractionResult r = state.useItemOn(stack, level, player, hand, hit);
            if (r.consumesAction()) return r.result();
            if (r == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION && hand == InteractionHand.MAIN_HAND) {
                InteractionResult used = state.useWithoutItem(level, player, hit);
                if (used.consumesAction()) return used;
            }
        }
        if (stack.isEmpty()) return InteractionResult.PASS;
        return stack.useOn(new UseOnContext(level, player, hand, stack, hit));
    }

    /** The player breaks the block at pos: BreakEvent is posted (cancelling keeps the block), the block's playerWillDestroy, then the block is removed. */
    public boolean destroyBlock(BlockPos pos) {
        Level level = player.level();
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) return false;
        if (NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.level.BlockEvent.BreakEvent(level, pos, state, player)).isCanceled()) return false;
        // No items drop and the held tool takes no wear, unlike a survival break in the game.
        state.getBlock().playerWillDestroy(level, pos, state, player);
        return level.removeBlock(pos, false);
    }

    /** The player uses the held item (right-click in the air): the item's use runs and its result stack replaces the held one. */
    public InteractionResult useItem(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
        if (player.isSpectator() || player.getCooldowns().isOnCooldown(stack.getItem())) return InteractionResult.PASS;
        net.minecraft.world.InteractionResultHolder<ItemStack> result = stack.use(level, player, hand);
        if (result.getObject() != stack) player.setItemInHand(hand, result.getObject());
        return result.getResult();
    }
}
