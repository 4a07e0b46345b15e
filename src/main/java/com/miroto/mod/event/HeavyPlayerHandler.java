package com.miroto.mod.event;

import com.miroto.mod.WeightAdvancements;
import com.miroto.mod.WeightConfig;
import com.miroto.mod.capability.WeightCapability;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.animal.camel.Camel;
import net.minecraft.world.entity.animal.horse.AbstractChestedHorse;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.monster.Strider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.AbstractMinecart;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.level.block.BaseRailBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FarmBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.event.entity.EntityMountEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Effects of a heavy player on the world around them.
 *
 * <p><b>Bulldoze</b> (10) — walking into mobs pushes them away; sprinting into a
 * non-player also hurts it.
 *
 * <p><b>Doors</b> (16) — pressing forward into a closed wooden double door swings
 * both leaves open; a single door is torn off its hinges.
 *
 * <p><b>Trample</b> (12) — walking turns farmland to dirt and sometimes flattens
 * flowers, grass and ferns.
 *
 * <p><b>Fragile blocks</b> — lily pads, leaves, glass, ice, scaffolding and wooden
 * bridges crack underfoot above their weight and then break; bridges fall as
 * falling blocks.
 *
 * <p><b>Mounts</b> — boats break at 16, horses refuse at 14 (chested ones at 16),
 * pigs and striders buckle at 10.
 *
 * <p><b>Minecarts</b> — 12 slows the cart; 18 can derail the rider on an ascending rail.
 */
public class HeavyPlayerHandler {

    public static final int BULLDOZE_WEIGHT = 10;
    public static final int DOOR_WEIGHT = 16;
    public static final int TRAMPLE_WEIGHT = 12;
    public static final int BOAT_WEIGHT = 16;
    public static final int HORSE_WEIGHT = 14;
    public static final int CHESTED_HORSE_WEIGHT = 16;
    public static final int SMALL_MOUNT_WEIGHT = 10;

    /** Rider weight from which a minecart slows down. */
    public static final int MINECART_SLOW_WEIGHT = 12;
    public static final int MINECART_DERAIL_WEIGHT = 18;

    /** A block's crack state: where, and how many ticks have ground away. */
    private record Creak(BlockPos pos, int ticks) {
    }

    private final Map<UUID, Creak> creaking = new HashMap<>();
    private final Map<UUID, Vec3> lastPos = new HashMap<>();
    public static final int BRIDGE_WEIGHT = 12;

    private static boolean exempt(Player p) {
        return p.isSpectator();
    }

    // ===================================================================
    // PlayerTick: bulldoze, doors, trampling, fragile ground
    // ===================================================================

    @SubscribeEvent
    public void onTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer sp) || exempt(sp)) {
            return;
        }
        int weight = WeightCapability.getWeightLevel(sp);

        // The previous position comes back from put. On a player's first tick it is null, so
        // movement counts as zero and they are not walking.
        Vec3 prev = lastPos.put(sp.getUUID(), sp.position());
        Vec3 moved = prev == null ? Vec3.ZERO : sp.position().subtract(prev);
        // The threshold is 0.05 blocks of horizontal movement per tick (0.05² = 0.0025).
        boolean walking = moved.horizontalDistanceSqr() > 0.0025;

        // Riding a minecart: slow it, maybe derail.
        if (sp.getVehicle() instanceof AbstractMinecart cart) {
            tickMinecart(sp, cart, weight);
        }

        // Everything below only applies on foot.
        if (sp.isPassenger()) {
            // Mounting mid-crack clears the crack overlay and the crack progress, so the crack
            // starts over after dismounting.
            stopCreak(sp.serverLevel(), sp.getUUID());
            return;
        }

        if (weight >= BULLDOZE_WEIGHT) {
            bulldoze(sp, weight);
        }
        if (weight >= DOOR_WEIGHT) {
            tryDoors(sp);
        }
        if (weight >= TRAMPLE_WEIGHT && walking && sp.onGround()) {
            trample(sp);
        }
        if (WeightConfig.FRAGILE_BLOCKS.get()) {
            tickFragile(sp, weight);
        }
    }

    // ===================================================================
    // Bulldoze (weight 10)
    // ===================================================================

    private void bulldoze(ServerPlayer sp, int weight) {
        // At weight 15, t = 0.5, giving a push of 0.245 and sprint damage of 2.5. From weight 20
        // up, t stays at 1, giving a push of 0.37 and damage of 4.
        float t = Math.min(1f, (weight - BULLDOZE_WEIGHT) / 10f); // 0..1 across the gradient
        // Only mobs right next to the body.
        AABB box = sp.getBoundingBox().inflate(0.15, 0, 0.15);
        // The box excludes the player, their own vehicle and anything riding, so only
        // free-standing mobs are shoved.
        for (LivingEntity e : sp.serverLevel().getEntitiesOfClass(LivingEntity.class, box,
                e -> e != sp && e.isAlive() && !e.isPassenger() && e != sp.getVehicle())) {

            // Push it away from the body (or along the look direction if overlapping).
            Vec3 away = new Vec3(e.getX() - sp.getX(), 0, e.getZ() - sp.getZ());
            // When the centres coincide, the direction away would be zero length, so the flattened
            // look direction is used instead.
            if (away.lengthSqr() < 0.0001) {
                away = sp.getLookAngle().multiply(1, 0, 1);
            }
            away = away.normalize().scale(0.12 + 0.25 * t);
            e.push(away.x, 0.02, away.z);
            // This flags the velocity change so the server sends it to the client.
            e.hurtMarked = true;

            // Sprinting into a non-player also hurts it.
            if (sp.isSprinting() && !(e instanceof Player)) {
                e.hurt(sp.damageSources().playerAttack(sp), 1f + 3f * t);
            }
        }
    }

    // ===================================================================
    // Walk into doors (weight 16)
    // ===================================================================

    private void tryDoors(ServerPlayer sp) {
        if (!Squeeze.pressingAhead(sp)) {
            return; // only while pressing forward
        }
        ServerLevel level = sp.serverLevel();
        Direction dir = sp.getDirection();
        // The reach is half the body width plus 0.3, probed along the cardinal facing, just past
        // the front edge of the body.
        double reach = sp.getBbWidth() / 2.0 + 0.3;
        for (double dy : new double[]{0.2, 1.2}) { // feet, torso
            BlockPos pos = BlockPos.containing(sp.getX() + dir.getStepX() * reach,
                    sp.getY() + dy, sp.getZ() + dir.getStepZ() * reach);
            BlockState state = level.getBlockState(pos);
            // Non-wooden and already-open doors are skipped. Checking the upper half at torso
            // height finds the same door as the feet probe.
            if (!state.is(BlockTags.WOODEN_DOORS) || state.getValue(DoorBlock.OPEN)) {
                continue;
            }
            // Partner matching and opening work from the lower half, so the state is re-read
            // there.
            if (state.getValue(DoorBlock.HALF) == DoubleBlockHalf.UPPER) {
                pos = pos.below();
            }
            state = level.getBlockState(pos);
            // A double door swings open; a single door is torn off.
            BlockPos partner = doorPartner(level, pos, state);
            if (partner != null) {
                for (BlockPos p : new BlockPos[]{pos, partner}) {
                    BlockState s = level.getBlockState(p);
                    ((DoorBlock) s.getBlock()).setOpen(sp, level, s, p, true);
                }
                level.playSound(null, pos, SoundEvents.ZOMBIE_ATTACK_WOODEN_DOOR, SoundSource.BLOCKS, 1f, 0.8f);
            } else {
                level.destroyBlock(pos, true, sp);
                level.playSound(null, pos, SoundEvents.ZOMBIE_BREAK_WOODEN_DOOR, SoundSource.BLOCKS, 1f, 0.9f);
                sp.displayClientMessage(Component.literal("You burst the door off its hinges!"), true);
                WeightAdvancements.grant(sp, "door_break");
            }
            // At most one door is handled per tick, even if both heights hit a door.
            return;
        }
    }

    /**
     * The other leaf of a closed double door: a closed lower door half directly to
     * either side, with the same facing and the opposite hinge. Null if there is none.
     */
    private static BlockPos doorPartner(ServerLevel level, BlockPos pos, BlockState door) {
        // A partner must sit beside the door, perpendicular to its facing, with the same facing
        // and the opposite hinge, so two unrelated doors side by side do not pair up.
        Direction facing = door.getValue(DoorBlock.FACING);
        for (Direction side : new Direction[]{facing.getClockWise(), facing.getCounterClockWise()}) {
            BlockPos p = pos.relative(side);
            BlockState s = level.getBlockState(p);
            if (s.is(BlockTags.WOODEN_DOORS) && s.getValue(DoorBlock.FACING) == facing
                    && s.getValue(DoorBlock.HINGE) != door.getValue(DoorBlock.HINGE)
                    && s.getValue(DoorBlock.HALF) == DoubleBlockHalf.LOWER
                    && !s.getValue(DoorBlock.OPEN)) {
                return p;
            }
        }
        return null;
    }

    // ===================================================================
    // Trample (weight 12) — farmland and plants underfoot
    // ===================================================================

    private void trample(ServerPlayer sp) {
        ServerLevel level = sp.serverLevel();
        // The block below the feet holds farmland. The block at the feet, further down, holds
        // plants.
        BlockPos below = sp.getOnPos();
        BlockState ground = level.getBlockState(below);
        if (ground.getBlock() instanceof FarmBlock) {
            FarmBlock.turnToDirt(sp, ground, level, below);
        }
        // Now and then flattens a plant underfoot, without drops.
        BlockPos feet = sp.blockPosition();
        BlockState plant = level.getBlockState(feet);
        boolean flattenable = plant.is(BlockTags.FLOWERS) || plant.is(Blocks.SHORT_GRASS)
                || plant.is(Blocks.TALL_GRASS) || plant.is(Blocks.FERN) || plant.is(Blocks.LARGE_FERN);
        // There is a 1 in 8 chance per walking tick while standing in a plant.
        if (flattenable && sp.getRandom().nextInt(8) == 0) {
            level.destroyBlock(feet, false, sp);
        }
    }

    // ===================================================================
    // Fragile blocks — weighted steps down to a cave-in
    // ===================================================================

    /** Weight that ruptures a block underfoot, or -1 if it holds no matter what. */
    private static int breakWeight(BlockState s) {
        // Each block matches at most one of these checks, so their order does not matter. Planks
        // and other wood return -1 here, because bridges use BRIDGE_WEIGHT instead.
        if (s.is(Blocks.LILY_PAD)) return 6;
        if (s.is(BlockTags.LEAVES)) return 8;
        if (s.is(Tags.Blocks.GLASS_BLOCKS) || s.is(Tags.Blocks.GLASS_PANES)) return 10;
        if (s.is(BlockTags.ICE)) return 12;
        if (s.is(Blocks.SCAFFOLDING)) return 14;
        return -1;
    }

    private void tickFragile(ServerPlayer sp, int weight) {
        UUID id = sp.getUUID();
        ServerLevel level = sp.serverLevel();
        BlockPos pos = sp.getOnPos(); // the block under the feet
        BlockState state = level.getBlockState(pos);

        boolean bridge = isBridge(level, pos, state);
        // The bridge check comes first, so wooden bridge blocks get threshold 12 rather than -1.
        int need = bridge ? BRIDGE_WEIGHT : breakWeight(state);
        // Leaving the ground, standing on a block that always holds, or being below the threshold
        // resets the crack entirely.
        if (!sp.onGround() || need < 0 || weight < need) {
            stopCreak(level, id);
            return;
        }

        Creak c = creaking.get(id);
        // The count restarts at 0 whenever the player is on a different block from the one
        // tracked.
        int ticks = (c != null && c.pos().equals(pos)) ? c.ticks() + 1 : 0;
        // At the threshold the limit is 40 ticks, at +2 it is 30, and from +6 upward it stays at
        // 10.
        int limit = Math.max(10, 40 - 5 * (weight - need)); // 2s at threshold → 0.5s at +6

        // The warning: particles and a creak every 6 ticks, rising in pitch.
        if (ticks % 6 == 0) {
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, state),
                    sp.getX(), pos.getY() + 1.0, sp.getZ(), 6, 0.3, 0.05, 0.3, 0.05);
            level.playSound(null, pos, state.getSoundType(level, pos, sp).getHitSound(),
                    SoundSource.BLOCKS, 0.8f, 0.6f + 0.4f * ticks / limit);
        }
        // The crack stage runs from 0 to 9, for example 20 of 40 ticks gives stage 5.
        level.destroyBlockProgress(crackId(id), pos, Math.min(9, ticks * 10 / limit));

        if (ticks >= limit) {
            // The overlay is cleared before the block is removed, so no crack is left on the spot.
            level.destroyBlockProgress(crackId(id), pos, -1);
            if (bridge) {
                collapse(level, pos, state, sp);
                Expression.blush(sp, 2, "bridge");
            } else {
                // Break it with drops.
                level.destroyBlock(pos, true, sp);
            }
            // The entry is removed so the next block stood on starts from tick 0.
            creaking.remove(id);
        } else {
            if (c != null && !c.pos().equals(pos)) {
                // Moved onto another block before it went — clear the old crack.
                level.destroyBlockProgress(crackId(id), c.pos(), -1);
            }
            // This keeps the position and count for the next tick's comparison.
            creaking.put(id, new Creak(pos, ticks));
        }
    }

    private void stopCreak(ServerLevel level, UUID id) {
        Creak c = creaking.remove(id);
        if (c != null) {
            level.destroyBlockProgress(crackId(id), c.pos(), -1);
        }
    }

    /** destroyBlockProgress needs an id; one per player. */
    private static int crackId(UUID id) {
        // The id depends only on the UUID, so stopCreak and tickFragile address the same crack for
        // a player.
        return 0xB41D6E ^ id.hashCode();
    }

    /** Wooden planks, slab or stairs with two blocks of air beneath. */
    private static boolean isBridge(ServerLevel level, BlockPos pos, BlockState s) {
        boolean wood = s.is(BlockTags.PLANKS) || s.is(BlockTags.WOODEN_SLABS) || s.is(BlockTags.WOODEN_STAIRS);
        // The block needs two air blocks directly beneath it to count as a bridge. Wood resting on
        // the ground never collapses.
        return wood && level.getBlockState(pos.below()).isAir() && level.getBlockState(pos.below(2)).isAir();
    }

    /** Drop the bridge block as a falling block, sometimes with its bridge neighbours. */
    private static void collapse(ServerLevel level, BlockPos pos, BlockState state, ServerPlayer sp) {
        level.playSound(null, pos, SoundEvents.WOOD_BREAK, SoundSource.BLOCKS, 1.5f, 0.6f);
        level.playSound(null, pos, SoundEvents.ZOMBIE_BREAK_WOODEN_DOOR, SoundSource.BLOCKS, 0.6f, 1.2f);
        // The block is turned into a falling entity instead of being broken, so it drops as a
        // block.
        FallingBlockEntity.fall(level, pos, state);
        // Each horizontal bridge neighbour has a 40% chance to fall too.
        for (Direction d : Direction.Plane.HORIZONTAL) {
            BlockPos n = pos.relative(d);
            BlockState ns = level.getBlockState(n);
            // A neighbour falls only if it is itself a bridge block, with a 40% chance each. This
            // does not chain further.
            if (isBridge(level, n, ns) && level.random.nextFloat() < 0.40f) {
                FallingBlockEntity.fall(level, n, ns);
            }
        }
    }

    // ===================================================================
    // Boats (16), horses (14), pigs & striders (10)
    // ===================================================================

    @SubscribeEvent
    public void onMount(EntityMountEvent event) {
        // Only mounting on the server is handled, and dismounting is ignored.
        if (!event.isMounting() || event.getLevel().isClientSide) {
            return;
        }
        if (!(event.getEntityMounting() instanceof ServerPlayer sp) || exempt(sp)) {
            return;
        }
        int weight = WeightCapability.getWeightLevel(sp);
        Entity seat = event.getEntityBeingMounted();
        ServerLevel level = sp.serverLevel();

        // Boats are checked first. Cancelling the mount keeps the player out, and the boat is then
        // destroyed.
        if (seat instanceof Boat boat && weight >= BOAT_WEIGHT) {
            event.setCanceled(true);
            level.playSound(null, boat.blockPosition(), SoundEvents.WOOD_BREAK, SoundSource.NEUTRAL, 1.2f, 0.7f);
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.OAK_PLANKS.defaultBlockState()),
                    boat.getX(), boat.getY() + 0.5, boat.getZ(), 30, 0.6, 0.2, 0.6, 0.1);
            // Enough damage to destroy the boat.
            boat.hurt(sp.damageSources().playerAttack(sp), 1000f);
            sp.displayClientMessage(Component.literal("The boat breaks under your weight!"), true);
            return;
        }

        // Camels are never refused. The return here also stops horses from reaching the pig and
        // strider check.
        if (seat instanceof AbstractHorse horse && !(seat instanceof Camel)) {
            // Chested horses take riders up to weight 15, other horses up to 13.
            int limit = horse instanceof AbstractChestedHorse ? CHESTED_HORSE_WEIGHT : HORSE_WEIGHT;
            if (weight >= limit) {
                event.setCanceled(true);
                horse.makeMad();
                sp.displayClientMessage(Component.literal("It refuses to carry you!"), true);
            }
            return;
        }

        // Pig & strider buckle at 10.
        if ((seat instanceof Pig || seat instanceof Strider) && weight >= SMALL_MOUNT_WEIGHT) {
            event.setCanceled(true);
            level.playSound(null, seat.blockPosition(),
                    seat instanceof Pig ? SoundEvents.PIG_HURT : SoundEvents.STRIDER_HURT,
                    SoundSource.NEUTRAL, 1f, 0.8f);
            sp.displayClientMessage(Component.literal("It buckles under your weight!"), true);
        }
    }

    // ===================================================================
    // Minecarts: slowed (12), derailed on a rise (18)
    // ===================================================================

    private void tickMinecart(ServerPlayer sp, AbstractMinecart cart, int weight) {
        if (weight < MINECART_SLOW_WEIGHT) {
            return;
        }
        // Slow the cart, more the further past the threshold.
        cart.setDeltaMovement(cart.getDeltaMovement().scale(1 - 0.012 * (weight - MINECART_SLOW_WEIGHT + 1)));

        if (weight < MINECART_DERAIL_WEIGHT) {
            return;
        }
        BlockPos pos = cart.blockPosition();
        BlockState rail = sp.level().getBlockState(pos);
        // Nothing happens unless a rail block sits at the cart's own position.
        if (!(rail.getBlock() instanceof BaseRailBlock rb)) {
            return;
        }
        if (!rb.getRailDirection(rail, sp.level(), pos, cart).isAscending()) {
            return; // level rail, all is well
        }
        // At 20 ticks per second, a 1 in 30 chance gives roughly one derail per 1.5 seconds on a
        // rising rail.
        if (sp.getRandom().nextInt(30) != 0) {
            return; // 1 in 30 chance per tick
        }
        // Throw the rider off with the cart's speed and a bit more.
        sp.stopRiding();
        // The cart's velocity is read after dismounting. The rider gets 1.5× its horizontal speed
        // and a fixed upward 0.35.
        Vec3 v = cart.getDeltaMovement();
        sp.setDeltaMovement(v.x * 1.5, 0.35, v.z * 1.5);
        sp.hurtMarked = true;
        sp.level().playSound(null, pos, SoundEvents.MINECART_RIDING, SoundSource.NEUTRAL, 1f, 0.5f);
        sp.displayClientMessage(Component.literal("You derailed!"), true);
    }

    // ===================================================================
    // Logout: drop the player's tracked state
    // ===================================================================

    @SubscribeEvent
    public void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Both per-player maps are keyed by UUID and would otherwise keep entries for players who
        // have left.
        creaking.remove(event.getEntity().getUUID());
        lastPos.remove(event.getEntity().getUUID());
    }
}
