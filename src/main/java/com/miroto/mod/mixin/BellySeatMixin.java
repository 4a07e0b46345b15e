package com.miroto.mod.mixin;

import com.miroto.mod.event.BellyPillow;
import com.miroto.mod.event.BellyShelf;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.animal.Cat;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Cats and players riding a player sit on her belly instead of the default
 * attachment point; other passengers keep the vanilla spot.
 */
@Mixin(Entity.class)
public abstract class BellySeatMixin {

    @Inject(method = "getPassengerAttachmentPoint", at = @At("HEAD"), cancellable = true)
    private void miroto$onTheBelly(Entity passenger, EntityDimensions dims, float scale,
                                      CallbackInfoReturnable<Vec3> cir) {
        // Only player carriers get a custom seat. Returning without a value leaves the vanilla
        // attachment point in place.
        if (!((Object) this instanceof Player carrier)) return;

        // A cat sits on the belly shelf spot, turned with the carrier's body
        if (passenger instanceof Cat) {
            cir.setReturnValue(BellyShelf.catSpot(carrier).yRot(-carrier.yBodyRot * Mth.DEG_TO_RAD));
            return;
        }
        if (!(passenger instanceof Player)) return;

        // While the carrier lies down, a riding player rests on the pillow spot
        if (BellyPillow.isLying(carrier)) {
            cir.setReturnValue(BellyPillow.pillowSpot(carrier).yRot(-carrier.yBodyRot * Mth.DEG_TO_RAD));
            return;
        }
        // Negating the yaw turns the body-local offset into world space. For dims 0.6 wide and 1.8
        // tall, the seat is 0.756 up and 0.204 forward.
        float yaw = carrier.yBodyRot * Mth.DEG_TO_RAD;
        // Standing/body-relative: rides the front-center of her belly
        cir.setReturnValue(new Vec3(0.0, dims.height() * 0.42, dims.width() * 0.34).yRot(-yaw));
    }
}
