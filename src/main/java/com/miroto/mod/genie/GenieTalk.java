/*
 * Runs the genies' conversations and wishes on the server. open builds a greeting from the
 * player's weight level, physique stats, the "miroto_wedged" flag and hunger, and sends it to that
 * player with the lamp's remaining wish count. wish checks a client request and then sends the two
 * curse wishes to curse and every other wish to grant, which changes weight or physique, or hands
 * out items, and returns the genie's reply. The lamp's wish count is the shared state. Each
 * granting path calls useWish before choosing the next line, and when the count reaches zero a
 * delayed TickTask removes the genie and marks the lamp SPENT; bicker and shout broadcast chat to
 * players within 24 blocks.
 */
package com.miroto.mod.genie;

import com.miroto.mod.capability.WeightCapability;
import com.miroto.mod.event.Physique;
import com.miroto.mod.event.WeightEventHandler;
import com.miroto.mod.gym.Gym;
import com.miroto.mod.item.WeightItems;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * What the genies say and what their wishes do, all server-side. Lines are
 * picked at random from small pools; {@link #greeting} and
 * {@link #fitGreeting} build theirs from the player's weight and physique.
 * The fat genie is flirty and food-mad, the fitness genie a drill sergeant,
 * and each runs the other down.
 */
public final class GenieTalk {

    /**
     * Everything here is static, so the class is never instantiated.
     */
    private GenieTalk() {}

    /** The wish kinds; the wish packet carries the ordinal. */
    public enum Wish {
        /**
         * Declaration order is what the packet uses, because wish indexes Wish.values() with the
         * received number (FEAST is 0, WORKOUT is 13). Reordering or inserting constants changes
         * which wish an existing ordinal selects.
         */
        FEAST, INFINITE_SNACK, INSTANT_WEIGHT, PERFECT_BODY, GOLDEN_STOMACH, SURPRISE,
        /**
         * These two are in neither FAT_WISHES nor FIT_WISHES, so grants handles them by name, and
         * wish sends them to curse instead of grant.
         */
        BEYOND, UNDO_BEYOND,
        TRIM, MUSCLE, SCULPT, PROTEIN, RUNNERS_HIGH, WORKOUT,
    }

    /** The fattening genie's wishes. */
    public static final Wish[] FAT_WISHES =
            {Wish.FEAST, Wish.INFINITE_SNACK, Wish.INSTANT_WEIGHT, Wish.PERFECT_BODY, Wish.GOLDEN_STOMACH, Wish.SURPRISE};
    /** The fitness genie's wishes. */
    public static final Wish[] FIT_WISHES =
            {Wish.TRIM, Wish.MUSCLE, Wish.SCULPT, Wish.PROTEIN, Wish.RUNNERS_HIGH, Wish.WORKOUT};

    /** Ticks between accepting a curse wish and it taking hold. */
    public static final int CURSE_TICKS = 80;

    /** Whether a genie of this kind grants the wish. */
    public static boolean grants(boolean fitness, Wish w) {
        // Worked cases: grants(false, BEYOND) is true, grants(true, BEYOND) is false, grants(true,
        // UNDO_BEYOND) is true, and grants(true, FEAST) is false because FEAST is only in
        // FAT_WISHES.
        return w == Wish.BEYOND
                ? !fitness
                : w == Wish.UNDO_BEYOND ? fitness : java.util.Arrays.asList(fitness ? FIT_WISHES : FAT_WISHES).contains(w);
    }

    /** Chance that a grant backfires: the genie delivers a spoiled version
        and says so. */
    public static final float BACKFIRE = 0.15f;

    /** Open a conversation with this genie. */
    public static void open(ServerPlayer sp, Genie g) {
        // If no MagicLampBlockEntity sits at the genie's lamp position, the count is 0 and the
        // greeting reads "You have 0 wishes".
        int wishes = wishes(sp, g);
        String line = g.fitness() ? fitGreeting(sp, wishes) : greeting(sp, wishes);
        // The aside is added only when the genie has a rival. Each genie's aside mocks the other
        // one, chosen by this genie's kind.
        if (g.rival() != null) {
            line += " " + pick(sp, g.fitness()
                    ? new String[] {"(And ignore the blue blob over there. She can hear you breathing and thinks it's a dinner bell.)",
                                    "(Don't look at HER. Eye contact with that much cake is bad for your form.)"}
                    : new String[] {"(And pay no attention to Little Miss Push-Ups over there. All lumps and no cuddles.)",
                                    "(Ignore the red one, darling. She thinks lettuce is a meal.)"});
        }
        // open passes true as the last packet flag, and so does wish; only the delayed line in
        // curse passes false.
        say(sp, g, line, wishes, true);
    }

    private static int wishes(ServerPlayer sp, Genie g) {
        // A missing block entity, or one of another type, gives 0 instead of failing.
        return sp.level().getBlockEntity(g.lamp()) instanceof MagicLampBlockEntity lamp ? lamp.wishes() : 0;
    }

    private static void say(ServerPlayer sp, Genie g, String text, int wishes, boolean open) {
        // Sent to this one player only, unlike shout, which reaches everyone nearby.
        PacketDistributor.sendToPlayer(sp, new GenieTalkPacket(g.getId(), text, wishes, open));
    }

    private static String pick(ServerPlayer sp, String... lines) {
        // Picks uniformly with the player's random source; every caller here passes at least two
        // lines, so nextInt never gets zero.
        return lines[sp.getRandom().nextInt(lines.length)];
    }

    /** Greeting for the fattening genie: weight-aware, body-aware. */
    static String greeting(ServerPlayer sp, int wishes) {
        // Weight bands are 6 or less, 7 to 14, and above 14. For example, a weight of 15 gets the
        // "kindred spirit" lines.
        int w = WeightCapability.getWeightLevel(sp);
        Physique.Stats s = Physique.stats(sp);
        List<String> parts = new java.util.ArrayList<>();

        if (w <= 6) {
            parts.add(pick(sp,
                    "Oh, you're a tiny thing! Have you even eaten today? I've had snacks bigger than you.",
                    "Hello, little one! Don't worry, darling, we can fix that skinny frame.",
                    "Ugh, all skin and bones. Have you been listening to that red stick-insect? Tragic."));
        } else if (w <= 14) {
            parts.add(pick(sp,
                    "Mmm, someone's been enjoying themselves. Not bad... not bad at all. But you could be more.",
                    "Ooh, a little softness! I like where this is going, darling."));
        } else {
            parts.add(pick(sp,
                    "Well, well! Look at you. A kindred spirit! We could have a belly-off, you and I.",
                    "Now THAT is a figure! Come here, let me see that belly. Magnificent."));
        }
        // Bloat above 0.3 adds the stuffed line. Muscle of 14 or more draws the harsh jab, 8 to 13
        // the milder one, and below 8 nothing.
        if (s.bloat > 0.3f) {
            parts.add("And you're as stuffed as I am, darling! Wasn't it worth it?");
        }
        if (s.muscle >= 14) {
            parts.add(pick(sp,
                    "And what ARE those? Muscles? Hard, lumpy, nothing to squeeze. Revolting.",
                    "Look at all that muscle. Like hugging a bag of rocks. We'll soften you up."));
        } else if (s.muscle >= 8) {
            parts.add(pick(sp,
                    "Hm, a bit of muscle on you. Well, at least it's useful for carrying snacks.",
                    "Are you... toned? Ew. Don't worry, darling, a few cakes will cover that right up."));
        }
        // A key that was never set reads as false, so only players flagged elsewhere get this
        // line.
        if (sp.getPersistentData().getBoolean("miroto_wedged")) {
            parts.add("I heard about the doorway incident. Don't worry, it happens to the best of us.");
        }
        // Food level runs 0 to 20, so below 6 means a mostly empty hunger bar. Building the
        // greeting also plays a sound, and the null player argument lets everyone in range hear
        // it, the player included.
        if (sp.getFoodData().getFoodLevel() < 6) {
            parts.add("*her stomach growls back at yours* ...Was that you or me? Both, I think.");
            sp.level().playSound(null, sp.blockPosition(), SoundEvents.SLIME_SQUISH,
                    net.minecraft.sounds.SoundSource.NEUTRAL, 1.0f, 0.35f);
        }
        // Only exactly 1 uses the singular sentence; 0 and larger counts use the plural one.
        parts.add(wishes == 1 ? "You have ONE wish left. Make it a big one."
                              : "You have " + wishes + " wishes. What'll it be?");
        // Parts are joined with single spaces in a fixed order: weight, bloat, muscle, doorway,
        // hunger, wish count.
        return String.join(" ", parts);
    }

    /** Greeting for the fitness genie: drill sergeant reading YOUR numbers. */
    static String fitGreeting(ServerPlayer sp, int wishes) {
        int w = WeightCapability.getWeightLevel(sp);
        Physique.Stats s = Physique.stats(sp);
        List<String> parts = new java.util.ArrayList<>();

        // Four bands this time: 6 or less, 7 to 14, 15 to 20, and above 20.
        if (w <= 6) {
            parts.add(pick(sp,
                    "Now THAT is a lean machine! Look at you. Let's sharpen that edge.",
                    "Hey there, champ! Nice and trim. You and I are going to get along."));
        } else if (w <= 14) {
            parts.add(pick(sp,
                    "Getting a bit soft round the middle, aren't we? Nothing a few hundred crunches can't fix.",
                    "Hmm. A little jiggle. I can see where the cookies went. We can work with this... if you WORK."));
        } else if (w <= 20) {
            parts.add(pick(sp,
                    "Oof. Look at you. Out of breath from walking over here? That belly's got its own postcode.",
                    "Wow. When did you last see your own feet? Don't answer, I can tell. Years.",
                    "Is the ground shaking or is that just you arriving? Yikes. We have WORK to do."));
        } else {
            parts.add(pick(sp,
                    "Oh no. Oh no no no. What did that blue blob DO to you? You're the size of a house.",
                    "I've seen boulders with better cardio. And they're smaller than you."));
        }
        if (s.bloat > 0.3f) {
            parts.add("Is that a FOOD BABY? Disgusting. Who did this? ...Don't tell me. I know who.");
        }
        // One band only: any muscle of 8 or more is praised, where the fat genie mocks the same
        // stat.
        if (s.muscle >= 8) {
            parts.add(pick(sp, "Ooh, nice guns though! Respect.",
                    "Look at those arms! Somebody's been lifting. Love it."));
        }
        if (sp.getPersistentData().getBoolean("miroto_wedged")) {
            parts.add("Stuck in a doorway, I heard? Classic. Cardio, my friend. CARDIO.");
        }
        // With no weight data the optional is empty and orElse(false) leaves the curse line out.
        if (com.miroto.mod.capability.WeightCapability.getWeightData(sp)
                .map(com.miroto.mod.capability.WeightData::isCursed).orElse(false)) {
            parts.add("And you're wearing that lazy blob's curse. Ugh, I can smell the frosting from here. I can break it, you know.");
        }
        // Same hunger threshold as the fat genie, but no sound is played.
        if (sp.getFoodData().getFoodLevel() < 6) {
            parts.add("Hungry? Good. That's what progress feels like.");
        }
        parts.add(wishes == 1 ? "ONE wish left. Make it count, like your reps."
                              : wishes + " wishes. Let's get to work. What'll it be?");
        return String.join(" ", parts);
    }

    /**
     * Thresholds are 6 or less, 7 to 14, and above 14, unlike the fat genie's farewell, which
     * checks 18 and 10 from the top down.
     */
    private static String fitFarewell(ServerPlayer sp) {
        int w = WeightCapability.getWeightLevel(sp);
        if (w <= 6) return "Lean, mean, and looking clean. Stay hydrated, champ! *flexes*";
        if (w <= 14) return "Getting there! Keep moving and lay off the pastries. *slaps you on the back*";
        return "Still a LOT of you, honestly. But every journey starts with one step. Take about ten thousand more. *sighs*";
    }

    // --- The feud: pairs of insults. A leading '!' means the fitness
    //     genie opens; otherwise the fat genie does. ---
    private static final String[][] SPATS = {
        {"Oh. It's YOU. I thought I smelled kale.",
         "And I thought I heard a fridge door. Twice."},
        {"Stop bouncing about, you're making me dizzy. Some of us like to relax.",
         "Some of us can still SEE our toes."},
        {"Have a cookie. Go on. Just one. It won't kill you.",
         "Neither will a single sit-up, but you've never risked it."},
        {"Your belly's so flat I could use it as a table. Sad.",
         "Yours is so round I could use it as a planet. Sadder."},
        {"!Do you even know what a vegetable is?",
         "Of course! Carrot cake. Zucchini bread. Pumpkin PIE."},
        {"!I ran ten miles this morning.",
         "Why? Was someone chasing you with a salad?"},
        {"!Every time you grant a wish, a treadmill cries.",
         "Every time you grant one, a bakery throws a party. I like my way better."},
        {"Muscles are just fat that's given up on happiness.",
         "Fat is just muscle that gave up. Full stop."},
        {"!Protein shake? I'll mix you one.",
         "Only if it's a MILKshake, darling. With extra cream. And a cherry. And a cake on the side."},
    };

    /** One exchange of insults between the two genies: the opener now, the
        reply 50 ticks later if both are still alive, then either a burp from
        the fat genie or a sweep from the fit one. */
    public static void bicker(ServerLevel level, Genie fat, Genie fit) {
        // One pair is chosen uniformly from SPATS on each call.
        String[] spat = SPATS[level.random.nextInt(SPATS.length)];
        // The '!' is only a marker for who opens. It is stripped from the opener before shouting,
        // and replies never carry one.
        boolean fitFirst = spat[0].startsWith("!");
        // The reply always comes from the genie that did not open, so each pair reads as a two-way
        // exchange.
        Genie first = fitFirst ? fit : fat, second = fitFirst ? fat : fit;
        shout(level, first, fitFirst ? spat[0].substring(1) : spat[0]);
        net.minecraft.server.MinecraftServer server = level.getServer();
        // The reply runs 50 ticks later, which is 2.5 seconds at 20 ticks per second. The task
        // holds both genie references, so it checks that both are still alive before speaking.
        com.miroto.mod.event.BodyHandler.later(server, new net.minecraft.server.TickTask(server.getTickCount() + 50, () -> {
            if (!second.isAlive() || !first.isAlive()) return;
            shout(level, second, spat[1]);
            // A coin flip picks the closing effect, whoever spoke last. Either the fat genie burps
            // and a cloud puffs at the fit genie's head, or the fit genie's sweep sound plays and
            // a sweep particle appears on the fat genie.
            if (level.random.nextBoolean()) {
                level.playSound(null, fat.blockPosition(), SoundEvents.PLAYER_BURP,
                        net.minecraft.sounds.SoundSource.NEUTRAL, 1.5f, 0.6f);
                level.sendParticles(ParticleTypes.CLOUD, fit.getX(), fit.getY() + 1.8, fit.getZ(),
                        8, 0.3, 0.3, 0.3, 0.01);
            } else {
                level.playSound(null, fit.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP,
                        net.minecraft.sounds.SoundSource.NEUTRAL, 1.0f, 1.4f);
                level.sendParticles(ParticleTypes.SWEEP_ATTACK, fat.getX(), fat.getY() + 1.4, fat.getZ(),
                        1, 0.0, 0.0, 0.0, 0.0);
            }
        }));
    }

    public static void shout(ServerLevel level, Genie g, String line) {
        // The speaker's name is coloured red for the fitness genie and blue for the fat one, and
        // the message is wrapped as "<name> line" to look like player chat.
        MutableComponent name = g.fitness()
                ? Component.literal("Fitness Genie").withStyle(ChatFormatting.RED)
                : Component.literal("Genie").withStyle(ChatFormatting.BLUE);
        MutableComponent msg = Component.literal("<").append(name).append("> " + line);
        // The check uses squared distance, so below 576 means within 24 blocks. Only players in
        // this level are iterated.
        for (ServerPlayer p : level.players()) {
            if (p.distanceToSqr(g) < 24 * 24) p.sendSystemMessage(msg);
        }
    }

    /** The rival genie, if there is one, heckles the wish just made. */
    private static void heckle(ServerPlayer sp, Genie g, Wish wish) {
        // The rival speaks, not the genie that granted the wish. Its line is picked by the rival's
        // kind and ignores which wish was made.
        Genie rival = g.rival();
        if (rival == null) return;
        String line = rival.fitness()
                ? pick(sp,
                    "Really? MORE food? I can hear your arteries crying from here.",
                    "Don't do it! Every wish she grants is another lap you'll have to run!",
                    "Wow. Just... wow. I'm adding fifty burpees to your schedule.")
                : pick(sp,
                    "Traitor! You're asking HER? For... for exercise?!",
                    "Ugh, she's going to make you all hard and pointy. Come back to me when you want a cuddle.",
                    "Smaller? SMALLER?! Over my dead, delicious body.");
        // The heckle goes through shout, so every player near the rival sees it, not just the one
        // who wished.
        shout(sp.serverLevel(), rival, line);
    }

    /**
     * Checked from the top: 18 and above, then 10 to 17, then everything lower.
     */
    private static String farewell(ServerPlayer sp) {
        int w = WeightCapability.getWeightLevel(sp);
        if (w >= 18) return "Now THAT's a belly to be proud of. My work here is done. *BUUURP* Pardon me!";
        if (w >= 10) return "Look at you, all soft and round. Keep at it, darling! *hic* Ooh, excuse me.";
        return "Still so little... but I believe in you! Eat well, darling! *burp*";
    }

    // =================== Wishes: request and payout ===================

    /** Handles a wish request from the client. The server checks the genie,
        the distance, the lamp's wishes and the wish itself before granting. */
    public static void wish(ServerPlayer sp, GenieWishPacket p) {
        // 100 is a squared distance, so the player must be within 10 blocks. Every failed check
        // returns silently and the client gets no reply.
        if (!(sp.level().getEntity(p.entityId()) instanceof Genie g) || sp.distanceToSqr(g) > 100) return;
        // An empty lamp refuses further wishes even if the client still offers them.
        if (!(sp.level().getBlockEntity(g.lamp()) instanceof MagicLampBlockEntity lamp) || lamp.wishes() <= 0) return;
        // The client's number is bounds-checked before indexing, so a negative number or 14 and
        // above is dropped instead of throwing.
        if (p.wish() < 0 || p.wish() >= Wish.values().length) return;
        Wish w = Wish.values()[p.wish()];
        // Stops a client from asking one genie for the other genie's wish.
        if (!grants(g.fitness(), w)) return;

        // Curse wishes skip the backfire roll and the useWish below; curse decides for itself
        // whether a wish is spent.
        if (w == Wish.BEYOND || w == Wish.UNDO_BEYOND) {
            curse(sp, g, lamp, w == Wish.UNDO_BEYOND);
            return;
        }

        // A 15% roll, never applied to SURPRISE. The flag is passed to every other case in grant.
        boolean backfire = sp.getRandom().nextFloat() < BACKFIRE && w != Wish.SURPRISE;
        // weight and muscleLimit come straight from the packet; up, down and the Math.min calls in
        // grant keep them inside the player's cap, floor and 20.
        String line = grant(sp, g, w, p.weight(), p.muscleLimit(), backfire);
        if (backfire) line = (g.fitness() ? "Whoa, form check! That one slipped... " : "Oops, wrong wish... or was it? ") + line;
        // The wish is spent after grant and before the lamp count is read at the branch below, so
        // the count checked there already excludes this wish.
        lamp.useWish();
        heckle(sp, g, w);

        ServerLevel level = sp.serverLevel();
        level.sendParticles(ParticleTypes.ENCHANT, sp.getX(), sp.getY() + 1.0, sp.getZ(),
                40, 0.6, 0.8, 0.6, 0.5);
        level.playSound(null, sp.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME,
                net.minecraft.sounds.SoundSource.NEUTRAL, 1.5f, 1.2f);

        // Any wishes left keep the conversation open. Otherwise the farewell is sent with a wish
        // count of 0 and the genie's exit is scheduled.
        if (lamp.wishes() > 0) {
            say(sp, g, line + " ...Next wish?", lamp.wishes(), true);
        } else {
            say(sp, g, line + " That was your last wish. "
                    + (g.fitness() ? fitFarewell(sp) : farewell(sp)), 0, true);
            if (g.fitness()) {
                level.playSound(null, g.blockPosition(), SoundEvents.PLAYER_ATTACK_STRONG,
                        net.minecraft.sounds.SoundSource.NEUTRAL, 1.5f, 1.2f);
            } else {
                level.playSound(null, g.blockPosition(), SoundEvents.PLAYER_BURP,
                        net.minecraft.sounds.SoundSource.NEUTRAL, 1.5f, 0.6f);
            }
            // Emptying a lamp through this path grants the "genie" advancement.
            com.miroto.mod.WeightAdvancements.grant(sp, "genie");
            // The lamp position is copied now for the task that runs 60 ticks (3 seconds) later.
            net.minecraft.core.BlockPos pos = g.lamp();
            com.miroto.mod.event.BodyHandler.later(level.getServer(), new net.minecraft.server.TickTask(
                    level.getServer().getTickCount() + 60, () -> {
                if (g.isAlive()) g.vanish();
                // The lamp is marked SPENT only if a MagicLampBlock still stands at that position.
                // Flag 3 both notifies neighbours and sends the change to clients.
                if (level.getBlockState(pos).getBlock() instanceof MagicLampBlock) {
                    level.setBlock(pos, level.getBlockState(pos).setValue(MagicLampBlock.SPENT, true), 3);
                    level.playSound(null, pos, SoundEvents.DECORATED_POT_SHATTER,
                            net.minecraft.sounds.SoundSource.BLOCKS, 1.0f, 1.4f);
                }
            }));
        }
    }

    /** The curse wishes. BEYOND (fat genie) needs an uncursed player at
        weight 20 or more; it curses them and sets weight 21. UNDO_BEYOND
        (fitness genie) needs a cursed player; it lifts the curse and sets
        weight 20. Either takes hold {@link #CURSE_TICKS} after the wish. */
    private static void curse(ServerPlayer sp, Genie g, MagicLampBlockEntity lamp, boolean undo) {
        com.miroto.mod.capability.WeightData d =
                com.miroto.mod.capability.WeightCapability.getWeightData(sp).orElse(null);
        // Without weight data the request is dropped and no wish is used.
        if (d == null) return;
        boolean cursed = d.isCursed();
        // The check groups as undo ? !cursed : (cursed || weight < 20). Undoing needs a cursed
        // player; cursing needs an uncursed player at 20 or more, so weight 19 is refused and 20
        // passes. A refused request spends nothing and sends no reply.
        if (undo ? !cursed : cursed || d.getWeightLevel() < 20) return;
        // The wish is spent at once, before the effect lands CURSE_TICKS later.
        lamp.useWish();

        ServerLevel level = sp.serverLevel();
        // The curse packet goes to the player and to every client tracking them, so others can see
        // the effect too.
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(sp,
                new CursePacket(sp.getId(), g.getId(), undo));
        // Both sounds share volume but pitch differs: lower for cursing, higher for undoing.
        level.playSound(null, sp.blockPosition(), SoundEvents.EVOKER_CAST_SPELL,
                net.minecraft.sounds.SoundSource.NEUTRAL, 1.5f, undo ? 1.3f : 0.7f);
        level.playSound(null, sp.blockPosition(), SoundEvents.BEACON_ACTIVATE,
                net.minecraft.sounds.SoundSource.NEUTRAL, 1.2f, undo ? 1.4f : 0.8f);

        net.minecraft.server.MinecraftServer server = level.getServer();
        // 80 ticks is 4 seconds. If the player is dead by then, nothing is applied, although the
        // wish was already spent.
        com.miroto.mod.event.BodyHandler.later(server, new net.minecraft.server.TickTask(server.getTickCount() + CURSE_TICKS, () -> {
            if (!sp.isAlive()) return;
            // The cursed flag changes before the weight is moved.
            d.setCursed(!undo);
            // The move is one delta from the current level. For example, a cursed player at 30
            // being undone gets changeWeight(sp, MAX_WEIGHT - 30).
            int target = undo ? com.miroto.mod.MiroTo.MAX_WEIGHT : com.miroto.mod.capability.WeightData.CURSE_FLOOR, now = d.getWeightLevel();
            // When the weight already equals the target no change is made, but the client still
            // gets a weight sync alongside the flipped flag.
            if (target != now)
                com.miroto.mod.event.WeightEventHandler.changeWeight(sp, target - now);
            else
                com.miroto.mod.network.WeightNetwork.syncWeightToClient(sp, now);
            // Physique is re-sent after the weight change so the client sees stats from after the
            // change.
            Physique.sync(sp, Physique.stats(sp));
            level.playSound(null, sp.blockPosition(), SoundEvents.GENERIC_BIG_FALL,
                    net.minecraft.sounds.SoundSource.PLAYERS, 1.5f, 0.6f);
            com.miroto.mod.network.WeightNetwork.sendImpact(sp, com.miroto.mod.network.ImpactPacket.BUTT_SLAM);

            String line = undo
                    ? "BOOM! Curse broken. That blob's lazy magic is no match for discipline. Now get moving, champ!"
                    : "It is done! Twenty was never your limit. Grow, darling. GROW. " +
                      "And nothing can undo it... not diet, not sweat, not a diamond. " +
                      "*mumbles* ...well, maybe that OTHER genie could... *frowns* But we don't talk about HER.";
            // This line is sent with the open flag false, and only if the genie still exists. It
            // carries the lamp count as it stands now.
            if (g.isAlive()) say(sp, g, line, lamp.wishes(), false);
            sp.displayClientMessage(net.minecraft.network.chat.Component.literal(
                    undo ? "The weight curse is lifted."
                         : "You feel the limit vanish. Nothing can take you below 21 now..."), false);

            if (!undo) {
                com.miroto.mod.WeightAdvancements.grant(sp, "beyond");
            }
            // If this curse emptied the lamp, the same advancement and exit sequence as in wish
            // runs. It starts 60 ticks after the effect, 140 ticks after the request.
            if (lamp.wishes() <= 0) {
                com.miroto.mod.WeightAdvancements.grant(sp, "genie");
                net.minecraft.core.BlockPos pos = g.lamp();
                com.miroto.mod.event.BodyHandler.later(server, new net.minecraft.server.TickTask(server.getTickCount() + 60, () -> {
                    if (g.isAlive()) g.vanish();
                    if (level.getBlockState(pos).getBlock() instanceof MagicLampBlock) {
                        level.setBlock(pos, level.getBlockState(pos).setValue(MagicLampBlock.SPENT, true), 3);
                        level.playSound(null, pos, SoundEvents.DECORATED_POT_SHATTER,
                                net.minecraft.sounds.SoundSource.BLOCKS, 1.0f, 1.4f);
                    }
                }));
            }
        }));
    }

    /** Fulfil the wish and return the genie's line about it; {@code backfire}
        gives a spoiled version of the wish. */
    private static String grant(ServerPlayer sp, Genie g, Wish wish, int weight, int muscleLimit, boolean backfire) {
        // The lamp position, not the player, is the centre for the FEAST ring.
        ServerLevel level = sp.serverLevel();
        net.minecraft.core.BlockPos lamp = g.lamp();

        switch (wish) {
            case FEAST -> {
                List<ItemStack> foods = backfire
                        ? List.of(new ItemStack(Items.ROTTEN_FLESH, 6), new ItemStack(Items.SPIDER_EYE, 3),
                                  new ItemStack(Items.POISONOUS_POTATO, 4))
                        : List.of(new ItemStack(Items.CAKE, 2), new ItemStack(Items.COOKED_BEEF, 6),
                            new ItemStack(Items.PUMPKIN_PIE, 4), new ItemStack(Gym.BURGER.get(), 3),
                            new ItemStack(WeightItems.CREAM_PUFF.get(), 4), new ItemStack(Items.COOKIE, 16),
                            new ItemStack(Gym.MILKSHAKE.get(), 2), new ItemStack(Gym.FRIES.get(), 3));
                // Stacks are spaced evenly on a circle of radius 1.6 around the lamp block's
                // centre. The 8 normal stacks sit 45 degrees apart, the 3 backfire stacks 120
                // degrees apart, each tossed up at 0.15.
                for (int i = 0; i < foods.size(); i++) {
                    double ang = Math.PI * 2 * i / foods.size();
                    ItemEntity e = new ItemEntity(level,
                            lamp.getX() + 0.5 + Math.cos(ang) * 1.6,
                            lamp.getY() + 0.6,
                            lamp.getZ() + 0.5 + Math.sin(ang) * 1.6, foods.get(i));
                    e.setDeltaMovement(0, 0.15, 0);
                    level.addFreshEntity(e);
                }
                return backfire
                        ? "A feast! Of... leftovers. Hm. Those smell a bit off, darling."
                        : "A FEAST! Eat up, darling, eat it ALL. I'll know if you don't.";
            }
            case INFINITE_SNACK -> {
                ItemStack snack = backfire ? new ItemStack(Items.KELP, 1)
                        : new ItemStack(GenieContent.BOTTOMLESS_COOKIE.get());
                if (backfire) snack.set(net.minecraft.core.component.DataComponents.CUSTOM_NAME,
                        net.minecraft.network.chat.Component.literal("Bottomless... Kelp"));
                // If the inventory reports it could not take the stack, it is dropped beside the
                // player instead, so the reward is not lost.
                if (!sp.getInventory().add(snack)) sp.drop(snack, false);
                return backfire
                        ? "One bottomless snack! ...It's kelp. One piece. It is not bottomless. Sorry, darling."
                        : "One Bottomless Cookie! It never runs out. It's a little light on the calories, mind... so eat lots.";
            }
            case INSTANT_WEIGHT -> {
                // up clamps between the current level and the cap. For example, now 8 with cap 20:
                // asking for 30 gives 20, and asking for 5 gives 8, so nothing changes.
                int target = up(sp, weight);
                setWeight(sp, target);
                // Backfire: a full belly on top of the new weight.
                if (backfire) {
                    // Bloat is set after the weight change, on the stats object that
                    // Physique.stats returns.
                    Physique.stats(sp).bloat = 1.0f;
                }
                return backfire
                        ? "There you are, level " + target + "! ...Plus a little extra belly, on the house."
                        : "Poof! Level " + target + ". "
                          + (target >= 15 ? "Gorgeous." : (target <= 4 ? "Hmph. If you insist." : "Lovely."));
            }
            case PERFECT_BODY -> {
                int target = up(sp, weight);
                // Muscle is clamped to between 0 and muscleLimit and can only drop. For example,
                // muscle 12.7 with limit 5 gives 5, and limit 30 gives 12, since the int cast
                // truncates.
                int muscle = Math.max(0, Math.min((int) Physique.stats(sp).muscle, muscleLimit));
                setWeight(sp, target);
                // Stats are fetched again after setWeight, so the edits apply to whatever state
                // the weight change left.
                Physique.Stats s = Physique.stats(sp);
                // Fat genie: muscle can only go down here. Backfire strips
                // all of it.
                s.muscle = backfire ? 0 : muscle;
                // The game time goes into lastStrength whenever a wish sets muscle directly.
                // MUSCLE, SCULPT and the workout punishment do the same.
                s.lastStrength = sp.level().getGameTime();
                Physique.sync(sp, s);
                return backfire
                        ? "Weight " + target + ", done! The muscle... seems to have wandered off. Oops. Not sorry."
                        : "Weight " + target + ", muscle " + muscle + ". Soft and squishy, as a body should be. Perfect, if I say so myself.";
            }
            case GOLDEN_STOMACH -> {
                Physique.stats(sp).goldenStomach = true;
                level.sendParticles(ParticleTypes.WAX_ON, sp.getX(), sp.getY() + 1.0, sp.getZ(),
                        30, 0.4, 0.4, 0.4, 0.2);
                return "A Golden Stomach! From now on, every bite counts double. You're welcome, darling.";
            }
            case TRIM -> {
                // down clamps between the floor and the current level. For example, now 12 with
                // floor 3: asking for 1 gives 3, and asking for 15 gives 12.
                int target = down(sp, weight);
                setWeight(sp, target);
                Physique.Stats s = Physique.stats(sp);
                s.bloat = 0;
                // Backfire empties stamina and sets the exhausted flag on top of the cut.
                if (backfire) { s.stamina = 0; s.exhausted = true; }
                Physique.sync(sp, s);
                level.sendParticles(ParticleTypes.SPLASH, sp.getX(), sp.getY() + 1.0, sp.getZ(),
                        40, 0.4, 0.6, 0.4, 0.2);
                return backfire
                        ? "Level " + target + "! ...I may have skipped the warm-down. You're going to feel that. Breathe, champ."
                        : "Level " + target + "! Feel that? That's the sound of a waistband giving up the fight. "
                          + (target <= 4 ? "Shredded." : "Lighter already.");
            }
            case MUSCLE -> {
                Physique.Stats s = Physique.stats(sp);
                // Muscle rises to min(20, muscleLimit) but never falls. For example, muscle 6 with
                // limit 15 gives 15, limit 30 gives 20, and muscle 18 with limit 10 stays 18.
                int muscle = Math.max((int) s.muscle, Math.min(20, muscleLimit));
                s.muscle = muscle;
                s.lastStrength = sp.level().getGameTime();
                Physique.sync(sp, s);
                if (backfire) {
                    // Slowness with amplifier 1 (level II) for 1200 ticks, which is one minute.
                    sp.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                            net.minecraft.world.effect.MobEffects.MOVEMENT_SLOWDOWN, 20 * 60, 1));
                }
                return backfire
                        ? "Muscle " + muscle + "! Leg day, arm day, every day, all at once. You'll be sore for a bit. Worth it."
                        : "Muscle " + muscle + "! Look at those guns. Go on, flex. FLEX!";
            }
            case SCULPT -> {
                // Weight down and muscle up in one wish; backfire only gives
                // half of the muscle gain.
                int target = down(sp, weight);
                setWeight(sp, target);
                Physique.Stats s = Physique.stats(sp);
                int muscle = Math.max((int) s.muscle, Math.min(20, muscleLimit));
                // Backfire keeps half the gain. For example, muscle 6 aiming for 20 gets (20 + 6)
                // / 2 = 13, and the max keeps it from ever going below the current value.
                if (backfire) muscle = Math.max((int) s.muscle, (muscle + (int) s.muscle) / 2);
                s.muscle = muscle;
                s.bloat = 0;
                s.lastStrength = sp.level().getGameTime();
                Physique.sync(sp, s);
                return backfire
                        ? "Weight " + target + ", muscle " + muscle + "... I only got halfway on the gains. Finish the rest at the gym!"
                        : "Weight " + target + ", muscle " + muscle + ". Sculpted like a statue. THAT's a perfect body.";
            }
            case PROTEIN -> {
                List<ItemStack> gear = backfire
                        ? List.of(new ItemStack(Gym.MILKSHAKE.get(), 4))
                        : List.of(new ItemStack(Gym.PROTEIN_SHAKE.get(), 6),
                            new ItemStack(Gym.JUMP_ROPE.get()),
                            new ItemStack(Gym.TOWEL.get()));
                for (ItemStack it : gear) {
                    // Only backfire stacks get renamed; the normal gear keeps its own names.
                    if (backfire) it.set(net.minecraft.core.component.DataComponents.CUSTOM_NAME,
                            net.minecraft.network.chat.Component.literal("Protein Shake?"));
                    if (!sp.getInventory().add(it)) sp.drop(it, false);
                }
                return backfire
                        ? "Protein shakes! ...Wait, these are MILKshakes. Did she swap them?! Don't you dare drink those."
                        : "Six protein shakes, a jump rope and a towel. Everything a champion needs. Now sweat!";
            }
            case RUNNERS_HIGH -> {
                sp.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                        net.minecraft.world.effect.MobEffects.MOVEMENT_SPEED, 20 * 60 * 5, 1));
                sp.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                        net.minecraft.world.effect.MobEffects.JUMP, 20 * 60 * 5, 0));
                Physique.Stats s = Physique.stats(sp);
                s.stamina = 100.0f;
                s.exhausted = false;
                Physique.sync(sp, s);
                if (backfire) {
                    sp.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                            net.minecraft.world.effect.MobEffects.HUNGER, 20 * 60, 0));
                }
                return backfire
                        ? "Runner's high! Five whole minutes of it. Side effect: you'll be starving. Do NOT go to the blue one for snacks."
                        : "Runner's high! Five minutes of fresh legs and full lungs. Go go GO!";
            }
            case WORKOUT -> {
                return workout(sp, g);
            }
            // SURPRISE lands here. BEYOND and UNDO_BEYOND never do, because wish sends them to
            // curse first.
            default -> {
                return surprise(sp, g);
            }
        }
    }

    /** Three programmes, one at random: the gear, the purge, or the punishment. */
    private static String workout(ServerPlayer sp, Genie g) {
        ServerLevel level = sp.serverLevel();
        // Each of the three programmes is equally likely.
        switch (sp.getRandom().nextInt(3)) {
            case 0 -> {
                for (ItemStack it : List.of(new ItemStack(Gym.YOGA_MAT_ITEM.get()),
                        new ItemStack(Gym.DANCE_PAD_ITEM.get()), new ItemStack(Gym.EXERCISE_BIKE_ITEM.get()))) {
                    if (!sp.getInventory().add(it)) sp.drop(it, false);
                }
                return "A home gym! Yoga mat, dance pad, exercise bike. No excuses now.";
            }
            case 1 -> {
                int binned = 0;
                // Walks every slot the inventory reports, not just the hotbar. Every stack with a
                // FOOD component except protein shakes is emptied, and binned counts items, not
                // stacks.
                for (int i = 0; i < sp.getInventory().getContainerSize(); i++) {
                    ItemStack s = sp.getInventory().getItem(i);
                    if (s.get(net.minecraft.core.component.DataComponents.FOOD) != null
                            && !s.is(Gym.PROTEIN_SHAKE.get())) {
                        binned += s.getCount();
                        sp.getInventory().setItem(i, ItemStack.EMPTY);
                    }
                }
                level.sendParticles(ParticleTypes.POOF, sp.getX(), sp.getY() + 1.0, sp.getZ(),
                        20, 0.4, 0.5, 0.4, 0.05);
                return binned > 0
                        ? "Pantry purge! " + binned + " pieces of junk, gone. You'll thank me. Eventually."
                        : "I was going to bin your junk food, but you haven't got any. ...I'm proud of you.";
            }
            default -> {
                // The punishment: two levels down, two points of muscle up,
                // and completely out of breath.
                setWeight(sp, down(sp, WeightCapability.getWeightLevel(sp) - 2));
                Physique.Stats s = Physique.stats(sp);
                // The +2 muscle is capped at Physique.MAX_MUSCLE.
                s.muscle = Math.min(Physique.MAX_MUSCLE, s.muscle + 2);
                s.stamina = 0;
                s.exhausted = true;
                s.lastStrength = sp.level().getGameTime();
                Physique.sync(sp, s);
                level.playSound(null, sp.blockPosition(), SoundEvents.HORSE_BREATHE,
                        net.minecraft.sounds.SoundSource.PLAYERS, 1.5f, 0.8f);
                return "Surprise! You just did a hundred burpees. All of them at once. You're welcome. Try breathing.";
            }
        }
    }

    /** Target weight, respecting the person's cap (and never performing a
        reduction when asked to grow). */
    private static int up(ServerPlayer sp, int requested) {
        com.miroto.mod.capability.WeightData d =
                com.miroto.mod.capability.WeightCapability.getWeightData(sp).orElse(null);
        int now = WeightCapability.getWeightLevel(sp);
        // With no weight data the cap defaults to 20. The outer max means a player already above
        // the cap is left where they are, not pulled down.
        int cap = d == null ? 20 : d.cap();
        return Math.max(now, Math.min(cap, requested));
    }

    /** Target weight, respecting the person's personal floor, and only
        ever cutting. */
    private static int down(ServerPlayer sp, int requested) {
        com.miroto.mod.capability.WeightData d =
                com.miroto.mod.capability.WeightCapability.getWeightData(sp).orElse(null);
        int now = WeightCapability.getWeightLevel(sp);
        // With no weight data the floor defaults to 0, and the outer min means a player already
        // below the floor is not raised.
        int floor = d == null ? 0 : d.floor();
        return Math.min(now, Math.max(floor, requested));
    }

    private static String surprise(ServerPlayer sp, Genie g) {
        ServerLevel level = sp.serverLevel();
        switch (sp.getRandom().nextInt(3)) {
            case 0 -> {
                // Twelve cakes are spread at random across an 8 by 8 square centred on the player
                // and start 8 blocks above them.
                for (int i = 0; i < 12; i++) {
                    ItemEntity cake = new ItemEntity(level, sp.getX() + (sp.getRandom().nextDouble() - 0.5) * 8.0,
                            sp.getY() + 8.0, sp.getZ() + (sp.getRandom().nextDouble() - 0.5) * 8.0,
                            new ItemStack(Items.CAKE));
                    level.addFreshEntity(cake);
                }
                return "Look up, darling! It's raining CAKE!";
            }
            case 1 -> {
                ItemStack fork = new ItemStack(WeightItems.GOLDEN_FORK.get());
                if (!sp.getInventory().add(fork)) sp.drop(fork, false);
                return "A golden fork! Faster forkfuls, darling. Faster!";
            }
            default -> {
                // She eats all the food in the player's hotbar.
                int eaten = 0;
                // Slots 0 to 8 are the hotbar, so only there is food eaten; eaten counts items,
                // not stacks.
                for (int i = 0; i < 9; i++) { // the hotbar
                    ItemStack s = sp.getInventory().getItem(i);
                    if (s.get(net.minecraft.core.component.DataComponents.FOOD) != null) {
                        eaten += s.getCount();
                        sp.getInventory().setItem(i, ItemStack.EMPTY);
                    }
                }
                level.playSound(null, g.blockPosition(), SoundEvents.GENERIC_EAT,
                        net.minecraft.sounds.SoundSource.NEUTRAL, 1.5f, 0.8f);
                level.playSound(null, g.blockPosition(), SoundEvents.PLAYER_BURP,
                        net.minecraft.sounds.SoundSource.NEUTRAL, 1.5f, 0.7f);
                return eaten > 0
                        ? "*munch munch munch* ...What? I was peckish. That was " + eaten + " snacks of yours. Delicious."
                        : "I was going to eat your snacks, but you haven't got any! Tragic.";
            }
        }
    }

    /** Set the weight level to {@code target} with a single change through
        WeightEventHandler, which does the per-level bookkeeping. */
    private static void setWeight(ServerPlayer sp, int target) {
        // The weight moves as one delta through changeWeight, and nothing is called when the
        // target equals the current level.
        int now = WeightCapability.getWeightLevel(sp);
        if (target != now) WeightEventHandler.changeWeight(sp, target - now);
    }
}
