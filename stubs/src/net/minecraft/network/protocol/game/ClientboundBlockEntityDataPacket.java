// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

public class ClientboundBlockEntityDataPacket implements Packet<ClientGamePacketListener> {
    private final BlockPos pos;
    private final BlockEntityType<?> type;
    private final CompoundTag tag;

    private ClientboundBlockEntityDataPacket(BlockPos pos, BlockEntityType<?> type, CompoundTag tag) {
        this.pos = pos;
        this.type = type;
        this.tag = tag;
    }

    /** Carries the block entity's update tag. */
    public static ClientboundBlockEntityDataPacket create(BlockEntity be) {
        // With no level this stub passes null registries to getUpdateTag, while the host reads the
        // level's registry access without a null check.
        HolderLookup.Provider registries = be.getLevel() == null ? null : be.getLevel().registryAccess();
        return new ClientboundBlockEntityDataPacket(be.getBlockPos(), be.getType(), be.getUpdateTag(registries));
    }

    public BlockPos getPos() { return pos; }

    public BlockEntityType<?> getType() { return type; }

    public CompoundTag getTag() { return tag; }
}
