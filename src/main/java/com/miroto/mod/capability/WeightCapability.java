/*
 * Registers a per-player data attachment holding WeightData under the "miroto" namespace, plus
 * accessors that tolerate missing data. The attachment is saved and loaded as a CompoundTag
 * through WeightData's own NBT methods: each load builds a fresh WeightData and fills it from the
 * tag. register must be given the mod event bus before WEIGHT_DATA is resolved.
 */
package com.miroto.mod.capability;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.attachment.IAttachmentHolder;
import net.neoforged.neoforge.attachment.IAttachmentSerializer;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public class WeightCapability {

    public static final DeferredRegister<AttachmentType<?>> ATTACHMENT_TYPES =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "miroto");

    /**
     * WeightData::new is the default factory, so a player with no stored data gets a new instance
     * with default values.
     */
    public static final Supplier<AttachmentType<WeightData>> WEIGHT_DATA =
            ATTACHMENT_TYPES.register("weight_data", () ->
                    AttachmentType.builder(WeightData::new).serialize(new IAttachmentSerializer<CompoundTag, WeightData>() {
                        @Override
                        public WeightData read(IAttachmentHolder holder, CompoundTag tag, HolderLookup.Provider provider) {
                            WeightData d = new WeightData();
                            d.deserializeNBT(tag);
                            return d;
                        }

                        @Override
                        public CompoundTag write(WeightData attachment, HolderLookup.Provider provider) {
                            return attachment.serializeNBT();
                        }
                    }).build()
            );

    public static void register(IEventBus modEventBus) { ATTACHMENT_TYPES.register(modEventBus); }

    /**
     * Any exception from the lookup, not only a null player, gives an empty result instead of
     * reaching the caller.
     */
    public static Optional<WeightData> getWeightData(Player player) {
        if (player == null) return Optional.empty();
        try {
            return Optional.of(player.getData(WEIGHT_DATA.get()));
        } catch (Exception e) {
            return Optional.empty();
        }
    }

    /**
     * Falls back to level 0 whenever no data could be read.
     */
    public static int getWeightLevel(Player player) {
        return getWeightData(player).map(WeightData::getWeightLevel).orElse(0);
    }
}
