/*
 * Lets BedStruggleHandler veto a player leaving bed by cancelling stopSleepInBed at its start,
 * unless the wake is immediate.
 */
package com.miroto.mod.mixin;

import com.miroto.mod.event.BedStruggleHandler;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Getting out of bed is cancelled while the player is stuck in it. */
@Mixin(ServerPlayer.class)
public abstract class ServerPlayerMixin {

    @Inject(method = "stopSleepInBed", at = @At("HEAD"), cancellable = true)
    private void miroto$stuckInBed(boolean wakeImmediately, boolean updateLevel, CallbackInfo ci) {
        // Short-circuit order matters: immediate wakes skip tryToGetUp entirely, so they always
        // proceed and trigger none of its effects.
        if (!wakeImmediately && BedStruggleHandler.tryToGetUp((ServerPlayer) (Object) this)) {
            ci.cancel();
        }
    }
}
