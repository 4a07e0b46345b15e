// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;

/** The player renderer under the name the mod imports; the host's renderer is its subclass. */
public abstract class PlayerRenderer extends LivingEntityRenderer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    protected PlayerRenderer(EntityRendererProvider.Context context, PlayerModel<AbstractClientPlayer> model,
                             float shadowRadius) {
        super(context, model, shadowRadius);
    }
}
