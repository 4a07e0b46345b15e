package com.miroto.mod.event;

import com.miroto.mod.WeightAdvancements;
import com.miroto.mod.block.BenchSeatEntity;
import com.miroto.mod.capability.WeightCapability;
import com.miroto.mod.network.ImpactPacket;
import com.miroto.mod.network.WeightNetwork;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Bench press: while seated on a {@link com.miroto.mod.block.BenchSeatEntity}, each lift grants
 * exercise points and strength, with a cooldown that grows with the lifter's weight.
 */
public class ActionHandler {

    /** exercise points granted by each bench repetition */
    public static final float LIFT_POINTS = 5f;

    /** per-player tick of the next allowed lift */
    private static final Map<UUID, Long> liftReadyAt = new HashMap<>();

    /** length of one repetition in ticks; heavier lifters take longer */
    public static int liftTicks(int weight) {
        // Rounded to the nearest tick: weight 0 gives 12 ticks, weight 10 gives 12 + 6 = 18,
        // weight 25 gives 12 + 15 = 27.
        return 12 + Math.round(weight * 0.6f);
    }

    /** a lift repetition; ignored unless the player is seated on a bench and off cooldown */
    public static void benchLift(ServerPlayer sp) {
        if (!(sp.getVehicle() instanceof BenchSeatEntity)) return;
        int weight = WeightCapability.getWeightLevel(sp);

        long now = sp.level().getGameTime();
        // A player with no entry yet counts as ready, because the default is 0.
        if (now < liftReadyAt.getOrDefault(sp.getUUID(), 0L)) return;
        int ticks = liftTicks(weight);
        // The cooldown is stored before any reward, so a repeated call within the same tick is
        // ignored.
        liftReadyAt.put(sp.getUUID(), now + ticks);

        Exercise.add(sp, LIFT_POINTS);
        Physique.strength(sp, 0.12f);

        WeightAdvancements.grant(sp, "bench");

        BlockPos pos = sp.blockPosition();
        sp.level().playSound(null, pos, SoundEvents.ANVIL_PLACE, SoundSource.PLAYERS,
                0.15f, 1.6f);
        // grunt pitch drops as the lifter gets heavier
        sp.level().playSound(null, pos, SoundEvents.PLAYER_ATTACK_WEAK, SoundSource.PLAYERS,
                0.6f, 1f - 0.02f * weight);
        WeightNetwork.sendImpact(sp, ImpactPacket.BENCH_LIFT);
    }

    @SubscribeEvent
    public void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Dropping the entry keeps the map from growing. A player who relogs can lift again at
        // once.
        liftReadyAt.remove(event.getEntity().getUUID());
    }
}
