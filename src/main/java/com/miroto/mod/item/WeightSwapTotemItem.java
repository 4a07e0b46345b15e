/*
 * Totem that swaps weight level and calories with another player. Using it starts a 40-tick
 * bow-style charge. While charging, the server draws a particle line to whichever player the user
 * is aiming at. When the charge completes, target is looked up again and both players' WeightData
 * values are exchanged and synced. If no target is in sight or either player lacks weight data,
 * nothing is swapped and the totem is kept.
 */
package com.miroto.mod.item;

import com.miroto.mod.WeightAdvancements;
import com.miroto.mod.capability.WeightCapability;
import com.miroto.mod.capability.WeightData;
import com.miroto.mod.network.WeightNetwork;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class WeightSwapTotemItem extends Item {

    /**
     * Reach in blocks; also used squared as the hit distance limit.
     */
    private static final double RANGE = 5;

    public WeightSwapTotemItem(Properties props) {
        super(props.stacksTo(1).rarity(Rarity.EPIC));
    }

    @Override public int getUseDuration(ItemStack stack, LivingEntity entity) { return 40; }
    @Override public UseAnim getUseAnimation(ItemStack stack) { return UseAnim.BOW; }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // The effect is deferred to finishUsingItem, which runs only if use is held for the full
        // duration.
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(player.getItemInHand(hand));
    }

    /**
     * Traces from the eye along the view for up to RANGE blocks and returns the first
     * non-spectator player hit other than the user. The search box spans the user's box stretched
     * along the look vector and grown by 1 on each side.
     */
    private static @Nullable Player target(LivingEntity user) {
        Vec3 eye = user.getEyePosition();
        Vec3 look = user.getLookAngle().scale(RANGE);
        AABB box = user.getBoundingBox().expandTowards(look).inflate(1);
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(user, eye, eye.add(look),
                box, e -> e instanceof Player p && !p.isSpectator() && e != user, RANGE * RANGE);
        return hit != null && hit.getEntity() instanceof Player p ? p : null;
    }

    @Override
    public void onUseTick(Level level, LivingEntity user, ItemStack stack, int remaining) {
        // remaining counts down from 40, so the beam redraws at 39, 36, 33 and so on; nothing is
        // sent from the client.
        if (!(level instanceof ServerLevel sl) || remaining % 3 != 0) return;
        Player t = target(user);
        if (t == null) return;
        Vec3 a = user.getEyePosition().subtract(0, 0.3, 0);
        Vec3 b = t.position().add(0, t.getBbHeight() * 0.6, 0);
        // Eleven points (i = 0 to 10) run from just below the user's eyes to 60% of the target's
        // height.
        for (int i = 0; i <= 10; i++) {
            Vec3 p = a.lerp(b, i / 10.0);
            sl.sendParticles(ParticleTypes.WITCH, p.x, p.y, p.z, 1, 0.02, 0.02, 0.02, 0);
        }
        // Every multiple of 12, such as 36, 24 or 12, is also a multiple of 3, so this check is
        // reached on those ticks.
        if (remaining % 12 == 0) {
            sl.playSound(null, user.blockPosition(), SoundEvents.BEACON_AMBIENT,
                    SoundSource.PLAYERS, 0.6f, 1.6f);
        }
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity user) {
        if (!(user instanceof ServerPlayer sp)) return stack;
        // Target is re-evaluated at completion, so looking away on the last tick cancels the swap
        // and keeps the totem.
        if (!(target(sp) instanceof ServerPlayer other)) return stack;

        WeightData a = WeightCapability.getWeightData(sp).orElse(null);
        WeightData b = WeightCapability.getWeightData(other).orElse(null);
        if (a == null || b == null) return stack;

        // User values are saved into locals before being overwritten, so the target receives the
        // originals.
        int wa = a.getWeightLevel(); int ca = a.getCalories();
        a.setWeightLevel(b.getWeightLevel()); a.setCalories(b.getCalories());
        b.setWeightLevel(wa); b.setCalories(ca);

        for (ServerPlayer p : new ServerPlayer[]{ sp, other }) {
            // Bounding boxes are recomputed after the weight change, so any size derived from
            // weight takes effect at once.
            p.refreshDimensions();
            WeightNetwork.syncWeightToClient(p, WeightCapability.getWeightLevel(p));
            WeightNetwork.syncCaloriesToClient(p, 0);
            p.displayClientMessage(Component.literal("You swapped bodies... sort of.")
                    .withStyle(ChatFormatting.LIGHT_PURPLE), true);
        }
        ServerLevel sl = sp.serverLevel();
        for (ServerPlayer p : new ServerPlayer[]{ sp, other }) {
            sl.sendParticles(ParticleTypes.TOTEM_OF_UNDYING, p.getX(), p.getY() + 1, p.getZ(),
                    40, 0.5, 0.8, 0.5, 0.4);
            sl.sendParticles(ParticleTypes.LARGE_SMOKE, p.getX(), p.getY() + 1, p.getZ(),
                    15, 0.4, 0.6, 0.4, 0.02);
        }
        sl.playSound(null, sp.blockPosition(), SoundEvents.TOTEM_USE, SoundSource.PLAYERS, 1f, 1.3f);
        sl.playSound(null, other.blockPosition(), SoundEvents.ILLUSIONER_MIRROR_MOVE,
                SoundSource.PLAYERS, 1.2f, 0.8f);

        // Consumed only after a successful swap, and never for creative players.
        if (!sp.getAbilities().instabuild) stack.shrink(1);
        WeightAdvancements.grant(sp, "swap");
        return stack;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.literal("Hold it up at another player to swap weights")
                .withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.literal("They don't get a say.").withStyle(ChatFormatting.DARK_PURPLE));
    }
}
