// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public abstract class RenderLayer<T extends Entity, M extends EntityModel<T>> {
    private final RenderLayerParent<T, M> renderer;

    public RenderLayer(RenderLayerParent<T, M> renderer) {
        this.renderer = renderer;
    }

    protected static <T extends LivingEntity> void renderColoredCutoutModel(EntityModel<T> model,
            ResourceLocation texture, PoseStack pose, MultiBufferSource buffers, int packedLight, T entity, int color) {
        model.renderToBuffer(pose, buffers.getBuffer(RenderType.entityCutoutNoCull(texture)), packedLight,
                LivingEntityRenderer.getOverlayCoords(entity, 0f), color);
    }

    public M getParentModel() {
        return renderer.getModel();
    }

    protected ResourceLocation getTextureLocation(T entity) {
        return renderer.getTextureLocation(entity);
    }

    public abstract void render(PoseStack pose, MultiBufferSource buffers, int packedLight, T entity, float limbSwing,
                                float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw,
                                float headPitch);
}
