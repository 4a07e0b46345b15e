/*
 * Stretches the gluttony spirit's whole model during the dive and exit states, draws it
 * translucent with full block light, and uses one fixed texture. The scale is recomputed each
 * frame from the entity's client-side state tick counter, so the animation follows the state
 * without any timer in this class.
 */
package com.miroto.mod.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.miroto.mod.entity.GluttonySpirit;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.jetbrains.annotations.Nullable;

/**
 * Translucent render, fullbright base light, and per-state scale animation.
 */
@OnlyIn(Dist.CLIENT)
public class GluttonySpiritRenderer extends MobRenderer<GluttonySpirit, GluttonySpiritModel> {

    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("miroto", "textures/entity/gluttony_spirit.png");

    public GluttonySpiritRenderer(EntityRendererProvider.Context ctx) {
        // The last argument is the shadow radius passed to the mob renderer.
        super(ctx, new GluttonySpiritModel(ctx.bakeLayer(GluttonySpiritModel.LAYER)), 0.3f);
    }

    @Override
    public ResourceLocation getTextureLocation(GluttonySpirit entity) {
        return TEXTURE;
    }

    @Override
    protected @Nullable RenderType getRenderType(GluttonySpirit e, boolean vis, boolean trans, boolean glow) {
        // Returning null makes an invisible spirit draw nothing; the translucent type lets the
        // model's alpha fade show through.
        return e.isInvisible() ? null : RenderType.entityTranslucent(TEXTURE);
    }

    // Self-lit.
    @Override
    protected int getBlockLightLevel(GluttonySpirit entity, BlockPos pos) {
        // Block light is always 15 wherever the spirit is.
        return 15;
    }

    @Override
    protected void scale(GluttonySpirit e, PoseStack pose, float partialTick) {
        // State 1 stretches thin and tall over 18 ticks; state 3 eases back out over 18 ticks.
        float t = e.clientStateTicks + partialTick;
        float k = switch (e.state()) {
            // Exit runs k from 1 down to 0, dive from 0 up to 1; every other state keeps the
            // normal shape.
            case GluttonySpirit.EXIT -> Math.max(0f, 1f - t / GluttonySpirit.EXIT_TICKS);
            case GluttonySpirit.DIVE -> Math.min(1f, t / GluttonySpirit.DIVE_TICKS);
            default -> 0f;
        };
        // At k = 0.5: sx = 0.575 and sy = 1.35; at k = 1 the model is 0.15 wide and 1.7 tall.
        float sx = 1f - 0.85f * k, sy = 1f + 0.7f * k; // k=0 identity; at k=1 a thin tall sliver
        pose.scale(sx, sy, sx);
    }
}
