package com.miroto.mod.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.miroto.mod.enchantment.WeightEnchantments;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.ElytraLayer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Wraps a back-mounted render layer and pushes it rearward by the extra back
 * depth of the weight body. An Elytra is also widened by the chestplate's Lift
 * level and the player's weight. All pose changes are popped after rendering.
 */
@OnlyIn(Dist.CLIENT)
public class BackOffsetLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    private final RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> inner;

    public BackOffsetLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent,
                            RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> inner) {
        super(parent);
        this.inner = inner;
    }

    @Override
    public void render(PoseStack pose, MultiBufferSource buffers, int light,
                       AbstractClientPlayer player, float limbSwing, float limbSwingAmount,
                       float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        float extra = WeightBodyLayer.extraBackDepth(player);
        // Pushed before both the translate and the scale, so the popPose after rendering undoes
        // both.
        pose.pushPose();
        // extra is in model pixels, and dividing by 16 converts it to pose units.
        if (extra > 0.0f) pose.translate(0f, 0f, extra / 16f);
        if (inner instanceof ElytraLayer) {
            ItemStack chest = player.getItemBySlot(EquipmentSlot.CHEST);
            int liftLv = WeightEnchantments.getLiftLevel(chest);
            // wings spread with Lift level and weight, and grow slightly taller with Lift
            float fill = ClientWeightCache.get(player.getId()) / 20f;
            float spread = (1f + 0.15f * liftLv) * (1f + 0.45f * fill);
            float lift = 1f + 0.08f * liftLv;
            // Depth is left unscaled so the earlier back translate still holds.
            pose.scale(spread, lift, 1f);
        }
        inner.render(pose, buffers, light, player, limbSwing, limbSwingAmount, partialTick, ageInTicks, netHeadYaw, headPitch);
        pose.popPose();
    }
}
