package com.miroto.mod.event;

import com.miroto.mod.WeightAdvancements;
import com.miroto.mod.capability.WeightCapability;
import com.miroto.mod.network.ImpactPacket;
import com.miroto.mod.network.WedgePacket;
import com.miroto.mod.network.WeightNetwork;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Squeezing through gaps you don't fit anymore.
 *
 * Squeeze state lives in a per-side set, so the integrated server and the client
 * each track it themselves and refresh the player's dimensions accordingly.
 *
 * States:
 *   none      → walk at full dims.
 *   squeezing → squeezed dims, slowed down while shoving through the one-block gap.
 *   wedge     → at 14+ weight the gap may grab the player (Wedge) instead of letting them through.
 *   bounce    → too big for the gap entirely: the player is pushed back from the frame.
 */
public class Squeeze {

    /** Below this weight there's nothing to squeeze with. */
    public static final int MIN_WEIGHT = 7;

    /** At or above this weight (and below the bounce band), a bad spot means you're STUCK. */
    public static final int STUCK_WEIGHT = 14;

    /** At or above this weight the player can't enter the gap at all and bounces off. */
    private static final int BOUNCE_WEIGHT = 22;

    /**
     * The integrated server and the client share these statics in one process, so each side keeps
     * its own set. The sets are concurrent because both threads touch them.
     */
    private static final java.util.Set<UUID> CLIENT = ConcurrentHashMap.newKeySet();
    private static final java.util.Set<UUID> SERVER = ConcurrentHashMap.newKeySet();
    /** Server-only: how many ticks in a row the player has been counted as stuck at a gap. */
    private static final Map<UUID, Integer> stuck = new ConcurrentHashMap<>();

    private static java.util.Set<UUID> side(Level level) {
        return level.isClientSide ? CLIENT : SERVER;
    }

    public static boolean isSqueezing(Player p) {
        return side(p.level()).contains(p.getUUID());
    }

    /** Natural full-size dimensions for a weight. */
    public static EntityDimensions fullSize(int weight) {
        return Player.STANDING_DIMENSIONS.scale(widthScale(weight), heightScale(weight));
    }

    /** Width for a weight, as a factor of the standing width (0.6). */
    public static float widthScale(int weight) {
        // Width grows 0.6 to 1.5 blocks up to weight 20, then 2.0 more per 20 weight. For example,
        // weight 10 gives 1.05, a scale of 1.75. Weight 40 gives 3.5, a scale of about 5.83.
        float w = weight <= 20
            ? 0.6f + (weight / 20f) * 0.9f
            : 1.5f + 2.0f * ((weight - 20) / 20f);
        return w / 0.6f;
    }

    public static float heightScale(int weight) {
        // Height grows 1.8 to 2.0 up to weight 20, then 0.5 per 20 weight. Both pieces meet at
        // weight 20.
        float h = weight <= 20
            ? 1.8f + (weight / 20f) * 0.2f
            : 2.0f + 0.5f * ((weight - 20) / 20f);
        return h / 1.8f;
    }

    /** Uniform model scale for a weight (1.0 up to wt20 → ~1.39 at wt40). */
    public static float modelScale(int weight) {
        if (weight <= 20) return 1f;
        // 0.38888896 is 0.7/1.8, so at weight 40 this equals heightScale(40), about 1.389. Above
        // 40 it keeps growing linearly.
        return 1f + ((weight - 20) / 20f) * 0.38888896f;
    }

    /**
     * Would the player's FULL-size box fit where they stand? Checked against the
     * level's collision.
     */
    public static boolean fits(Player p, int weight) {
        // The slight shrink keeps a box lying flush against walls from counting as a collision.
        AABB box = fullSize(weight).makeBoundingBox(p.position()).deflate(1.0E-3);
        return p.level().noCollision(p, box);
    }

    /** Is something (a wall, fence, etc.) blocking the player's ground-level path? */
    public static boolean pressingAhead(Player p) {
        Direction dir = p.getDirection();
        // Trimming the top and bottom keeps the floor and ceiling out of the test. The probe
        // reaches 0.15 blocks in the cardinal facing direction.
        AABB box = p.getBoundingBox().deflate(0, 0.01, 0).expandTowards(dir.getStepX() * 0.15, 0,
            dir.getStepZ() * 0.15);
        return !p.level().noCollision(p, box);
    }

    /**
     * Geometry check: the blocked ground-level path is a two-high opening flanked
     * by solid walls — i.e. something you can plausibly get a big body through.
     */
    private static boolean gapAhead(Player p) {
        Level level = p.level();
        Direction dir = p.getDirection();
        BlockPos in = p.blockPosition().relative(dir);
        if (!passable(level, in) || !passable(level, in.above())) return false;
        BlockPos l = in.relative(dir.getCounterClockWise());
        BlockPos r = in.relative(dir.getClockWise());
        // Both side blocks must have a collision shape, or this is open ground, not a gap.
        return !level.getBlockState(l).getCollisionShape(level, l).isEmpty()
            && !level.getBlockState(r).getCollisionShape(level, r).isEmpty();
    }

    /** Doors and fence gates count as passable only when open. */
    private static boolean passable(Level level, BlockPos pos) {
        BlockState s = level.getBlockState(pos);
        // Doors and gates go by their OPEN state, not their collision shape.
        if (s.getBlock() instanceof DoorBlock) return s.getValue(DoorBlock.OPEN);
        if (s.getBlock() instanceof FenceGateBlock) return s.getValue(FenceGateBlock.OPEN);
        return s.getCollisionShape(level, pos).isEmpty();
    }

    @SubscribeEvent
    public void onTick(PlayerTickEvent.Post event) {
        Player p = event.getEntity();
        Level level = p.level();
        // On the client, only the local player's own squeeze is run.
        if (level.isClientSide && !p.isLocalPlayer()) return;
        UUID id = p.getUUID();
        java.util.Set<UUID> squeezing = side(level);
        int weight = WeightCapability.getWeightLevel(p);

        if (squeezing.contains(id)) {
            // Wedging keeps its squeeze active — don't tear it down
            boolean locked = level.isClientSide
                ? WedgePacket.localLocked()
                : Wedge.isWedged(p);

            // Leave the squeeze once nothing holds the player in it
            boolean clearAhead = !locked && (p.isSpectator() || p.isPassenger() || weight < MIN_WEIGHT
                || fits(p, weight));
            if (clearAhead) {
                squeezing.remove(id);
                p.refreshDimensions();
            } else {
                if (level.isClientSide) {
                    Vec3 v = p.getDeltaMovement();
                    // Player movement is driven by the client, so the slowdown is applied there.
                    p.setDeltaMovement(v.x * 0.45, v.y, v.z * 0.45);
                } else if (level.getGameTime() % 12 == 0) {
                    // Writhing through the gap: soft slide sounds
                    level.playSound(null, p.blockPosition(), SoundEvents.HONEY_BLOCK_SLIDE,
                        SoundSource.PLAYERS, 0.7f, 0.8f);
                }
            }
            return;
        }

        // A wedge deliberately locked us at current (squeezed) dims — don't fight it
        if (!level.isClientSide && Wedge.isWedged(p)) return;

        // A squeeze starts only on a tick where the player is pressing forward into a two-high
        // gap.
        if (weight >= MIN_WEIGHT && !p.isSpectator() && !p.isPassenger()
                && pressingAhead(p) && gapAhead(p)) {
            // Size 22+: plainly too fat for the gap — the belly bounces off the frame
            // once per attempt and the player never gets in.
            if (weight >= BOUNCE_WEIGHT) {
                // merge returns 1 only on the first tick of a continuous press, so the bounce
                // fires once per attempt. The client just stops here.
                if (p instanceof ServerPlayer sp && stuck.merge(id, 1, Integer::sum) == 1) {
                    doorBounce(sp);   // once per attempt
                }
                return;
            }
            // Weights 7 to 13 start the squeeze on each side independently, with no packet.
            if (weight < STUCK_WEIGHT) {
                // Big enough to need squeezing but routine — shove straight through it.
                squeezing.add(id);
                WeightAdvancements.grant(p, "squeeze");
                p.refreshDimensions();
                if (!level.isClientSide) {
                    level.playSound(null, p.blockPosition(), SoundEvents.SLIME_SQUISH,
                        SoundSource.PLAYERS, 0.8f, 0.7f);
                }
            } else if (p instanceof ServerPlayer sp) {
                // 14+: the opening is barely big enough for this body. It either grabs you
                // (wedge) or you push through it wincing the whole way.
                if (stuck.merge(id, 1, Integer::sum) != 1) return;
                BlockPos gap = p.blockPosition().relative(p.getDirection());
                // The squeeze set is filled before the wedge roll, so a wedged player keeps the
                // squeezed dimensions.
                squeezing.add(id);   // ride the squeeze squashed-down look while wedged
                p.refreshDimensions();
                WeightAdvancements.grant(sp, "stuck_gap");
                if (Wedge.rollWedge(sp, weight)) {
                    Wedge.begin(sp, gap, p.getDirection(), weight);
                } else {
                    // It passes (wince). Tell the client.
                    PacketDistributor.sendToPlayer(sp,
                        new WedgePacket(sp.getId(), WedgePacket.SQUEEZE, 0f, 1));
                    level.playSound(null, p.blockPosition(), SoundEvents.SLIME_SQUISH,
                        SoundSource.PLAYERS, 1.0f, 0.5f);
                    sp.displayClientMessage(Component.literal(
                        "You squeeze in... it's tight."), true);
                }
            }
        } else if (!level.isClientSide) {
            // The attempt counter is reset only once the player stops pressing into a gap. While
            // squeezing, the early return skips this.
            stuck.remove(id);
        }
    }

    /** The belly-bounce door beat: push back, wince, and remember whether it was the first time. */
    private static void doorBounce(ServerPlayer sp) {
        Direction dir = sp.getDirection();
        sp.setDeltaMovement(-dir.getStepX() * 0.35, 0.05, -dir.getStepZ() * 0.35);
        sp.hurtMarked = true;
        // The flag is kept in persistent data, so only the player's first bounce ever gets the
        // first impact code and message.
        boolean first = !sp.getPersistentData().getBoolean("miroto_door_peek");
        sp.getPersistentData().putBoolean("miroto_door_peek", true);
        // First time gets the doorway PEEK; repeats get a bounce.
        WeightNetwork.sendImpact(sp, first ? ImpactPacket.DOOR_PEEK : ImpactPacket.DOOR_BOUNCE);
        sp.level().playSound(null, sp.blockPosition(), SoundEvents.SLIME_SQUISH,
            SoundSource.PLAYERS, 1.0f, 0.5f);
        sp.displayClientMessage(Component.literal(first
            ? "You size up the doorway... no. Not a chance. Not at this size."
            : "*boing* Your belly bounces off the doorframe."), true);
    }

    /** Client side: add to the local set and refresh dimensions. */
    public static void clientSqueeze(Player p) {
        // Dimensions are refreshed only when the player was not already in the set.
        if (CLIENT.add(p.getUUID())) p.refreshDimensions();
    }

    /** Wedged = still pressing against a gap ahead. */
    public static boolean isWedged(Player p) {
        return pressingAhead(p) && gapAhead(p);
    }

    @SubscribeEvent
    public void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID id = event.getEntity().getUUID();
        // Both sides' sets are cleared, since the same code may run in one process for both.
        SERVER.remove(id);
        CLIENT.remove(id);
        stuck.remove(id);
    }
}
