// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.OcelotModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.Cat;

public class CatRenderer extends MobRenderer<Cat, OcelotModel<Cat>> {
    private static final ResourceLocation TEXTURE = ResourceLocation.withDefaultNamespace("textures/entity/cat/tabby.png");

    public CatRenderer(EntityRendererProvider.Context context) {
        super(context, new OcelotModel<>(context.bakeLayer(ModelLayers.CAT)), 0.4f);
    }

    @Override
    public ResourceLocation getTextureLocation(Cat entity) {
        // Always tabby here; the host picks the texture by the cat's variant.
        return TEXTURE;
    }
}
