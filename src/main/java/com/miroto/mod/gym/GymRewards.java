/*
 * Turns gym packets sent by clients into server-side results: exercise gain, physique and stamina
 * changes, action-bar messages, advancements, and an activity state that is relayed to everyone
 * watching the player. Three maps keyed by player UUID store the tick of the last accepted rope
 * skip, pedal stroke and trainer shout. They rate-limit those actions by comparing against the
 * player's own tick counter, so onRespawn must clear them. A dance result is also written to the
 * dance pad block entity at the packet's position, and is compared with the four neighbouring pads
 * to settle a dance battle. Fast-food meals are tracked as bits in persistent player data, and the
 * buy and sell helpers build the extra trades for the fry cook and trainer professions.
 */
package com.miroto.mod.gym;

import com.miroto.mod.WeightAdvancements;
import com.miroto.mod.capability.WeightCapability;
import com.miroto.mod.event.Exercise;
import com.miroto.mod.event.Expression;
import com.miroto.mod.event.Gossip;
import com.miroto.mod.event.Physique;
import com.miroto.mod.item.WeightItems;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.npc.VillagerTrades;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.village.VillagerTradesEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/** Server-side rewards for gym activities, minigame scores and gym villager trades. */
public class GymRewards {

	// Caps so nobody can grind exercise gain by just spamming packets.
	private static final Map<UUID, Integer> lastSkip = new HashMap<>();
	/**
	 * Tick of the last accepted pedal stroke per player; like lastSkip, a missing entry counts as
	 * -100 so the first packet always passes.
	 */
	private static final Map<UUID, Integer> lastPedal = new HashMap<>();

	/** Handle one inbound {@link GymPacket} from a client. */
	public static void handle(GymPacket packet, ServerPlayer sp) {
		// The player's own tick counter, used for every per-player rate limit below.
		int now = sp.tickCount;
		int weight = WeightCapability.getWeightLevel(sp);
		switch (packet.kind()) {
			case GymPacket.ROPE_SKIP -> {
				// A skip accepted at tick 200 makes one at tick 203 fail (gap 3 < 4), while one at
				// tick 204 passes.
				if (now - lastSkip.getOrDefault(sp.getUUID(), -100) < 4)
					return; // ~5 rehits/sec max
				lastSkip.put(sp.getUUID(), now);
				Exercise.add(sp, 1.5f);
				Physique.strength(sp, 0.01f);
				Physique.stats(sp).stamina -= 1.2f;
				relay(sp, ActivityPacket.ROPE, packet.b());
				// The field a carries the client's running skip count, so each milestone fires
				// only on the packet whose count equals it exactly.
				if (packet.a() == 10)
					sp.displayClientMessage(Component.literal("Nice rhythm!"), true);
				if (packet.a() == 50)
					WeightAdvancements.grant(sp, "rope_50");
				if (packet.a() == 100) {
					sp.displayClientMessage(Component.literal("Jump Rope Legend!"), true);
				}
				// shout enforces its own 200-tick gap, so calling it on every accepted skip gives
				// at most one trainer line every 10 seconds.
				shout(sp, "Higher knees! HIGHER!");
			}
			case GymPacket.ROPE_END -> {
				// A b of 1 marks a trip: the relay shows TRIP, then the fall sound and blush
				// follow; any other value just clears the activity.
				relay(sp, packet.b() == 1 ? ActivityPacket.TRIP : ActivityPacket.NONE, 0);
				if (packet.b() == 1) {
					sp.level().playSound(null, sp.blockPosition(), SoundEvents.GENERIC_BIG_FALL,
						SoundSource.PLAYERS, 0.8f, 0.8f);
					Expression.blush(sp, 1, "trip");
				}
			}
			case GymPacket.PEDAL -> {
				// Pedalling only counts while the player rides a BikeSeatEntity, whose resistance
				// scales every gain below.
				if (!(sp.getVehicle() instanceof BikeSeatEntity seat))
					return;
				if (now - lastPedal.getOrDefault(sp.getUUID(), -100) < 3)
					return;
				lastPedal.put(sp.getUUID(), now);
				// With resistance 4: exercise +1.4, strength +0.016, stamina -1.0, distance +4.5
				// m. With resistance 2 there is no strength gain, exercise is +0.7, stamina -0.5
				// and distance +3.5 m.
				int r = seat.resistance();
				Exercise.add(sp, 0.35f * r);
				if (r >= 3)
					Physique.strength(sp, 0.004f * r);
				Physique.stats(sp).stamina -= 0.25f * r;
				Physique.Stats s = Physique.stats(sp);
				// This is the whole kilometres ridden before the stroke. For example, 998 m + 4.5
				// m gives 1002.5 m, so the count goes from 0 to 1 and the message fires once for
				// that boundary.
				int before = (int) (s.bikeMeters / 1000f);
				s.bikeMeters += 2.5f + 0.5f * r;
				if ((int) (s.bikeMeters / 1000f) > before) {
					sp.displayClientMessage(Component.literal("That's " + (int) (s.bikeMeters / 1000f)
						+ " km on the bike!"), true);
					WeightAdvancements.grant(sp, "bike_1km");
					shout(sp, "That's another kilometre! Keep going!");
				}
				relay(sp, ActivityPacket.PEDAL, now);
				// Accepted strokes are at least 3 ticks apart, so only strokes that land on a
				// multiple of 8 play the chain sound.
				if (now % 8 == 0)
					sp.level().playSound(null, sp.blockPosition(), SoundEvents.CHAIN_STEP,
						SoundSource.BLOCKS, 0.4f, 1.5f);
				// Heavy riders can occasionally snap the seat and land on the floor.
				if (weight >= 18 && sp.getRandom().nextInt(600) == 0) {
					// The player is dismounted before the seat entity is removed.
					sp.stopRiding();
					seat.discard();
					sp.level().playSound(null, sp.blockPosition(), SoundEvents.ANVIL_BREAK,
						SoundSource.BLOCKS, 0.8f, 1.2f);
					sp.displayClientMessage(
						Component.literal("*CRACK* The seat snapped! You hit the floor."), true);
					Expression.blush(sp, 2, "seat");
					WeightAdvancements.grant(sp, "bike_snap");
				}
			}
			// Relays the client's pose value in a; a b of 1 marks a topple instead of a held pose.
			case GymPacket.YOGA_POSE -> relay(sp, packet.b() == 1 ? ActivityPacket.TOPPLE : ActivityPacket.YOGA, packet.a());
			case GymPacket.YOGA_END -> {
				relay(sp, ActivityPacket.NONE, 0);
				// Pose count is clamped to 0..5.
				int poses = Math.max(0, Math.min(5, packet.a()));
				Exercise.add(sp, poses * 4f);
				Physique.Stats s = Physique.stats(sp);
				// Stamina is refilled however many poses were held; strain is only cleared from 3
				// poses up.
				s.stamina = 100f;
				if (poses >= 3) {
					s.strain = 0f;
					sp.displayClientMessage(Component.literal("Your back feels so much better."), true);
				}
				Expression.mood(sp, Expression.Mood.ZEN, true);
				if (packet.b() == 1 && poses == 5) {
					// 24000 ticks is one full day cycle of game time.
					s.zenUntil = sp.level().getGameTime() + 24000L;
					sp.displayClientMessage(
						Component.literal("Perfect session! No back pain for a whole day."), true);
					WeightAdvancements.grant(sp, "zen");
				}
			}
			case GymPacket.DANCE_STEP -> {
				relay(sp, ActivityPacket.DANCE, packet.a());
				Exercise.add(sp, 0.4f);
				Physique.stats(sp).stamina -= 0.3f;
			}
			case GymPacket.DANCE_END -> danceEnd(sp, packet);
			case GymPacket.STOP -> relay(sp, ActivityPacket.NONE, 0);
			case GymPacket.ROPE_START -> relay(sp, ActivityPacket.ROPE, packet.b());
			default -> {
			}
		}
	}

	/**
	 * The field b packs the result: bits 0-23 are the score, bits 24-27 the grade (0 = S), bit 28
	 * a full combo and bit 29 a failed song. For example, 0x12003A98 gives score 15000, grade 2
	 * (B), full combo, not failed, and 10 exercise.
	 */
	private static void danceEnd(ServerPlayer sp, GymPacket packet) {
		relay(sp, ActivityPacket.NONE, 0);
		int score = packet.b() & 0x00FFFFFF;
		int grade = (packet.b() >> 24) & 0xF;
		boolean full = ((packet.b() >> 28) & 1) == 1;
		boolean failed = ((packet.b() >> 29) & 1) == 1;
		// After the cap, exercise is score/1500, which reaches its limit of 60 at 90,000 points.
		score = Math.min(score, 2_000_000);
		Exercise.add(sp, Math.min(60f, score / 1500f));
		String[] grades = { "S", "A", "B", "C", "D", "F" };
		// Grade values 6 to 15 fit in the 4 bits but are clamped to index 5, so they show as F.
		String g = grades[Math.min(5, grade)];
		sp.displayClientMessage(Component.literal((failed ? "Song failed! " : "")
			+ "Grade " + g + "  -  " + score + " pts"), false);
		if (full)
			WeightAdvancements.grant(sp, "full_combo");
		if (grade == 0 && !failed) {
			WeightAdvancements.grant(sp, "s_rank");
			Gossip.praise(sp, "dance");
		}
		if (failed && WeightCapability.getWeightLevel(sp) >= 20)
			WeightAdvancements.grant(sp, "dance_disaster");

		// Pad leaderboard + dance battle: rivals on adjacent pads playing the same song at
		// the same time.
		net.minecraft.core.BlockPos pos = net.minecraft.core.BlockPos.of(packet.pos());
		// The pad must exist at the reported position and the player must be within 4 blocks of
		// its centre (squared distance 16).
		if (!(sp.level().getBlockEntity(pos) instanceof DancePadBlockEntity pad)
			|| sp.distanceToSqr(pos.getCenter()) > 16)
			return;
		// A negative song index skips the leaderboard but still updates the pad's last-result
		// fields. A failed song is recorded and stored as 0 points.
		if (packet.a() >= 0 && pad.record(packet.a(), sp.getGameProfile().getName(),
			failed ? 0 : score))
			sp.displayClientMessage(Component.literal("New high score on this pad!"), true);
		// These fields are what the neighbouring pads read when their own result comes in.
		long now = sp.level().getGameTime();
		pad.lastAt = now;
		pad.lastSong = packet.a();
		pad.lastScore = failed ? 0 : score;
		pad.lastPlayer = sp.getUUID();
		for (net.minecraft.core.Direction d : net.minecraft.core.Direction.Plane.HORIZONTAL) {
			if (!(sp.level().getBlockEntity(pos.relative(d)) instanceof DancePadBlockEntity other))
				continue;
			// A neighbour only counts if it played the same song, finished no more than 200 ticks
			// ago, and has a player recorded.
			if (other.lastSong != packet.a() || now - other.lastAt > 200 || other.lastPlayer == null)
				continue;
			var rival = sp.server.getPlayerList().getPlayer(other.lastPlayer);
			// The rival must still be online and must be a different player.
			if (rival == null || rival == sp)
				continue;
			// A tie goes to the player who just finished.
			ServerPlayer winner = pad.lastScore >= other.lastScore ? sp : rival;
			var msg = Component.literal("Dance battle! " + winner.getGameProfile().getName()
				+ " wins (" + Math.max(pad.lastScore, other.lastScore) + " to "
				+ Math.min(pad.lastScore, other.lastScore) + ")!");
			sp.sendSystemMessage(msg);
			rival.sendSystemMessage(msg);
			Gossip.praise(winner, "dance");
			var level = sp.serverLevel();
			for (var v : level.getEntitiesOfClass(net.minecraft.world.entity.npc.Villager.class,
				sp.getBoundingBox().inflate(16)))
			{
				level.playSound(null, v.blockPosition(), SoundEvents.VILLAGER_CELEBRATE,
					SoundSource.NEUTRAL, 1f, 1.1f);
				level.sendParticles(net.minecraft.core.particles.ParticleTypes.HAPPY_VILLAGER,
					v.getX(), v.getEyeY() + 0.3, v.getZ(), 6, 0.3, 0.2, 0.3, 0);
			}
			// Resetting the rival pad's song stops it being matched a second time, and break
			// limits each result to one battle.
			other.lastSong = -1;
			break;
		}
	}

	/**
	 * The player's client receives the packet as well as everyone tracking them.
	 */
	private static void relay(ServerPlayer sp, int activity, int value) {
		PacketDistributor.sendToPlayersTrackingEntityAndSelf(sp,
			new ActivityPacket(sp.getId(), activity, value));
	}

	/**
	 * Tick of the last trainer line shown to each player; a missing entry counts as -1000.
	 */
	private static final Map<UUID, Integer> trainerShout = new HashMap<>();

	/** An actual trainer barking at you from close-ish range (rate limited). */
	private static void shout(ServerPlayer sp, String line) {
		int now = sp.tickCount;
		// The stamp is only written when a trainer is found, so with no trainer nearby every later
		// call searches again.
		if (now - trainerShout.getOrDefault(sp.getUUID(), -1000) < 200)
			return;
		for (net.minecraft.world.entity.npc.Villager v : sp.serverLevel().getEntitiesOfClass(
			net.minecraft.world.entity.npc.Villager.class, sp.getBoundingBox().inflate(10)))
		{
			// Only villagers with the trainer profession, inside a box 10 blocks out from the
			// player, can speak.
			if (v.getVillagerData().getProfession() != Gym.TRAINER.get())
				continue;
			trainerShout.put(sp.getUUID(), now);
			// The caller's line is one of six choices, so it appears about one time in six.
			String[] lines = {
				line, "One more! ONE MORE!", "Feel the burn!", "Pain is just weakness leaving the body!",
				"You call that effort?!", "Beautiful form! Now do it again!"
			};
			sp.displayClientMessage(Component.literal("Trainer: \"" + lines[sp.getRandom()
				.nextInt(lines.length)] + "\"").withStyle(net.minecraft.ChatFormatting.GOLD), true);
			// Only the first trainer found turns to look and speaks; the return stops the loop.
			v.getLookControl().setLookAt(sp);
			return;
		}
	}

	// ------------------------------------------------------------------
	// FAST FOOD
	// ------------------------------------------------------------------

	/** Tracks which fast-food items a player has eaten; having had all four grants the menu advancement. */
	public static void ateFastFood(ServerPlayer sp, net.minecraft.world.item.Item item) {
		net.minecraft.nbt.CompoundTag tag = sp.getPersistentData();
		// Bits: burger 1, fries 2, nuggets 4, milkshake 8. Other items leave the value unchanged,
		// though it is still written back.
		int bits = tag.getInt("miroto_menu");
		if (item == Gym.BURGER.get()) bits |= 1;
		else if (item == Gym.FRIES.get()) bits |= 2;
		else if (item == Gym.NUGGETS.get()) bits |= 4;
		else if (item == Gym.MILKSHAKE.get()) bits |= 8;
		tag.putInt("miroto_menu", bits);
		// The bits are never cleared, so after all four items every later tracked item calls grant
		// again.
		if (bits == 0b1111) WeightAdvancements.grant(sp, "whole_menu");
	}

	// ------------------------------------------------------------------
	// VILLAGER TRADES
	// ------------------------------------------------------------------

	@SubscribeEvent
	public void onRespawn(PlayerEvent.PlayerRespawnEvent e) {
		// The respawned entity's tick counter starts again at zero, so the old tick marks no longer apply.
		lastSkip.remove(e.getEntity().getUUID());
		lastPedal.remove(e.getEntity().getUUID());
		trainerShout.remove(e.getEntity().getUUID());
	}

	@SubscribeEvent
	public void onTrades(VillagerTradesEvent e) {
		// The trade lists are keyed by villager level, 1 to 5.
		Int2ObjectMap<List<VillagerTrades.ItemListing>> t = e.getTrades();
		if (e.getType() == Gym.FRY_COOK.get()) {
			// For example, 24 potatoes buy one emerald, with 16 uses and 2 XP per trade.
			t.get(1).add(buy(() -> Items.POTATO, 24, 16, 2));
			// For example, one emerald buys 2 fries, with 16 uses and 1 XP per trade.
			t.get(1).add(sell(Gym.FRIES::get, 2, 1, 16, 1));
			t.get(2).add(buy(() -> Items.CHICKEN, 10, 16, 10));
			t.get(2).add(sell(Gym.NUGGETS::get, 2, 2, 16, 5));
			t.get(3).add(buy(() -> Items.BEEF, 8, 16, 20));
			t.get(3).add(sell(Gym.BURGER::get, 1, 2, 12, 10));
			t.get(4).add(sell(Gym.MILKSHAKE::get, 1, 3, 12, 15));
			// At level 5, 6 emeralds buy the Mega Meal bundle, with 6 uses, 30 XP and the same
			// 0.05 price multiplier as the helpers.
			t.get(5).add((entity, random) -> new MerchantOffer(new ItemCost(Items.EMERALD, 6),
				megaMeal(), 6, 30, 0.05f));
		} else if (e.getType() == Gym.TRAINER.get()) {
			t.get(1).add(sell(Gym.TOWEL::get, 1, 2, 12, 1));
			t.get(1).add(buy(() -> Items.STRING, 16, 16, 2));
			t.get(2).add(sell(Gym.PROTEIN_SHAKE::get, 1, 2, 16, 5));
			t.get(2).add(sell(Gym.JUMP_ROPE::get, 1, 4, 8, 10));
			t.get(3).add(sell(WeightItems.DIET_PILL::get, 1, 6, 8, 15));
			t.get(3).add(sell(Gym.YOGA_MAT_ITEM::get, 1, 5, 8, 15));
			t.get(4).add(sell(Gym.EXERCISE_BIKE_ITEM::get, 1, 16, 4, 20));
			t.get(5).add(sell(Gym.DANCE_PAD_ITEM::get, 1, 20, 4, 30));
		}
	}

	/**
	 * Builds a bundle holding 2 burgers, 2 fries, 2 nuggets and 1 milkshake, named "Mega Meal".
	 */
	private static net.minecraft.world.item.ItemStack megaMeal() {
		net.minecraft.world.item.ItemStack bundle = new net.minecraft.world.item.ItemStack(
			net.minecraft.world.item.Items.BUNDLE);
		bundle.set(net.minecraft.core.component.DataComponents.BUNDLE_CONTENTS,
			new net.minecraft.world.item.component.BundleContents(java.util.List.of(
				new net.minecraft.world.item.ItemStack(Gym.BURGER.get(), 2),
				new net.minecraft.world.item.ItemStack(Gym.FRIES.get(), 2),
				new net.minecraft.world.item.ItemStack(Gym.NUGGETS.get(), 2),
				new net.minecraft.world.item.ItemStack(Gym.MILKSHAKE.get()))));
		bundle.set(net.minecraft.core.component.DataComponents.CUSTOM_NAME,
			Component.literal("Mega Meal"));
		return bundle;
	}

	/** shorthand: the villager pays one emerald for these items. */
	private static net.minecraft.world.entity.npc.VillagerTrades.ItemListing buy(
		java.util.function.Supplier<? extends net.minecraft.world.item.Item> item, int count,
		int uses, int xp)
	{
		// The supplier is read inside the lambda, so the item is looked up each time a villager
		// gets the offer, not when the event runs.
		return (entity, random) -> new net.minecraft.world.item.trading.MerchantOffer(
			new net.minecraft.world.item.trading.ItemCost(item.get(), count),
			new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.EMERALD),
			uses, xp, 0.05f);
	}

	/** shorthand: emeralds buy these items. */
	private static net.minecraft.world.entity.npc.VillagerTrades.ItemListing sell(
		java.util.function.Supplier<? extends net.minecraft.world.item.Item> items,
		int itemN, int emeralds, int maxUses, int xp)
	{
		return (entity, random) -> new net.minecraft.world.item.trading.MerchantOffer(
			new net.minecraft.world.item.trading.ItemCost(net.minecraft.world.item.Items.EMERALD,
				emeralds),
			new net.minecraft.world.item.ItemStack(items.get(), itemN), maxUses, xp, 0.05f);
	}
}
