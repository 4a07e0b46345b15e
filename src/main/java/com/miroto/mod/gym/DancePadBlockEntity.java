/*
 * Per-pad high-score table with one slot per song index in DanceSongs. record() replaces a song's
 * best only on a strictly higher score, then marks the entity dirty and pushes a block update.
 * Clients receive the full saved tag through getUpdateTag and the data packet, so every song's
 * best arrives together. The last* fields are working state that is never written to NBT.
 */
package com.miroto.mod.gym;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Stores the per-song high scores for one pad. Every song keeps its own best; a new best
 * is sent to clients so the leaderboard repaints live.
 */
public class DancePadBlockEntity extends BlockEntity {
    /**
     * The two arrays run in parallel by song index. A null name marks a song with no record yet,
     * and its score stays 0.
     */
    public final String[] bestName = new String[DanceSongs.COUNT];
    public final int[] bestScore = new int[DanceSongs.COUNT];

    // Last-play tracking (not persisted).
    long lastAt = -1000L;
    int lastSong = -1;
    int lastScore;
    UUID lastPlayer;

    public DancePadBlockEntity(BlockPos pos, BlockState state) {
        super(Gym.DANCE_PAD_BE.get(), pos, state);
    }

    /** Record a play; returns true when it beat that song's high score. */
    boolean record(int song, String name, int score) {
        if (song < 0 || song >= DanceSongs.COUNT) return false;
        // The comparison is strictly greater, so a tie keeps the holder's entry, and a score of 0
        // never becomes a record.
        boolean best = score > bestScore[song];
        if (best) {
            bestScore[song] = score;
            bestName[song] = name;
            setChanged();
            // Without this, clients would keep the old leaderboard until the chunk resent. The
            // update packet carries the whole tag.
            if (level != null) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
        return best;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider provider) {
        super.saveAdditional(tag, provider);
        for (int i = 0; i < DanceSongs.COUNT; i++) {
            // Songs that have no holder are skipped. On load, their array slots keep their
            // defaults of null and 0.
            if (bestName[i] != null) {
                tag.putString("name" + i, bestName[i]);
                tag.putInt("score" + i, bestScore[i]);
            }
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider provider) {
        super.loadAdditional(tag, provider);
        for (int i = 0; i < DanceSongs.COUNT; i++) {
            if (tag.contains("name" + i)) {
                bestName[i] = tag.getString("name" + i);
                bestScore[i] = tag.getInt("score" + i);
            }
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider provider) { return saveWithoutMetadata(provider); }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() { return ClientboundBlockEntityDataPacket.create(this); }
}
