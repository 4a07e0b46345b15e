// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.PiglinModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.piglin.AbstractPiglin;

public class PiglinRenderer extends MobRenderer<AbstractPiglin, PiglinModel<AbstractPiglin>> {
    private static final ResourceLocation TEXTURE = ResourceLocation.withDefaultNamespace("textures/entity/piglin/piglin.png");

    public PiglinRenderer(EntityRendererProvider.Context context) {
        // Unlike the real renderer, this adds no armor, held-item or head layers.
        super(context, new PiglinModel<>(context.bakeLayer(ModelLayers.PIGLIN)), 0.5f);
    }

    @Override
    public ResourceLocation getTextureLocation(AbstractPiglin entity) {
        return TEXTURE;
    }
}
