/*
 * Mixin on the client player's skin lookup. When getSkin returns, the result is replaced by
 * whatever ClothingTextures.dress builds from this player and the original skin.
 */
package com.miroto.mod.mixin;

import com.miroto.mod.client.ClothingTextures;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.resources.PlayerSkin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** The skin a player is drawn with wears their clothes, blush and red ears. */
@Mixin(AbstractClientPlayer.class)
public abstract class AbstractClientPlayerMixin {

    @Inject(method = "getSkin", at = @At("RETURN"), cancellable = true)
    private void miroto$dress(CallbackInfoReturnable<PlayerSkin> cir) {
        // The vanilla skin is handed to dress as its input, so whatever dress returns, modified or
        // not, becomes the skin that callers receive.
        cir.setReturnValue(ClothingTextures.dress((AbstractClientPlayer) (Object) this, cir.getReturnValue()));
    }
}
