/*
 * Wraps PlayerModel.setupAnim at both ends. At the start, WeightAnimations.reset clears the model.
 * At the end, after vanilla has posed the limbs, client players get WeightAnimations.apply and
 * then CurseMoves.apply, each given the same limb swing and age values.
 */
package com.miroto.mod.mixin;

import com.miroto.mod.client.CurseMoves;
import com.miroto.mod.client.WeightAnimations;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Layers the mod's poses onto the vanilla player pose. */
@Mixin(PlayerModel.class)
public abstract class PlayerModelMixin {

    /** Clears what the mod set last frame before vanilla sets its pose. */
    @Inject(method = "setupAnim", at = @At("HEAD"))
    private void miroto$reset(LivingEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                              float netHeadYaw, float headPitch, CallbackInfo ci) {
        WeightAnimations.reset((PlayerModel<?>) (Object) this);
    }

    /**
     * At the tail, vanilla's pose for this frame is already in place. The mod's changes are
     * applied on top of it and are cleared again by the head hook on the next call.
     */
    @Inject(method = "setupAnim", at = @At("TAIL"))
    private void miroto$apply(LivingEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                              float netHeadYaw, float headPitch, CallbackInfo ci) {
        // Only client players get the extra poses; other living entities drawn with this model
        // keep the vanilla pose.
        if (entity instanceof AbstractClientPlayer player) {
            PlayerModel<?> model = (PlayerModel<?>) (Object) this;
            WeightAnimations.apply(model, player, limbSwing, limbSwingAmount, ageInTicks);
            // Runs second, so it starts from the pose WeightAnimations has already shaped.
            CurseMoves.apply(model, player, limbSwing, limbSwingAmount, ageInTicks);
        }
    }
}
