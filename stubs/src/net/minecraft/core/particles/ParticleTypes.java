// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.core.particles;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/** Vanilla particle types, registered under their vanilla ids. */
public class ParticleTypes {
    public static final ParticleType<BlockParticleOption> BLOCK = register("block", new ParticleType<BlockParticleOption>(false) { });
    public static final ParticleType<ItemParticleOption> ITEM = register("item", new ParticleType<ItemParticleOption>(false) { });
    public static final ParticleType<DustParticleOptions> DUST = register("dust", new ParticleType<DustParticleOptions>(false) { });
    public static final SimpleParticleType ANGRY_VILLAGER = register("angry_villager", new SimpleParticleType(false));
    public static final SimpleParticleType BUBBLE = register("bubble", new SimpleParticleType(false));
    public static final SimpleParticleType CLOUD = register("cloud", new SimpleParticleType(false));
    public static final SimpleParticleType CRIT = register("crit", new SimpleParticleType(false));
    public static final SimpleParticleType ENCHANT = register("enchant", new SimpleParticleType(false));
    public static final SimpleParticleType END_ROD = register("end_rod", new SimpleParticleType(false));
    /**
     * Registered with overrideLimiter false, while the host registers explosion with true. BLOCK,
     * ITEM and DUST above are bare anonymous types with no codecs, unlike the host's.
     */
    public static final SimpleParticleType EXPLOSION = register("explosion", new SimpleParticleType(false));
    public static final SimpleParticleType FALLING_WATER = register("falling_water", new SimpleParticleType(false));
    public static final SimpleParticleType HAPPY_VILLAGER = register("happy_villager", new SimpleParticleType(false));
    public static final SimpleParticleType HEART = register("heart", new SimpleParticleType(false));
    public static final SimpleParticleType ITEM_SLIME = register("item_slime", new SimpleParticleType(false));
    public static final SimpleParticleType LARGE_SMOKE = register("large_smoke", new SimpleParticleType(false));
    public static final SimpleParticleType NOTE = register("note", new SimpleParticleType(false));
    public static final SimpleParticleType POOF = register("poof", new SimpleParticleType(false));
    public static final SimpleParticleType SMOKE = register("smoke", new SimpleParticleType(false));
    public static final SimpleParticleType SOUL = register("soul", new SimpleParticleType(false));
    public static final SimpleParticleType SPLASH = register("splash", new SimpleParticleType(false));
    public static final SimpleParticleType SWEEP_ATTACK = register("sweep_attack", new SimpleParticleType(false));
    public static final SimpleParticleType TOTEM_OF_UNDYING = register("totem_of_undying", new SimpleParticleType(false));
    public static final SimpleParticleType WAX_ON = register("wax_on", new SimpleParticleType(false));
    public static final SimpleParticleType WHITE_SMOKE = register("white_smoke", new SimpleParticleType(false));
    public static final SimpleParticleType WITCH = register("witch", new SimpleParticleType(false));

    private static <T extends ParticleType<?>> T register(String id, T type) {
        return Registry.register(BuiltInRegistries.PARTICLE_TYPE, ResourceLocation.withDefaultNamespace(id), type);
    }
}
