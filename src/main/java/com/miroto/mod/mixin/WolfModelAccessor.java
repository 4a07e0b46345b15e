/*
 * Exposes the wolf model's body part so other code can read or pose it directly.
 */
package com.miroto.mod.mixin;

import net.minecraft.client.model.WolfModel;
import net.minecraft.client.model.geom.ModelPart;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(WolfModel.class)
public interface WolfModelAccessor {

    @Accessor("body")
    ModelPart miroto$body();
}
