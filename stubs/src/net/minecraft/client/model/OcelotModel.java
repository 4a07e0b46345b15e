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

public class OcelotModel<T extends Entity> extends EntityModel<T> {
    private final ModelPart root;
    protected final ModelPart head;
    protected final ModelPart body;

    public OcelotModel(ModelPart root) {
        this.root = root;
        this.head = root.getChild("head");
        this.body = root.getChild("body");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        root.addOrReplaceChild("head", CubeListBuilder.create().addBox(-2.5f, -2f, -3f, 5f, 4f, 5f),
                PartPose.offset(0f, 15f, -9f));
        root.addOrReplaceChild("body", CubeListBuilder.create().addBox(-2f, 3f, -8f, 4f, 16f, 6f),
                PartPose.offsetAndRotation(0f, 12f, -10f, (float) Math.PI / 2f, 0f, 0f));
        root.addOrReplaceChild("tail1", CubeListBuilder.create().addBox(-0.5f, 0f, 0f, 1f, 8f, 1f),
                PartPose.offset(0f, 15f, 8f));
        root.addOrReplaceChild("tail2", CubeListBuilder.create().addBox(-0.5f, 0f, 0f, 1f, 8f, 1f),
                PartPose.offset(0f, 20f, 14f));
        root.addOrReplaceChild("right_hind_leg", CubeListBuilder.create().addBox(-1f, 0f, 1f, 2f, 6f, 2f),
                PartPose.offset(-1.1f, 18f, 5f));
        root.addOrReplaceChild("left_hind_leg", CubeListBuilder.create().addBox(-1f, 0f, 1f, 2f, 6f, 2f),
                PartPose.offset(1.1f, 18f, 5f));
        root.addOrReplaceChild("right_front_leg", CubeListBuilder.create().addBox(-1f, 0f, 0f, 2f, 10f, 2f),
                PartPose.offset(-1.2f, 14f, -5f));
        root.addOrReplaceChild("left_front_leg", CubeListBuilder.create().addBox(-1f, 0f, 0f, 2f, 10f, 2f),
                PartPose.offset(1.2f, 14f, -5f));
        return LayerDefinition.create(mesh, 64, 32);
    }

    /**
     * Only the head turns; the game's OcelotModel also swings the legs and tail from limbSwing.
     */
    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                          float netHeadYaw, float headPitch) {
        head.yRot = netHeadYaw * ((float) Math.PI / 180f);
        head.xRot = headPitch * ((float) Math.PI / 180f);
    }

    /**
     * Renders at full size whatever the age, while the game scales young cats down.
     */
    @Override
    public void renderToBuffer(PoseStack pose, VertexConsumer consumer, int light, int overlay, int color) {
        root.render(pose, consumer, light, overlay, color);
    }
}
