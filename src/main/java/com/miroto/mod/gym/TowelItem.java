/*
 * Wiping with the towel on the server soothes thigh rub and, if the worn shirt has any sweat, sets
 * its sweat to zero. It does this by writing a changed copy of the shirt back into the wardrobe.
 * It then plays a sound and puts the towel on a cooldown; the client side only reports success.
 */
package com.miroto.mod.gym;

import com.miroto.mod.clothing.Clothing;
import com.miroto.mod.clothing.ClothingSlot;
import com.miroto.mod.clothing.ClothingWear;
import com.miroto.mod.clothing.Wardrobe;
import com.miroto.mod.event.ThighRub;

import java.util.ArrayList;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Mop your brow mid-workout: soothes thigh rub and wipes the sweat off your shirt. */
public class TowelItem extends Item {

	public TowelItem(Properties props) {
		super(props);
	}

	@Override
	public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
		ItemStack towel = player.getItemInHand(hand);
		// All effects happen only on the server, for a ServerPlayer.
		if (!level.isClientSide && player instanceof ServerPlayer sp) {
			ThighRub.soothe(sp);
			Wardrobe w = Clothing.get(sp);
			ItemStack top = w.get(ClothingSlot.SHIRT);
			ClothingWear wear = ClothingWear.of(top);
			// With no shirt or no sweat, only the brow message is shown.
			if (!top.isEmpty() && wear.sweat() != 0) {
				// The worn stack is copied and swapped into a copied slot list at the shirt's
				// ordinal. The new wardrobe is then stored with Clothing.set.
				ItemStack dry = top.copy();
				dry.set(Clothing.WEAR.get(), wear.withSweat(0));
				ArrayList<ItemStack> slots = new ArrayList<>(w.slots());
				slots.set(ClothingSlot.SHIRT.ordinal(), dry);
				Clothing.set(sp, w.withSlots(slots));
				sp.displayClientMessage(Component.literal("Towelled off. Much better."), true);
			} else {
				sp.displayClientMessage(Component.literal("You mop your brow. Refreshing."), true);
			}
			level.playSound(null, sp.blockPosition(), SoundEvents.WOOL_PLACE,
				SoundSource.PLAYERS, 1f, 1.2f);
			// 40 ticks is two seconds before the towel can be used again.
			sp.getCooldowns().addCooldown(this, 40);
			return InteractionResultHolder.consume(towel);
		}
		return InteractionResultHolder.success(towel);
	}
}
