// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SyncedDataHolder;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.attachment.IAttachmentHolder;

public abstract class Entity implements SyncedDataHolder, IAttachmentHolder {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;
    private final Map<AttachmentType<?>, Object> attachments = new HashMap<>();
    private final CompoundTag persistentData = new CompoundTag();

    private Vec3 position = Vec3.ZERO;
    private BlockPos blockPosition = BlockPos.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot;
    private float xRot;
    public float yRotO;
    public float xRotO;
    public double xo;
    public double yo;
    public double zo;
    public double xOld;
    public double yOld;
    public double zOld;
    private EntityDimensions dimensions;
    private AABB bb;

    public int tickCount;
    public float fallDistance;
    public boolean hurtMarked;
    public boolean hasImpulse;
    public boolean noPhysics;
    public boolean horizontalCollision;
    public boolean verticalCollision;
    private boolean onGround;
    protected boolean wasTouchingWater;
    private double waterHeight;

    private final List<Entity> passengers = new ArrayList<>();
    private Entity vehicle;
    private RemovalReason removalReason;

    private Pose pose = Pose.STANDING;
    private boolean invisible;
    private boolean noGravity;
    private boolean invulnerable;
    private boolean silent;
    private boolean shiftKeyDown;
    private boolean sprinting;
    private boolean swimming;
    private Component customName;
    private int airSupply = 300;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = getDimensions(Pose.STANDING);
        // Only the subclass's entries are defined here; Minecraft first defines the base entity's
        // own synced data and posts EntityConstructing.
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        this.entityData = builder.build();
        setPos(0.0, 0.0, 0.0);
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    protected abstract void readAdditionalSaveData(CompoundTag tag);

    protected abstract void addAdditionalSaveData(CompoundTag tag);

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> accessor) { }

    public SynchedEntityData getEntityData() { return entityData; }

    public EntityType<?> getType() { return type; }

    // ---- identity ----

    public int getId() { return id; }

    public void setId(int id) { this.id = id; }

    public UUID getUUID() { return uuid; }

    public void setUUID(UUID uuid) { this.uuid = uuid; }

    public String getStringUUID() { return uuid.toString(); }

    public RandomSource getRandom() { return random; }

    public Level level() { return level; }

    public void setLevel(Level level) { this.level = level; }

    public MinecraftServer getServer() { return level == null ? null : level.getServer(); }

    public HolderLookup.Provider registryAccess() { return level.registryAccess(); }

    public DamageSources damageSources() { return new DamageSources(); }

    public Component getName() { return customName != null ? customName : getTypeName(); }

    protected Component getTypeName() { return type.getDescription(); }

    public Component getDisplayName() { return getName(); }

    public Component getCustomName() { return customName; }

    public void setCustomName(Component customName) { this.customName = customName; }

    public boolean hasCustomName() { return customName != null; }

    public boolean shouldShowName() { return hasCustomName(); }

    public void sendSystemMessage(Component message) { }

    public CompoundTag getPersistentData() { return persistentData; }

    // ---- data attachments ----

    @SuppressWarnings("unchecked")
    public <T> T getData(AttachmentType<T> type) {
        return (T) attachments.computeIfAbsent(type, t -> type.createDefault(this));
    }

    public <T> T getData(Supplier<AttachmentType<T>> type) { return getData(type.get()); }

    @SuppressWarnings("unchecked")
    public <T> T setData(AttachmentType<T> type, T data) { return (T) attachments.put(type, data); }

    public <T> T setData(Supplier<AttachmentType<T>> type, T data) { return setData(type.get(), data); }

    public boolean hasData(AttachmentType<?> type) { return attachments.containsKey(type); }

    public <T> boolean hasData(Supplier<AttachmentType<T>> type) { return hasData(type.get()); }

    @SuppressWarnings("unchecked")
    public <T> T removeData(AttachmentType<T> type) { return (T) attachments.remove(type); }

    public <T> T removeData(Supplier<AttachmentType<T>> type) { return removeData(type.get()); }

    /** Copies the other entity's attachments (on death only those whose type says so), through their serializers. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void copyAttachmentsFrom(Entity from, boolean isDeath) {
        for (Map.Entry<AttachmentType<?>, Object> e : from.attachments.entrySet()) {
            AttachmentType type = e.getKey();
            if (isDeath && !type.copiesOnDeath()) continue;
            Object copy = type.copy(this, e.getValue(), registryAccess());
            if (copy != null) attachments.put(type, copy);
        }
    }

    // ---- position and motion ----

    public double getX() { return position.x; }

    public double getY() { return position.y; }

    public double getZ() { return position.z; }

    public double getX(double scale) { return position.x + getBbWidth() * scale; }

    public double getY(double scale) { return position.y + getBbHeight() * scale; }

    public double getZ(double scale) { return position.z + getBbWidth() * scale; }

    public double getRandomX(double scale) { return getX((2.0 * random.nextDouble() - 1.0) * scale); }

    public double getRandomY() { return getY(random.nextDouble()); }

    public double getRandomZ(double scale) { return getZ((2.0 * random.nextDouble() - 1.0) * scale); }

    public int getBlockX() { return blockPosition.getX(); }

    public int getBlockY() { return blockPosition.getY(); }

    public int getBlockZ() { return blockPosition.getZ(); }

    public Vec3 position() { return position; }

    public BlockPos blockPosition() { return blockPosition; }

    /**
     * This is always the block 0.2 below the feet; Minecraft first uses the block found supporting
     * the entity, when there is one.
     */
    public BlockPos getOnPos() { return BlockPos.containing(position.x, position.y - 0.2, position.z); }

    public BlockPos getBlockPosBelowThatAffectsMyMovement() {
        return BlockPos.containing(position.x, position.y - 0.5, position.z);
    }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
        blockPosition = BlockPos.containing(x, y, z);
        bb = dimensions.makeBoundingBox(x, y, z);
    }

    public void setPos(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }

    public void setOldPosAndRot() {
        xo = xOld = getX();
        yo = yOld = getY();
        zo = zOld = getZ();
        yRotO = yRot;
        xRotO = xRot;
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
        setOldPosAndRot();
    }

    public void moveTo(double x, double y, double z) { moveTo(x, y, z, yRot, xRot); }

    public void moveTo(Vec3 pos) { moveTo(pos.x, pos.y, pos.z); }

    public void teleportTo(double x, double y, double z) { moveTo(x, y, z, yRot, xRot); }

    public Vec3 getDeltaMovement() { return deltaMovement; }

    public void setDeltaMovement(Vec3 motion) { deltaMovement = motion; }

    public void setDeltaMovement(double x, double y, double z) { deltaMovement = new Vec3(x, y, z); }

    public void addDeltaMovement(Vec3 motion) { deltaMovement = deltaMovement.add(motion); }

    public void push(double x, double y, double z) {
        deltaMovement = deltaMovement.add(x, y, z);
        hasImpulse = true;
    }

    public void push(Vec3 motion) { push(motion.x, motion.y, motion.z); }

    public boolean isPushable() { return false; }

    public boolean onGround() { return onGround; }

    public void setOnGround(boolean onGround) { this.onGround = onGround; }

    public void resetFallDistance() { fallDistance = 0.0F; }

    /**
     * Returns false without handing the fall on to passengers, which Minecraft's Entity does
     * before returning false.
     */
    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) { return false; }

    public boolean isNoGravity() { return noGravity; }

    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }

    public boolean isInWater() { return wasTouchingWater; }

    /**
     * Only water counts for this and the next method; Minecraft also counts rain and, for the next
     * method, bubble columns.
     */
    public boolean isInWaterOrRain() { return isInWater(); }

    public boolean isInWaterRainOrBubble() { return isInWater(); }

    public boolean isUnderWater() { return wasTouchingWater && waterHeight > getEyeHeight(); }

    public double getFluidHeight(TagKey<?> fluid) { return fluid == FluidTags.WATER ? waterHeight : 0.0; }

    public int getAirSupply() { return airSupply; }

    public void setAirSupply(int airSupply) { this.airSupply = airSupply; }

    public int getMaxAirSupply() { return 300; }

    // ---- rotation ----

    public float getYRot() { return yRot; }

    public void setYRot(float yRot) { this.yRot = yRot; }

    public float getXRot() { return xRot; }

    public void setXRot(float xRot) { this.xRot = xRot; }

    public float getYHeadRot() { return 0.0F; }

    public void setYHeadRot(float yHeadRot) { }

    public void setYBodyRot(float yBodyRot) { }

    public Direction getDirection() { return Direction.fromYRot(getYRot()); }

    public Vec3 getLookAngle() { return calculateViewVector(getXRot(), getYRot()); }

    /**
     * The partial tick is ignored; Minecraft blends the previous and current rotations by it.
     */
    public Vec3 getViewVector(float partialTick) { return calculateViewVector(getXRot(), getYRot()); }

    protected final Vec3 calculateViewVector(float xRot, float yRot) {
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(-yRot);
        double cosPitch = Math.cos(pitch);
        return new Vec3(Math.sin(yaw) * cosPitch, -Math.sin(pitch), Math.cos(yaw) * cosPitch);
    }

    // ---- size ----

    public EntityDimensions getDimensions(Pose pose) { return type.getDimensions(); }

    /** The host posts EntityEvent.Size with the pose's dimensions; the size its handlers leave is kept. */
    public void refreshDimensions() {
        dimensions = net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.entity.EntityEvent.Size(this, getPose(), getDimensions(getPose()))).getNewSize();
        bb = dimensions.makeBoundingBox(position);
    }

    public float getBbWidth() { return dimensions.width(); }

    public float getBbHeight() { return dimensions.height(); }

    public float getEyeHeight() { return dimensions.eyeHeight(); }

    public float getEyeHeight(Pose pose) { return getDimensions(pose).eyeHeight(); }

    public double getEyeY() { return position.y + getEyeHeight(); }

    public Vec3 getEyePosition() { return new Vec3(getX(), getEyeY(), getZ()); }

    public Vec3 getEyePosition(float partialTick) { return getEyePosition(); }

    public AABB getBoundingBox() { return bb; }

    public void setBoundingBox(AABB bb) { this.bb = bb; }

    public AABB makeBoundingBox() { return dimensions.makeBoundingBox(position); }

    public double distanceTo(Entity other) { return Math.sqrt(distanceToSqr(other)); }

    public double distanceToSqr(Entity other) { return distanceToSqr(other.position()); }

    public double distanceToSqr(Vec3 pos) { return distanceToSqr(pos.x, pos.y, pos.z); }

    public double distanceToSqr(double x, double y, double z) {
        double dx = getX() - x;
        double dy = getY() - y;
        double dz = getZ() - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public boolean closerThan(Entity other, double distance) { return distanceToSqr(other) < distance * distance; }

    // ---- pose and flags ----

    public Pose getPose() { return pose; }

    /**
     * The pose is a plain field, so it is not synced; Minecraft keeps it in synced data and
     * refreshes the size when that entry changes.
     */
    public void setPose(Pose pose) {
        if (this.pose == pose) return;
        this.pose = pose;
        refreshDimensions();
    }

    public boolean hasPose(Pose pose) { return this.pose == pose; }

    public boolean isCrouching() { return hasPose(Pose.CROUCHING); }

    public boolean isShiftKeyDown() { return shiftKeyDown; }

    public void setShiftKeyDown(boolean shiftKeyDown) { this.shiftKeyDown = shiftKeyDown; }

    public boolean isSteppingCarefully() { return isShiftKeyDown(); }

    public boolean isSprinting() { return sprinting; }

    public void setSprinting(boolean sprinting) { this.sprinting = sprinting; }

    public boolean isSwimming() { return swimming; }

    public void setSwimming(boolean swimming) { this.swimming = swimming; }

    public boolean isVisuallySwimming() { return hasPose(Pose.SWIMMING); }

    public boolean isVisuallyCrawling() { return isVisuallySwimming() && !isInWater(); }

    public boolean isInvisible() { return invisible; }

    public void setInvisible(boolean invisible) { this.invisible = invisible; }

    public boolean isInvisibleTo(net.minecraft.world.entity.player.Player player) { return isInvisible(); }

    public boolean isInvulnerable() { return invulnerable; }

    public void setInvulnerable(boolean invulnerable) { this.invulnerable = invulnerable; }

    /**
     * Minecraft also lets bypass-invulnerability sources and creative players through and adds
     * fire and fall immunity; here only removal and the flag decide.
     */
    public boolean isInvulnerableTo(DamageSource source) { return isRemoved() || invulnerable; }

    public boolean isSilent() { return silent; }

    public void setSilent(boolean silent) { this.silent = silent; }

    public boolean isSpectator() { return false; }

    public boolean isAlive() { return !isRemoved(); }

    /**
     * Returns true whenever the entity is not invulnerable; Minecraft's base Entity marks itself
     * hurt but still returns false.
     */
    public boolean hurt(DamageSource source, float amount) { return !isInvulnerableTo(source); }

    public void kill() { remove(RemovalReason.KILLED); }

    // ---- riding ----

    public List<Entity> getPassengers() { return List.copyOf(passengers); }

    public Entity getFirstPassenger() { return passengers.isEmpty() ? null : passengers.get(0); }

    public boolean hasPassenger(Entity entity) { return passengers.contains(entity); }

    public boolean isVehicle() { return !passengers.isEmpty(); }

    public boolean isPassenger() { return vehicle != null; }

    public Entity getVehicle() { return vehicle; }

    public Entity getRootVehicle() {
        Entity root = this;
        while (root.vehicle != null) root = root.vehicle;
        return root;
    }

    public boolean isPassengerOfSameVehicle(Entity other) { return getRootVehicle() == other.getRootVehicle(); }

    /** A player's right-click on this entity; plain entities do nothing with it. */
    public net.minecraft.world.InteractionResult interact(net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand) {
        return net.minecraft.world.InteractionResult.PASS;
    }

    public boolean startRiding(Entity vehicle) { return startRiding(vehicle, false); }

    /**
     * The force flag is ignored; unless forced, Minecraft also asks whether this can ride and
     * whether the vehicle can take it.
     */
    public boolean startRiding(Entity vehicle, boolean force) {
        if (vehicle == this.vehicle) return false;
        for (Entity v = vehicle; v != null; v = v.vehicle) if (v == this) return false;
        if (net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.entity.EntityMountEvent(this, vehicle, level, true)).isCanceled()) return false;
        if (isPassenger()) stopRiding();
        setPose(Pose.STANDING);
        this.vehicle = vehicle;
        vehicle.addPassenger(this);
        return true;
    }

    public void stopRiding() { removeVehicle(); }

    public void removeVehicle() {
        if (vehicle != null) {
            Entity old = vehicle;
            if (net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                    new net.neoforged.neoforge.event.entity.EntityMountEvent(this, old, level, false)).isCanceled()) return;
            vehicle = null;
            old.removePassenger(this);
        }
    }

    public void ejectPassengers() {
        for (Entity passenger : getPassengers()) passenger.stopRiding();
    }

    /**
     * This always appends, with no checks; Minecraft throws unless the passenger already names
     * this as its vehicle, and on the server it puts a player before a non-player.
     */
    protected void addPassenger(Entity passenger) { passengers.add(passenger); }

    protected void removePassenger(Entity passenger) { passengers.remove(passenger); }

    public void positionRider(Entity passenger) { positionRider(passenger, Entity::setPos); }

    protected void positionRider(Entity passenger, MoveFunction move) {
        Vec3 at = getPassengerRidingPosition(passenger).subtract(passenger.getVehicleAttachmentPoint(this));
        move.accept(passenger, at.x, at.y, at.z);
    }

    public Vec3 getPassengerRidingPosition(Entity passenger) {
        return position().add(getPassengerAttachmentPoint(passenger, dimensions, 1.0F));
    }

    protected Vec3 getPassengerAttachmentPoint(Entity passenger, EntityDimensions dimensions, float scale) {
        // This is always the top centre of the box; Minecraft reads the type's passenger
        // attachment points by seat and turns them with the vehicle's yaw.
        return new Vec3(0.0, dimensions.height(), 0.0);
    }

    public Vec3 getVehicleAttachmentPoint(Entity vehicle) { return Vec3.ZERO; }

    public void onPassengerTurned(Entity passenger) { }

    public Vec3 getDismountLocationForPassenger(LivingEntity passenger) {
        return new Vec3(getX(), getBoundingBox().maxY, getZ());
    }

    @FunctionalInterface
    public interface MoveFunction {
        void accept(Entity entity, double x, double y, double z);
    }

    // ---- removal ----

    public boolean isRemoved() { return removalReason != null; }

    public RemovalReason getRemovalReason() { return removalReason; }

    public void discard() { remove(RemovalReason.DISCARDED); }

    public void remove(RemovalReason reason) { setRemoved(reason); }

    public void setRemoved(RemovalReason reason) {
        if (removalReason != null) return;
        removalReason = reason;
        ejectPassengers();
        stopRiding();
        if (level != null) level.removeEntity(this);
    }

    public enum RemovalReason {
        KILLED(true, false), DISCARDED(true, false), UNLOADED_TO_CHUNK(false, true), UNLOADED_WITH_PLAYER(false, false), CHANGED_DIMENSION(false, false);

        private final boolean destroy;
        private final boolean save;

        RemovalReason(boolean destroy, boolean save) {
            this.destroy = destroy;
            this.save = save;
        }

        public boolean shouldDestroy() { return destroy; }

        public boolean shouldSave() { return save; }
    }

    // ---- ticking ----

    public void tick() {
        baseTick();
        if (vehicle != null && !vehicle.isRemoved()) vehicle.positionRider(this);
    }

    public void baseTick() {
        // How far it came down since the last tick (not on its first tick), for the fall bookkeeping below.
        double dy = tickCount > 0 ? getY() - yo : 0.0;
        xo = xOld = getX();
        yo = yOld = getY();
        zo = zOld = getZ();
        yRotO = yRot;
        xRotO = xRot;
        tickCount++;
        if (level != null) {
            // Counts water blocks straight up from the feet block, at most 16, unlike Minecraft's
            // fluid scan; for example, feet at 64.3 with water at 64 and 65 give a height of 64 +
            // 2 - 64.3 = 1.7.
            int depth = 0;
            while (depth < 16 && level.getBlockState(blockPosition.above(depth)).is(Blocks.WATER)) depth++;
            wasTouchingWater = depth > 0;
            waterHeight = wasTouchingWater ? blockPosition.getY() + depth - getY() : 0.0;
            // Ground is any non-air block just below the feet, not a collision result; at y 64.0
            // block 63 is checked, and without physics or gravity, or while riding, the flag keeps
            // its old value.
            if (!noPhysics && !noGravity && vehicle == null)
                onGround = !level.getBlockState(BlockPos.containing(getX(), getY() - 1.0E-3, getZ())).isAir();
            // Fall bookkeeping as the host's move does: count the drop, deal it on landing, water resets it.
            if (wasTouchingWater || vehicle != null) resetFallDistance();
            else {
                if (dy < 0.0) fallDistance -= (float) dy;
                if (onGround) {
                    if (fallDistance > 0.0F) causeFallDamage(fallDistance, 1.0F, damageSources().fall());
                    resetFallDistance();
                }
            }
        }
    }

    // ---- sound and drops ----

    public void playSound(SoundEvent sound, float volume, float pitch) { }

    public void playSound(SoundEvent sound) { }

    public ItemEntity spawnAtLocation(Item item) { return spawnAtLocation(item, 0); }

    public ItemEntity spawnAtLocation(Item item, int yOffset) { return spawnAtLocation(new ItemStack(item), yOffset); }

    public ItemEntity spawnAtLocation(ItemStack stack) { return spawnAtLocation(stack, 0.0F); }

    /**
     * No pickup delay is set and drops are never captured; Minecraft gives the item its default
     * pickup delay and collects it instead while the entity captures drops.
     */
    public ItemEntity spawnAtLocation(ItemStack stack, float yOffset) {
        if (stack.isEmpty() || level == null || level.isClientSide) return null;
        ItemEntity item = new ItemEntity(level, getX(), getY() + yOffset, getZ(), stack);
        level.addFreshEntity(item);
        return item;
    }

    // ---- saving ----

    public CompoundTag saveWithoutId(CompoundTag tag) {
        tag.putDouble("X", getX());
        tag.putDouble("Y", getY());
        tag.putDouble("Z", getZ());
        tag.putDouble("MotionX", deltaMovement.x);
        tag.putDouble("MotionY", deltaMovement.y);
        tag.putDouble("MotionZ", deltaMovement.z);
        tag.putFloat("Yaw", yRot);
        tag.putFloat("Pitch", xRot);
        tag.putFloat("FallDistance", fallDistance);
        tag.putBoolean("OnGround", onGround);
        tag.putUUID("UUID", uuid);
        tag.put("NeoForgeData", persistentData.copy());
        addAdditionalSaveData(tag);
        // Saved attachments, by attachment type id, as the host writes them.
        CompoundTag saved = new CompoundTag();
        for (Map.Entry<AttachmentType<?>, Object> e : attachments.entrySet()) {
            net.minecraft.resources.ResourceLocation id = net.neoforged.neoforge.registries.NeoForgeRegistries.ATTACHMENT_TYPES.getKey(e.getKey());
            net.minecraft.nbt.Tag value = id == null ? null : writeAttachment(e.getKey(), e.getValue());
            if (value != null) saved.put(id.toString(), value);
        }
        if (!saved.isEmpty()) tag.put("neoforge:attachments", saved);
        return tag;
    }

    public void load(CompoundTag tag) {
        setPos(tag.getDouble("X"), tag.getDouble("Y"), tag.getDouble("Z"));
        setDeltaMovement(tag.getDouble("MotionX"), tag.getDouble("MotionY"), tag.getDouble("MotionZ"));
        setYRot(tag.getFloat("Yaw"));
        setXRot(tag.getFloat("Pitch"));
        setOldPosAndRot();
        fallDistance = tag.getFloat("FallDistance");
        onGround = tag.getBoolean("OnGround");
        if (tag.hasUUID("UUID")) uuid = tag.getUUID("UUID");
        if (tag.contains("NeoForgeData")) {
            CompoundTag data = tag.getCompound("NeoForgeData");
            for (String key : data.getAllKeys()) persistentData.put(key, data.get(key).copy());
        }
        readAdditionalSaveData(tag);
        CompoundTag saved = tag.getCompound("neoforge:attachments");
        for (String key : saved.getAllKeys()) {
            AttachmentType<?> type = net.neoforged.neoforge.registries.NeoForgeRegistries.ATTACHMENT_TYPES.get(net.minecraft.resources.ResourceLocation.parse(key));
            Object value = type == null ? null : type.read(this, saved.get(key), level == null ? null : registryAccess());
            if (value != null) attachments.put(type, value);
        }
    }

    @SuppressWarnings("unchecked")
    private <T> net.minecraft.nbt.Tag writeAttachment(AttachmentType<T> type, Object value) {
        return type.write((T) value, level == null ? null : registryAccess());
    }
}
