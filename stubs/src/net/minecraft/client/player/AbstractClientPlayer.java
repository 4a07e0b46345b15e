// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player {
    /** No skin server here, so every player wears the host's default wide skin. */
    private static final PlayerSkin DEFAULT_SKIN = new PlayerSkin(
            ResourceLocation.withDefaultNamespace("textures/entity/player/wide/steve.png"),
            null, null, null, PlayerSkin.Model.WIDE, true);

    public AbstractClientPlayer(ClientLevel level, GameProfile gameProfile) {
        // Starts at the origin facing yaw 0, where the host uses the level's shared spawn position
        // and angle.
        super(level, BlockPos.ZERO, 0.0F, gameProfile);
    }

    public PlayerSkin getSkin() {
        return DEFAULT_SKIN;
    }
}
