// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import java.util.OptionalInt;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    public static final EntityDimensions STANDING_DIMENSIONS = EntityDimensions.scalable(0.6F, 1.8F).withEyeHeight(1.62F);
    private static final EntityDimensions SLEEPING_DIMENSIONS = EntityDimensions.fixed(0.2F, 0.2F).withEyeHeight(0.2F);
    private static final EntityDimensions SWIMMING_DIMENSIONS = EntityDimensions.scalable(0.6F, 0.6F).withEyeHeight(0.4F);
    private static final EntityDimensions CROUCHING_DIMENSIONS = EntityDimensions.scalable(0.6F, 1.5F).withEyeHeight(1.27F);
    private static final EntityDimensions DYING_DIMENSIONS = EntityDimensions.fixed(0.2F, 0.2F).withEyeHeight(1.62F);

    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    protected FoodData foodData = new FoodData();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private final GameProfile gameProfile;
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;
    private int sleepCounter;
    private Pose forcedPose;
    private HumanoidArm mainArm = HumanoidArm.RIGHT;
    private int modelCustomisation;

    public Player(Level level, BlockPos pos, float yRot, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        this.inventoryMenu = new InventoryMenu(inventory, !level.isClientSide, this);
        this.containerMenu = inventoryMenu;
        setUUID(gameProfile.getId());
        moveTo(pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5, yRot, 0.0F);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes()
                .add(Attributes.ATTACK_DAMAGE, 1.0)
                .add(Attributes.MOVEMENT_SPEED, 0.1)
                .add(Attributes.ATTACK_SPEED)
                .add(Attributes.BLOCK_INTERACTION_RANGE)
                .add(Attributes.ENTITY_INTERACTION_RANGE);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) { }

    /**
     * Reads only food, inventory, selected slot and sleep timer; Minecraft's player also restores
     * abilities, experience and score and reads its parent classes' data.
     */
    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        foodData.readAdditionalSaveData(tag);
        inventory.load(tag.getList("Inventory", 10));
        inventory.selected = tag.getInt("SelectedItemSlot");
        sleepCounter = tag.getShort("SleepTimer");
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        foodData.addAdditionalSaveData(tag);
        tag.put("Inventory", inventory.save(new net.minecraft.nbt.ListTag()));
        tag.putInt("SelectedItemSlot", inventory.selected);
        tag.putShort("SleepTimer", (short) sleepCounter);
    }

    // ---- identity ----

    public GameProfile getGameProfile() { return gameProfile; }

    @Override
    public Component getName() { return Component.literal(gameProfile.getName()); }

    public String getScoreboardName() { return gameProfile.getName(); }

    public boolean isLocalPlayer() { return false; }

    /** The stand-in has no game mode on a bare player; ServerPlayer and client players answer from theirs. */
    @Override
    public boolean isSpectator() { return false; }

    /**
     * Always false here; Minecraft leaves this to each player subclass, which answers from its
     * game mode.
     */
    public boolean isCreative() { return false; }

    public boolean isSecondaryUseActive() { return isShiftKeyDown(); }

    public void displayClientMessage(Component message, boolean actionBar) { }

    // ---- owned state ----

    public Inventory getInventory() { return inventory; }

    public Abilities getAbilities() { return abilities; }

    public FoodData getFoodData() { return foodData; }

    public ItemCooldowns getCooldowns() { return cooldowns; }

    public void causeFoodExhaustion(float exhaustion) {
        if (!abilities.invulnerable && level() != null && !level().isClientSide) foodData.addExhaustion(exhaustion);
    }

    public boolean canEat(boolean canAlwaysEat) { return abilities.invulnerable || canAlwaysEat || foodData.needsFood(); }

    public OptionalInt openMenu(MenuProvider provider) { return OptionalInt.empty(); }

    public void closeContainer() { containerMenu = inventoryMenu; }

    public boolean isModelPartShown(PlayerModelPart part) { return (modelCustomisation & part.getMask()) == part.getMask(); }

    public void setModelCustomisation(int mask) { modelCustomisation = mask; }

    @Override
    public HumanoidArm getMainArm() { return mainArm; }

    public void setMainArm(HumanoidArm mainArm) { this.mainArm = mainArm; }

    // ---- items ----

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelected();
            case OFFHAND -> inventory.offhand.get(0);
            case FEET, LEGS, CHEST, HEAD -> inventory.armor.get(slot.getIndex());
            default -> ItemStack.EMPTY;
        };
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.setItem(inventory.selected, stack);
            case OFFHAND -> inventory.offhand.set(0, stack);
            case FEET, LEGS, CHEST, HEAD -> inventory.armor.set(slot.getIndex(), stack);
            default -> { }
        }
    }

    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) { return drop(stack, false, includeThrowerName); }

    public ItemEntity drop(ItemStack stack, boolean throwRandomly, boolean includeThrowerName) {
        // Both flags are ignored and the item gets no motion; Minecraft throws it forward or at
        // random and records the thrower when asked.
        if (stack.isEmpty() || level() == null) return null;
        ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        item.setPickUpDelay(40);
        if (!level().isClientSide) level().addFreshEntity(item);
        return item;
    }

    /** Right-click on an entity: the host posts EntityInteract (a cancelled event gives its result), then the entity's own interaction. */
    public net.minecraft.world.InteractionResult interactOn(net.minecraft.world.entity.Entity entity, net.minecraft.world.InteractionHand hand) {
        if (isSpectator()) return net.minecraft.world.InteractionResult.PASS;
        net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.EntityInteract event = net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.EntityInteract(this, hand, entity));
        if (event.isCanceled()) return event.getCancellationResult();
        // Ends with the entity's answer; on a pass, Minecraft goes on to the held item's
        // interaction with a living target.
        return entity.interact(this, hand);
    }

    // ---- damage ----

    /** A melee hit: a falling, grounded-free, non-sprinting hit on a living target is critical; the host posts CriticalHitEvent. */
    public void attack(net.minecraft.world.entity.Entity target) {
        // Damage is the bare attribute; Minecraft also scales it by attack charge and
        // enchantments, needs near-full charge and no blindness for a critical, and adds knockback
        // and sweeps.
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        boolean critical = fallDistance > 0.0F && !onGround() && !onClimbable() && !isInWater() && !isPassenger()
                && !isSprinting() && target instanceof LivingEntity;
        net.neoforged.neoforge.event.entity.player.CriticalHitEvent event = net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.entity.player.CriticalHitEvent(this, target, critical ? 1.5F : 1.0F, critical));
        if (event.isCriticalHit()) damage *= event.getDamageMultiplier();
        target.hurt(damageSources().playerAttack(this), damage);
    }

    /**
     * Here invulnerable abilities block every source; Minecraft checks them in hurt, where damage
     * tagged as bypassing invulnerability still gets through.
     */
    @Override
    public boolean isInvulnerableTo(DamageSource source) { return super.isInvulnerableTo(source) || abilities.invulnerable; }

    // ---- digging ----

    /**
     * Dig speed at a block: tools are not modelled (1), a fifth off the ground; the host then posts
     * BreakSpeed, whose new speed is returned (-1 when cancelled).
     */
    public float getDigSpeed(net.minecraft.world.level.block.state.BlockState state, BlockPos pos) {
        float speed = onGround() ? 1.0F : 0.2F;
        net.neoforged.neoforge.event.entity.player.PlayerEvent.BreakSpeed event = net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.entity.player.PlayerEvent.BreakSpeed(this, state, speed, pos));
        return event.isCanceled() ? -1.0F : event.getNewSpeed();
    }

    public float getDestroySpeed(net.minecraft.world.level.block.state.BlockState state) { return getDigSpeed(state, null); }

    // ---- pose, sleeping, flying ----

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        return switch (pose) {
            case SLEEPING -> SLEEPING_DIMENSIONS;
            case SWIMMING, FALL_FLYING, SPIN_ATTACK -> SWIMMING_DIMENSIONS;
            case CROUCHING -> CROUCHING_DIMENSIONS;
            case DYING -> DYING_DIMENSIONS;
            default -> STANDING_DIMENSIONS;
        };
    }

    public Pose getForcedPose() { return forcedPose; }

    public void setForcedPose(Pose pose) { forcedPose = pose; }

    /**
     * No space check here; Minecraft falls back to crouching or swimming when the wanted pose
     * would not fit.
     */
    protected void updatePlayerPose() {
        Pose wanted;
        if (forcedPose != null) wanted = forcedPose;
        else if (isSleeping()) wanted = Pose.SLEEPING;
        else if (isDeadOrDying()) wanted = Pose.DYING;
        else if (isFallFlying()) wanted = Pose.FALL_FLYING;
        else if (isSwimming()) wanted = Pose.SWIMMING;
        else if (isShiftKeyDown() && !abilities.flying) wanted = Pose.CROUCHING;
        else wanted = Pose.STANDING;
        setPose(wanted);
    }

    public void startFallFlying() { setFallFlying(true); }

    public void stopFallFlying() { setFallFlying(false); }

    public int getSleepTimer() { return sleepCounter; }

    public boolean isSleepingLongEnough() { return isSleeping() && sleepCounter >= 100; }

    public void stopSleepInBed(boolean wakeImmediately, boolean updateLevelForSleepingPlayers) {
        stopSleeping();
        sleepCounter = wakeImmediately ? 0 : 100;
    }

    /**
     * Minecraft's tick also wakes a sleeper at daybreak on the server and closes a container menu
     * that is no longer valid; this one does neither.
     */
    @Override
    public void tick() {
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.tick.PlayerTickEvent.Pre(this));
        super.tick();
        if (isSleeping()) {
            if (sleepCounter < 100) sleepCounter++;
        } else if (sleepCounter > 0 && ++sleepCounter >= 110) {
            sleepCounter = 0;
        }
        if (level() != null && !level().isClientSide) foodData.tick();
        cooldowns.tick();
        updatePlayerPose();
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.tick.PlayerTickEvent.Post(this));
    }

    public enum BedSleepingProblem { NOT_POSSIBLE_HERE, NOT_POSSIBLE_NOW, TOO_FAR_AWAY, OBSTRUCTED, OTHER_PROBLEM, NOT_SAFE }
}
