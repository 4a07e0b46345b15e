package com.miroto.mod.mixin;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Write access to the player's sleep counter. */
@Mixin(Player.class)
public interface PlayerAccessor {

    /**
     * Setter only. It gives write access to the private sleepCounter field.
     */
    @Accessor("sleepCounter")
    void miroto$setSleepCounter(int sleepCounter);
}
