// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.world.entity.Entity;

public class ChickenModel<T extends Entity> extends EntityModel<T> {
    private final ModelPart root;
    private final ModelPart head;
    private final ModelPart body;

    public ChickenModel(ModelPart root) {
        this.root = root;
        this.head = root.getChild("head");
        this.body = root.getChild("body");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // The mesh has no beak or wattle parts, which Minecraft's chicken also defines.
        root.addOrReplaceChild("head", CubeListBuilder.create().addBox(-2f, -6f, -2f, 4f, 6f, 3f),
                PartPose.offset(0f, 15f, -4f));
        root.addOrReplaceChild("body", CubeListBuilder.create().addBox(-3f, -4f, -3f, 6f, 8f, 6f),
                PartPose.offsetAndRotation(0f, 16f, 0f, (float) Math.PI / 2f, 0f, 0f));
        root.addOrReplaceChild("right_leg", CubeListBuilder.create().addBox(-1f, 0f, -3f, 3f, 5f, 3f),
                PartPose.offset(-2f, 19f, 1f));
        root.addOrReplaceChild("left_leg", CubeListBuilder.create().addBox(-1f, 0f, -3f, 3f, 5f, 3f),
                PartPose.offset(1f, 19f, 1f));
        root.addOrReplaceChild("right_wing", CubeListBuilder.create().addBox(0f, 0f, -3f, 1f, 4f, 6f),
                PartPose.offset(-4f, 13f, 0f));
        root.addOrReplaceChild("left_wing", CubeListBuilder.create().addBox(-1f, 0f, -3f, 1f, 4f, 6f),
                PartPose.offset(4f, 13f, 0f));
        return LayerDefinition.create(mesh, 64, 32);
    }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                          float netHeadYaw, float headPitch) {
        // Only the head turns here; Minecraft also swings the legs with limbSwing and flaps the
        // wings with ageInTicks.
        head.yRot = netHeadYaw * ((float) Math.PI / 180f);
        head.xRot = headPitch * ((float) Math.PI / 180f);
    }

    @Override
    public void renderToBuffer(PoseStack pose, VertexConsumer consumer, int light, int overlay, int color) {
        root.render(pose, consumer, light, overlay, color);
    }
}
