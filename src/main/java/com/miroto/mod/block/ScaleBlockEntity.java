package com.miroto.mod.block;

import com.miroto.mod.WeightAdvancements;
import com.miroto.mod.capability.WeightCapability;
import com.miroto.mod.capability.WeightData;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * Where the scale's dial reading lives. Server side weighs the first player
 * standing on the block, syncs weight, calories and threshold to the client
 * and drives the comparator signal. Client side animates the dial needle.
 */
public class ScaleBlockEntity extends BlockEntity {

    /** Needle rests at the left stop with nobody aboard and sweeps to the right
     *  stop at weight level 20. */
    public static final float DIAL_MIN = -120f;
    public static final float DIAL_MAX = 120f;

    /**
     * -1 also covers a player on the scale who has no weight data.
     */
    private int weight = -1;     // -1 = no one on it
    private int calories;
    private int threshold;

    /** Client-only: the needle's current and previous sweep, for smooth partials. */
    public float needle = DIAL_MIN;
    public float needlePrev = DIAL_MIN;
    public float needleVel;

    public ScaleBlockEntity(BlockPos pos, BlockState state) {
        super(WeightBlocks.SCALE_BE.get(), pos, state);
    }

    public boolean occupied() { return weight >= 0; }
    public int weight() { return weight; }
    public int calories() { return calories; }
    public int threshold() { return threshold; }

    /** Comparator output: weight level scaled so that 20 gives 15. */
    public int signal() {
        // For example, level 20 gives 15, and level 10 gives 7.5, which rounds to 8.
        return occupied() ? Math.round(weight * 15f / 20f) : 0;
    }

    /** The weight the dial shows: 150 lb at level 0, 22 lb more per level. */
    public static int pounds(int level) {
        // For example, level 10 shows 370 lb.
        return 150 + level * 22;
    }

    public static void tick(Level level, BlockPos pos, BlockState state, ScaleBlockEntity be) {
        if (level.isClientSide) {
            // Level 10 gives -120 + 240·0.5 = 0, which puts the needle straight up.
            float target = be.occupied()
                    ? DIAL_MIN + (DIAL_MAX - DIAL_MIN) * be.weight / 20f
                    : DIAL_MIN;
            // Saved before the update so rendering can interpolate between ticks.
            be.needlePrev = be.needle;
            // Spring-damped swing: the needle overshoots and settles.
            be.needleVel = (be.needleVel + (target - be.needle) * 0.18f) * 0.78f;
            be.needle += be.needleVel;
            return;
        }

        // Players standing on the scale's platform.
        AABB top = new AABB(pos).setMinY(pos.getY() + 0.1).setMaxY(pos.getY() + 0.7).deflate(0.05, 0, 0.05);
        List<Player> on = level.getEntitiesOfClass(Player.class, top,
                p -> !p.isSpectator() && p.onGround());

        // Every player standing on the scale gets the advancement, not only the one being weighed.
        for (Player p : on) {
            WeightAdvancements.grant(p, "scale");
        }

        int w = -1, cal = 0, th = 0;
        if (!on.isEmpty()) {
            // Only the first player returned is weighed.
            WeightData data =
                    WeightCapability.getWeightData(on.get(0)).orElse(null);
            if (data != null) {
                w = data.getWeightLevel();
                cal = data.getCalories();
                th = WeightData.getCalorieThreshold(w);
            }
        }
        // Threshold derives from w alone, so it needs no check of its own.
        if (w != be.weight || cal != be.calories) {
            // This reduces to w != be.weight. A change in calories alone resyncs clients but
            // leaves comparators untouched.
            boolean signalChanged = (w < 0) != (be.weight < 0) || w != be.weight;
            be.weight = w;
            be.calories = cal;
            be.threshold = th;
            be.setChanged();
            level.sendBlockUpdated(pos, state, state, net.minecraft.world.level.block.Block.UPDATE_CLIENTS);
            if (signalChanged) level.updateNeighbourForOutputSignal(pos, state.getBlock());
        }
    }

    // === Client sync ===

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider reg) {
        // Only the reading is sent. The needle fields stay client-side.
        CompoundTag tag = new CompoundTag();
        tag.putInt("weight", weight);
        tag.putInt("calories", calories);
        tag.putInt("threshold", threshold);
        return tag;
    }

    @Override
    public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider reg) {
        // Missing keys read as 0.
        weight = tag.getInt("weight");
        calories = tag.getInt("calories");
        threshold = tag.getInt("threshold");
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket pkt,
                             HolderLookup.Provider reg) {
        // Packets and chunk-load tags share one path.
        handleUpdateTag(pkt.getTag(), reg);
    }
}
