/*
 * Keeps a lamp's wish count and a UUID link to its bound genie, both saved with the block and
 * restored on load. A live genie is resolved on demand from the UUID, so the link survives unloads
 * and becomes null again once that entity is missing or dead. Every mutator calls setChanged so
 * the chunk gets saved.
 */
package com.miroto.mod.genie;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The magic lamp's state: remembers which genie is currently bound to the lamp and
 * how many wishes remain.
 */
public class MagicLampBlockEntity extends BlockEntity {
    /**
     * A fresh lamp starts with three wishes; recharge() and a save lacking the key restore the
     * same value.
     */
    int wishes = 3;
    private UUID genie;

    public MagicLampBlockEntity(BlockPos pos, BlockState state) {
        super(GenieContent.LAMP_BE.get(), pos, state);
    }

    public int wishes() { return wishes; }

    Genie genie(ServerLevel level) {
        if (genie == null) return null;
        // Returns null when nothing is bound, when the UUID finds no loaded entity, when that
        // entity is not a Genie, or when it is dead.
        return level.getEntity(genie) instanceof Genie g && g.isAlive() ? g : null;
    }

    void setGenie(Genie g) {
        genie = (g == null) ? null : g.getUUID();
        setChanged();
    }

    void recharge() {
        wishes = 3;
        setChanged();
    }

    void useWish() {
        // Clamped at zero, so using a wish on an empty lamp leaves 0 rather than -1.
        wishes = Math.max(0, wishes - 1);
        setChanged();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider provider) {
        super.saveAdditional(tag, provider);
        tag.putInt("wishes", wishes);
        // The key is written only while bound, so loadAdditional's hasUUID check turns an unbound
        // save back into null.
        if (genie != null) tag.putUUID("genie", genie);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider provider) {
        super.loadAdditional(tag, provider);
        wishes = tag.contains("wishes") ? tag.getInt("wishes") : 3;
        genie = tag.hasUUID("genie") ? tag.getUUID("genie") : null;
    }
}
