package com.miroto.mod.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.miroto.mod.event.MobChubHandler;
import com.miroto.mod.mixin.QuadrupedModelAccessor;

import net.minecraft.client.model.SheepFurModel;
import net.minecraft.client.model.SheepModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FastColor;
import net.minecraft.world.entity.animal.Sheep;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Extra fur shell for chubby sheep: renders the sheep fur body again, scaled up with the chub
 * stage and tinted with the sheep's wool color. Skipped for sheared or invisible sheep.
 */
@OnlyIn(Dist.CLIENT)
public class SheepChonkFurLayer extends RenderLayer<Sheep, SheepModel<Sheep>> {

    private static final ResourceLocation FUR = ResourceLocation.withDefaultNamespace("textures/entity/sheep/sheep_fur.png");

    private final SheepFurModel<Sheep> fur;

    public SheepChonkFurLayer(RenderLayerParent<Sheep, SheepModel<Sheep>> parent, SheepFurModel<Sheep> fur) {
        super(parent);
        this.fur = fur;
    }

    @Override
    public void render(PoseStack pose, MultiBufferSource buffers, int light, Sheep sheep,
                       float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                       float netHeadYaw, float headPitch) {
        int stage = ClientWeightCache.getChub(sheep.getId());
        if (stage <= 0 || sheep.isSheared() || sheep.isInvisible()) return;

        // Stage 3 gives g = 1, which scales the shell by 1.42 wide, 1.45 tall and 1.06 long.
        float g = stage / (float) MobChubHandler.MAX_STAGE; // growth factor per stage
        // Forces alpha to 255 so the tint never makes the shell translucent.
        int color = FastColor.ARGB32.opaque(sheep.getColor().getTextureDiffuseColor());

        pose.pushPose();
        // Scale about a pivot at body height.
        pose.translate(0f, (9f + 1.0f * g) / 16f, 0f);
        pose.scale(1f + 0.42f * g, 1f + 0.45f * g, 1f + 0.06f * g); // wider and taller, barely longer
        // The scale pivot is lifted (9 + g)/16, but the move back is a fixed 9/16, so the shell
        // also rises g/16. Only the fur body part is drawn, unculled so its inner faces show.
        pose.translate(0f, -0.5625f, 0f);
        ((QuadrupedModelAccessor) this.fur).miroto$body().render(pose, buffers.getBuffer(RenderType.entityCutoutNoCull(FUR)),
                light, LivingEntityRenderer.getOverlayCoords(sheep, 0f), color);
        pose.popPose();
    }
}
