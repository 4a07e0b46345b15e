// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.world.entity.Entity;

/**
 * Has no render type or young state, unlike the game's.
 */
public abstract class EntityModel<T extends Entity> {
    protected EntityModel() {
    }

    public abstract void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                                   float netHeadYaw, float headPitch);

    public abstract void renderToBuffer(PoseStack pose, VertexConsumer consumer, int light, int overlay, int color);
}
