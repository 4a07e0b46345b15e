/*
 * Runs a timed possession on the server. start stores a per-player state with an end tick. On each
 * player tick, the player eats from a food slot in their own inventory; if there is none, the code
 * finds a nearby container holding food, steers the player to it and eats from it. All of this
 * state lives in one static map keyed by player UUID, holding the spirit, the end tick and the
 * current target container. end removes the entry, shuts the chest lid and lets a living spirit
 * leave. A second tick handler sometimes spawns the spirit near players at night, and logout ends
 * any possession.
 */
package com.miroto.mod.event;

import com.miroto.mod.WeightAdvancements;
import com.miroto.mod.block.WeightBlocks;
import com.miroto.mod.entity.GluttonySpirit;
import com.miroto.mod.food.FoodCalorieValues;
import com.miroto.mod.item.DietPillItem;
import com.miroto.mod.network.ImpactPacket;
import com.miroto.mod.network.WeightNetwork;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * The Gluttony possession. For a limited time the player eats food from their own inventory,
 * or walks to the nearest container holding food and eats from it.
 */
public class Possession {
    /**
     * Possession length in game ticks: 10 seconds at the normal 20 ticks per second.
     */
    public static final int TICKS = 200;
    /**
     * Bites happen on ticks where the game time is divisible by 8, so a 200-tick possession allows
     * about 25 bites.
     */
    private static final int EAT_EVERY = 8;
    /**
     * Horizontal reach of the container search; the vertical reach is fixed at 4, so findFood
     * checks 33 × 9 × 33 = 9801 positions.
     */
    private static final int SEARCH_RANGE = 16;

    /**
     * chest is the container being walked to or eaten from, or null; the record is replaced with
     * put rather than changed.
     */
    private record State(GluttonySpirit spirit, long until, BlockPos chest) {
    }

    /**
     * Keyed by player UUID and static, so every handler instance shares it; an entry exists only
     * between start and end.
     */
    private static final Map<UUID, State> possessed = new HashMap<>();

    public static boolean isPossessed(Player p) {
        return possessed.containsKey(p.getUUID());
    }

    public static void start(ServerPlayer sp, GluttonySpirit spirit) {
        possessed.put(sp.getUUID(), new State(spirit, sp.level().getGameTime() + TICKS, null));
        sp.level().playSound(null, sp.blockPosition(), SoundEvents.GENERIC_DRINK, SoundSource.PLAYERS, 1.2F, 0.4F);
        WeightNetwork.sendImpact(sp, ImpactPacket.POSSESS_START);
        WeightAdvancements.grant(sp, "possessed");
    }

    /** Ends the possession; {@code early} is passed on to the spirit as it leaves. */
    public static void end(ServerPlayer sp, boolean early) {
        // Removing first makes end run only once: a later call, such as logout after a timeout,
        // finds null and returns.
        State st = possessed.remove(sp.getUUID());
        if (st == null) return;
        closeChest(sp.serverLevel(), st.chest());
        // A dead spirit is one of the tick handler's end conditions, so it is only told to leave
        // while alive.
        if (st.spirit().isAlive()) st.spirit().leave(sp, early);
        WeightNetwork.sendImpact(sp, ImpactPacket.POSSESS_END);
    }

    @SubscribeEvent
    public void onTick(PlayerTickEvent.Post event) {
        // Client-side player ticks are skipped by the ServerPlayer check.
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        State st = possessed.get(sp.getUUID());
        if (st == null) return;
        ServerLevel level = sp.serverLevel();
        long now = level.getGameTime();

        // Timeout, player death and spirit death all end with early set to false.
        if (now >= st.until() || !sp.isAlive() || !st.spirit().isAlive()) {
            end(sp, false);
            return;
        }

        if (now % 4 == 0) {
            level.sendParticles(ParticleTypes.SOUL, sp.getX(), sp.getEyeY() + 0.1, sp.getZ(), 2, 0.2, 0.1, 0.2, 0.01);
        }

        // Inventory food wins: while any slot holds food, the player stands still and never walks
        // to a container.
        int slot = foodSlot(sp);
        if (slot >= 0) {
            stop(sp);
            if (now % EAT_EVERY == 0) eat(sp, sp.getInventory().getItem(slot));
            return;
        }

        BlockPos chest = st.chest();
        // The target is rechecked every tick. When it is missing or empty, the lid is shut and a
        // new search runs only on ticks divisible by 10, because the scan covers thousands of
        // positions; in between, null is stored and the player is stopped.
        if (chest == null || !hasFood(level, chest)) {
            closeChest(level, chest);
            chest = now % 10 == 0 ? findFood(level, sp.blockPosition()) : null;
            possessed.put(sp.getUUID(), new State(st.spirit(), st.until(), chest));
            if (chest == null) {
                stop(sp);
                return;
            }
        }

        // The distance uses only x and z, measured to the block's bottom center. The direction
        // passed on is the normalized 3D offset, so a height difference shrinks its horizontal
        // part and the walking speed.
        Vec3 to = Vec3.atBottomCenterOf(chest).subtract(sp.position());
        double dist = Math.sqrt(to.x * to.x + to.z * to.z);
        if (dist > 1.6) {
            walkTowards(sp, to.normalize());
            return;
        }

        stop(sp);
        // Crack the lid open.
        if (level.getBlockState(chest).getBlock() instanceof ChestBlock && now % 20 == 0) {
            // For a chest, block event 1 carries the open count: 1 shows the lid open and
            // closeChest sends 0. The event is resent every 20 ticks.
            level.blockEvent(chest, level.getBlockState(chest).getBlock(), 1, 1);
        }
        // The first food stack in slot order is eaten; setChanged marks the block entity so the
        // shrunk stack is saved.
        if (now % EAT_EVERY == 0 && level.getBlockEntity(chest) instanceof Container c) {
            for (int i = 0; i < c.getContainerSize(); i++) {
                ItemStack s = c.getItem(i);
                if (s.getFoodProperties(sp) != null) {
                    eat(sp, s);
                    c.setChanged();
                    return;
                }
            }
        }
    }

    /** Pushes the player along {@code dir}, hopping when a block is in the way. */
    private static void walkTowards(ServerPlayer sp, Vec3 dir) {
        // The current vertical velocity is kept unless a jump is needed, so falling and jumps
        // already under way continue.
        double vy = sp.getDeltaMovement().y;
        // Checks the block 0.8 ahead at knee height; any collision shape there counts as blocked.
        BlockPos ahead = BlockPos.containing(sp.getX() + dir.x * 0.8, sp.getY() + 0.5, sp.getZ() + dir.z * 0.8);
        boolean blocked = !sp.level().getBlockState(ahead).getCollisionShape(sp.level(), ahead).isEmpty();
        // 0.42 is the standard player jump velocity, enough to climb one block.
        if (blocked && sp.onGround()) vy = 0.42;
        sp.setDeltaMovement(dir.x * 0.22, vy, dir.z * 0.22);
        // Flags the velocity to be sent to the client, which otherwise controls player movement.
        sp.hurtMarked = true;
    }

    private static void stop(ServerPlayer sp) {
        Vec3 v = sp.getDeltaMovement();
        // Velocity is only reset and synced while |x| + |z| exceeds 0.01, which avoids sending a
        // packet every tick while standing.
        if (Math.abs(v.x) + Math.abs(v.z) > 0.01) {
            sp.setDeltaMovement(0, v.y, 0);
            sp.hurtMarked = true;
        }
    }

    /** Eats one item of the stack, with the same calorie pipeline as manual eating. */
    private static void eat(ServerPlayer sp, ItemStack stack) {
        FoodProperties food = stack.getFoodProperties(sp);
        if (food == null) return;
        // The one-item copy is taken before shrink, so the calorie lookup and particles still have
        // the item after the stack may have emptied.
        ItemStack bite = stack.copyWithCount(1);
        stack.shrink(1);
        sp.getFoodData().eat(food);
        WeightEventHandler.consumeCalories(sp, FoodCalorieValues.getCalories(bite));
        ServerLevel level = sp.serverLevel();
        level.playSound(null, sp.blockPosition(), SoundEvents.GENERIC_EAT, SoundSource.PLAYERS, 1.0F,
                0.8F + level.random.nextFloat() * 0.4F);
        level.sendParticles(new ItemParticleOption(ParticleTypes.ITEM, bite),
                sp.getX(), sp.getEyeY() - 0.2, sp.getZ(), 8, 0.15, 0.1, 0.15, 0.05);
        // Leftovers such as a stew's bowl go into the inventory, or are dropped at the player's
        // feet when it is full.
        food.usingConvertsTo().ifPresent(rest -> {
            if (!sp.getInventory().add(rest.copy())) sp.drop(rest.copy(), false);
        });
    }

    /**
     * Returns the index of the first inventory slot holding food, skipping DietPillItem, or -1
     * when there is none.
     */
    private static int foodSlot(ServerPlayer sp) {
        Inventory inv = sp.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack s = inv.getItem(i);
            if (!s.isEmpty() && s.getFoodProperties(sp) != null && !(s.getItem() instanceof DietPillItem)) return i;
        }
        return -1;
    }

    /**
     * True only for a container block entity with at least one food stack; other blocks and
     * containers without food give false.
     */
    private static boolean hasFood(ServerLevel level, BlockPos pos) {
        if (level.getBlockEntity(pos) instanceof Container c) {
            for (int i = 0; i < c.getContainerSize(); i++) {
                if (c.getItem(i).getFoodProperties(null) != null) return true;
            }
        }
        return false;
    }

    /**
     * Keeps the container with food that has the smallest squared distance; on a tie, the first
     * one found stays. Returns null if none is found. immutable is needed because betweenClosed
     * reuses one mutable position.
     */
    private static BlockPos findFood(ServerLevel level, BlockPos from) {
        BlockPos best = null;
        double bestDist = Double.MAX_VALUE;
        for (BlockPos p : BlockPos.betweenClosed(from.offset(-SEARCH_RANGE, -4, -SEARCH_RANGE),
                from.offset(SEARCH_RANGE, 4, SEARCH_RANGE))) {
            if (!(level.getBlockEntity(p) instanceof Container)) continue;
            double d = p.distSqr(from);
            if (d < bestDist && hasFood(level, p)) {
                best = p.immutable();
                bestDist = d;
            }
        }
        return best;
    }

    /**
     * Accepts null and acts only on ChestBlock, sending an open count of 0.
     */
    private static void closeChest(ServerLevel level, BlockPos chest) {
        if (chest != null && level.getBlockState(chest).getBlock() instanceof ChestBlock) {
            level.blockEvent(chest, level.getBlockState(chest).getBlock(), 1, 0);
        }
    }

    // -- Spawning: the spirit sometimes appears near the player at night in the overworld --

    @SubscribeEvent
    public void onSpawnCheck(PlayerTickEvent.Post event) {
        // Fires once per 1200 ticks per player, when tickCount mod 1200 equals 600.
        if (!(event.getEntity() instanceof ServerPlayer sp) || sp.tickCount % 1200 != 600) return;
        ServerLevel level = sp.serverLevel();
        // Creative and spectator players, other dimensions, daytime and 85% of the remaining
        // checks all return here.
        if (sp.isCreative() || sp.isSpectator() || !level.dimension().equals(Level.OVERWORLD)
                || level.isDay() || level.random.nextFloat() > 0.15F) return;
        // A random point on a circle of radius 14 around the player, 3 blocks above their feet.
        double a = level.random.nextDouble() * Math.PI * 2;
        Vec3 at = sp.position().add(Math.cos(a) * 14, 3, Math.sin(a) * 14);
        EntityType<GluttonySpirit> type = WeightBlocks.GLUTTONY_SPIRIT.get();
        GluttonySpirit spirit = type.create(level);
        // create may return null, in which case nothing spawns.
        if (spirit == null) return;
        spirit.moveTo(at.x, at.y, at.z, 0, 0);
        spirit.finalizeSpawn(level, level.getCurrentDifficultyAt(BlockPos.containing(at)),
                MobSpawnType.NATURAL, null);
        level.addFreshEntity(spirit);
    }

    @SubscribeEvent
    public void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Ends with early set to false, so the map entry and an open chest lid do not outlive the
        // player's session.
        if (event.getEntity() instanceof ServerPlayer sp) end(sp, false);
    }
}
