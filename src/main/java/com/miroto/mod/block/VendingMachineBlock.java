/*
 * Implements a two-block-tall machine whose lower and upper halves each carry facing, lit and
 * jammed values that are kept equal. getStateForPlacement creates the lower half and setPlacedBy
 * adds the upper one. updateShape turns a half without its partner into air and copies LIT and
 * JAMMED from the partner, while setBoth writes one change into both cells. Redstone at either
 * cell toggles LIT, and a click on a lit, unjammed machine opens the client screen. The
 * server-side buy then charges the player and either drops the offer from the front tray or jams
 * the machine, which attack clears for heavy enough players.
 */
package com.miroto.mod.block;

import com.mojang.serialization.MapCodec;
import com.miroto.mod.WeightAdvancements;
import com.miroto.mod.capability.WeightCapability;
import com.miroto.mod.client.VendingScreen;
import com.miroto.mod.item.WeightItems;

import java.util.List;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * Candy dispenser, 2 blocks tall. When powered by redstone, right-clicking
 * opens the vending screen; treats cost emeralds (gold nuggets cover any
 * missing emeralds). Every vend has a chance to jam the machine, and only
 * players above a weight threshold can hit it loose, which pops an item out.
 */
public class VendingMachineBlock extends HorizontalDirectionalBlock {

    /**
     * Returned by codec(); simpleCodec rebuilds the block from its Properties alone, so the
     * constructor can take nothing else.
     */
    public static final MapCodec<VendingMachineBlock> CODEC = simpleCodec(VendingMachineBlock::new);

    /**
     * Tells which of the two stacked cells a state belongs to; lower() resolves either one to the
     * LOWER cell, which the rest of the class treats as the machine's position.
     */
    public static final EnumProperty<DoubleBlockHalf> HALF = BlockStateProperties.DOUBLE_BLOCK_HALF;
    public static final BooleanProperty LIT = BlockStateProperties.LIT;
    /**
     * Set by a failed roll in buy and cleared only in attack; while true, useWithoutItem refuses
     * to open the screen and buy returns early.
     */
    public static final BooleanProperty JAMMED = BooleanProperty.create("jammed");

    /** Minimum weight level needed to knock a jammed machine loose. */
    public static final int UNJAM_WEIGHT = 15;
    /**
     * Nuggets charged per missing emerald; for example a 3-emerald offer with 1 emerald in the
     * inventory takes that emerald plus (3 - 1) * 6 = 12 nuggets.
     */
    public static final int NUGGETS_PER_EMERALD = 6;
    /**
     * Rolled once per purchase after payment has already been taken, so a purchase that jams keeps
     * the payment and drops nothing.
     */
    private static final float JAM_CHANCE = 0.08f;

    /**
     * The item is held as a Supplier so registered items are only looked up when a stack is built,
     * not when OFFERS is created during class loading.
     */
    public record Offer(Supplier<Item> item, int count, int emeralds) {
        public ItemStack stack() {
            // A new stack is built on each call, so dispensed entities never share one ItemStack.
            return new ItemStack(item.get(), count);
        }
    }

    /** Vending slots — {@link #buy} picks one by index. */
    public static final List<Offer> OFFERS = List.of(
            new Offer(() -> Items.COOKIE,           4, 1),
            new Offer(WeightItems.GAIN_COOKIE::get, 2, 1),
            new Offer(WeightItems.LOSS_COOKIE::get, 2, 1),
            new Offer(() -> Items.PUMPKIN_PIE,      1, 1),
            new Offer(() -> Items.BREAD,            3, 1),
            new Offer(WeightItems.DIET_PILL::get,   1, 2),
            new Offer(() -> Items.CAKE,             1, 3),
            new Offer(() -> Items.GOLDEN_CARROT,    2, 3)
    );

    /**
     * Inset one pixel on each horizontal side and a full block tall; getShape returns it for both
     * halves.
     */
    private static final VoxelShape SHAPE = Block.box(1, 0, 1, 15, 16, 15);

    public VendingMachineBlock(Properties props) {
        super(props);
        // Defaults to an unpowered, unjammed lower half; getStateForPlacement only replaces FACING
        // and LIT.
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(HALF, DoubleBlockHalf.LOWER)
                .setValue(LIT, false)
                .setValue(JAMMED, false));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Every property read or set elsewhere in this class must be listed here, or those state
        // lookups fail.
        builder.add(FACING, HALF, LIT, JAMMED);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return SHAPE;
    }

    @Override
    @Nullable
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        BlockPos pos = ctx.getClickedPos();
        Level level = ctx.getLevel();
        // Placement returns null at the top build layer or when the cell above can't be replaced,
        // because the upper half needs that cell.
        if (pos.getY() < level.getMaxBuildHeight() - 1
                && level.getBlockState(pos.above()).canBeReplaced(ctx)) {
            // LIT starts from redstone at either cell, so a machine placed next to a powered
            // source glows without waiting for a neighbour update.
            boolean powered = level.hasNeighborSignal(pos) || level.hasNeighborSignal(pos.above());
            // Facing is opposite the placer's horizontal look, so the front and the dispense tray
            // point back at the player.
            return defaultBlockState()
                    .setValue(FACING, ctx.getHorizontalDirection().getOpposite())
                    .setValue(LIT, powered);
        }
        return null;
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        // The upper half copies the placed state, including facing and LIT, and flag 3 updates
        // neighbours and sends the change to clients.
        level.setBlock(pos.above(), state.setValue(HALF, DoubleBlockHalf.UPPER), 3);
    }

    /** The lower (interactive) half's position regardless of which half was hit. */
    private static BlockPos lower(BlockPos pos, BlockState state) {
        // A hit on the upper half resolves to the cell below; for example an UPPER half at y=65
        // gives the machine position y=64.
        return state.getValue(HALF) == DoubleBlockHalf.LOWER ? pos : pos.below();
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction dir, BlockState neighbor, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        DoubleBlockHalf half = state.getValue(HALF);
        // Direction in which the partner half lies.
        Direction toOther = half == DoubleBlockHalf.LOWER ? Direction.UP : Direction.DOWN;
        if (dir == toOther) {
            // A missing partner, or one claiming the same half, makes this half air; that change
            // then reaches the other half through its own updateShape.
            if (!neighbor.is(this) || neighbor.getValue(HALF) == half) {
                return Blocks.AIR.defaultBlockState();
            }
            // keep the halves' state values in sync (lit + jammed only)
            return state.setValue(LIT, neighbor.getValue(LIT)).setValue(JAMMED, neighbor.getValue(JAMMED));
        }
        return super.updateShape(state, dir, neighbor, level, pos, neighborPos);
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block block, BlockPos from, boolean moving) {
        // Power is read only on the server; setBlock carries the new LIT value to clients.
        if (level.isClientSide) return;
        BlockPos low = lower(pos, state);
        // Power at either cell counts, so a lever on the top half works the same as one on the
        // base.
        boolean powered = level.hasNeighborSignal(low) || level.hasNeighborSignal(low.above());
        // Comparing with the current LIT keeps both halves from being rewritten, and the sound
        // from replaying, on every neighbour change.
        if (powered != state.getValue(LIT)) {
            setBoth(level, low, s -> s.setValue(LIT, powered));
            if (powered) {
                level.playSound(null, low, SoundEvents.BEACON_POWER_SELECT, SoundSource.BLOCKS, 0.4f, 1.6f);
            }
        }
    }

    /**
     * Applies one change to the lower and upper cells and skips any cell that no longer holds this
     * block, so a half that was already removed is not brought back.
     */
    private static void setBoth(Level level, BlockPos low, UnaryOperator<BlockState> change) {
        for (BlockPos p : new BlockPos[]{low, low.above()}) {
            BlockState s = level.getBlockState(p);
            if (s.getBlock() instanceof VendingMachineBlock) {
                // Each half's own state is transformed, so its HALF value is kept.
                level.setBlock(p, change.apply(s), 3);
            }
        }
    }

    /** In creative, breaking the top half also removes the base without drops. */
    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // Only creative breaks of the upper half are handled here; breaking the lower half, or any
        // survival break, leaves the partner to the updateShape rule that turns it into air.
        if (!level.isClientSide && player.isCreative()
                && state.getValue(HALF) == DoubleBlockHalf.UPPER) {
            BlockPos below = pos.below();
            BlockState lower = level.getBlockState(below);
            if (lower.is(this)) {
                // 35 adds the drop-suppressing flag 32 to the usual update and client-sync flags
                // 3, so the removed base drops nothing.
                level.setBlock(below, Blocks.AIR.defaultBlockState(), 35);
                // Level event 2001 plays the break sound and particles for the removed base, using
                // its state id.
                level.levelEvent(player, 2001, below, Block.getId(lower));
            }
        }
        return super.playerWillDestroy(level, pos, state, player);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        BlockPos low = lower(pos, state);
        // Checks run in order: unpowered, then jammed, then open; each path returns sidedSuccess,
        // so the click is consumed on both sides.
        if (!state.getValue(LIT)) {
            if (!level.isClientSide) player.displayClientMessage(Component.literal("It's not powered."), true);
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        if (state.getValue(JAMMED)) {
            if (!level.isClientSide) player.displayClientMessage(Component.literal("It's jammed! Something hefty might shake it loose..."), true);
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        if (level.isClientSide) {
            // The screen opens on the client only and is given the lower half's position, which
            // buy later checks as low.
            VendingScreen.open(low);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void attack(BlockState state, Level level, BlockPos pos, Player player) {
        // Returns unless this runs on the server, on a jammed machine, for a ServerPlayer; that
        // player is needed for the weight lookup and the advancement.
        if (level.isClientSide || !state.getValue(JAMMED) || !(player instanceof ServerPlayer sp)) return;
        BlockPos low = lower(pos, state);
        // Below UNJAM_WEIGHT the player only gets a clank and a message, and the jam stays.
        if (WeightCapability.getWeightLevel(sp) < UNJAM_WEIGHT) {
            level.playSound(null, low, SoundEvents.IRON_DOOR_CLOSE, SoundSource.BLOCKS, 0.6f, 1.4f);
            sp.displayClientMessage(Component.literal("You're not heavy enough to shift it."), true);
            return;
        }
        // The jam is cleared on both halves before the prize drops.
        setBoth(level, low, s -> s.setValue(JAMMED, false));
        level.playSound(null, low, SoundEvents.ANVIL_LAND, SoundSource.BLOCKS, 0.5f, 0.8f);
        // The prize is a random offer, unrelated to what was last bought; for example nextInt(8)
        // returning 6 drops one cake.
        Offer prize = OFFERS.get(level.random.nextInt(OFFERS.size()));
        dispense(level, low, state, prize.stack());
        // A second random offer drops with 30% chance, and it may repeat the first.
        if (level.random.nextFloat() < 0.3f) {
            dispense(level, low, state, OFFERS.get(level.random.nextInt(OFFERS.size())).stack());
        }
        sp.displayClientMessage(Component.literal("*THUNK* Something drops out."), true);
        WeightAdvancements.grant(sp, "vending_unjam");
    }

    /** Server: a player bought offer `index` — take the payment and vend (or jam). */
    public static void buy(ServerPlayer sp, BlockPos low, int index) {
        Level level = sp.level();
        BlockState state = level.getBlockState(low);
        // Each guard returns without a message: low must hold this block's lower half, the machine
        // must be lit and unjammed, the index must fit OFFERS, and the player must be within 6
        // blocks (36 = 6 squared) of the block centre.
        if (!(state.getBlock() instanceof VendingMachineBlock)
                || state.getValue(HALF) != DoubleBlockHalf.LOWER) return;
        if (!state.getValue(LIT) || state.getValue(JAMMED) || index < 0 || index >= OFFERS.size()) return;
        if (sp.distanceToSqr(Vec3.atCenterOf(low)) > 36.0) return;
        Offer offer = OFFERS.get(index);
        // A failed payment leaves the inventory untouched, because pay checks the nugget count
        // before taking anything.
        if (!pay(sp, offer.emeralds())) {
            sp.displayClientMessage(Component.literal("Not enough emeralds (or gold nuggets)."), true);
            level.playSound(null, low, SoundEvents.VILLAGER_NO, SoundSource.BLOCKS, 0.5f, 1.5f);
            return;
        }
        level.playSound(null, low, SoundEvents.CHAIN_PLACE, SoundSource.BLOCKS, 1.0f, 1.3f);
        // With JAM_CHANCE at 0.08, about one purchase in twelve or thirteen jams both halves and
        // drops nothing.
        if (level.random.nextFloat() < JAM_CHANCE) {
            setBoth(level, low, s -> s.setValue(JAMMED, true));
            level.playSound(null, low, SoundEvents.IRON_TRAPDOOR_CLOSE, SoundSource.BLOCKS, 1.0f, 0.6f);
            sp.displayClientMessage(Component.literal("*clunk*... it got stuck!"), true);
            return;
        }
        // The state read at the start supplies the lower half's facing for the tray position.
        dispense(level, low, state, offer.stack());
    }

    /** Takes {@code emeralds} worth (emeralds first, gold nuggets for the rest). */
    private static boolean pay(ServerPlayer sp, int emeralds) {
        // instabuild is set for creative players, who are charged nothing.
        if (sp.getAbilities().instabuild) return true; // creative: free
        Inventory inv = sp.getInventory();
        int have = inv.countItem(Items.EMERALD);
        // Emeralds are spent first, up to the price, and only the shortfall becomes nuggets; a
        // price of 2 with no emeralds needs 12 nuggets.
        int useEmeralds = Math.min(have, emeralds);
        int nuggets = (emeralds - useEmeralds) * NUGGETS_PER_EMERALD;
        // Nothing is taken unless the nuggets cover the shortfall; both take calls then run with
        // counts that were already checked.
        if (inv.countItem(Items.GOLD_NUGGET) < nuggets) return false;
        take(sp, Items.EMERALD, useEmeralds);
        take(sp, Items.GOLD_NUGGET, nuggets);
        return true;
    }

    /**
     * Shrinks matching stacks in slot order until count reaches zero; a count of 0 skips the loop,
     * and any remainder left when the slots run out is simply not taken.
     */
    private static void take(ServerPlayer sp, Item item, int count) {
        Inventory inv = sp.getInventory();
        for (int i = 0; i < inv.getContainerSize() && count > 0; i++) {
            ItemStack s = inv.getItem(i);
            if (s.is(item)) {
                int n = Math.min(count, s.getCount());
                // The stack is shrunk in place, so the inventory changes directly.
                s.shrink(n);
                count -= n;
            }
        }
    }

    private static void dispense(Level level, BlockPos low, BlockState state, ItemStack stack) {
        Direction f = state.getValue(FACING);
        // The tray is 0.55 blocks in front of the base's bottom centre and 0.25 up; facing north
        // (step z = -1) gives x + 0.5, y + 0.25, z + 0.5 - 0.55 = z - 0.05, just past the front
        // face.
        Vec3 tray = Vec3.atBottomCenterOf(low).add(f.getStepX() * 0.55, 0.25, f.getStepZ() * 0.55);
        ItemEntity item = new ItemEntity(level, tray.x, tray.y, tray.z, stack);
        // A small outward and upward push moves the item away from the machine's front.
        item.setDeltaMovement(f.getStepX() * 0.08, 0.05, f.getStepZ() * 0.08);
        level.addFreshEntity(item);
        level.playSound(null, low, SoundEvents.IRON_TRAPDOOR_CLOSE, SoundSource.BLOCKS, 0.7f, 1.6f);
        // Only a ServerLevel can send particles; this sends 3 smoke particles with a small spread
        // at the tray.
        if (level instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.SMOKE, tray.x, tray.y, tray.z, 3, 0.1, 0.05, 0.1, 0.01);
        }
    }
}
