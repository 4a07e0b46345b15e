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

public abstract class QuadrupedModel<T extends Entity> extends EntityModel<T> {
    private final ModelPart root;
    protected final ModelPart head;
    protected final ModelPart body;

    protected QuadrupedModel(ModelPart root) {
        this.root = root;
        this.head = root.getChild("head");
        this.body = root.getChild("body");
    }

    /** A box body on four legs of the given height, in model pixels. */
    public static MeshDefinition createBodyMesh(int legHeight) {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        float top = 24f - legHeight;
        root.addOrReplaceChild("head", CubeListBuilder.create().addBox(-4f, -4f, -8f, 8f, 8f, 8f),
                PartPose.offset(0f, top - 6f, -6f));
        root.addOrReplaceChild("body", CubeListBuilder.create().addBox(-5f, -10f, -7f, 10f, 16f, 8f),
                PartPose.offsetAndRotation(0f, top - 5f, 2f, (float) Math.PI / 2f, 0f, 0f));
        root.addOrReplaceChild("right_hind_leg", CubeListBuilder.create().addBox(-2f, 0f, -2f, 4f, legHeight, 4f),
                PartPose.offset(-3f, top, 7f));
        root.addOrReplaceChild("left_hind_leg", CubeListBuilder.create().addBox(-2f, 0f, -2f, 4f, legHeight, 4f),
                PartPose.offset(3f, top, 7f));
        root.addOrReplaceChild("right_front_leg", CubeListBuilder.create().addBox(-2f, 0f, -2f, 4f, legHeight, 4f),
                PartPose.offset(-3f, top, -5f));
        root.addOrReplaceChild("left_front_leg", CubeListBuilder.create().addBox(-2f, 0f, -2f, 4f, legHeight, 4f),
                PartPose.offset(3f, top, -5f));
        return mesh;
    }

    /**
     * Only the head turns; the game's QuadrupedModel also swings each leg from limbSwing and
     * limbSwingAmount.
     */
    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                          float netHeadYaw, float headPitch) {
        head.yRot = netHeadYaw * ((float) Math.PI / 180f);
        head.xRot = headPitch * ((float) Math.PI / 180f);
    }

    /**
     * Renders at full size whatever the age, while the game scales young animals down.
     */
    @Override
    public void renderToBuffer(PoseStack pose, VertexConsumer consumer, int light, int overlay, int color) {
        root.render(pose, consumer, light, overlay, color);
    }
}
