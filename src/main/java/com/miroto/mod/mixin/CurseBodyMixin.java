/*
 * Blocks sprinting for players under the body curse by cancelling setSprinting before vanilla
 * runs; only server-side players get the attempt reported through CurseBody.
 */
package com.miroto.mod.mixin;

import com.miroto.mod.curse.CurseBody;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Curse of the body: sprinting is cancelled; on the server the blocked attempt is reported. */
@Mixin(LivingEntity.class)
public abstract class CurseBodyMixin {

    @Inject(method = "setSprinting", at = @At("HEAD"), cancellable = true)
    private void miroto$noSprint(boolean sprinting, CallbackInfo ci) {
        // Only requests to start sprinting are checked, so setSprinting(false) always goes through
        // and a cursed player can still stop sprinting.
        if (sprinting && (Object) this instanceof Player p && CurseBody.cantSprint(p)) {
            if (p instanceof ServerPlayer sp) CurseBody.sprintAttempt(sp);
            // Cancelling at HEAD leaves the sprint flag as it was, on client and server alike.
            ci.cancel();
        }
    }
}
