// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.client.model;

import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.world.entity.LivingEntity;

public class HumanoidModel<T extends LivingEntity> extends EntityModel<T> {
    public final ModelPart head;
    public final ModelPart hat;
    public final ModelPart body;
    public final ModelPart rightArm;
    public final ModelPart leftArm;
    public final ModelPart rightLeg;
    public final ModelPart leftLeg;

    public HumanoidModel(ModelPart root) {
        this.head = root.getChild("head");
        this.hat = root.getChild("hat");
        this.body = root.getChild("body");
        this.rightArm = root.getChild("right_arm");
        this.leftArm = root.getChild("left_arm");
        this.rightLeg = root.getChild("right_leg");
        this.leftLeg = root.getChild("left_leg");
    }

    /** The named parts of a humanoid, one box each, in model pixels. */
    public static MeshDefinition createMesh() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        root.addOrReplaceChild("head", CubeListBuilder.create().addBox(-4f, -8f, -4f, 8f, 8f, 8f), PartPose.ZERO);
        // The game inflates the hat half a pixel past the head; here both boxes are the same size.
        root.addOrReplaceChild("hat", CubeListBuilder.create().addBox(-4f, -8f, -4f, 8f, 8f, 8f), PartPose.ZERO);
        root.addOrReplaceChild("body", CubeListBuilder.create().addBox(-4f, 0f, -2f, 8f, 12f, 4f), PartPose.ZERO);
        root.addOrReplaceChild("right_arm", CubeListBuilder.create().addBox(-3f, -2f, -2f, 4f, 12f, 4f),
                PartPose.offset(-5f, 2f, 0f));
        root.addOrReplaceChild("left_arm", CubeListBuilder.create().addBox(-1f, -2f, -2f, 4f, 12f, 4f),
                PartPose.offset(5f, 2f, 0f));
        root.addOrReplaceChild("right_leg", CubeListBuilder.create().addBox(-2f, 0f, -2f, 4f, 12f, 4f),
                PartPose.offset(-1.9f, 12f, 0f));
        root.addOrReplaceChild("left_leg", CubeListBuilder.create().addBox(-2f, 0f, -2f, 4f, 12f, 4f),
                PartPose.offset(1.9f, 12f, 0f));
        return mesh;
    }

    /**
     * Only the head turns here, from degrees to radians; the game's HumanoidModel also swings arms
     * and legs from limbSwing and poses them for crouching, riding and item use.
     */
    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                          float netHeadYaw, float headPitch) {
        head.yRot = netHeadYaw * ((float) Math.PI / 180f);
        head.xRot = headPitch * ((float) Math.PI / 180f);
        hat.copyFrom(head);
    }

    public void setAllVisible(boolean visible) {
        for (ModelPart part : parts()) {
            part.visible = visible;
        }
    }

    protected List<ModelPart> parts() {
        return List.of(head, hat, body, rightArm, leftArm, rightLeg, leftLeg);
    }

    @Override
    public void renderToBuffer(PoseStack pose, VertexConsumer consumer, int light, int overlay, int color) {
        for (ModelPart part : parts()) {
            part.render(pose, consumer, light, overlay, color);
        }
    }
}
