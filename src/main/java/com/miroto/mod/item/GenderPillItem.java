/*
 * Item that switches the user's stored body type to the gender fixed at construction, which is
 * male or female. On use it reads the player's weight data through WeightCapability on both client
 * and server. If the gender already matches, it fails and changes nothing. Otherwise the server
 * writes the new gender and pushes the weight level to the client through WeightNetwork. Both
 * sides then play the eat sound and consume one pill.
 */
package com.miroto.mod.item;

import com.miroto.mod.capability.WeightCapability;
import com.miroto.mod.capability.WeightData;
import com.miroto.mod.network.WeightNetwork;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public class GenderPillItem extends Item {

    /**
     * Target gender for this pill, fixed per registered item, so one class serves both pill items.
     */
    private final WeightData.Gender gender;

    public GenderPillItem(WeightData.Gender gender, Properties props) {
        super(props);
        this.gender = gender;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Evaluated on both sides so client and server reach the same fail-or-succeed branch; with
        // no weight data present it counts as not matching and the pill proceeds.
        boolean already = WeightCapability.getWeightData(player)
                .map(d -> d.getGender() == gender).orElse(false);
        if (already) {
            // Only the server sends the status line, so it is not also produced by the client copy
            // of the call.
            if (!level.isClientSide) {
                player.displayClientMessage(Component.literal("Nothing happens."), true);
            }
            return InteractionResultHolder.fail(stack);
        }
        // The gender change and sync happen only for a server player; the client only mirrors the
        // outcome by playing the sound and shrinking its own stack.
        if (player instanceof ServerPlayer sp) {
            WeightCapability.getWeightData(sp).ifPresent(d -> d.setGender(gender));
            WeightNetwork.syncWeightToClient(sp, WeightCapability.getWeightLevel(sp));
            sp.displayClientMessage(Component.literal("Your body type is now "
                    + (gender == WeightData.Gender.FEMALE ? "female" : "male") + "."), true);
        }
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.GENERIC_EAT, SoundSource.PLAYERS, 0.8f, 1.2f);
        // Passing the player lets the stack skip the decrement for players with infinite
        // materials, such as creative mode.
        stack.consume(1, player);
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.literal("Changes your body type to "
                + (gender == WeightData.Gender.FEMALE ? "female" : "male"))
                .withStyle(ChatFormatting.GRAY));
    }
}
