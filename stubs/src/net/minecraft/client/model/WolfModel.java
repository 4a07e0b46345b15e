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
import net.minecraft.world.entity.animal.Wolf;

public class WolfModel<T extends Wolf> extends EntityModel<T> {
    private final ModelPart root;
    private final ModelPart head;
    private final ModelPart body;

    public WolfModel(ModelPart root) {
        this.root = root;
        this.head = root.getChild("head");
        this.body = root.getChild("body");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        root.addOrReplaceChild("head", CubeListBuilder.create().addBox(-3f, -3f, -2f, 6f, 6f, 4f),
                PartPose.offset(-1f, 13.5f, -7f));
        root.addOrReplaceChild("body", CubeListBuilder.create().addBox(-3f, -2f, -3f, 6f, 9f, 6f),
                PartPose.offsetAndRotation(0f, 14f, 2f, (float) Math.PI / 2f, 0f, 0f));
        root.addOrReplaceChild("upper_body", CubeListBuilder.create().addBox(-3f, -3f, -3f, 8f, 6f, 7f),
                PartPose.offsetAndRotation(-1f, 14f, -3f, (float) Math.PI / 2f, 0f, 0f));
        root.addOrReplaceChild("right_hind_leg", CubeListBuilder.create().addBox(0f, 0f, -1f, 2f, 8f, 2f),
                PartPose.offset(-2.5f, 16f, 7f));
        root.addOrReplaceChild("left_hind_leg", CubeListBuilder.create().addBox(0f, 0f, -1f, 2f, 8f, 2f),
                PartPose.offset(0.5f, 16f, 7f));
        root.addOrReplaceChild("right_front_leg", CubeListBuilder.create().addBox(0f, 0f, -1f, 2f, 8f, 2f),
                PartPose.offset(-2.5f, 16f, -4f));
        root.addOrReplaceChild("left_front_leg", CubeListBuilder.create().addBox(0f, 0f, -1f, 2f, 8f, 2f),
                PartPose.offset(0.5f, 16f, -4f));
        root.addOrReplaceChild("tail", CubeListBuilder.create().addBox(0f, 0f, -1f, 2f, 8f, 2f),
                PartPose.offset(-1f, 12f, 8f));
        return LayerDefinition.create(mesh, 64, 32);
    }

    /**
     * Only the head turns; the game's WolfModel also sets the tail angle in this call and poses
     * legs and sitting before it.
     */
    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                          float netHeadYaw, float headPitch) {
        head.yRot = netHeadYaw * ((float) Math.PI / 180f);
        head.xRot = headPitch * ((float) Math.PI / 180f);
    }

    /**
     * Renders at full size whatever the age, while the game scales young wolves down.
     */
    @Override
    public void renderToBuffer(PoseStack pose, VertexConsumer consumer, int light, int overlay, int color) {
        root.render(pose, consumer, light, overlay, color);
    }
}
