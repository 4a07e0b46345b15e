/*
 * Gives chonky sheep one to three additional wool items of their colour after the vanilla shear
 * has already dropped its own wool.
 */
package com.miroto.mod.mixin;

import com.miroto.mod.event.MobChubHandler;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.item.Item;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** A chonky sheep drops one to three extra wool of her colour when shorn. */
@Mixin(Sheep.class)
public abstract class SheepMixin {

    /**
     * TAIL injection runs after vanilla shearing, so these drops come on top of the normal ones.
     */
    @Inject(method = "shear", at = @At("TAIL"))
    private void miroto$chonkWool(SoundSource source, CallbackInfo ci) {
        Sheep sheep = (Sheep) (Object) this;
        if (!MobChubHandler.isChonk(sheep)) return;

        // The item id is built from the colour name in the default namespace, for example a red
        // sheep gives red_wool.
        Item wool = BuiltInRegistries.ITEM.get(
                ResourceLocation.withDefaultNamespace(sheep.getColor().getName() + "_wool"));
        // nextInt(3) yields 0 to 2, so n ranges from 1 to 3.
        int n = 1 + sheep.getRandom().nextInt(3);
        for (int i = 0; i < n; i++) {
            // Each extra wool spawns as its own single-item entity.
            sheep.spawnAtLocation(wool, 1);
        }
    }
}
