// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;

/** The vanilla blocks the mod names, registered under their vanilla ids. */
public class Blocks {
    /**
     * Most entries here are plain Block objects carrying only strength, sound, friction, light and
     * collision settings, whereas the game gives many of these blocks (grass, leaves, ice, slime,
     * cake, cauldron, ladder, vine and others) their own Block subclasses, so behaviour from those
     * subclasses is absent in this stub.
     */
    public static final Block AIR = register("air", new Block(Properties.of().air().noCollission().replaceable()));
    public static final Block GRASS_BLOCK = register("grass_block", new Block(Properties.of().strength(0.6f)));
    public static final Block DIRT = register("dirt", new Block(Properties.of().strength(0.5f)));
    public static final Block PODZOL = register("podzol", new Block(Properties.of().strength(0.5f)));
    public static final Block MYCELIUM = register("mycelium", new Block(Properties.of().strength(0.6f)));
    public static final Block MUD = register("mud", new Block(Properties.of().strength(0.5f)));
    public static final Block CLAY = register("clay", new Block(Properties.of().strength(0.6f)));
    public static final Block SAND = register("sand", new Block(Properties.of().strength(0.5f)));
    public static final Block RED_SAND = register("red_sand", new Block(Properties.of().strength(0.5f)));
    public static final Block GRAVEL = register("gravel", new Block(Properties.of().strength(0.6f)));
    public static final Block SOUL_SAND = register("soul_sand", new Block(Properties.of().strength(0.5f)));
    public static final Block SOUL_SOIL = register("soul_soil", new Block(Properties.of().strength(0.5f)));
    public static final Block FARMLAND = register("farmland", new FarmBlock(Properties.of().strength(0.6f)));
    public static final Block OAK_PLANKS = register("oak_planks", new Block(Properties.of().strength(2.0f, 3.0f).sound(SoundType.WOOD)));
    public static final Block DARK_OAK_PLANKS = register("dark_oak_planks", new Block(Properties.of().strength(2.0f, 3.0f).sound(SoundType.WOOD)));
    public static final Block OAK_LEAVES = register("oak_leaves", new Block(Properties.of().strength(0.2f).noOcclusion()));
    public static final Block DARK_OAK_LEAVES = register("dark_oak_leaves", new Block(Properties.of().strength(0.2f).noOcclusion()));
    /**
     * The game builds water from the water fluid; this stub's LiquidBlock takes no fluid and
     * reports one fixed source state for every block state.
     */
    public static final Block WATER = register("water", new LiquidBlock(Properties.of().noCollission().replaceable().strength(100.0f)));
    public static final Block SHORT_GRASS = register("short_grass", new Block(Properties.of().noCollission().instabreak().replaceable()));
    public static final Block TALL_GRASS = register("tall_grass", new Block(Properties.of().noCollission().instabreak().replaceable()));
    public static final Block FERN = register("fern", new Block(Properties.of().noCollission().instabreak().replaceable()));
    public static final Block LARGE_FERN = register("large_fern", new Block(Properties.of().noCollission().instabreak().replaceable()));
    public static final Block VINE = register("vine", new Block(Properties.of().noCollission().strength(0.2f).replaceable()));
    public static final Block LILY_PAD = register("lily_pad", new Block(Properties.of().instabreak().noOcclusion()));
    public static final Block SWEET_BERRY_BUSH = register("sweet_berry_bush", new SweetBerryBushBlock(Properties.of().noCollission()));
    public static final Block OAK_DOOR = register("oak_door", new DoorBlock(Properties.of().strength(3.0f).sound(SoundType.WOOD).noOcclusion()));
    public static final Block LADDER = register("ladder", new Block(Properties.of().strength(0.4f).noOcclusion()));
    public static final Block SCAFFOLDING = register("scaffolding", new Block(Properties.of().noCollission()));
    public static final Block SNOW = register("snow", new SnowLayerBlock(Properties.of().strength(0.1f)));
    public static final Block SNOW_BLOCK = register("snow_block", new Block(Properties.of().strength(0.2f)));
    public static final Block POWDER_SNOW = register("powder_snow", new Block(Properties.of().strength(0.25f)));
    public static final Block ICE = register("ice", new Block(Properties.of().strength(0.5f).friction(0.98f).sound(SoundType.GLASS)));
    public static final Block SLIME_BLOCK = register("slime_block", new Block(Properties.of().friction(0.8f).noOcclusion()));
    public static final Block STONE_BRICKS = register("stone_bricks", new Block(Properties.of().strength(1.5f, 6.0f)));
    public static final Block MOSSY_STONE_BRICKS = register("mossy_stone_bricks", new Block(Properties.of().strength(1.5f, 6.0f)));
    public static final Block CRACKED_STONE_BRICKS = register("cracked_stone_bricks", new Block(Properties.of().strength(1.5f, 6.0f)));
    public static final Block POLISHED_DEEPSLATE = register("polished_deepslate", new Block(Properties.of().strength(3.5f, 6.0f)));
    public static final Block QUARTZ_BLOCK = register("quartz_block", new Block(Properties.of().strength(0.8f)));
    public static final Block QUARTZ_PILLAR = register("quartz_pillar", new Block(Properties.of().strength(0.8f)));
    public static final Block SEA_LANTERN = register("sea_lantern", new Block(Properties.of().strength(0.3f).sound(SoundType.GLASS).lightLevel(s -> 15)));
    public static final Block GLOWSTONE = register("glowstone", new Block(Properties.of().strength(0.3f).sound(SoundType.GLASS).lightLevel(s -> 15)));
    public static final Block GOLD_BLOCK = register("gold_block", new Block(Properties.of().strength(3.0f, 6.0f).sound(SoundType.METAL)));
    public static final Block LIME_STAINED_GLASS = register("lime_stained_glass", new Block(Properties.of().strength(0.3f).sound(SoundType.GLASS).noOcclusion()));
    public static final Block PINK_STAINED_GLASS = register("pink_stained_glass", new Block(Properties.of().strength(0.3f).sound(SoundType.GLASS).noOcclusion()));
    public static final Block WHITE_TERRACOTTA = register("white_terracotta", new Block(Properties.of().strength(1.25f, 4.2f)));
    public static final Block RED_TERRACOTTA = register("red_terracotta", new Block(Properties.of().strength(1.25f, 4.2f)));
    public static final Block BROWN_TERRACOTTA = register("brown_terracotta", new Block(Properties.of().strength(1.25f, 4.2f)));
    public static final Block WHITE_CONCRETE = register("white_concrete", new Block(Properties.of().strength(1.8f)));
    public static final Block RED_WOOL = register("red_wool", new Block(Properties.of().strength(0.8f).sound(SoundType.WOOL).ignitedByLava()));
    public static final Block YELLOW_WOOL = register("yellow_wool", new Block(Properties.of().strength(0.8f).sound(SoundType.WOOL).ignitedByLava()));
    public static final Block WHITE_CARPET = register("white_carpet", new Block(Properties.of().strength(0.1f).sound(SoundType.WOOL).ignitedByLava()));
    public static final Block CAKE = register("cake", new Block(Properties.of().strength(0.5f).sound(SoundType.WOOL)));
    public static final Block CAULDRON = register("cauldron", new Block(Properties.of().strength(2.0f).sound(SoundType.METAL).noOcclusion()));
    public static final Block WATER_CAULDRON = register("water_cauldron", new LayeredCauldronBlock(Properties.of().strength(2.0f).sound(SoundType.METAL).noOcclusion()));

    private static Block register(String id, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(id), block);
    }
}
