// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes;
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    public float yBodyRot;
    public float yBodyRotO;
    public float yHeadRot;
    public float yHeadRotO;
    public int hurtTime;
    public int hurtDuration;
    public int swingTime;
    public boolean swinging;
    public InteractionHand swingingArm;
    public int deathTime;
    public int invulnerableTime;
    public final WalkAnimationState walkAnimation = new WalkAnimationState();
    protected boolean jumping;
    protected boolean dead;
    private boolean fallFlying;
    private LivingEntity lastHurtByMob;
    private Optional<BlockPos> sleepingPos = Optional.empty();
    private Optional<BlockPos> lastClimbablePos = Optional.empty();
    protected ItemStack useItem = ItemStack.EMPTY;
    protected int useItemRemaining;
    private InteractionHand usedItemHand = InteractionHand.MAIN_HAND;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        AttributeSupplier supplier = this instanceof Player ? Player.createAttributes().build() : DefaultAttributes.getSupplier(type);
        this.attributes = new AttributeMap(supplier != null ? supplier : createLivingAttributes().build());
        this.health = getMaxHealth();
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder()
                .add(Attributes.MAX_HEALTH)
                .add(Attributes.KNOCKBACK_RESISTANCE)
                .add(Attributes.MOVEMENT_SPEED)
                .add(Attributes.ARMOR)
                .add(Attributes.WATER_MOVEMENT_EFFICIENCY);
    }

    // ---- attributes and health ----

    public AttributeMap getAttributes() { return attributes; }

    public AttributeInstance getAttribute(Holder<Attribute> attribute) { return attributes.getInstance(attribute); }

    public double getAttributeValue(Holder<Attribute> attribute) { return attributes.getValue(attribute); }

    public double getAttributeBaseValue(Holder<Attribute> attribute) { return attributes.getBaseValue(attribute); }

    public float getHealth() { return health; }

    public void setHealth(float health) { this.health = Math.max(0.0F, Math.min(getMaxHealth(), health)); }

    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }

    public void heal(float amount) {
        if (getHealth() > 0.0F) setHealth(getHealth() + amount);
    }

    public boolean isDeadOrDying() { return getHealth() <= 0.0F; }

    @Override
    public boolean isAlive() { return !isRemoved() && getHealth() > 0.0F; }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source) || level() == null || level().isClientSide || isDeadOrDying()) return false;
        net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent incoming = net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent(this, source, amount));
        if (incoming.isCanceled()) return false;
        amount = incoming.getAmount();
        if (isSleeping()) stopSleeping();
        if (source.getEntity() instanceof LivingEntity attacker) lastHurtByMob = attacker;
        // Health drops by the full event amount with no armour, effect or absorption reduction and
        // no invulnerability window; vanilla applies those and sets invulnerableTime, which
        // nothing here sets.
        setHealth(getHealth() - amount);
        hurtTime = hurtDuration = 10;
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.living.LivingDamageEvent.Post(this, source, amount));
        if (isDeadOrDying()) die(source);
        return true;
    }

    public void die(DamageSource source) {
        if (isRemoved() || dead) return;
        if (net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.entity.living.LivingDeathEvent(this, source)).isCanceled()) return;
        // Only the flag and pose change; vanilla's die also drops loot and experience and credits
        // the killer.
        dead = true;
        setPose(Pose.DYING);
    }

    /**
     * Calls die directly with generic damage, so no damage events fire; vanilla hurts with
     * generic-kill damage of Float.MAX_VALUE.
     */
    @Override
    public void kill() { setHealth(0.0F); die(damageSources().generic()); }

    /** Landing: the host posts LivingFallEvent, then deals one point per block past the first three. */
    @Override
    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
        net.neoforged.neoforge.event.entity.living.LivingFallEvent event = net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.entity.living.LivingFallEvent(this, distance, multiplier));
        if (event.isCanceled()) return false;
        // The safe distance is fixed at 3, where vanilla reads the safe-fall-distance and
        // fall-damage-multiplier attributes; distance 7.5 at multiplier 1 gives ceil(4.5) = 5.
        int damage = (int) Math.ceil((event.getDistance() - 3.0F) * event.getDamageMultiplier());
        if (damage <= 0) return false;
        hurt(source, damage);
        return true;
    }

    /** A jump off the ground: upward motion, then the host posts LivingJumpEvent. */
    public void jumpFromGround() {
        Vec3 motion = getDeltaMovement();
        // Fixed 0.42 upward; vanilla derives it from the jump-strength attribute, block jump
        // factor and Jump Boost, and adds forward speed when sprinting.
        setDeltaMovement(motion.x, 0.42, motion.z);
        hasImpulse = true;
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.living.LivingEvent.LivingJumpEvent(this));
    }

    /**
     * Null here, where vanilla gives the generic hurt sound; getDeathSound likewise gives null
     * instead of the generic death sound.
     */
    protected SoundEvent getHurtSound(DamageSource source) { return null; }

    protected SoundEvent getDeathSound() { return null; }

    /**
     * Empty here; vanilla pushes the other entity away.
     */
    protected void doPush(Entity entity) { }

    public LivingEntity getLastHurtByMob() { return lastHurtByMob; }

    public void setLastHurtByMob(LivingEntity mob) { lastHurtByMob = mob; }

    public void knockback(double strength, double x, double z) {
        strength *= 1.0 - getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
        // Zero horizontal direction skips knockback here, where vanilla picks a tiny random
        // direction; NeoForge's LivingKnockBackEvent is not posted.
        if (strength <= 0.0 || (x == 0.0 && z == 0.0)) return;
        hasImpulse = true;
        Vec3 motion = getDeltaMovement();
        Vec3 away = new Vec3(x, 0.0, z).normalize().scale(strength);
        setDeltaMovement(motion.x / 2.0 - away.x, onGround() ? Math.min(0.4, motion.y / 2.0 + strength) : motion.y,
                motion.z / 2.0 - away.z);
    }

    public boolean isBaby() { return false; }

    /**
     * Always 1 here; vanilla reads the scale attribute.
     */
    public float getScale() { return 1.0F; }

    public boolean hasLineOfSight(Entity entity) {
        // No 128-block range limit here, unlike vanilla.
        if (entity.level() != level()) return false;
        Vec3 from = new Vec3(getX(), getEyeY(), getZ());
        Vec3 to = new Vec3(entity.getX(), entity.getEyeY(), entity.getZ());
        return level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this))
                .getType() == HitResult.Type.MISS;
    }

    // ---- effects ----

    public boolean addEffect(MobEffectInstance effect) { return addEffect(effect, null); }

    public boolean addEffect(MobEffectInstance effect, Entity source) {
        MobEffectInstance old = activeEffects.get(effect.getEffect());
        // A weaker amplifier is refused, and an equal or stronger one replaces the old instance
        // outright; vanilla merges durations and posts MobEffectEvent.Applicable.
        if (old != null && old.getAmplifier() > effect.getAmplifier()) return false;
        activeEffects.put(effect.getEffect(), effect);
        return true;
    }

    public boolean hasEffect(Holder<MobEffect> effect) { return activeEffects.containsKey(effect); }

    public MobEffectInstance getEffect(Holder<MobEffect> effect) { return activeEffects.get(effect); }

    public boolean removeEffect(Holder<MobEffect> effect) { return activeEffects.remove(effect) != null; }

    public boolean removeAllEffects() {
        boolean any = !activeEffects.isEmpty();
        activeEffects.clear();
        return any;
    }

    public Collection<MobEffectInstance> getActiveEffects() { return activeEffects.values(); }

    public Map<Holder<MobEffect>, MobEffectInstance> getActiveEffectsMap() { return activeEffects; }

    protected void tickEffects() {
        Iterator<MobEffectInstance> it = activeEffects.values().iterator();
        while (it.hasNext()) {
            MobEffectInstance inst = it.next();
            MobEffect effect = inst.getEffect().value();
            boolean keep = true;
            if (effect.shouldApplyEffectTickThisTick(inst.getDuration(), inst.getAmplifier()))
                keep = effect.applyEffectTick(this, inst.getAmplifier());
            if (!keep || !inst.tickDown()) it.remove();
        }
    }

    // ---- equipment and item use ----

    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }

    public ItemStack getOffhandItem() { return getItemBySlot(EquipmentSlot.OFFHAND); }

    public HumanoidArm getMainArm() { return HumanoidArm.RIGHT; }

    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty() || isUsingItem()) return;
        // The host posts LivingEntityUseItemEvent.Start; a cancelled event or negative duration stops the use.
        net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent.Start start = net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent.Start(this, stack, stack.getUseDuration(this)));
        if (start.isCanceled() || start.getDuration() < 0) return;
        useItem = stack;
        useItemRemaining = start.getDuration();
        usedItemHand = hand;
    }

    public void stopUsingItem() {
        useItem = ItemStack.EMPTY;
        useItemRemaining = 0;
    }

    public boolean isUsingItem() { return !useItem.isEmpty(); }

    public ItemStack getUseItem() { return useItem; }

    public InteractionHand getUsedItemHand() { return usedItemHand; }

    public int getUseItemRemainingTicks() { return useItemRemaining; }

    public int getTicksUsingItem() { return isUsingItem() ? useItem.getUseDuration(this) - useItemRemaining : 0; }

    protected void updatingUsingItem() {
        if (!isUsingItem()) return;
        // Compares by reference, where vanilla accepts any stack of the same item; no Tick event
        // or onUseTick call happens here.
        if (getItemInHand(usedItemHand) != useItem) {
            stopUsingItem();
            return;
        }
        if (--useItemRemaining <= 0) completeUsingItem();
    }

    protected void completeUsingItem() {
        // The host posts LivingEntityUseItemEvent.Finish with a copy of the item as it was, and keeps its result stack.
        ItemStack used = useItem.copy();
        ItemStack result = useItem.finishUsingItem(level(), this);
        result = net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent.Finish(
                this, used, useItemRemaining, result)).getResultStack();
        if (result != useItem) setItemInHand(usedItemHand, result);
        stopUsingItem();
    }

    // ---- movement state ----

    @Override
    public void setSprinting(boolean sprinting) { super.setSprinting(sprinting); }

    public boolean isFallFlying() { return fallFlying; }

    protected void setFallFlying(boolean fallFlying) { this.fallFlying = fallFlying; }

    public void setJumping(boolean jumping) { this.jumping = jumping; }

    public boolean onClimbable() {
        if (isSpectator() || level() == null) return false;
        BlockPos pos = blockPosition();
        // Only the CLIMBABLE tag counts; vanilla also accepts an open trapdoor above a ladder.
        if (level().getBlockState(pos).is(BlockTags.CLIMBABLE)) {
            lastClimbablePos = Optional.of(pos);
            return true;
        }
        return false;
    }

    public Optional<BlockPos> getLastClimbablePos() { return lastClimbablePos; }

    @Override
    public float getYHeadRot() { return yHeadRot; }

    @Override
    public void setYHeadRot(float yHeadRot) { this.yHeadRot = yHeadRot; }

    @Override
    public void setYBodyRot(float yBodyRot) { this.yBodyRot = yBodyRot; }

    @Override
    public void stopRiding() {
        Entity vehicle = getVehicle();
        super.stopRiding();
        if (vehicle != null && vehicle != getVehicle()) {
            Vec3 to = vehicle.getDismountLocationForPassenger(this);
            teleportTo(to.x, to.y, to.z);
        }
    }

    // ---- sleeping ----

    public Optional<BlockPos> getSleepingPos() { return sleepingPos; }

    public void setSleepingPos(BlockPos pos) { sleepingPos = Optional.of(pos); }

    public void clearSleepingPos() { sleepingPos = Optional.empty(); }

    public boolean isSleeping() { return sleepingPos.isPresent(); }

    public void startSleeping(BlockPos pos) {
        if (isPassenger()) stopRiding();
        setPose(Pose.SLEEPING);
        // Vanilla also marks the bed block occupied; this only moves the entity.
        setPos(pos.getX() + 0.5, pos.getY() + 0.6875, pos.getZ() + 0.5);
        setSleepingPos(pos);
        setDeltaMovement(Vec3.ZERO);
    }

    public void stopSleeping() {
        clearSleepingPos();
        setPose(Pose.STANDING);
    }

    public Direction getBedOrientation() {
        BlockPos pos = sleepingPos.orElse(null);
        if (pos == null || level() == null) return null;
        BlockState state = level().getBlockState(pos);
        return state.getBlock() instanceof BedBlock ? state.getValue(BedBlock.FACING) : null;
    }

    // ---- equipment changes ----

    private final Map<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);

    /** As the host does each tick: a changed slot takes off the old stack's attribute modifiers and puts on the new one's. */
    private void detectEquipmentUpdates() {
        // NeoForge's LivingEquipmentChangeEvent is not posted here, unlike the host.
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack before = lastEquipment.getOrDefault(slot, ItemStack.EMPTY);
            ItemStack now = getItemBySlot(slot);
            if (ItemStack.matches(before, now)) continue;
            before.forEachModifier(slot, (attribute, modifier) -> {
                AttributeInstance inst = getAttribute(attribute);
                if (inst != null) inst.removeModifier(modifier.id());
            });
            now.forEachModifier(slot, (attribute, modifier) -> {
                AttributeInstance inst = getAttribute(attribute);
                if (inst != null) inst.addOrUpdateTransientModifier(modifier);
            });
            lastEquipment.put(slot, now.copy());
        }
    }

    // ---- ticking ----

    @Override
    public void tick() {
        super.tick();
        yBodyRotO = yBodyRot;
        yHeadRotO = yHeadRot;
        if (hurtTime > 0) hurtTime--;
        if (invulnerableTime > 0) invulnerableTime--;
        if (level() != null && !level().isClientSide) tickEffects();
        if (level() != null && !level().isClientSide) detectEquipmentUpdates();
        updatingUsingItem();
        if (jumping && onGround() && !isPassenger()) jumpFromGround();
        if (isDeadOrDying() && ++deathTime >= 20 && !(this instanceof Player)) remove(RemovalReason.KILLED);
    }
}
