package com.miroto.mod.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.miroto.mod.entity.GluttonySpirit;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FastColor;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Procedural model for the gluttony spirit. Body, belly and breasts scale with the spirit's
 * size; the whole model fades out in state 4.
 */
@OnlyIn(Dist.CLIENT)
public class GluttonySpiritModel extends EntityModel<GluttonySpirit> {

    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("miroto", "gluttony_spirit"), "main");

    private final ModelPart head;
    private final ModelPart body;
    private final ModelPart belly;
    private final ModelPart breasts;
    private final ModelPart rightArm;
    private final ModelPart leftArm;
    private final ModelPart tail1;
    private final ModelPart tail2;
    private final ModelPart tail3;

    private float alpha = 0.8f;

    /**
     * Child names must match those built in createLayer. Belly and breasts are children of body,
     * and tail2 and tail3 hang off tail1 and tail2, so each inherits its parent's pose and scale.
     */
    public GluttonySpiritModel(ModelPart root) {
        this.head = root.getChild("head");
        this.body = root.getChild("body");
        this.belly = body.getChild("belly");
        this.breasts = body.getChild("breasts");
        this.rightArm = root.getChild("right_arm");
        this.leftArm = root.getChild("left_arm");
        this.tail1 = root.getChild("tail1");
        this.tail2 = tail1.getChild("tail2");
        this.tail3 = tail2.getChild("tail3");
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Head — 8x8x8 at (0,0).
        root.addOrReplaceChild("head", CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-4, -8, -4, 8, 8, 8),
                PartPose.offset(0, 2, 0));

        // Body — 10x10x8 at (0,16).
        PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create()
                        .texOffs(0, 16).addBox(-5, 0, -4, 10, 10, 8),
                PartPose.offset(0, 2, 0));

        // Belly — three stacked boxes layered over the body. Animates via its scale with the size.
        body.addOrReplaceChild("belly", CubeListBuilder.create()
                        .texOffs(0, 48).addBox(-4.5f, 3, -6.5f, 9, 7, 6.5f)   // main dome
                        .texOffs(32, 48).addBox(-3.5f, 4, -7.5f, 7, 5, 7.5f)  // dome front
                        .texOffs(30, 26).addBox(-4f, 9, -5.5f, 8, 3, 5.5f),   // lower drop onto the hips
                PartPose.ZERO);

        // Breasts — mirrored pair; scale with size, hidden unless female.
        body.addOrReplaceChild("breasts", CubeListBuilder.create()
                        .texOffs(36, 16).addBox(-4.5f, 0.5f, -5.5f, 4, 3.5f, 5.5f)
                        .texOffs(36, 16).mirror().addBox(0.5f, 0.5f, -5.5f, 4, 3.5f, 5.5f),
                PartPose.ZERO);

        // Arms — slender, 3 wide; their shoulder offset moves out with size.
        root.addOrReplaceChild("right_arm", CubeListBuilder.create()
                        .texOffs(0, 34).addBox(-1.5f, -1, -1.5f, 3, 9, 3),
                PartPose.offset(-6.5f, 4, 0));
        root.addOrReplaceChild("left_arm", CubeListBuilder.create()
                        .texOffs(0, 34).mirror().addBox(-1.5f, -1, -1.5f, 3, 9, 3),
                PartPose.offset(6.5f, 4, 0));

        // Tail — three chained segments tapering toward the tip.
        PartDefinition tail1 = root.addOrReplaceChild("tail1", CubeListBuilder.create()
                        .texOffs(16, 34).addBox(-4, 0, -3.5f, 8, 5, 6),
                PartPose.offset(0, 11.5f, 0));
        PartDefinition tail2 = tail1.addOrReplaceChild("tail2", CubeListBuilder.create()
                        .texOffs(44, 34).addBox(-3, 0, -2, 6, 4, 4),
                PartPose.offset(0, 5, 1));
        tail2.addOrReplaceChild("tail3", CubeListBuilder.create()
                        .texOffs(44, 44).addBox(-1.5f, 0f, -1f, 3f, 4f, 2f),
                PartPose.offset(0, 4, 1));

        // The texture offsets above address a 64x64 sheet.
        return LayerDefinition.create(mesh, 64, 64);
    }

    @Override
    public void setupAnim(GluttonySpirit spirit, float limbSwing, float limbSwingAmount,
                          float ageInTicks, float netHeadYaw, float headPitch) {
        head.yRot = netHeadYaw * Mth.DEG_TO_RAD;
        head.xRot = headPitch * Mth.DEG_TO_RAD;

        // Growth factor from the spirit's size: 0 at size 15, 1 at size 20.
        float g = (spirit.size() - 15) / 5f;
        // g is not clamped. A size under 15 gives a negative factor that narrows the body, and a
        // size over 20 keeps growing it. At size 17.5, g is 0.5 and body xScale is 1.175.
        body.xScale = 1f + g * 0.35f;                   // breadth fills out with size
        body.zScale = 1f + g * 0.30f;
        // A slow, subtle belly breathe (3%), applied to zScale only.
        float breathe = 1f + 0.03f * Mth.sin(ageInTicks * 0.10f);
        // Belly scales multiply with the body's because the belly is its child. At g = 1 its own
        // zScale swings between about 1.50 and 1.60 as the breathe runs.
        belly.zScale = (1f + g * 0.55f) * breathe;
        belly.xScale = 1f + g * 0.10f;
        belly.yScale = 1f + g * 0.10f;
        breasts.zScale = 1f + g * 0.25f;
        breasts.visible = spirit.female();

        // Arms spread with size. While moving in state 0 they reach forward, with a slow sway.
        float armX = 6.5f + g * 1.8f;
        // At g = 1 the shoulders sit 8.3 out from the centre instead of 6.5.
        rightArm.x = -armX;
        leftArm.x = armX;
        // 0.002 is a squared speed, so reaching starts at about 0.045 blocks per tick of
        // horizontal movement.
        boolean reaching = spirit.state() == GluttonySpirit.FLOAT
                && spirit.getDeltaMovement().horizontalDistanceSqr() > 0.002;
        float reach = reaching ? -1.10f : -0.30f;
        rightArm.xRot = reach + Mth.sin(ageInTicks * 0.12f) * 0.25f;
        // The PI phase shift makes the arms sway opposite each other.
        leftArm.xRot = reach + Mth.sin(ageInTicks * 0.12f + Mth.PI) * 0.25f;
        rightArm.zRot = 0.25f;
        leftArm.zRot = -0.25f;

        // Tail: a slow flick that gains amplitude toward the tip, plus a slower lateral wander.
        tail1.xRot = 0.15f + Mth.sin(ageInTicks * 0.10f) * 0.08f;
        // Each segment lags the one above by 0.8 radians, so the flick travels toward the tip. The
        // rotations also add up down the chain.
        tail2.xRot = 0.25f + Mth.sin(ageInTicks * 0.10f - 0.8f) * 0.12f;
        tail3.xRot = 0.35f + Mth.sin(ageInTicks * 0.10f - 1.6f) * 0.18f;
        tail1.zRot = Mth.sin(ageInTicks * 0.07f) * 0.10f;
        tail2.zRot = Mth.sin(ageInTicks * 0.07f - 0.7f) * 0.15f;
        tail3.zRot = Mth.sin(ageInTicks * 0.07f - 1.4f) * 0.20f;

        // In state 4 alpha falls linearly from 0.8 to 0 over 50 client ticks, reaching 0.4 at tick
        // 25, and stays 0 after that. Every other state holds 0.8.
        alpha = spirit.state() == GluttonySpirit.LEAVE
                ? 0.8f * Math.max(0f, 1f - spirit.clientStateTicks / (float) GluttonySpirit.LEAVE_TICKS) : 0.8f;
    }

    @Override
    public void renderToBuffer(PoseStack pose, VertexConsumer vc, int light, int overlay, int color) {
        // Scale the incoming alpha by the animated fade.
        int c = FastColor.ARGB32.color((int) (FastColor.ARGB32.alpha(color) * alpha), color);
        // Only root parts are rendered here. Belly, breasts, tail2 and tail3 render through their
        // parents.
        head.render(pose, vc, light, overlay, c);
        body.render(pose, vc, light, overlay, c);
        rightArm.render(pose, vc, light, overlay, c);
        leftArm.render(pose, vc, light, overlay, c);
        tail1.render(pose, vc, light, overlay, c);
    }
}
