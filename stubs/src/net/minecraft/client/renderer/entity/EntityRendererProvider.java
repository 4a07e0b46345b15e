// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> create(Context context);

    class Context {
        private final EntityRenderDispatcher entityRenderDispatcher;
        private final ItemInHandRenderer itemInHandRenderer;
        private final EntityModelSet modelSet;

        public Context(EntityRenderDispatcher entityRenderDispatcher, ItemInHandRenderer itemInHandRenderer,
                       EntityModelSet modelSet) {
            this.entityRenderDispatcher = entityRenderDispatcher;
            this.itemInHandRenderer = itemInHandRenderer;
            this.modelSet = modelSet;
        }

        public EntityRenderDispatcher getEntityRenderDispatcher() {
            return entityRenderDispatcher;
        }

        public ItemInHandRenderer getItemInHandRenderer() {
            return itemInHandRenderer;
        }

        public EntityModelSet getModelSet() {
            return modelSet;
        }

        public ModelPart bakeLayer(ModelLayerLocation layer) {
            return modelSet.bakeLayer(layer);
        }
    }
}
