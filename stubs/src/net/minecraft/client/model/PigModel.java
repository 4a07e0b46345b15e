// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;

public class PigModel<T extends net.minecraft.world.entity.Entity> extends QuadrupedModel<T> {
    public PigModel(ModelPart root) {
        super(root);
    }

    public static LayerDefinition createBodyLayer() {
        // Unlike the game's pig, the head has no snout.
        return LayerDefinition.create(QuadrupedModel.createBodyMesh(6), 64, 64);
    }
}
