/*
 * Applies the body effects of a player's weight level on the server, mostly from a per-tick
 * handler that reads the level once and runs each effect whose threshold it meets. Per-player
 * `State`, keyed by UUID, holds cue timestamps, previous-tick flags for edge detection, the sneak
 * countdown and the distance walked. It is created on first use and dropped at logout. Separate
 * handlers cover block place and break cues, the armour attribute and tooltip, jump and sneak
 * winch attempts that spawn a `WinchSeatEntity`, and right-clicking a heavy player to ride them.
 */
package com.miroto.mod.curse;

import com.miroto.mod.WeightAdvancements;
import com.miroto.mod.capability.WeightCapability;
import com.miroto.mod.capability.WeightData;
import com.miroto.mod.clothing.LetOutArmourRecipe;
import com.miroto.mod.event.BellyPillow;
import com.miroto.mod.event.BellyShelf;
import com.miroto.mod.event.Expression;
import com.miroto.mod.event.Squeeze;
import com.miroto.mod.event.Wedge;
import com.miroto.mod.event.WeightEventHandler;
import com.miroto.mod.network.ImpactPacket;
import com.miroto.mod.network.WeightNetwork;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SweetBerryBushBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.ItemAttributeModifierEvent;
import net.neoforged.neoforge.event.entity.EntityMountEvent;
import net.neoforged.neoforge.event.entity.living.LivingEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Body changes driven by weight: climbables snap, a lowered block reach,
 * belly-first wall collisions, heavy steps, armour that won't close, the winch
 * and riding on bellies.
 */
public class CurseBody {

    /** Weight at which vines and ladders snap off the wall. */
    public static final int NO_LADDER = 22;
    /** Door threshold weight. */
    public static final int NO_DOOR = 22;
    /** Weight at which you start squashing into walls. */
    public static final int BELLY_FIRST = 22;
    /** Weight at which your armour stops closing over your belly. */
    public static final int ARMOUR = 24;
    /** Weight at which footsteps shake apples and berries loose nearby. */
    public static final int TREMOR = 25;
    /** Weight at which you can't sprint. */
    public static final int NO_SPRINT = 30;
    /** Weight at which you can't crouch. */
    public static final int NO_CROUCH = 35;
    /** Weight at which you can take a passenger. */
    public static final int CARRIER_MIN = 21;
    /** Weight at which you are too heavy to ride someone else. */
    public static final int RIDER_MAX = 12;

    /** Cursed growth spurt cadence (ticks) and the chance each check lands. */
    public static final int SPURT_EVERY = 20 * 120;
    /**
     * Checked on ticks where `tickCount` is a multiple of 2400, and one check in five succeeds, so
     * a qualifying player averages one spurt every 12000 ticks.
     */
    public static final float SPURT_CHANCE = 0.20F;

    /**
     * Horizontal distance `tremor` accumulates in `State.walked` before it fires one tremor and
     * resets.
     */
    private static final double TREMOR_STRIDE = 1.4D;            // blocks between tremors
    /**
     * Id of the transient reach modifier; `reach` tests for it with `hasModifier`, so at most one
     * copy is ever attached.
     */
    private static final ResourceLocation REACH = ResourceLocation.fromNamespaceAndPath("miroto", "belly_reach");

    /**
     * Notice fields start at -1000, so the first cue passes its throttle even at game time 0 (0 -
     * (-1000) = 1000 > 40).
     */
    private static final class State {
        long sprintNotice = -1000;
        long crouchNotice = -1000;
        long squashNotice = -1000;
        long armourNotice = -1000;
        /**
         * Values from the previous tick; cues fire only on a false-to-true change, not on every
         * tick the condition holds.
         */
        boolean wasShift;
        boolean wasPressing;
        /** Consecutive ticks of sneaking on the ground: the winch countdown. */
        int sneakTicks;
        /**
         * Horizontal blocks walked since the last tremor.
         */
        double walked;
    }

    /**
     * Entries are created lazily by `state` and removed only in `onLogout`.
     */
    private static final Map<UUID, State> STATES = new HashMap<>();

    /**
     * Always returns the same `State` instance for a UUID, creating it on first call.
     */
    private static State state(Player p) {
        return STATES.computeIfAbsent(p.getUUID(), id -> new State());
    }

    @SubscribeEvent
    public void onTick(PlayerTickEvent.Post e) {
        // Only server players are handled, after their tick; spectators skip every effect,
        // including the reach change.
        if (!(e.getEntity() instanceof ServerPlayer sp) || sp.isSpectator()) return;
        int weight = WeightCapability.getWeightLevel(sp);
        State s = state(sp);
        long now = sp.level().getGameTime();

        // Runs every tick at any weight, so dropping below `BELLY_FIRST` removes the reach penalty
        // again.
        reach(sp, weight >= BELLY_FIRST);
        // The sneak countdown runs at any weight, before the threshold checks.
        winchSneak(sp, s);

        // Scaffolding holds at any weight.
        if (weight >= NO_LADDER && sp.onClimbable()) {
            snapClimbable(sp);
        }

        if (weight >= NO_CROUCH) {
            boolean shift = sp.isShiftKeyDown();
            // Cue only when the shift key goes from up to down, not while riding, and at most once
            // per 40 ticks.
            if (shift && !s.wasShift && !sp.isPassenger() && now - s.crouchNotice > 40) {
                s.crouchNotice = now;
                WeightNetwork.sendImpact(sp, ImpactPacket.CROUCH_FAIL);
                sp.displayClientMessage(Component.literal("You try to crouch... your belly says no."), true);
            }
            s.wasShift = shift;
        }

        if (weight >= BELLY_FIRST) {
            bellyFirst(sp, s, now);
        }

        if (weight >= TREMOR) {
            tremor(sp, s, weight);
        }

        // Armour is checked once every 20 ticks rather than every tick.
        if (weight >= ARMOUR && sp.tickCount % 20 == 0) {
            armour(sp, s, now);
        }

        // The spurt roll happens only on these ticks; `growthSpurt` decides whether it applies.
        if (sp.tickCount % SPURT_EVERY == 0) {
            growthSpurt(sp, weight);
        }
    }

    /** Cue for a blocked sprint, at most once every 60 ticks. */
    public static void sprintAttempt(ServerPlayer sp) {
        // Throttle: a cue at tick 100 suppresses calls at 150 but allows one at 160.
        State s = state(sp);
        long now = sp.level().getGameTime();
        if (now - s.sprintNotice < 60) return;
        s.sprintNotice = now;
        WeightNetwork.sendImpact(sp, ImpactPacket.SPRINT_FAIL);
        sp.displayClientMessage(Component.literal("You try to run... and get about two steps. Waddling it is."), true);
    }

    /** True when a body-curse cap on sprint or crouch applies. */
    public static boolean cantSprint(Player p) {
        // Creative players may still sprint, but unlike crouch this cap exempts them.
        return WeightCapability.getWeightLevel(p) >= NO_SPRINT && !p.isCreative() && !p.isSpectator();
    }

    public static boolean cantCrouch(Player p) {
        return WeightCapability.getWeightLevel(p) >= NO_CROUCH && !p.isSpectator();
    }

    /** Snap the climbable the player last grabbed, plus the climbables around it. */
    private static void snapClimbable(ServerPlayer sp) {
        // No climbable on record means nothing to snap.
        BlockPos at = sp.getLastClimbablePos().orElse(null);
        if (at == null) return;
        ServerLevel level = sp.serverLevel();
        BlockState held = level.getBlockState(at);
        // The remembered position may no longer be climbable, and scaffolding is never broken.
        if (held.is(Blocks.SCAFFOLDING) || !held.is(BlockTags.CLIMBABLE)) return;
        boolean ladder = held.is(Blocks.LADDER);
        // Break the climbables from one below to two above the one you grabbed.
        for (int dy = -1; dy <= 2; dy++) {
            BlockPos p = at.above(dy);
            BlockState st = level.getBlockState(p);
            if (st.is(BlockTags.CLIMBABLE) && !st.is(Blocks.SCAFFOLDING)) level.destroyBlock(p, true, sp);
        }
        level.playSound(null, at, ladder ? SoundEvents.WOOD_BREAK : SoundEvents.VINE_BREAK, SoundSource.BLOCKS, 1.5F, 0.6F);
        if (ladder) level.playSound(null, at, SoundEvents.ZOMBIE_BREAK_WOODEN_DOOR, SoundSource.BLOCKS, 0.7F, 1.4F);
        // Push the player back off the wall.
        Vec3 off = sp.getLookAngle().multiply(-0.3D, 0.0D, -0.3D);
        // The look vector is reversed and scaled horizontally (looking north, (0,0,-1), gives
        // (0,0,0.3)), and upward speed is capped at 0 so the player cannot keep rising.
        sp.setDeltaMovement(off.x, Math.min(0.0D, sp.getDeltaMovement().y), off.z);
        // Marks the velocity change so it is sent to the client.
        sp.hurtMarked = true;
        WeightNetwork.sendImpact(sp, ladder ? ImpactPacket.LADDER_SNAP : ImpactPacket.VINE_TEAR);
        sp.displayClientMessage(Component.literal(ladder
                ? "*CRACK* The ladder can't take you. You'll need a winch."
                : "The vines tear right off the wall. Not with that belly."), true);
        Expression.blush(sp, 1, "ladder");
    }

    /**
     * Adds or removes the -0.5 block reach modifier; transient, so it is not saved with the
     * player.
     */
    private static void reach(ServerPlayer sp, boolean shorter) {
        AttributeInstance range = sp.getAttribute(Attributes.BLOCK_INTERACTION_RANGE);
        if (range == null) return;
        if (shorter) {
            if (!range.hasModifier(REACH)) {
                range.addTransientModifier(new AttributeModifier(REACH, -0.5, AttributeModifier.Operation.ADD_VALUE));
            }
        } else if (range.hasModifier(REACH)) {
            range.removeModifier(REACH);
        }
    }

    /** Squash cue when the player starts pressing into a wall while on the ground. */
    private static void bellyFirst(ServerPlayer sp, State s, long now) {
        // The squash cue needs the player on the ground and a wall ahead, fires on the first tick
        // of pressing, and is throttled to once per 30 ticks.
        boolean pressing = sp.onGround() && wallAhead(sp);
        if (pressing && !s.wasPressing && now - s.squashNotice > 30) {
            s.squashNotice = now;
            WeightNetwork.sendImpact(sp, ImpactPacket.BELLY_SQUASH);
            sp.level().playSound(null, sp.blockPosition(), SoundEvents.SLIME_SQUISH, SoundSource.PLAYERS, 0.7F, 0.6F);
        }
        s.wasPressing = pressing;
    }

    /**
     * True when `Squeeze.pressingAhead` holds and the block ahead in the facing direction, at foot
     * or head height, has a collision shape.
     */
    private static boolean wallAhead(Player p) {
        if (!Squeeze.pressingAhead(p)) return false;
        Direction dir = p.getDirection();
        BlockPos front = p.blockPosition().relative(dir);
        return !p.level().getBlockState(front).getCollisionShape(p.level(), front).isEmpty()
                || !p.level().getBlockState(front.above()).getCollisionShape(p.level(), front.above()).isEmpty();
    }

    /** Sends the reach-round cue when a block is placed or broken close beside the belly,
     *  from one below the feet up to eye height. Shared by the place and break handlers. */
    private static void reachRound(Player player, BlockPos pos) {
        // Below `BELLY_FIRST` or on the client, no cue.
        if (!(player instanceof ServerPlayer sp) || WeightCapability.getWeightLevel(sp) < BELLY_FIRST) return;
        double dx = pos.getX() + 0.5 - sp.getX();
        double dz = pos.getZ() + 0.5 - sp.getZ();
        // Horizontal range 2.6 from the block centre: with the player at x=10.5, z=10.5, a block
        // at (12,10) gives 2²=4 ≤ 6.76 and cues, while (13,10) gives 9 and does not.
        if (dx * dx + dz * dz > 2.6D * 2.6D) return;
        // Vertical band is from one block below the feet to eye height.
        if (pos.getY() < sp.getBlockY() - 1 || pos.getY() > sp.getEyeY()) return;
        WeightNetwork.sendImpact(sp, ImpactPacket.BELLY_REACH);
    }

    @SubscribeEvent
    public void onPlace(BlockEvent.EntityPlaceEvent e) {
        // Only placements by a player can cue.
        if (e.getEntity() instanceof Player p) reachRound(p, e.getPos());
    }

    @SubscribeEvent
    public void onBreak(BlockEvent.BreakEvent e) {
        reachRound(e.getPlayer(), e.getPos());
    }

    /** Heavy steps from weight 25: apples and berries get shaken loose nearby. */
    private static void tremor(ServerPlayer sp, State s, int weight) {
        // Distance is only counted on the ground, not riding and not in water; otherwise `walked`
        // is left as it is.
        if (!sp.onGround() || sp.isPassenger() || sp.isInWater()) return;
        double dx = sp.getX() - sp.xo;
        double dz = sp.getZ() - sp.zo;
        // Adds this tick's horizontal displacement from the previous position.
        s.walked += Math.sqrt(dx * dx + dz * dz);
        // At 0.2 blocks per tick a tremor fires about every 7 ticks.
        if (s.walked < TREMOR_STRIDE) return;
        s.walked = 0.0D;
        WeightNetwork.sendImpact(sp, ImpactPacket.TREMOR);
        ServerLevel level = sp.serverLevel();
        level.playSound(null, sp.blockPosition(), SoundEvents.RAVAGER_STEP, SoundSource.PLAYERS,
                0.4F + 0.02F * (weight - TREMOR), 0.5F);
        RandomSource rng = sp.getRandom();
        // Integer division: weight 25 gives 6 tries, 30 gives 8, 35 gives 11.
        int tries = 6 + (weight - TREMOR) / 2;
        for (int i = 0; i < tries; i++) {
            // Random spot within ±5 blocks horizontally and from 1 below to 5 above the feet.
            BlockPos p = sp.blockPosition().offset(rng.nextInt(11) - 5, rng.nextInt(7) - 1, rng.nextInt(11) - 5);
            BlockState st = level.getBlockState(p);
            // Oak and dark oak leaves drop an apple with a 1-in-18 chance per hit, spawned just
            // under the leaf block's centre.
            if ((st.is(Blocks.OAK_LEAVES) || st.is(Blocks.DARK_OAK_LEAVES)) && rng.nextInt(18) == 0) {
                ItemEntity apple = new ItemEntity(level, p.getX() + 0.5, p.getY() - 0.2, p.getZ() + 0.5,
                        new ItemStack(Items.APPLE));
                level.addFreshEntity(apple);
                level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, st), p.getX() + 0.5,
                        p.getY(), p.getZ() + 0.5, 6, 0.3, 0.1, 0.3, 0.0);
            } else if (st.getBlock() instanceof SweetBerryBushBlock && st.getValue(SweetBerryBushBlock.AGE) >= 2
                    && rng.nextInt(4) == 0) {
                // Bushes of age 2 or more, on a 1-in-4 roll: age 3 yields 2 berries and age 2
                // yields 1, then the bush is reset to age 1.
                int age = st.getValue(SweetBerryBushBlock.AGE);
                Block.popResource(level, p, new ItemStack(Items.SWEET_BERRIES, age == 3 ? 2 : 1));
                level.setBlock(p, st.setValue(SweetBerryBushBlock.AGE, 1), 2);
                level.playSound(null, p, SoundEvents.SWEET_BERRY_BUSH_PICK_BERRIES, SoundSource.BLOCKS, 0.8F, 0.9F);
            }
        }
    }

    /** Chestplates and leggings that aren't let out can't close over your belly and come off. */
    private static void armour(ServerPlayer sp, State s, long now) {
        // Each slot is stripped unless its item is not a belly piece or has already been let out.
        for (EquipmentSlot slot : new EquipmentSlot[] {EquipmentSlot.CHEST, EquipmentSlot.LEGS}) {
            ItemStack worn = sp.getItemBySlot(slot);
            if (!LetOutArmourRecipe.aroundBelly(worn) || LetOutArmourRecipe.letOut(worn)) continue;
            sp.setItemSlot(slot, ItemStack.EMPTY);
            // The removed piece goes back into the inventory, or is dropped if there is no room.
            if (!sp.getInventory().add(worn)) sp.drop(worn, false);
            // The throttle is shared by both slots, so if chest and legs come off in the same pass
            // only the chest message shows.
            if (now - s.armourNotice > 40) {
                s.armourNotice = now;
                WeightNetwork.sendImpact(sp, ImpactPacket.CLOTHES_TUG);
                sp.level().playSound(null, sp.blockPosition(), SoundEvents.ARMOR_EQUIP_IRON.value(),
                        SoundSource.PLAYERS, 1.0F, 0.6F);
                sp.displayClientMessage(Component.literal((slot == EquipmentSlot.CHEST
                        ? "The chestplate" : "The leggings")
                        + " won't close round your belly. Let it out: craft it with two of what it's made of."), true);
            }
        }
    }

    /** Let-out armour gives one point less armour in its slot. */
    @SubscribeEvent
    public void onAttributes(ItemAttributeModifierEvent e) {
        // Only let-out armour items get the extra modifier.
        ItemStack stack = e.getItemStack();
        if (!LetOutArmourRecipe.letOut(stack) || !(stack.getItem() instanceof ArmorItem armorItem)) return;
        // The id includes the slot name so chest and leg modifiers stay distinct; -1 armour
        // applies only in the item's own slot.
        e.addModifier(Attributes.ARMOR,
                new AttributeModifier(ResourceLocation.fromNamespaceAndPath("miroto",
                        "let_out_" + armorItem.getEquipmentSlot().getName()),
                        -1.0, AttributeModifier.Operation.ADD_VALUE),
                EquipmentSlotGroup.bySlot(armorItem.getEquipmentSlot()));
    }

    @SubscribeEvent
    public void onTooltip(ItemTooltipEvent e) {
        if (LetOutArmourRecipe.letOut(e.getItemStack())) {
            // Inserted at index 1, directly under the item name.
            e.getToolTip().add(1, Component.literal("Let out: fits any belly").withStyle(ChatFormatting.GOLD));
        } else if (LetOutArmourRecipe.aroundBelly(e.getItemStack())) {
            e.getToolTip().add(1, Component.literal("Won't close past weight 23"
                    + ". Craft with 2 of its material to let it out").withStyle(ChatFormatting.DARK_GRAY));
        }
    }

    /** A cursed body sometimes grows on its own, one weight at a time. */
    private static void growthSpurt(ServerPlayer sp, int weight) {
        // No spurt without weight data, for uncursed or dreaming players, or at weight 40 and
        // above.
        WeightData data = WeightCapability.getWeightData(sp).orElse(null);
        if (data == null || !data.isCursed() || data.dreaming || weight >= 40) return;
        // 20% chance per check; otherwise nothing changes.
        if (sp.getRandom().nextFloat() >= SPURT_CHANCE) return;
        // Growth is always exactly one weight level.
        WeightEventHandler.changeWeight(sp, 1);
        ServerLevel level = sp.serverLevel();
        level.playSound(null, sp.blockPosition(), SoundEvents.SHEEP_SHEAR, SoundSource.PLAYERS, 1.4F, 0.5F);
        level.playSound(null, sp.blockPosition(), SoundEvents.WOOL_BREAK, SoundSource.PLAYERS, 1.4F, 0.6F);
        level.sendParticles(ParticleTypes.WITCH, sp.getX(), sp.getY() + 1.0, sp.getZ(), 30, 0.6, 0.6, 0.6, 0.05);
        level.sendParticles(new ItemParticleOption(ParticleTypes.ITEM, new ItemStack(Items.WHITE_WOOL)),
                sp.getX(), sp.getY() + 0.9, sp.getZ(), 10, 0.4, 0.2, 0.4, 0.05);
        WeightNetwork.sendImpact(sp, ImpactPacket.GROWTH_SPURT);
        sp.displayClientMessage(Component.literal("*RRRIP* Whoa! The curse surges... you've grown!")
                .withStyle(ChatFormatting.LIGHT_PURPLE), true);
        Expression.blush(sp, 2, "spurt");
    }

    // ===== the winch ==========================================================

    /** Jumping tries the winch, silently. */
    @SubscribeEvent
    public void onJump(LivingEvent.LivingJumpEvent e) {
        // Jumping passes `explain` false, so a failed attempt shows no message.
        if (e.getEntity() instanceof ServerPlayer sp) tryWinch(sp, false);
    }

    /** Sneaking on the ground for a second tries the winch and explains what's missing. */
    private static void winchSneak(ServerPlayer sp, State s) {
        // Counts consecutive ticks of sneaking on the ground while not riding; any break resets it
        // to 0.
        s.sneakTicks = (sp.isShiftKeyDown() && sp.onGround() && !sp.isPassenger()) ? s.sneakTicks + 1 : 0;
        // Fires only on the 20th tick, so holding sneak longer does not retry; the player must
        // release and sneak again.
        if (s.sneakTicks == 20) tryWinch(sp, true);
    }

    /** Seats the player on a winch seat if a winch stands beside the open air straight
     *  above them and there is a ledge next to it to swing onto. */
    private static void tryWinch(ServerPlayer sp, boolean explain) {
        // Already riding (including a seat) means no winch.
        if (sp.isPassenger()) return;
        ServerLevel level = sp.serverLevel();
        BlockPos base = sp.blockPosition();
        // Scan up the open column for a winch in one of the eight neighbouring blocks.
        BlockPos winch = null, top = null;
        // Climbs up to 40 blocks up the column above the player, checking the eight neighbours at
        // each height; the search stops at the first winch found.
        for (int dy = 1; dy <= 40 && winch == null; dy++) {
            BlockPos p = base.above(dy);
            // A solid block in the column ends the search; the blocking block is named only when
            // explaining and a winch is within 3 blocks above it.
            if (!level.getBlockState(p).getCollisionShape(level, p).isEmpty()) {
                if (explain && winchNear(level, p, 3)) {
                    sp.displayClientMessage(Component.literal("Something's in the way above you ("
                            + level.getBlockState(p).getBlock().getName().getString()
                            + "). The winch needs open air straight up to it."), true);
                }
                return;
            }
            for (int dx = -1; dx <= 1 && winch == null; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    if (dx == 0 && dz == 0) continue;
                    if (level.getBlockState(p.offset(dx, 0, dz)).getBlock() instanceof WinchBlock) {
                        winch = p.offset(dx, 0, dz);
                        top = p;
                        break;
                    }
                }
            }
        }
        if (winch == null) {
            // The hint is shown only if a winch exists in the wider box around the player.
            if (explain && winchNear(level, base, 40)) {
                sp.displayClientMessage(Component.literal("Stand right under the edge the winch is on: "
                        + "it has to be next to the open air above you."), true);
            }
            return;
        }
        // A ledge step beside the winch, somewhere to put your feet.
        BlockPos ledge = null;
        // Candidates are the four neighbours of the column cell at winch height, then the four
        // around the winch; column-cell neighbours come first.
        List<BlockPos> spots = new ArrayList<>();
        for (Direction d : Direction.Plane.HORIZONTAL) spots.add(top.relative(d));
        for (Direction d : Direction.Plane.HORIZONTAL) spots.add(winch.relative(d));
        for (BlockPos p : spots) {
            // The column cell and the winch itself cannot be the ledge.
            if (p.equals(top) || p.equals(winch)) continue;
            // A ledge needs solid ground below and two empty blocks for the body.
            if (!level.getBlockState(p.below()).getCollisionShape(level, p.below()).isEmpty()
                    && level.getBlockState(p).getCollisionShape(level, p).isEmpty()
                    && level.getBlockState(p.above()).getCollisionShape(level, p.above()).isEmpty()) {
                ledge = p;
                break;
            }
        }
        if (ledge == null) {
            sp.displayClientMessage(Component.literal("There's no room beside the winch for it to swing you onto."), true);
            return;
        }
        // The seat starts at the player's position and is given the winch and the ledge; the
        // player is forced to mount it.
        WinchSeatEntity seat = new WinchSeatEntity(level, sp.position(), winch, ledge);
        level.addFreshEntity(seat);
        sp.startRiding(seat, true);
        level.playSound(null, sp.blockPosition(), SoundEvents.LEASH_KNOT_PLACE, SoundSource.PLAYERS, 1.0F, 0.8F);
        WeightNetwork.sendImpact(sp, ImpactPacket.WINCH_IN);
    }

    /** Any winch block in sight of a position: used to decide whether to explain. */
    private static boolean winchNear(ServerLevel level, BlockPos from, int up) {
        // Inclusive box of ±3 horizontally, from 1 below up to `up` above: `up`=3 checks 7×5×7 =
        // 245 positions, `up`=40 checks 2058.
        for (BlockPos p : BlockPos.betweenClosed(from.offset(-3, -1, -3), from.offset(3, up, 3))) {
            if (level.getBlockState(p).getBlock() instanceof WinchBlock) return true;
        }
        return false;
    }

    // ===== riding bellies ======================================================

    /** Right-click a carrier with empty hands, not sneaking, to climb onto their belly. */
    @SubscribeEvent
    public void onInteract(PlayerInteractEvent.EntityInteract e) {
        // Needs a player target, an empty hand and a rider who is not sneaking.
        if (!(e.getTarget() instanceof Player carrier) || !e.getItemStack().isEmpty()) return;
        if (e.getEntity().isShiftKeyDown()) return;
        Player rider = e.getEntity();
        // The carrier must be at `CARRIER_MIN` or more and carrying no one, and the rider must not
        // already be riding.
        if (WeightCapability.getWeightLevel(carrier) < CARRIER_MIN || carrier.isVehicle() || rider.isPassenger()) return;
        // A wedged or lying carrier can't take a rider.
        if (Wedge.isWedged(carrier) || BellyPillow.isLying(carrier)) return;
        // The click is consumed on both sides before the server-only steps below.
        e.setCanceled(true);
        e.setCancellationResult(InteractionResult.SUCCESS);
        if (!(rider instanceof ServerPlayer rp) || !(carrier instanceof ServerPlayer cp)) return;
        // A rider at `RIDER_MAX` or more is refused, and both players are told.
        if (WeightCapability.getWeightLevel(rp) >= RIDER_MAX) {
            WeightNetwork.sendImpact(cp, ImpactPacket.CARRY_FAIL);
            rp.displayClientMessage(Component.literal(cp.getName().getString()
                    + " tries to lift you up... nope. You're too heavy to ride."), true);
            cp.displayClientMessage(Component.literal("You strain to lift " + rp.getName().getString()
                    + " onto your belly. Not happening."), true);
            return;
        }
        // Forced mount; `BellyShelf.syncSelf` then updates the carrier.
        rp.startRiding(cp, true);
        BellyShelf.syncSelf(cp);
        WeightNetwork.sendImpact(rp, ImpactPacket.RIDE_ON);
        cp.level().playSound(null, cp.blockPosition(), SoundEvents.SLIME_SQUISH, SoundSource.PLAYERS, 1.0F, 0.7F);
        rp.displayClientMessage(Component.literal("You clamber up onto " + cp.getName().getString()
                + "'s belly. Sneak to slide off."), true);
        WeightAdvancements.grant(cp, "belly_ride");
    }

    /** Cues the rider and resyncs the carrier when a rider gets off a player. */
    @SubscribeEvent
    public void onMount(EntityMountEvent e) {
        // Cues the rider only when they leave a player.
        if (e.isDismounting() && e.getEntityBeingMounted() instanceof Player
                && e.getEntityMounting() instanceof ServerPlayer rp) {
            WeightNetwork.sendImpact(rp, ImpactPacket.RIDE_OFF);
        }
        if (e.isDismounting() && e.getEntityBeingMounted() instanceof ServerPlayer cp
                && e.getEntityMounting() instanceof Player) {
            // Deferred to the server task queue so the resync runs after the dismount has
            // completed.
            cp.server.execute(() -> BellyShelf.syncSelf(cp)); // resync once the rider is off
        }
    }

    @SubscribeEvent
    public void onLogout(PlayerEvent.PlayerLoggedOutEvent e) {
        // Drops the player's state so the map does not keep entries for players who left.
        STATES.remove(e.getEntity().getUUID());
    }
}
