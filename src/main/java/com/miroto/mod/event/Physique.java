/*
 * Keeps per-player body stats (muscle, bloat, stamina, back strain, plus belly slots and other
 * saved fields) in a NeoForge attachment that is saved as NBT and copied on death, and updates
 * them from game events. onTick does most of the work for each non-spectator server player: it
 * fades muscle and bloat, drains or refills stamina, builds or cools strain, may roll a back-pain
 * event, flattens snow, refreshes attribute modifiers every 20 ticks and syncs. The public static
 * methods strength, ate and burped change muscle and bloat directly. Clients get a BodySyncPacket
 * whenever a packed signature changes, plus stamina-only updates at 2 Hz; the login, respawn and
 * start-tracking handlers keep new viewers current.
 */
package com.miroto.mod.event;

import com.miroto.mod.WeightAdvancements;
import com.miroto.mod.capability.WeightCapability;
import com.miroto.mod.capability.WeightData;
import com.miroto.mod.network.BodySyncPacket;
import com.miroto.mod.network.ImpactPacket;
import com.miroto.mod.network.WeightNetwork;

import java.util.ArrayDeque;
import java.util.function.Supplier;
import java.util.function.ToDoubleFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.attachment.IAttachmentHolder;
import net.neoforged.neoforge.attachment.IAttachmentSerializer;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Body state driven by the weight level: muscle, bloat, stamina and back strain.
 */
public class Physique {

    // ------------------------------------------------------------------ //
    // Persistent physique state. Copied on death.
    // ------------------------------------------------------------------ //

    public static final class Stats {

        // --- strength (from actually lifting things) --- 0..20 ------------
        public float muscle;
        /**
         * Game time of the last strength gain; onTick only starts fading muscle once more than
         * 48000 ticks have passed since this.
         */
        public long lastStrength;

        // --- bloat (from big meals) --- 0..1 ------------------------------
        public float bloat;

        // --- stamina --- 0..100 -------------------------------------------
        public float stamina = 100f;
        /**
         * Latched when stamina reaches 0 and cleared only when stamina climbs back to 40, so the
         * player can't sprint again the moment a sliver of stamina returns.
         */
        public boolean exhausted;

        // --- strain --- 0..100 --------------------------------------------
        // This is the back-pain clock. It climbs every tick the
        // player's heavy and NOT resting. Resting cools it down. From
        // 60 on, the back can give out.
        public float strain;

        // --- the Belly: 9 persistent item slots ---------------------------
        public final NonNullList<ItemStack> belly = NonNullList.withSize(BellyStorage.MAX_SLOTS, ItemStack.EMPTY);

        public int digest;

        public float bikeMeters;
        public boolean goldenStomach;
        // Zen Mode: game time until which strain doesn't accumulate.
        public long zenUntil;
        /**
         * Recent meals as {gameTime, calories} pairs, oldest first; save doesn't write it, so a
         * reloaded Stats starts with an empty feast window.
         */
        final ArrayDeque<long[]> meals = new ArrayDeque<>();
        /**
         * Last signature sent by onTick; -1 can never match, because every packed field is
         * non-negative, so a fresh Stats always syncs on its first tick.
         */
        int synced = -1;

        /**
         * Stamina, exhausted, meals and synced are not written, so after a reload they start from
         * their defaults (full stamina, not exhausted).
         */
        CompoundTag save(HolderLookup.Provider provider) {
            CompoundTag t = new CompoundTag();
            t.put("belly", ContainerHelper.saveAllItems(new CompoundTag(), belly, provider));
            t.putInt("digest", digest);
            t.putFloat("bikeMeters", bikeMeters);
            t.putLong("zenUntil", zenUntil);
            t.putBoolean("goldenStomach", goldenStomach);
            t.putFloat("muscle", muscle);
            t.putFloat("bloat", bloat);
            t.putFloat("strain", strain);
            t.putLong("lastStrength", lastStrength);
            return t;
        }

        /**
         * CompoundTag getters return 0, false or an empty tag for missing keys, so a tag without
         * some field loads that field as zero.
         */
        void load(CompoundTag t, HolderLookup.Provider provider) {
            ContainerHelper.loadAllItems(t.getCompound("belly"), belly, provider);
            digest = t.getInt("digest");
            bikeMeters = t.getFloat("bikeMeters");
            zenUntil = t.getLong("zenUntil");
            goldenStomach = t.getBoolean("goldenStomach");
            muscle = t.getFloat("muscle");
            bloat = t.getFloat("bloat");
            strain = t.getFloat("strain");
            lastStrength = t.getLong("lastStrength");
        }
    }

    /**
     * The serializer goes through save and load, so copyOnDeath carries over exactly the fields
     * save writes.
     */
    public static final Supplier<AttachmentType<Stats>> STATS =
            WeightCapability.ATTACHMENT_TYPES.register("physique", () -> AttachmentType.builder(Stats::new)
                    .serialize(new IAttachmentSerializer<CompoundTag, Stats>() {
                        @Override
                        public Stats read(IAttachmentHolder holder, CompoundTag tag, HolderLookup.Provider provider) {
                            Stats s = new Stats();
                            s.load(tag, provider);
                            return s;
                        }

                        @Override
                        public CompoundTag write(Stats s, HolderLookup.Provider provider) {
                            return s.save(provider);
                        }
                    })
                    .copyOnDeath()
                    .build());

    public static void init() {
    } // class-load hook for registration order

    /**
     * getData creates a default Stats the first time it is asked for one, so this never returns
     * null for a player.
     */
    public static Stats stats(Player p) {
        return p.getData(STATS.get());
    }

    /**
     * What your muscles can do. Clientside this reads the synced value
     * so HUD/dig-speed predictions work; serverside the real thing.
     */
    public static float muscle(Player p) {
        // On the client the hook returns 0 until the client mirror replaces it.
        return p.level().isClientSide ? (float) clientMuscle.applyAsDouble(p) : stats(p).muscle;
    }

    // Set by the client mirror.
    public static ToDoubleFunction<Player> clientMuscle = p -> 0.0;

    // ════════════════════════════════════════════════════════════════════
    //  MUSCLE — climbs while you actually work. Capped.
    // ════════════════════════════════════════════════════════════════════

    /** The cap. */
    public static final float MAX_MUSCLE = 20f;

    /**
     * Strength from real work. Diminishing
     * returns: easy gains at first, real grind near the cap.
     */
    public static void strength(ServerPlayer sp, float amount) {
        // The gain shrinks as muscle grows: with muscle 10 and amount 1 it adds 1 × (1 − 10/25) =
        // 0.6, giving 10.6.
        Stats s = stats(sp);
        float before = s.muscle;
        // Near the cap, 19.9 + 1 × (1 − 19.9/25) = 20.104, which the min clamps to 20.
        s.muscle = Math.min(MAX_MUSCLE, s.muscle + amount * (1f - s.muscle / (MAX_MUSCLE + 5f)));
        s.lastStrength = sp.level().getGameTime();
        // Only a change in the whole-number part shows a message, and muscle_10 is granted only
        // when the new whole part is exactly 10.
        if ((int) before != (int) s.muscle) {
            sp.displayClientMessage(
                    net.minecraft.network.chat.Component.literal("Muscle up! (" + (int) s.muscle + "/" + (int) MAX_MUSCLE + ")"), true);
            if ((int) s.muscle == 10) WeightAdvancements.grant(sp, "muscle_10");
        }
    }

    // ════════════════════════════════════════════════════════════════════
    //  BLOAT — the food baby.
    // ════════════════════════════════════════════════════════════════════

    /** Calories within the window needed for a food baby. */
    public static final int FEAST_CALORIES = 2000;
    public static final int FEAST_WINDOW = 2400; // game ticks (2 min)

    /** Records a meal of the given calories; enough within the window bloats the player. */
    public static void ate(ServerPlayer sp, int calories) {
        // Meals with no calories never enter the queue, so they can't start a feast.
        if (calories <= 0) return;
        Stats s = stats(sp);
        long now = sp.level().getGameTime();
        s.meals.addLast(new long[]{now, calories});
        while (!s.meals.isEmpty() && now - s.meals.peekFirst()[0] > FEAST_WINDOW) s.meals.pollFirst();
        // The sum includes the meal just added.
        long recent = s.meals.stream().mapToLong(m -> m[1]).sum();
        if (recent < FEAST_CALORIES) return;

        float before = s.bloat;
        // Once the window holds 2000+ calories, every meal adds calories/1500, plus 0.35 when
        // bloat was 0: a 600-calorie meal from no bloat gives 0.4 + 0.35 = 0.75, and a following
        // 300-calorie meal raises it to 0.95.
        s.bloat = Math.min(1f, s.bloat + calories / 1500f + (before == 0 ? 0.35f : 0f));
        // The message, mood and advancement fire only when the player was nearly deflated, not on
        // every later feast meal.
        if (before < 0.05f) {
            sp.displayClientMessage(
                    net.minecraft.network.chat.Component.literal("Oof. That's a food baby."), true);
            Expression.mood(sp, Expression.Mood.STUFFED);
            WeightAdvancements.grant(sp, "food_baby");
        }
    }

    /** Take the edge off the bloat. */
    public static void burped(ServerPlayer sp) {
        Stats s = stats(sp);
        // Each burp removes a fixed 0.20 and never goes below 0.
        s.bloat = Math.max(0f, s.bloat - 0.20f);
    }

    // ════════════════════════════════════════════════════════════════════
    //  STAMINA
    // ════════════════════════════════════════════════════════════════════

    // (recharge is computed in onTick)

    @SubscribeEvent
    public void onJump(net.neoforged.neoforge.event.entity.living.LivingEvent.LivingJumpEvent e) {
        if (e.getEntity() instanceof ServerPlayer sp) {
            int weight = WeightCapability.getWeightLevel(sp);
            // At weight 10 and no muscle effort is 0.55, so a jump costs 1.65 stamina; the result
            // may dip below 0 until onTick clamps it.
            stats(sp).stamina -= 3f * effort(weight, stats(sp).muscle);
        }
    }

    // ════════════════════════════════════════════════════════════════════
    //  TICK: stamina, strain, bloat and muscle decay.
    // ════════════════════════════════════════════════════════════════════

    /**
     * How hard exertion is for THIS body. Grows with weight, with a
     * floor of 0.05. Muscle shaves difficulty off.
     */
    static private float effort(int weight, float muscle) {
        // Weight 0 gives −0.15, which the floor lifts to 0.05; weight 20 gives 1.25.
        float diff = Math.max(0.05f, (weight / 20f) * 1.4f - 0.15f);
        // At 20 muscle the factor is 1 − 20/40 = 0.5, halving the cost.
        return diff * (1f - muscle / 40f); // 0..0.5 cut at 20 muscle
    }

    @SubscribeEvent
    public void onTick(PlayerTickEvent.Post e) {
        // Spectators skip everything, including decay and sync.
        if (!(e.getEntity() instanceof ServerPlayer sp) || sp.isSpectator()) return;
        Stats s = stats(sp);
        long now = sp.level().getGameTime();
        int weight = WeightCapability.getWeightLevel(sp);
        ServerLevel level = sp.serverLevel();

        // --- muscle fades once you haven't trained for 48000 ticks. Lift it or lose it.
        if (s.muscle > 0 && now - s.lastStrength > 48_000) s.muscle = Math.max(0, s.muscle - 0.000041666666f);

        // --- the food baby deflates over time.
        if (s.bloat > 0) s.bloat = Math.max(0, s.bloat - 0.00016666666f);

        // Riding and sleeping count as seated: the fastest stamina refill, and strain cools
        // instead of building.
        boolean ridingSeated = sp.isPassenger() || sp.isSleeping();
        // Horizontal speed under 0.01 blocks per tick counts as standing still.
        boolean stationary = sp.getDeltaMovement().horizontalDistanceSqr() < 0.0001;

        // --- stamina: exertion costs, rest refills ----------------------
        float cost = 0;
        // Costs add up: sprinting while swimming costs 0.45 before effort is applied.
        if (sp.isSprinting()) cost += 0.25f;
        if (sp.onClimbable() && sp.getDeltaMovement().y > 0.05) cost += 0.35f;
        if (sp.isSwimming()) cost += 0.2f;
        float eff = effort(weight, s.muscle);
        // Any exertion stops all refill for that tick; otherwise stamina gains 2.0 seated, 1.2
        // standing or 0.4 walking, so a seated player goes from 0 to the 40 needed to recover in
        // 20 ticks.
        if (cost > 0) {
            s.stamina -= cost * eff;
        } else {
            s.stamina += ridingSeated ? 2.0f : stationary ? 1.2f : 0.4f;
        }
        // This clamp also absorbs the negative values left by onJump.
        s.stamina = Math.max(0f, Math.min(100f, s.stamina));

        // --- out of breath: the panting game ---------------------------
        if (!s.exhausted && s.stamina <= 0) {
            // The message, mood and advancement fire once per exhaustion, because the flag blocks
            // this branch until recovery.
            s.exhausted = true;
            sp.setSprinting(false);
            sp.displayClientMessage(
                    net.minecraft.network.chat.Component.literal("You're out of breath!"), true);
            Expression.mood(sp, Expression.Mood.EXHAUSTED);
            WeightAdvancements.grant(sp, "winded");
        } else if (s.exhausted && s.stamina >= 40) {
            s.exhausted = false;
        }
        if (s.exhausted) {
            // Sprinting is forced off on every tick of exhaustion, not only on the tick it starts.
            sp.setSprinting(false);
            // Pants and puffs two cloud particles just in front of the face every 14 ticks.
            if (now % 14 == 0) {
                level.playSound(null, sp.getX(), sp.getEyeY(), sp.getZ(),
                        SoundEvents.WOLF_PANT, SoundSource.PLAYERS, 0.5f, 0.55f + level.random.nextFloat() * 0.1f);
                var look = sp.getLookAngle();
                level.sendParticles(ParticleTypes.CLOUD, sp.getX() + look.x * 0.4, sp.getEyeY() - 0.15,
                        sp.getZ() + look.z * 0.4, 2, 0.05, 0.02, 0.05, 0.01);
            }
        }

        // --- back pain: standing is the problem ------------------------
        // Sitting or sleeping unloads it. The heavier you are
        // the steeper the climb, starting at BACK_WEIGHT.
        if (weight >= BACK_WEIGHT && !ridingSeated && now >= s.zenUntil) {
            // Strain builds only at BACK_WEIGHT and above, off the seat and outside Zen Mode:
            // weight 15, no muscle and no food baby add 0.0022 × 4 = 0.0088 per tick, about 6800
            // ticks to reach 60.
            s.strain = Math.min(100, s.strain
                    + 0.0022f * (weight - BACK_WEIGHT + 1) * (1f - s.muscle / 40f)
                    * (s.bloat > 0.3f ? 1.5f : 1f)); // a food baby presses on it more
        } else {
            // During Zen Mode, or below BACK_WEIGHT, strain cools slowly even while standing;
            // seated, 1.5 per tick empties a full 100 in about 67 ticks.
            s.strain = Math.max(0, s.strain - (ridingSeated ? 1.5f : 0.05f));
        }
        // one chance per two minutes, scaled by weight
        float backChance = 0.20f * Math.min(1f, (weight - BACK_WEIGHT + 1) / 9f);
        // The roll happens only on ticks divisible by 2400; the chance is 0.2/9 ≈ 2.2% at weight
        // 12 and reaches 20% from weight 20. Below BACK_WEIGHT it is zero or negative and never
        // passes.
        if (s.strain >= 60 && now % 2400 == 0 && level.random.nextFloat() < backChance) {
            // Sends the BACK_STRETCH impact to this player alone, while the sound plays for
            // everyone nearby.
            WeightNetwork.sendImpact(sp, ImpactPacket.BACK_STRETCH);
            level.playSound(null, sp.blockPosition(), SoundEvents.BONE_BLOCK_BREAK,
                    SoundSource.PLAYERS, 0.6f, 1.6f);
            sp.displayClientMessage(
                    net.minecraft.network.chat.Component.literal("Ooh, your back..."), true);
            Expression.mood(sp, Expression.Mood.ANNOYED);
            WeightAdvancements.grant(sp, "back_pain");
        }

        // --- the Snow Angel: weight plows paths --------------------------
        compactSnow(sp, weight);

        // --- effects / sync ----------------------------------------------
        if (now % 20 == 0) applyModifiers(sp, s);
        // Packs whole muscle into bits 16 and up, bloat in twentieths into bits 8–15, exhausted
        // into bit 1 and sore into bit 0. Muscle 5.7, bloat 0.4 and exhausted give 5<<16 | 8<<8 |
        // 2 = 329730. Stamina is left out, so it changes the signature only through these fields.
        int sig = ((int) s.muscle << 16) | (Math.round((s.bloat * 20)) << 8)
                | ((s.exhausted ? 1 : 0) << 1) | (s.strain >= 60 ? 1 : 0);
        // A changed signature goes to trackers and the player; the stamina-only refresh below goes
        // to the player alone.
        if (sig != s.synced) {
            s.synced = sig;
            sync(sp, s);
        } else if (now % 10 == 0 && s.stamina < 100) {
            // stamina moves constantly — 2 Hz keeps the bar honest
            net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(sp, packet(sp, s));
        }
    }

    /** The Snow Angel. Heavy feet, cleared paths. */
    private final java.util.Map<java.util.UUID, BlockPos> lastBlock = new java.util.HashMap<>();

    /**
     * Only players at weight 8 or more, standing on the ground, press snow.
     */
    private void compactSnow(ServerPlayer sp, int weight) {
        if (weight < 8 || !sp.onGround()) return;
        BlockPos at = sp.blockPosition();
        // put returns the previous block, so nothing happens until the player steps onto a new
        // block; standing still doesn't roll again every tick.
        if (at.equals(lastBlock.put(sp.getUUID(), at))) return;
        var state = sp.level().getBlockState(at);
        if (!state.is(Blocks.SNOW)) return;
        int layers = state.getValue(SnowLayerBlock.LAYERS);
        // A one-in-three chance removes one layer; a single layer is never removed.
        if (layers > 1 && sp.getRandom().nextInt(3) == 0) {
            // Flag 3 updates neighbours and sends the change to clients.
            sp.level().setBlock(at, state.setValue(SnowLayerBlock.LAYERS, layers - 1), 3);
            sp.level().playSound(null, at, SoundEvents.SNOW_STEP, SoundSource.BLOCKS, 1f, 0.6f);
        }
    }

    // ════════════════════════════════════════════════════════════════════
    //  ATTRIBUTE MODIFIERS
    // ════════════════════════════════════════════════════════════════════

    /** Weight level from which back strain builds up. */
    public static final int BACK_WEIGHT = 12;

    /**
     * The fixed ids let set find and replace its own modifier instead of stacking new ones.
     */
    private static final ResourceLocation MUSCLE_DAMAGE =
            ResourceLocation.fromNamespaceAndPath("miroto", "muscle_damage");
    private static final ResourceLocation BLOAT_SLOW =
            ResourceLocation.fromNamespaceAndPath("miroto", "food_baby");
    private static final ResourceLocation HEFT =
            ResourceLocation.fromNamespaceAndPath("miroto", "heft");
    private static final ResourceLocation SORE_SLOW =
            ResourceLocation.fromNamespaceAndPath("miroto", "back_pain");

    /**
     * Attack gains muscle/10 (up to +2); knockback resistance gains 0.02 per weight level; speed
     * drops 15% × bloat only above 0.5 bloat, and by a further 5% when sore. The two speed
     * modifiers have separate ids, so both can apply at once.
     */
    private static void applyModifiers(ServerPlayer sp, Stats s) {
        set(sp.getAttribute(Attributes.ATTACK_DAMAGE), MUSCLE_DAMAGE, s.muscle / 10f,
                AttributeModifier.Operation.ADD_VALUE);
        set(sp.getAttribute(Attributes.KNOCKBACK_RESISTANCE), HEFT,
                WeightCapability.getWeightLevel(sp) * 0.02,
                AttributeModifier.Operation.ADD_VALUE);
        set(sp.getAttribute(Attributes.MOVEMENT_SPEED), BLOAT_SLOW,
                s.bloat > 0.5f ? -0.15 * s.bloat : 0.0,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        set(sp.getAttribute(Attributes.MOVEMENT_SPEED), SORE_SLOW,
                s.strain >= 60 ? -0.05 : 0.0,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
    }

    private static void set(AttributeInstance attr, ResourceLocation id, double amount,
                            AttributeModifier.Operation op) {
        // Players without the attribute are skipped.
        if (attr == null) return;
        AttributeModifier now = attr.getModifier(id);
        // A zero amount removes the modifier instead of keeping a no-op one.
        if (amount == 0) {
            if (now != null) attr.removeModifier(id);
        } else if (now == null || Math.abs(now.amount() - amount) > 0.01) {
            // Transient: this is a DERIVED effect — never save it.
            attr.addOrUpdateTransientModifier(new AttributeModifier(id, amount, op));
        }
    }

    /** Feeding your own pet its food makes you happy. */
    @SubscribeEvent
    public void onFeedPet(net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.EntityInteract e) {
        // Only feeding your own tamed animal something it eats counts.
        if (e.getEntity() instanceof ServerPlayer sp
                && e.getTarget() instanceof net.minecraft.world.entity.TamableAnimal pet
                && pet.isOwnedBy(sp) && pet.isFood(e.getItemStack())) {
            Expression.mood(sp, Expression.Mood.HAPPY);
        }
    }

    /** Muscle speeds up digging (up to +50% at full muscle). */
    @SubscribeEvent
    public void onBreakSpeed(net.neoforged.neoforge.event.entity.player.PlayerEvent.BreakSpeed e) {
        // On the client this reads the synced muscle, so predicted dig speed matches the server;
        // at 20 muscle speed is ×1.5.
        float m = muscle(e.getEntity());
        if (m > 0) e.setNewSpeed(e.getNewSpeed() * (1f + m / 40f));
    }

    // ════════════════════════════════════════════════════════════════════
    //  SYNC: one compact payload; clients keep the state for HUD + queries.
    // ════════════════════════════════════════════════════════════════════

    private static BodySyncPacket packet(ServerPlayer sp, Stats s) {
        // Cursed is false when the player has no weight data.
        boolean cursed = WeightCapability.getWeightData(sp).map(WeightData::isCursed).orElse(false);
        int flags = (s.exhausted ? BodySyncPacket.EXHAUSTED : 0) | (s.strain >= 60 ? BodySyncPacket.SORE : 0) | (cursed ? BodySyncPacket.CURSED : 0);
        // Carries the entity id so watchers apply the state to the right player.
        return new BodySyncPacket(sp.getId(), s.muscle, s.bloat, s.stamina, flags);
    }

    public static void sync(ServerPlayer sp, Stats s) {
        // Sends to the player and to everyone tracking them.
        net.neoforged.neoforge.network.PacketDistributor.sendToPlayersTrackingEntityAndSelf(sp, packet(sp, s));
    }

    @SubscribeEvent
    public void onLogin(net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerLoggedInEvent e) {
        // Sends the loaded state at once instead of waiting for onTick.
        if (e.getEntity() instanceof ServerPlayer sp) sync(sp, stats(sp));
    }

    @SubscribeEvent
    public void onRespawn(net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerRespawnEvent e) {
        if (e.getEntity() instanceof ServerPlayer sp) {
            // The broadcast happens on the next onTick, when the signature can't match -1.
            stats(sp).synced = -1; // force a full sync after respawn
        }
    }

    @SubscribeEvent
    public void onStartTracking(net.neoforged.neoforge.event.entity.player.PlayerEvent.StartTracking e) {
        if (e.getTarget() instanceof ServerPlayer target
                && e.getEntity() instanceof ServerPlayer watcher) {
            // Sync broadcasts reach only players already tracking, so a new watcher gets the
            // target's current state here.
            net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(watcher, packet(target, stats(target)));
        }
    }
}
