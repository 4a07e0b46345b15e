// Stand-in for the host API (not the real one): only what the mod calls.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/** Posted when a player tries to sleep; a non-null problem refuses the sleep. */
public class CanPlayerSleepEvent extends PlayerEvent {
    private final ServerPlayer player;
    private final BlockPos pos;
    private final Player.BedSleepingProblem vanillaProblem;
    private Player.BedSleepingProblem problem;

    public CanPlayerSleepEvent(ServerPlayer player, BlockPos pos, Player.BedSleepingProblem problem) {
        super(player);
        this.player = player;
        this.pos = pos;
        this.vanillaProblem = problem;
        this.problem = problem;
    }

    @Override
    public ServerPlayer getEntity() { return player; }
    public BlockPos getPos() { return pos; }
    public Player.BedSleepingProblem getVanillaProblem() { return vanillaProblem; }
    public Player.BedSleepingProblem getProblem() { return problem; }
    public void setProblem(Player.BedSleepingProblem problem) { this.problem = problem; }
}
