/*
 * Renders the chef illager using the vindicator model and the vanilla vindicator skin. A held-item
 * layer draws only while the chef is aggressive. An outfit layer paints a second texture over the
 * same model, then builds a two-box hat vertex by vertex. The hat is drawn inside a push/pop of
 * the head's transform, so the pose stack is returned unchanged for whatever renders next.
 */
package com.miroto.mod.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.miroto.mod.entity.ChefIllager;

import net.minecraft.client.model.IllagerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.IllagerRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * The Chef Illager: Mojang's Vindicator model and skin, with a chef outfit
 * layer and a chef's hat on top.
 */
@OnlyIn(Dist.CLIENT)
public class ChefIllagerRenderer extends IllagerRenderer<ChefIllager> {

    /**
     * Every chef gets this skin from getTextureLocation, whatever its state.
     */
    private static final ResourceLocation BASE = ResourceLocation.withDefaultNamespace(
            "textures/entity/illager/vindicator.png");
    private static final ResourceLocation OUTFIT = ResourceLocation.fromNamespaceAndPath(
            "miroto", "textures/entity/chef_outfit.png");
    /**
     * Each hat face stretches this whole image over its UV range of 0 to 1, so the hat shows the
     * image once per face.
     */
    private static final ResourceLocation WHITE = ResourceLocation.fromNamespaceAndPath(
            "miroto", "textures/block/bench_bar.png"); // solid white for the hat

    public ChefIllagerRenderer(EntityRendererProvider.Context ctx) {
        // The last argument is the shadow radius in blocks.
        super(ctx, new IllagerModel<>(ctx.bakeLayer(ModelLayers.VINDICATOR)), 0.5F);
        // The held item is only drawn while the Chef is aggressive.
        addLayer(new ItemInHandLayer<ChefIllager, IllagerModel<ChefIllager>>(
                this, ctx.getItemInHandRenderer()) {
            @Override
            public void render(PoseStack pose, MultiBufferSource buffer, int light, ChefIllager chef,
                               float walkPos, float walkSpeed, float partial, float ageTicks,
                               float headYaw, float headPitch) {
                // Skipping super draws nothing in either hand while the chef is not aggressive.
                if (chef.isAggressive()) {
                    super.render(pose, buffer, light, chef, walkPos, walkSpeed, partial,
                            ageTicks, headYaw, headPitch);
                }
            }
        });
        addLayer(new Outfit(this));
    }

    @Override
    public ResourceLocation getTextureLocation(ChefIllager chef) {
        return BASE;
    }

    /**
     * Draws the outfit texture over the parent model, then a two-box chef's hat
     * attached to the head.
     */
    private static class Outfit extends RenderLayer<ChefIllager, IllagerModel<ChefIllager>> {

        Outfit(ChefIllagerRenderer parent) {
            super(parent);
        }

        @Override
        public void render(PoseStack pose, MultiBufferSource buffer, int light, ChefIllager chef,
                           float walkPos, float walkSpeed, float partial, float ageTicks,
                           float headYaw, float headPitch) {
            // Returning here leaves out both the outfit and the hat.
            if (chef.isInvisible()) return;
            // An opaque white tint draws the outfit texture's colours unchanged.
            renderColoredCutoutModel(getParentModel(), OUTFIT, pose, buffer, light, chef, 0xFFFFFFFF);

            // Hat boxes are given in model pixels relative to the head; box() scales them to blocks.
            int overlay = LivingEntityRenderer.getOverlayCoords(chef, 0F);
            pose.pushPose();
            // Applying the head's transform makes the hat follow the head's yaw and pitch. In this
            // space negative y points up, so -17 is the highest edge.
            getParentModel().getHead().translateAndRotate(pose);
            var white = buffer.getBuffer(RenderType.entityCutoutNoCull(WHITE));
            // With entityCutoutNoCull, faces stay visible from inside as well, so face winding
            // cannot hide a face.
            box(white, pose.last(), -4.2F, -14F, -4.2F, 4.2F, -9.5F, 4.2F, light, overlay);   // crown
            // The puff is 10.4 pixels wide against the crown's 8.4. It overlaps the crown between
            // -14 and -13.5, leaving no gap.
            box(white, pose.last(), -5.2F, -17F, -5.2F, 5.2F, -13.5F, 5.2F, light, overlay);  // puff
            pose.popPose();
        }

        /** A six-faced textured box, coordinates in model pixels (1/16 block). */
        private static void box(com.mojang.blaze3d.vertex.VertexConsumer vc, PoseStack.Pose p,
                                float x0f, float y0f, float z0f, float x1f, float y1f, float z1f,
                                int light, int overlay) {
            // For example, -4.2 pixels becomes -4.2 / 16 = -0.2625 blocks.
            float s = 1F / 16F;
            float x0 = x0f * s, y0 = y0f * s, z0 = z0f * s, x1 = x1f * s, y1 = y1f * s, z1 = z1f * s;
            // Each call passes the face normal used for lighting, then four corners, each as x, y,
            // z.
            quad(vc, p, light, overlay, 0, -1, 0, x0, y0, z0, x1, y0, z0, x1, y0, z1, x0, y0, z1); // bottom
            quad(vc, p, light, overlay, 0, 1, 0, x0, y1, z1, x1, y1, z1, x1, y1, z0, x0, y1, z0);   // top
            quad(vc, p, light, overlay, 0, 0, -1, x0, y1, z0, x1, y1, z0, x1, y0, z0, x0, y0, z0);  // north
            quad(vc, p, light, overlay, 0, 0, 1, x1, y1, z1, x0, y1, z1, x0, y0, z1, x1, y0, z1);   // south
            quad(vc, p, light, overlay, -1, 0, 0, x0, y1, z1, x0, y1, z0, x0, y0, z0, x0, y0, z1);  // west
            quad(vc, p, light, overlay, 1, 0, 0, x1, y1, z0, x1, y1, z1, x1, y0, z1, x1, y0, z0);   // east
        }

        private static void quad(com.mojang.blaze3d.vertex.VertexConsumer vc, PoseStack.Pose p,
                                 int light, int overlay, float nx, float ny, float nz, float... v) {
            // The corners map in order to the texture's four corners, covering the full image.
            float[][] uv = {{0, 0}, {1, 0}, {1, 1}, {0, 1}};
            for (int i = 0; i < 4; i++) {
                // The corners are read three floats at a time, so v must hold at least twelve
                // values. Fewer values throw an index exception. The normal is transformed by the
                // same pose as the positions.
                vc.addVertex(p, v[i * 3], v[i * 3 + 1], v[i * 3 + 2])
                        .setColor(0xFFFFFFFF).setUv(uv[i][0], uv[i][1])
                        .setOverlay(overlay).setLight(light).setNormal(p, nx, ny, nz);
            }
        }
    }
}
