// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.world.entity.Mob;

public class PiglinModel<T extends Mob> extends PlayerModel<T> {
    public PiglinModel(ModelPart root) {
        super(root, false);
    }

    public static LayerDefinition createBodyLayer() {
        // No piglin ears or snout, unlike the game.
        return LayerDefinition.create(PlayerModel.createMesh(false), 64, 64);
    }
}
