// Stand-in for the host API (not the real one): only what the mod calls.
package net.neoforged.neoforge.client.event;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.Event;

public abstract class EntityRenderersEvent extends Event {
    /** Keeps each registered layer definition by its layer. */
    public static class RegisterLayerDefinitions extends EntityRenderersEvent {
        private final Map<ModelLayerLocation, Supplier<LayerDefinition>> layerDefinitions = new HashMap<>();

        /**
         * This stub only records the definition in its own map, read back through a getter that
         * NeoForge's event does not have.
         */
        public void registerLayerDefinition(ModelLayerLocation layerLocation, Supplier<LayerDefinition> supplier) {
            layerDefinitions.put(layerLocation, supplier);
        }

        public Map<ModelLayerLocation, Supplier<LayerDefinition>> getLayerDefinitions() {
            return layerDefinitions;
        }
    }

    /** Keeps each registered renderer provider by its type. */
    public static class RegisterRenderers extends EntityRenderersEvent {
        private final Map<EntityType<?>, EntityRendererProvider<?>> entityRenderers = new HashMap<>();
        private final Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> blockEntityRenderers = new HashMap<>();

        /**
         * This stub only records the provider in a map; NeoForge passes it to the game's entity
         * renderer registry.
         */
        public <T extends Entity> void registerEntityRenderer(EntityType<? extends T> entityType,
                                                              EntityRendererProvider<T> provider) {
            entityRenderers.put(entityType, provider);
        }

        public <T extends BlockEntity> void registerBlockEntityRenderer(BlockEntityType<? extends T> blockEntityType,
                                                                        BlockEntityRendererProvider<T> provider) {
            blockEntityRenderers.put(blockEntityType, provider);
        }

        public Map<EntityType<?>, EntityRendererProvider<?>> getEntityRenderers() {
            return entityRenderers;
        }

        public Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> getBlockEntityRenderers() {
            return blockEntityRenderers;
        }
    }

    /** Gives the built renderers so layers can be added to them. */
    public static class AddLayers extends EntityRenderersEvent {
        private final Map<EntityType<?>, EntityRenderer<?>> renderers;
        private final Map<PlayerSkin.Model, EntityRenderer<? extends Player>> skinRenderers;
        private final EntityModelSet entityModels;

        public AddLayers(Map<EntityType<?>, EntityRenderer<?>> renderers,
                         Map<PlayerSkin.Model, EntityRenderer<? extends Player>> skinRenderers,
                         EntityModelSet entityModels) {
            this.renderers = renderers;
            this.skinRenderers = skinRenderers;
            this.entityModels = entityModels;
        }

        /**
         * Returns the wildcard renderer, so callers must cast; NeoForge's version is generic and
         * does the cast itself.
         */
        public EntityRenderer<?> getRenderer(EntityType<?> entityType) {
            return renderers.get(entityType);
        }

        public EntityRenderer<? extends Player> getSkin(PlayerSkin.Model model) {
            return skinRenderers.get(model);
        }

        public EntityModelSet getEntityModels() {
            return entityModels;
        }
    }
}
