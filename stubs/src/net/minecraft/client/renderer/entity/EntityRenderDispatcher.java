// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;

import org.joml.Quaternionf;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;

public class EntityRenderDispatcher {
    /** Filled by the start from the registered providers. */
    public final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
    public final Map<PlayerSkin.Model, EntityRenderer<? extends Player>> playerRenderers = new HashMap<>();
    private final Quaternionf cameraOrientation = new Quaternionf();

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> getRenderer(T entity) {
        if (entity instanceof AbstractClientPlayer player) {
            EntityRenderer<? extends Player> renderer = playerRenderers.get(player.getSkin().model());
            return (EntityRenderer<? super T>) (renderer != null ? renderer : playerRenderers.get(PlayerSkin.Model.WIDE));
        }
        return (EntityRenderer<? super T>) renderers.get(entity.getType());
    }

    public <E extends Entity> int getPackedLightCoords(E entity, float partialTick) {
        @SuppressWarnings("unchecked")
        EntityRenderer<? super E> renderer = getRenderer(entity);
        // Sky light is always 0 here, where the host reads it from the level at the entity's
        // position; an entity with no renderer also gets 0 block light.
        return LightTexture.pack(renderer == null ? 0 : blockLight(renderer, entity), 0);
    }

    @SuppressWarnings("unchecked")
    private static <E extends Entity> int blockLight(EntityRenderer<? super E> renderer, E entity) {
        return ((EntityRenderer<E>) renderer).getBlockLightLevel(entity, entity.blockPosition());
    }

    public Quaternionf cameraOrientation() {
        return cameraOrientation;
    }
}
