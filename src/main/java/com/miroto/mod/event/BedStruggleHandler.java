package com.miroto.mod.event;

import com.miroto.mod.WeightAdvancements;
import com.miroto.mod.MiroTo;
import com.miroto.mod.capability.WeightCapability;
import com.miroto.mod.mixin.PlayerAccessor;
import com.miroto.mod.network.ImpactPacket;
import com.miroto.mod.network.WeightNetwork;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.CanPlayerSleepEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Bedtime for heavy players.
 *
 * RULE 1: from {@link #DOUBLE_BED_WEIGHT} a single bed is refused. A double = two beds placed
 * side by side with the same facing; sleeping in one centres you across both.
 *
 * RULE 2: from {@link #MIN_WEIGHT}, trying to leave the bed may fail - you stay stuck for a while,
 * and after failed attempts you come out exhausted (slowness) facing the bed's direction.
 */
public class BedStruggleHandler {

    /** the getting-up struggle starts here */
    public static final int MIN_WEIGHT = 18;
    /** from this weight a single bed is refused; a double is needed */
    public static final int DOUBLE_BED_WEIGHT = 25;
    public static final int STRUGGLE_TICKS = 80;   // ~4 s of "you're stuck" squirming
    private static final int MAX_FAILS = 2;        // after this many fails you free yourself
    public static final int ROLL_TICKS = 45;

    /** the bed sharing a double with {@code pos}'s bed: same facing + same part, side by side */
    public static BlockPos partner(Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof BedBlock)) return null;
        Direction facing = state.getValue(BedBlock.FACING);
        for (Direction side : new Direction[] {facing.getClockWise(), facing.getCounterClockWise()}) {
            BlockState other = level.getBlockState(pos.relative(side));
            if (other.getBlock() instanceof BedBlock && other.getValue(BedBlock.FACING) == facing
                    && other.getValue(BedBlock.PART) == state.getValue(BedBlock.PART)) {
                return pos.relative(side);
            }
        }
        return null;
    }

    // ---- rule 1: refusal at the sleep gate

    @SubscribeEvent
    public void onCanSleep(CanPlayerSleepEvent event) {
        ServerPlayer sp = event.getEntity();
        // vanilla already refused for another reason - keep its problem
        if (event.getProblem() != null) return;
        // heavy + SINGLE bed -> refuse. heavy + DOUBLE (another bed alongside) -> fine, centred.
        if (WeightCapability.getWeightLevel(sp) < DOUBLE_BED_WEIGHT) return;
        // A neighbouring bed with the same facing and part is enough; nobody has to be sleeping in
        // it.
        if (partner(sp.level(), event.getPos()) != null) return; // double bed: allowed

        // Any non-null problem cancels the sleep attempt.
        event.setProblem(Player.BedSleepingProblem.OTHER_PROBLEM);
        sp.displayClientMessage(Component.literal(
                "You're too big for a single bed! Put two beds side by side to make a double."), true);
        Expression.blush(sp, 1, "bed");
    }

    /** number of failed attempts so far and the game time the current struggle ends */
    private record Attempt(int fails, long until) {}
    private static final Map<UUID, Attempt> attempts = new HashMap<>();

    public static boolean isStruggling(ServerPlayer sp) {
        Attempt a = attempts.get(sp.getUUID());
        // An expired entry still keeps its fail count, so this turns false while the next attempt
        // still remembers earlier fails.
        return a != null && sp.level().getGameTime() < a.until();
    }

    /**
     * wake-up gate: returns true to keep the player in bed while the struggle plays; false lets
     * them get up.
     */
    public static boolean tryToGetUp(ServerPlayer sp) {
        int weight = WeightCapability.getWeightLevel(sp);
        BlockPos bed = sp.getSleepingPos().orElse(null);
        MiroTo.LOGGER.debug("MiroTo: {} tried to leave bed {} at weight {}",
                sp.getName().getString(), bed, weight);
        // Light players, spectators and anyone without a bed position get up normally and never
        // create an entry.
        if (bed == null || weight < MIN_WEIGHT || sp.isSpectator()) return false;

        long now = sp.level().getGameTime();
        Attempt a = attempts.get(sp.getUUID());
        // Attempts during the current struggle window are held without using up a fail.
        if (a != null && now < a.until()) return true; // still struggling

        int fails = a == null ? 0 : a.fails();
        // the first attempt always fails; later ones fail more often the heavier you are
        float failChance = fails == 0 ? 1f : Math.min(0.9f, 0.55f + 0.1f * (weight - MIN_WEIGHT));
        // Once fails reaches MAX_FAILS no roll is made, so at most two fails happen and the third
        // attempt always succeeds.
        if (fails < MAX_FAILS && sp.getRandom().nextFloat() < failChance) {
            attempts.put(sp.getUUID(), new Attempt(fails + 1, now + STRUGGLE_TICKS));
            sp.level().playSound(null, bed, SoundEvents.WOOD_STEP, SoundSource.BLOCKS,
                    1.0f, 0.6f); // bed creak
            sp.displayClientMessage(Component.literal("You're stuck! Try again..."), true);
            Expression.blush(sp, 1, "bed");
            WeightNetwork.sendImpact(sp, ImpactPacket.BED_STRUGGLE);
            WeightAdvancements.grant(sp, "stuck_bed");
            return true;
        }
        // Clearing the entry means the next bedtime starts over with a guaranteed first fail.
        attempts.remove(sp.getUUID());
        if (fails > 0) { // got up after struggling - exhausted: plop + slow
            Direction dir = sp.getBedOrientation();
            if (dir != null) {
                sp.setYRot(dir.toYRot());
                sp.setYHeadRot(dir.toYRot());
            }
            sp.level().playSound(null, bed, SoundEvents.WOOL_FALL, SoundSource.PLAYERS,
                    1.2f, 0.7f);
            // 100 ticks of slowness at amplifier 6, with no ambient flag, no particles and no
            // icon.
            sp.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 100, 6, false, false, false));
            WeightNetwork.sendImpact(sp, ImpactPacket.BED_ROLL_OUT);
        }
        return false;
    }

    // ---- sleeping in a double = centred across both beds

    @SubscribeEvent
    public void onTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;

        // Only players at double-bed weight are moved; lighter sleepers stay where vanilla put
        // them.
        if (sp.isSleeping() && WeightCapability.getWeightLevel(sp) >= DOUBLE_BED_WEIGHT) {
            centreInDouble(sp);
        }

        // the struggle only happens in bed - leaving the bed ends it
        Attempt a = attempts.get(sp.getUUID());
        if (a == null) return;
        // Getting out of bed for any reason discards the fail count.
        if (!sp.isSleeping()) { attempts.remove(sp.getUUID()); return; }

        // keep vanilla's sleep counter at zero while struggling
        ((PlayerAccessor) sp).miroto$setSleepCounter(0);

        long now = sp.level().getGameTime();
        // Creaks once every 8 ticks, and only inside the struggle window.
        if (now < a.until() && now % 8 == 0) {
            // bed creak while stuck
            sp.level().playSound(null, sp.getSleepingPos().orElse(sp.blockPosition()),
                    SoundEvents.WOOD_STEP, SoundSource.BLOCKS,
                    0.9f, 0.5f + sp.getRandom().nextFloat() * 0.2f);
        }
    }

    /** moves a double-bed sleeper to the middle between the two beds, across the beds' width */
    private static void centreInDouble(ServerPlayer sp) {
        BlockPos bed = sp.getSleepingPos().orElse(null);
        BlockPos other = bed == null ? null : partner(sp.level(), bed);
        if (other == null) return;

        // midpoint of the two beds
        double x = (bed.getX() + other.getX()) / 2.0 + 0.5;
        double z = (bed.getZ() + other.getZ()) / 2.0 + 0.5;
        Direction dir = sp.getBedOrientation();
        // A bed facing along X has its partner along Z, so X is kept and only Z is centred. A null
        // orientation falls into the other branch.
        if (dir != null && dir.getAxis() == Direction.Axis.X) x = sp.getX();
        else z = sp.getZ();

        // Skips setPos when the player is already within 0.01 of the target, so it is not called
        // every tick.
        if (Math.abs(sp.getX() - x) + Math.abs(sp.getZ() - z) > 0.01) {
            sp.setPos(x, sp.getY(), z);
        }
    }

    @SubscribeEvent
    public void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        attempts.remove(event.getEntity().getUUID());
    }
}
