// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.SheepModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.Sheep;

public class SheepRenderer extends MobRenderer<Sheep, SheepModel<Sheep>> {
    private static final ResourceLocation TEXTURE = ResourceLocation.withDefaultNamespace("textures/entity/sheep/sheep.png");

    public SheepRenderer(EntityRendererProvider.Context context) {
        // Unlike the real renderer, this adds no wool layer.
        super(context, new SheepModel<>(context.bakeLayer(ModelLayers.SHEEP)), 0.7f);
    }

    @Override
    public ResourceLocation getTextureLocation(Sheep entity) {
        return TEXTURE;
    }
}
