// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world.entity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.Cat;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.monster.piglin.Piglin;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    /**
     * Unlike vanilla, none of these registrations sets clientTrackingRange or updateInterval, so
     * both read as the builder defaults.
     */
    public static final EntityType<Cat> CAT = register("cat", Builder.of(Cat::new, MobCategory.CREATURE).sized(0.6F, 0.7F));
    public static final EntityType<Chicken> CHICKEN = register("chicken", Builder.of(Chicken::new, MobCategory.CREATURE).sized(0.4F, 0.7F));
    public static final EntityType<Cow> COW = register("cow", Builder.of(Cow::new, MobCategory.CREATURE).sized(0.9F, 1.4F));
    public static final EntityType<Pig> PIG = register("pig", Builder.of(Pig::new, MobCategory.CREATURE).sized(0.9F, 0.9F));
    public static final EntityType<Piglin> PIGLIN = register("piglin", Builder.of(Piglin::new, MobCategory.MONSTER).sized(0.6F, 1.95F));
    public static final EntityType<Sheep> SHEEP = register("sheep", Builder.of(Sheep::new, MobCategory.CREATURE).sized(0.9F, 1.3F));
    public static final EntityType<Slime> SLIME = register("slime", Builder.of(Slime::new, MobCategory.MONSTER).sized(0.52F, 0.52F));
    public static final EntityType<Villager> VILLAGER = register("villager", Builder.of(Villager::new, MobCategory.MISC).sized(0.6F, 1.95F));
    public static final EntityType<Wolf> WOLF = register("wolf", Builder.of(Wolf::new, MobCategory.CREATURE).sized(0.6F, 0.85F));
    public static final EntityType<Player> PLAYER = register("player", Builder.<Player>createNothing(MobCategory.MISC).sized(0.6F, 1.8F).eyeHeight(1.62F));
    /**
     * Vanilla also gives items eye height 0.2125, tracking range 6 and update interval 20.
     */
    public static final EntityType<ItemEntity> ITEM = register("item", Builder.of(ItemEntity::new, MobCategory.MISC).sized(0.25F, 0.25F));
    public static final EntityType<FallingBlockEntity> FALLING_BLOCK = register("falling_block", Builder.of(FallingBlockEntity::new, MobCategory.MISC).sized(0.98F, 0.98F));

    private static <T extends Entity> EntityType<T> register(String id, Builder<T> builder) {
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, ResourceLocation.withDefaultNamespace(id), builder.build(id));
    }

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final EntityDimensions dimensions;
    private final boolean fireImmune;
    private final boolean canSummon;
    private final int clientTrackingRange;
    private final int updateInterval;
    private final String name;

    public EntityType(EntityFactory<T> factory, MobCategory category, EntityDimensions dimensions, boolean fireImmune,
                      boolean canSummon, int clientTrackingRange, int updateInterval, String name) {
        this.factory = factory;
        this.category = category;
        this.dimensions = dimensions;
        this.fireImmune = fireImmune;
        this.canSummon = canSummon;
        this.clientTrackingRange = clientTrackingRange;
        this.updateInterval = updateInterval;
        this.name = name;
    }

    /** A new entity from the type's factory; null for types that cannot be created this way. */
    public T create(Level level) { return factory.create(this, level); }

    public MobCategory getCategory() { return category; }
    public EntityDimensions getDimensions() { return dimensions; }
    public float getWidth() { return dimensions.width(); }
    public float getHeight() { return dimensions.height(); }
    /** "entity.<namespace>.<path>" from the registry id, or "entity.<name>" while unregistered. */
    public String getDescriptionId() {
        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(this);
        return id == null ? "entity." + name : "entity." + id.getNamespace() + "." + id.getPath();
    }
    public Component getDescription() { return Component.translatable(getDescriptionId()); }
    public boolean fireImmune() { return fireImmune; }
    public boolean canSummon() { return canSummon; }
    public int clientTrackingRange() { return clientTrackingRange; }
    public int updateInterval() { return updateInterval; }

    @Override
    public String toString() { return "EntityType[" + name + "]"; }

    /**
     * The type parameter is left raw so that a constructor reference of a class with several
     * constructors (such as Genie::new) still infers T from the class it creates.
     */
    @FunctionalInterface
    @SuppressWarnings("rawtypes")
    public interface EntityFactory<T extends Entity> {
        T create(EntityType type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private float width = 0.6F;
        private float height = 1.8F;
        private Float eyeHeight;
        private boolean fireImmune;
        private boolean canSummon = true;
        /**
         * Both start at 0 in this stub; the vanilla builder starts at 5 for tracking range and 3
         * for update interval.
         */
        private int clientTrackingRange;
        private int updateInterval;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public static <T extends Entity> Builder<T> createNothing(MobCategory category) {
            return new Builder<>((type, level) -> null, category);
        }

        public Builder<T> sized(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder<T> eyeHeight(float eyeHeight) {
            this.eyeHeight = eyeHeight;
            return this;
        }

        public Builder<T> noSummon() {
            this.canSummon = false;
            return this;
        }

        public Builder<T> fireImmune() {
            this.fireImmune = true;
            return this;
        }

        public Builder<T> clientTrackingRange(int range) {
            this.clientTrackingRange = range;
            return this;
        }

        public Builder<T> updateInterval(int interval) {
            this.updateInterval = interval;
            return this;
        }

        public EntityType<T> build(String name) {
            EntityDimensions dimensions = EntityDimensions.scalable(width, height);
            if (eyeHeight != null) dimensions = dimensions.withEyeHeight(eyeHeight);
            return new EntityType<>(factory, category, dimensions, fireImmune, canSummon, clientTrackingRange,
                    updateInterval, name);
        }
    }
}
