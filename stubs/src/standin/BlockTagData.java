// Stand-in for the host API (not the real one): the vanilla block tag contents the host loads from its data pack.
package standin;

import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

/** Block tag to block ids, for the tags the mod reads and the vanilla blocks the stand-in has. */
public final class BlockTagData {
    private BlockTagData() {}

    private static final Map<String, Set<String>> TAGS = Map.of(
            "minecraft:leaves", Set.of("minecraft:oak_leaves", "minecraft:dark_oak_leaves"),
            "minecraft:planks", Set.of("minecraft:oak_planks", "minecraft:dark_oak_planks"),
            "minecraft:ice", Set.of("minecraft:ice"),
            "minecraft:climbable", Set.of("minecraft:ladder", "minecraft:vine", "minecraft:scaffolding"),
            "minecraft:wooden_doors", Set.of("minecraft:oak_door"),
            "minecraft:mineable/shovel", Set.of("minecraft:grass_block", "minecraft:dirt", "minecraft:podzol",
                    "minecraft:mycelium", "minecraft:mud", "minecraft:clay", "minecraft:sand", "minecraft:red_sand",
                    "minecraft:gravel", "minecraft:soul_sand", "minecraft:soul_soil", "minecraft:farmland",
                    "minecraft:snow", "minecraft:snow_block", "minecraft:powder_snow"),
            "c:glass_blocks", Set.of("minecraft:lime_stained_glass", "minecraft:pink_stained_glass"));

    public static boolean contains(TagKey<Block> tag, Block block) {
        Set<String> ids = TAGS.get(tag.location().toString());
        ResourceLocation id = ids == null ? null : BuiltInRegistries.BLOCK.getKey(block);
        return id != null && ids.contains(id.toString());
    }
}
