// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.client.renderer.entity;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.jetbrains.annotations.Nullable;

public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T>
        implements RenderLayerParent<T, M> {
    protected M model;
    protected final List<RenderLayer<T, M>> layers = new ArrayList<>();

    protected LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.model = model;
        this.shadowRadius = shadowRadius;
    }

    public final boolean addLayer(RenderLayer<T, M> layer) {
        return layers.add(layer);
    }

    @Override
    public M getModel() {
        return model;
    }

    /**
     * Posts the living render events around posing the model and running the layers; the model and
     * layers get the same values the host passes them. Drawing itself does nothing.
     */
    @Override
    public void render(T entity, float entityYaw, float partialTick, PoseStack pose, MultiBufferSource buffers,
                       int packedLight) {
        if (NeoForge.EVENT_BUS.post(new RenderLivingEvent.Pre<>(entity, this, partialTick, pose, buffers, packedLight))
                .isCanceled()) {
            return;
        }
        pose.pushPose();
        float ageInTicks = entity.tickCount + partialTick;
        float netHeadYaw = entity.yHeadRot - entity.yBodyRot;
        float headPitch = entity.getXRot();
        float limbSwing = entity.walkAnimation.position(partialTick);
        float limbSwingAmount = entity.walkAnimation.speed(partialTick);
        // No flip, body turn or offset is applied before the model here, unlike the host, which
        // turns the pose by the body yaw and scales it by -1 on x and y.
        scale(entity, pose, partialTick);
        model.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        boolean visible = !entity.isInvisible();
        RenderType type = getRenderType(entity, visible, false, false);
        if (type != null) {
            model.renderToBuffer(pose, buffers.getBuffer(type), packedLight, getOverlayCoords(entity, 0f), 0xFFFFFFFF);
        }
        if (!entity.isSpectator()) {
            for (RenderLayer<T, M> layer : layers) {
                layer.render(pose, buffers, packedLight, entity, limbSwing, limbSwingAmount, partialTick, ageInTicks,
                        netHeadYaw, headPitch);
            }
        }
        pose.popPose();
        super.render(entity, entityYaw, partialTick, pose, buffers, packedLight);
        NeoForge.EVENT_BUS.post(new RenderLivingEvent.Post<>(entity, this, partialTick, pose, buffers, packedLight));
    }

    protected @Nullable RenderType getRenderType(T entity, boolean bodyVisible, boolean translucent, boolean glowing) {
        if (translucent) {
            return RenderType.entityTranslucent(getTextureLocation(entity));
        }
        return bodyVisible ? RenderType.entityCutoutNoCull(getTextureLocation(entity)) : null;
    }

    /** Packs the white-flash progress (u) and the red hurt tint (v) of the overlay texture. */
    public static int getOverlayCoords(LivingEntity entity, float whiteOverlayProgress) {
        int u = (int) (whiteOverlayProgress * 15f);
        // Only a dying entity gets the red tint here; the host also tints it while its hurtTime is
        // above 0.
        int v = entity.isDeadOrDying() ? 3 : 10;
        return u | v << 16;
    }

    protected void scale(T entity, PoseStack pose, float partialTick) {
    }
}
