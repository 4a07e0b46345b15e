// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.core.component;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.component.BundleContents;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.world.item.enchantment.ItemEnchantments;

public class DataComponents {
    /**
     * No type here gets a persistent Codec, so codec() is null for every one of them. Those not
     * marked networkSynchronized have no stream codec either. In the host, each of these types has
     * both.
     */
    public static final DataComponentType<CustomData> CUSTOM_DATA = register("custom_data", DataComponentType.<CustomData>builder().build());
    public static final DataComponentType<Integer> MAX_STACK_SIZE = register("max_stack_size",
            DataComponentType.<Integer>builder().networkSynchronized(ByteBufCodecs.VAR_INT).build());
    public static final DataComponentType<Integer> MAX_DAMAGE = register("max_damage",
            DataComponentType.<Integer>builder().networkSynchronized(ByteBufCodecs.VAR_INT).build());
    public static final DataComponentType<Integer> DAMAGE = register("damage",
            DataComponentType.<Integer>builder().networkSynchronized(ByteBufCodecs.VAR_INT).build());
    public static final DataComponentType<Component> CUSTOM_NAME = register("custom_name", DataComponentType.<Component>builder().build());
    public static final DataComponentType<Rarity> RARITY = register("rarity", DataComponentType.<Rarity>builder().build());
    public static final DataComponentType<ItemEnchantments> ENCHANTMENTS = register("enchantments", DataComponentType.<ItemEnchantments>builder().build());
    public static final DataComponentType<Boolean> ENCHANTMENT_GLINT_OVERRIDE = register("enchantment_glint_override",
            DataComponentType.<Boolean>builder().networkSynchronized(ByteBufCodecs.BOOL).build());
    public static final DataComponentType<FoodProperties> FOOD = register("food", DataComponentType.<FoodProperties>builder().build());
    public static final DataComponentType<DyedItemColor> DYED_COLOR = register("dyed_color",
            DataComponentType.<DyedItemColor>builder().networkSynchronized(DyedItemColor.STREAM_CODEC).build());
    public static final DataComponentType<BundleContents> BUNDLE_CONTENTS = register("bundle_contents", DataComponentType.<BundleContents>builder().build());

    private static <T> DataComponentType<T> register(String id, DataComponentType<T> type) {
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, ResourceLocation.withDefaultNamespace(id), type);
    }
}
