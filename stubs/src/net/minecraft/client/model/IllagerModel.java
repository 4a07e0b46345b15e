// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.world.entity.monster.AbstractIllager;

public class IllagerModel<T extends AbstractIllager> extends HierarchicalModel<T> {
    private final ModelPart root;
    private final ModelPart head;

    public IllagerModel(ModelPart root) {
        this.root = root;
        this.head = root.getChild("head");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        root.addOrReplaceChild("head", CubeListBuilder.create().addBox(-4f, -10f, -4f, 8f, 10f, 8f), PartPose.ZERO);
        root.addOrReplaceChild("body", CubeListBuilder.create().addBox(-4f, 0f, -3f, 8f, 12f, 6f), PartPose.ZERO);
        root.addOrReplaceChild("arms", CubeListBuilder.create().addBox(-4f, 2f, -2f, 8f, 4f, 4f),
                PartPose.offset(0f, 3f, -1f));
        root.addOrReplaceChild("right_arm", CubeListBuilder.create().addBox(-3f, -2f, -2f, 4f, 12f, 4f),
                PartPose.offset(-5f, 2f, 0f));
        root.addOrReplaceChild("left_arm", CubeListBuilder.create().addBox(-1f, -2f, -2f, 4f, 12f, 4f),
                PartPose.offset(5f, 2f, 0f));
        root.addOrReplaceChild("right_leg", CubeListBuilder.create().addBox(-2f, 0f, -2f, 4f, 12f, 4f),
                PartPose.offset(-2f, 12f, 0f));
        root.addOrReplaceChild("left_leg", CubeListBuilder.create().addBox(-2f, 0f, -2f, 4f, 12f, 4f),
                PartPose.offset(2f, 12f, 0f));
        return LayerDefinition.create(mesh, 64, 64);
    }

    @Override
    public ModelPart root() {
        return root;
    }

    public ModelPart getHead() {
        return head;
    }

    /**
     * Only the head turns; the game's IllagerModel also swings the legs and poses the arms for
     * attacking, spellcasting, celebrating and the like.
     */
    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                          float netHeadYaw, float headPitch) {
        head.yRot = netHeadYaw * ((float) Math.PI / 180f);
        head.xRot = headPitch * ((float) Math.PI / 180f);
    }
}
