/*
 * Seat entity ridden on a bean bag block, discarded once riderless or once the block just below it
 * stops being a bean bag. Each server tick, a player sitter at or above the weight threshold
 * launches others who drop onto their head. Falling is detected against per-player Y positions
 * recorded the tick before, and per-player cooldowns space the launches. Combo and last bounce
 * time are shared by all bounced players, and nothing here is saved.
 */
package com.miroto.mod.block;

import com.miroto.mod.capability.WeightCapability;
import com.miroto.mod.network.ImpactPacket;
import com.miroto.mod.network.WeightNetwork;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Invisible seat entity on a bean bag. When the sitter is heavy enough, players falling onto them
 * are bounced back up, with a growing boost for quick successive bounces.
 */
public class BeanBagSeatEntity extends Entity {

    public static final int BOUNCE_WEIGHT = 12; // minimum sitter weight level for bouncing
    private static final int COMBO_WINDOW = 40;
    private static final int MAX_COMBO = 3;

    /**
     * Y of each nearby player as seen at the end of the previous tick.
     */
    private final Map<UUID, Double> lastY = new HashMap<>();
    private final Map<UUID, Long> cooldown = new HashMap<>();
    private int combo;
    private long lastBounce = -1000;

    public BeanBagSeatEntity(EntityType<? extends BeanBagSeatEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    public BeanBagSeatEntity(Level level, Vec3 pos) {
        this(WeightBlocks.BEAN_BAG_SEAT.get(), level);
        setPos(pos);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide) return;

        BlockPos bag = BlockPos.containing(getX(), getY() - 0.1, getZ());
        if (!isVehicle() || !(level().getBlockState(bag).getBlock() instanceof BeanBagBlock)) {
            discard();
            return;
        }
        if (!(getFirstPassenger() instanceof Player sitter)) return;
        int weight = WeightCapability.getWeightLevel(sitter);
        if (weight < BOUNCE_WEIGHT) return;

        // Launch players who fall onto the sitter's head.
        double top = sitter.getBoundingBox().maxY;
        long now = level().getGameTime();
        // Catch zone: the sitter's box widened 0.2 on each side, spanning from 0.7 below to 0.4
        // above the top of the head.
        AABB above = sitter.getBoundingBox().inflate(0.2, 0, 0.2)
                .setMinY(top - 0.7).setMaxY(top + 0.4);
        for (Player p : level().getEntitiesOfClass(Player.class, above,
                other -> other != sitter && !other.isPassenger() && !other.isSpectator())) {
            Double prev = lastY.get(p.getUUID());
            // Falling means more than 0.04 lower than last tick; a player with no recorded Y
            // cannot bounce yet.
            boolean falling = prev != null && p.getY() < prev - 0.04;
            if (!falling || now < cooldown.getOrDefault(p.getUUID(), 0L)) continue;

            cooldown.put(p.getUUID(), now + 8);
            // A bounce within 40 ticks of the previous one raises combo by one, capped at 3;
            // otherwise combo resets to 0.
            combo = now - lastBounce < COMBO_WINDOW ? Math.min(MAX_COMBO, combo + 1) : 0;
            lastBounce = now;
            // E.g. weight 16 with combo 2 gives 0.55 + 0.6 × 4 / 8 + 0.24 = 1.09 upward speed.
            double vy = 0.55 + 0.6 * (weight - BOUNCE_WEIGHT) / 8.0 + 0.12 * combo;
            Vec3 v = p.getDeltaMovement();
            p.setDeltaMovement(v.x * 0.5, vy, v.z * 0.5);
            // Flags the player so the new velocity is sent to their client; clearing fall distance
            // prevents fall damage when they land.
            p.hurtMarked = true;
            p.fallDistance = 0;
            level().playSound(null, getX(), getY() + 1.0, getZ(), SoundEvents.SLIME_JUMP,
                    SoundSource.PLAYERS, 1.2f, 0.7f + 0.15f * combo);
            level().blockEvent(bag, level().getBlockState(bag).getBlock(), BeanBagBlock.EVENT_BOUNCE, 0);
            if (sitter instanceof ServerPlayer sp) WeightNetwork.sendImpact(sp, ImpactPacket.BELLY_BOING);
        }
        // Recorded after the launch loop so the falling test compares with last tick. The wider
        // box means players approaching from above already have an entry.
        for (Player p : level().getEntitiesOfClass(Player.class, above.inflate(1, 2, 1))) {
            lastY.put(p.getUUID(), p.getY());
        }
    }

    @Override
    protected void positionRider(Entity passenger, MoveFunction move) {
        Vec3 sink = passenger.getVehicleAttachmentPoint(this);
        move.accept(passenger, getX(), getY() - sink.y, getZ());

        BlockState bag = level().getBlockState(BlockPos.containing(getX(), getY() - 0.1, getZ()));
        if (bag.getBlock() instanceof BeanBagBlock && passenger instanceof LivingEntity living) {
            // The body faces opposite the bag's facing; setting the previous body yaw too avoids
            // an interpolated turn.
            float yaw = bag.getValue(BeanBagBlock.FACING).getOpposite().toYRot();
            living.setYBodyRot(yaw);
            living.yBodyRotO = yaw;
            clampLook(passenger, yaw);
        }
    }

    @Override
    public void onPassengerTurned(Entity passenger) {
        BlockState bag = level().getBlockState(BlockPos.containing(getX(), getY() - 0.1, getZ()));
        if (bag.getBlock() instanceof BeanBagBlock) {
            clampLook(passenger, bag.getValue(BeanBagBlock.FACING).getOpposite().toYRot());
        }
    }

    /** Keep the rider's look within 90 degrees either side of the bag's facing. */
    private static void clampLook(Entity e, float bodyYaw) {
        // E.g. body yaw 0 and look 130: rel is 130, clamped to 90, so current and previous yaw
        // both shift by -40 to 90, and the head follows.
        float rel = Mth.wrapDegrees(e.getYRot() - bodyYaw);
        float clamped = Mth.clamp(rel, -90f, 90f);
        e.yRotO += clamped - rel;
        e.setYRot(e.getYRot() + clamped - rel);
        e.setYHeadRot(e.getYRot());
    }

    @Override
    public Vec3 getDismountLocationForPassenger(LivingEntity passenger) {
        return position().add(0, 0.7, 0);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }
}
