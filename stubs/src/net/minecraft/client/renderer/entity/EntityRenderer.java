// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity> {
    protected final EntityRenderDispatcher entityRenderDispatcher;
    protected float shadowRadius;

    protected EntityRenderer(EntityRendererProvider.Context context) {
        this.entityRenderDispatcher = context.getEntityRenderDispatcher();
    }

    public abstract ResourceLocation getTextureLocation(T entity);

    /** Drawing does nothing; subclasses pose their models and layers here. */
    public void render(T entity, float entityYaw, float partialTick, PoseStack pose, MultiBufferSource buffers,
                       int packedLight) {
    }

    protected boolean shouldShowName(T entity) {
        return false;
    }

    /**
     * Always 0 here; the host gives 15 for a burning entity and otherwise the level's block light
     * at pos.
     */
    protected int getBlockLightLevel(T entity, BlockPos pos) {
        return 0;
    }
}
