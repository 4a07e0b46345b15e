/*
 * Keeps per-villager memories of incidents involving players and spreads them. tell gives a story
 * to every villager in range that can see the player; learn stores it once and adds vanilla
 * gossip. Every 100 game ticks the level tick drops stale stories and lets each villager pass one
 * unknown story to a villager within 3 blocks. Every 40 player ticks a nearby villager who knows a
 * story about that player may remark on it. Food trades occasionally add a praise story. Both maps
 * are static, so every level shares them.
 */
package com.miroto.mod.event;

import com.miroto.mod.network.ExpressionPacket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.gossip.GossipType;
import net.minecraft.world.entity.npc.Villager;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.TradeWithVillagerEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Stories about you spread. Villagers who see an incident remember it, pass
 * it on to villagers they meet, and record vanilla gossip about the player,
 * good for praise and bad for mishaps.
 */
public class Gossip {

    /**
     * Stories older than this many game ticks are dropped in onLevelTick.
     */
    public static final int EXPIRE = 72000;        // news goes stale after an hour
    /**
     * Measured per villager, whichever player the remark is about.
     */
    public static final int COMMENT_COOLDOWN = 1200; // ticks between remarks from the same villager

    /**
     * A story is identified by player and key. Its time is set at the first telling, and passing
     * it on copies the same record, so expiry counts from the original incident.
     */
    private record Story(UUID player, String name, String key, long at, boolean good) {}

    /**
     * Keyed by villager UUID; lists are removed only once expiry empties them.
     */
    private static final Map<UUID, List<Story>> KNOWS = new HashMap<>();
    /**
     * Villager UUID to game time of its last remark; entries are only added or overwritten.
     */
    private static final Map<UUID, Long> lastComment = new HashMap<>();

    /**
     * Keys here are also the only story keys tell accepts, so the LINES lookup in onPlayerTick
     * always finds lines.
     */
    private static final Map<String, String[]> LINES = Map.ofEntries(
            Map.entry("split", new String[]{
                    "Hrmm... heard you split your trousers by the well...",
                    "Riiip! Hrm hrm hrm.",
                    "My cousin says you can hear it from the farms."}),
            Map.entry("button", new String[]{
                    "Mind the button! Hrm, too late.",
                    "That button nearly took out a chicken."}),
            Map.entry("belt", new String[]{
                    "Your belt... retired, hrm?",
                    "Heard the snap from the bell tower."}),
            Map.entry("wedged", new String[]{
                    "The one who got stuck in the door!",
                    "Hrm. We had to oil the hinges after you.",
                    "Doors are for walking through, hrm."}),
            Map.entry("bridge", new String[]{
                    "Who broke the bridge? Hrmm. We know.",
                    "Swim much, hrm?"}),
            Map.entry("bed", new String[]{
                    "Couldn't get out of bed, hrm?",
                    "The bed, hrm. Still creaking."}),
            Map.entry("growl", new String[]{
                    "Was that your stomach? It scared the iron golem.",
                    "Hungry, hrm? We all heard."}),
            Map.entry("bonk", new String[]{
                    "You ran into a wall. On purpose, hrm?",
                    "Wall: one. You: zero."}),
            Map.entry("seat", new String[]{
                    "The bike seat! Hrm hrm hrm!",
                    "The trainer is still finding pieces."}),
            Map.entry("trip", new String[]{
                    "Tangled in a skipping rope, hrm.",
                    "Graceful. Very graceful."}),
            Map.entry("legend", new String[]{
                    "A legendary appetite! Hrm!",
                    "There goes the biggest eater in the land!"}),
            Map.entry("dance", new String[]{
                    "Those moves! Hrm hrm!",
                    "The dance floor champion, hrm!"}),
            Map.entry("regular", new String[]{
                    "Our best customer! Hrm!",
                    "Back again? Always welcome!"})
    );

    /** Told to every villager within 16 blocks that can see the player. */
    public static void story(ServerPlayer sp, String key) {
        // A null key, as passed by the one-argument blush, is ignored.
        tell(sp, key, false);
    }

    public static void praise(ServerPlayer sp, String key) {
        tell(sp, key, true);
    }

    private static void tell(ServerPlayer sp, String key, boolean good) {
        if (key == null || !LINES.containsKey(key)) return;
        long now = sp.level().getGameTime();
        // The box grows 16 blocks on each axis, so the range is a cube, filtered by line of sight.
        List<Villager> near = sp.serverLevel().getEntitiesOfClass(Villager.class,
                sp.getBoundingBox().inflate(16), v -> v.hasLineOfSight(sp));
        for (Villager v : near) {
            learn(v, new Story(sp.getUUID(), sp.getGameProfile().getName(), key, now, good));
        }
    }

    /** Seed one villager's knowledge and reputation. Positive stories add
     *  more gossip than negative ones. */
    private static void learn(Villager v, Story s) {
        List<Story> known = KNOWS.computeIfAbsent(v.getUUID(), k -> new ArrayList<>());
        // A story the villager already knows is neither re-timed nor worth more gossip.
        if (known.stream().anyMatch(o -> o.player().equals(s.player()) && o.key().equals(s.key()))) return;
        known.add(s);
        // Praise adds 15 minor positive gossip; mishaps add 10 minor negative.
        v.getGossips().add(s.player(), s.good() ? GossipType.MINOR_POSITIVE : GossipType.MINOR_NEGATIVE,
                s.good() ? 15 : 10);
    }

    /** Villagers gossip among themselves and lose old news. */
    @SubscribeEvent
    public void onLevelTick(LevelTickEvent.Post e) {
        // Runs for each server level, but only villagers found in the ticking level take part in
        // spreading.
        if (!(e.getLevel() instanceof ServerLevel level) || level.getGameTime() % 100 != 0 || KNOWS.isEmpty()) return;
        long now = level.getGameTime();
        KNOWS.values().forEach(l -> l.removeIf(s -> now - s.at() > EXPIRE));
        // Removing empty lists lets the isEmpty checks skip work once everything has expired.
        KNOWS.values().removeIf(List::isEmpty);

        // The keys are copied because learn can add new listener entries to KNOWS during the loop.
        for (UUID id : new ArrayList<>(KNOWS.keySet())) {
            if (!(level.getEntity(id) instanceof Villager teller)) continue;
            for (Villager listener : level.getEntitiesOfClass(Villager.class,
                    teller.getBoundingBox().inflate(3), v -> v != teller)) {
                // A listener with no list lacks every story, so the teller's first story is news.
                List<Story> theirs = KNOWS.getOrDefault(listener.getUUID(), List.of());
                // The first story, in the order the teller learned them, that the listener lacks
                // that player and key for.
                Story news = KNOWS.get(id).stream()
                        .filter(s -> theirs.stream().noneMatch(o -> o.player().equals(s.player()) && o.key().equals(s.key())))
                        .findFirst().orElse(null);
                if (news == null) continue;
                learn(listener, news);
                teller.getLookControl().setLookAt(listener);
                listener.getLookControl().setLookAt(teller);
                // packet type 1 = mood
                PacketDistributor.sendToPlayersTrackingEntity(teller,
                        new ExpressionPacket(teller.getId(), ExpressionPacket.MOOD, Expression.Mood.GOSSIP.ordinal()));
                // Each teller shares at most one story with one listener per pass.
                break;
            }
        }
    }

    /** A nearby villager who knows a story about the player sometimes remarks on it. */
    @SubscribeEvent
    public void onPlayerTick(PlayerTickEvent.Post e) {
        if (!(e.getEntity() instanceof ServerPlayer sp)
                || sp.tickCount % 40 != 0 || KNOWS.isEmpty()) return;
        long now = sp.level().getGameTime();
        List<Villager> near = sp.serverLevel().getEntitiesOfClass(Villager.class, sp.getBoundingBox().inflate(6));
        for (Villager v : near) {
            List<Story> known = KNOWS.get(v.getUUID());
            // The -2400 default lets a villager's first remark pass the cooldown.
            if (known == null || now - lastComment.getOrDefault(v.getUUID(), -COMMENT_COOLDOWN * 2L) < COMMENT_COOLDOWN) continue;
            Story s = known.stream().filter(o -> o.player().equals(sp.getUUID())).findAny().orElse(null);
            // The 1-in-3 roll is per villager; a failed roll sets no cooldown, so the next
            // villager may still speak.
            if (s == null || sp.getRandom().nextInt(3) != 0) continue;
            lastComment.put(v.getUUID(), now);
            String[] lines = LINES.get(s.key());
            sp.displayClientMessage(Component.literal("Villager: \"" + lines[sp.getRandom().nextInt(lines.length)] + "\"")
                    .withStyle(s.good() ? ChatFormatting.GREEN : ChatFormatting.ITALIC), true);
            v.getLookControl().setLookAt(sp);
            // Passing no story key means the blush adds no new story.
            if (!s.good()) Expression.blush(sp, 1);
            // At most one remark per player per check.
            return;
        }
    }

    /** Buying food sometimes earns praise as a regular. */
    @SubscribeEvent
    public void onTrade(TradeWithVillagerEvent e) {
        // Only trades whose result item has a food component qualify, with a 1-in-4 chance.
        if (e.getEntity() instanceof ServerPlayer sp
                && e.getMerchantOffer().getResult().get(DataComponents.FOOD) != null
                && sp.getRandom().nextInt(4) == 0) {
            praise(sp, "regular");
        }
    }
}
