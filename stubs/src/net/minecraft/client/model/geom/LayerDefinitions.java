// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.client.model.geom;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.ChickenModel;
import net.minecraft.client.model.CowModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.IllagerModel;
import net.minecraft.client.model.OcelotModel;
import net.minecraft.client.model.PigModel;
import net.minecraft.client.model.PiglinModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.SheepFurModel;
import net.minecraft.client.model.SheepModel;
import net.minecraft.client.model.VillagerModel;
import net.minecraft.client.model.WolfModel;
import net.minecraft.client.model.geom.builders.LayerDefinition;

/** The layer definitions of the host's own models that the stand-in renderers bake. */
public class LayerDefinitions {
    /**
     * Only these layers are defined, while the game's map covers every model, so baking any other
     * location throws; both armor layers here also share one uninflated mesh.
     */
    public static Map<ModelLayerLocation, LayerDefinition> createRoots() {
        Map<ModelLayerLocation, LayerDefinition> roots = new HashMap<>();
        roots.put(ModelLayers.CAT, OcelotModel.createBodyLayer());
        roots.put(ModelLayers.CHICKEN, ChickenModel.createBodyLayer());
        roots.put(ModelLayers.COW, CowModel.createBodyLayer());
        roots.put(ModelLayers.PIG, PigModel.createBodyLayer());
        roots.put(ModelLayers.PIGLIN, PiglinModel.createBodyLayer());
        roots.put(ModelLayers.PLAYER, LayerDefinition.create(PlayerModel.createMesh(false), 64, 64));
        roots.put(ModelLayers.PLAYER_INNER_ARMOR, LayerDefinition.create(HumanoidModel.createMesh(), 64, 32));
        roots.put(ModelLayers.PLAYER_OUTER_ARMOR, LayerDefinition.create(HumanoidModel.createMesh(), 64, 32));
        roots.put(ModelLayers.PLAYER_SLIM, LayerDefinition.create(PlayerModel.createMesh(true), 64, 64));
        roots.put(ModelLayers.SHEEP, SheepModel.createBodyLayer());
        roots.put(ModelLayers.SHEEP_FUR, SheepFurModel.createBodyLayer());
        roots.put(ModelLayers.VILLAGER, VillagerModel.createBodyLayer());
        roots.put(ModelLayers.VINDICATOR, IllagerModel.createBodyLayer());
        roots.put(ModelLayers.WOLF, WolfModel.createBodyLayer());
        return roots;
    }
}
