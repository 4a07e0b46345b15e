/*
 * Mixin at the start of ModelPart's five-argument render. Each call first goes to
 * WeightBodyLayer.wrap, which can draw the part itself and stop vanilla from drawing it.
 */
package com.miroto.mod.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.miroto.mod.client.WeightBodyLayer;

import net.minecraft.client.model.geom.ModelPart;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** While a weighted player is drawn, body parts are drawn as the weight shape instead. */
@Mixin(ModelPart.class)
public abstract class ModelPartMixin {

    @Inject(method = "render(Lcom/mojang/blaze3d/vertex/PoseStack;Lcom/mojang/blaze3d/vertex/VertexConsumer;III)V",
            at = @At("HEAD"), cancellable = true)
    private void miroto$wrap(PoseStack pose, VertexConsumer vc, int light, int overlay, int color, CallbackInfo ci) {
        // A true result cancels vanilla rendering of this part, so wrap must have drawn it
        // already. A false result lets the normal cube rendering continue untouched.
        if (WeightBodyLayer.wrap((ModelPart) (Object) this, pose, vc, light, overlay, color)) ci.cancel();
    }
}
