// Stand-in for the host API (not the real one): only what the mod calls.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

/** What a payload handler is told: the receiving side's player, and where to run game work. */
public interface IPayloadContext {
    Player player();

    /** Runs the task on the game thread; in process that is the calling thread, so it runs now. */
    CompletableFuture<Void> enqueueWork(Runnable task);
}
