/*
 * Makes the local player's isCrouching report false while CurseBody says crouching is blocked;
 * otherwise the vanilla answer is computed as usual.
 */
package com.miroto.mod.mixin;

import com.miroto.mod.curse.CurseBody;

import net.minecraft.client.player.LocalPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Curse of the body: the local player can't crouch. */
@Mixin(LocalPlayer.class)
public abstract class LocalPlayerCrouchMixin {

    @Inject(method = "isCrouching", at = @At("HEAD"), cancellable = true)
    private void miroto$noCrouch(CallbackInfoReturnable<Boolean> cir) {
        // The cast is valid because this mixin only targets LocalPlayer; setting a return value at
        // HEAD skips the vanilla body.
        if (CurseBody.cantCrouch((LocalPlayer) (Object) this)) cir.setReturnValue(false);
    }
}
