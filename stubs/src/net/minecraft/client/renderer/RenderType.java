// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

public class RenderType {
    private static final RenderType ARMOR_ENTITY_GLINT = new RenderType("armor_entity_glint", null);

    private final String name;
    private final ResourceLocation texture;

    protected RenderType(String name, ResourceLocation texture) {
        this.name = name;
        this.texture = texture;
    }

    /**
     * Each call builds a new instance, unlike the host, which caches one per texture, so two calls
     * never give the same object here.
     */
    public static RenderType entitySolid(ResourceLocation texture) {
        return new RenderType("entity_solid", texture);
    }

    public static RenderType entityCutout(ResourceLocation texture) {
        return new RenderType("entity_cutout", texture);
    }

    public static RenderType entityCutoutNoCull(ResourceLocation texture) {
        return new RenderType("entity_cutout_no_cull", texture);
    }

    public static RenderType entityTranslucent(ResourceLocation texture) {
        return new RenderType("entity_translucent", texture);
    }

    public static RenderType armorCutoutNoCull(ResourceLocation texture) {
        return new RenderType("armor_cutout_no_cull", texture);
    }

    public static RenderType armorEntityGlint() {
        return ARMOR_ENTITY_GLINT;
    }

    @Override
    public String toString() {
        return name + (texture == null ? "" : "[" + texture + "]");
    }
}
