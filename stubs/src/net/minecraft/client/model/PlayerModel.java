// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.client.model;

import java.util.List;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.world.entity.LivingEntity;

public class PlayerModel<T extends LivingEntity> extends HumanoidModel<T> {
    public final ModelPart leftSleeve;
    public final ModelPart rightSleeve;
    public final ModelPart leftPants;
    public final ModelPart rightPants;
    public final ModelPart jacket;

    /**
     * slim is ignored here; the game's PlayerModel stores it and also reads ear and cloak parts,
     * which this mesh lacks.
     */
    public PlayerModel(ModelPart root, boolean slim) {
        super(root);
        this.leftSleeve = root.getChild("left_sleeve");
        this.rightSleeve = root.getChild("right_sleeve");
        this.leftPants = root.getChild("left_pants");
        this.rightPants = root.getChild("right_pants");
        this.jacket = root.getChild("jacket");
    }

    /** The humanoid parts plus the outer layer parts; slim arms are one pixel narrower. */
    public static MeshDefinition createMesh(boolean slim) {
        MeshDefinition mesh = HumanoidModel.createMesh();
        PartDefinition root = mesh.getRoot();
        float w = slim ? 3f : 4f;
        root.addOrReplaceChild("right_arm", CubeListBuilder.create().addBox(1f - w, -2f, -2f, w, 12f, 4f),
                PartPose.offset(-5f, 2f, 0f));
        root.addOrReplaceChild("left_arm", CubeListBuilder.create().addBox(-1f, -2f, -2f, w, 12f, 4f),
                PartPose.offset(5f, 2f, 0f));
        // The game inflates sleeves, pants and jacket by a quarter pixel; here they match the
        // limbs and body exactly.
        root.addOrReplaceChild("right_sleeve", CubeListBuilder.create().addBox(1f - w, -2f, -2f, w, 12f, 4f),
                PartPose.offset(-5f, 2f, 0f));
        root.addOrReplaceChild("left_sleeve", CubeListBuilder.create().addBox(-1f, -2f, -2f, w, 12f, 4f),
                PartPose.offset(5f, 2f, 0f));
        root.addOrReplaceChild("right_pants", CubeListBuilder.create().addBox(-2f, 0f, -2f, 4f, 12f, 4f),
                PartPose.offset(-1.9f, 12f, 0f));
        root.addOrReplaceChild("left_pants", CubeListBuilder.create().addBox(-2f, 0f, -2f, 4f, 12f, 4f),
                PartPose.offset(1.9f, 12f, 0f));
        root.addOrReplaceChild("jacket", CubeListBuilder.create().addBox(-4f, 0f, -2f, 8f, 12f, 4f), PartPose.ZERO);
        return mesh;
    }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                          float netHeadYaw, float headPitch) {
        super.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        leftPants.copyFrom(leftLeg);
        rightPants.copyFrom(rightLeg);
        leftSleeve.copyFrom(leftArm);
        rightSleeve.copyFrom(rightArm);
        jacket.copyFrom(body);
    }

    @Override
    protected List<ModelPart> parts() {
        return List.of(head, hat, body, rightArm, leftArm, rightLeg, leftLeg,
                leftSleeve, rightSleeve, leftPants, rightPants, jacket);
    }
}
