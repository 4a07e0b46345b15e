// Stand-in for the host API (not the real one): the vanilla item tag contents the host loads from its data pack.
package standin;

import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

/** Item tag to item ids, for the tags the mod reads and the vanilla items the stand-in has. */
public final class ItemTagData {
    private ItemTagData() {}

    private static final Map<TagKey<Item>, List<String>> TAGS = Map.of(
            net.minecraft.tags.ItemTags.BUTTONS, List.of("minecraft:stone_button"),
            net.minecraft.tags.ItemTags.WOOL, List.of("minecraft:white_wool", "minecraft:blue_wool"));

    /** Binds each tag's items in the item registry, as the host does when its data pack loads. */
    public static void bind() {
        MappedRegistry<Item> items = (MappedRegistry<Item>) BuiltInRegistries.ITEM;
        TAGS.forEach((tag, ids) -> items.bindTag(tag, ids.stream()
                .map(id -> (Holder<Item>) items.wrapAsHolder(items.get(ResourceLocation.parse(id)))).toList()));
    }
}
