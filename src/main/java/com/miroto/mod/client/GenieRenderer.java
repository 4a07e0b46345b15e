package com.miroto.mod.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.miroto.mod.genie.Genie;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;

/** The genie: a player model showing only its head, with the weight body drawn as a layer,
 *  floating on a swirling smoke tail instead of legs. */
public class GenieRenderer extends LivingEntityRenderer<Genie, PlayerModel<Genie>> {

    private static final ResourceLocation TEX =
            ResourceLocation.fromNamespaceAndPath("miroto", "textures/entity/genie.png");
    private static final ResourceLocation FIT_TEX =
            ResourceLocation.fromNamespaceAndPath("miroto", "textures/entity/fitness_genie.png");
    /** The Fitness Genie's shape: the thin base body with much larger breasts, built once and cached. */
    private static WeightBodyShape.Shape fitShape;

    /**
     * Built on first call and reused for every Fitness Genie; the base shape and scale factors
     * never change, so one copy serves all.
     */
    private static WeightBodyShape.Shape fitShape() {
        if (fitShape != null) return fitShape;
        var base = WeightBodyShape.get(0, true, true, 4, 0);
        List<WeightBodyShape.Breast> big = new ArrayList<>();
        for (var b : base.breasts()) {
            var blk = b.block();
            float w = (blk.x1() - blk.x0()) * 1.35f;
            float d = (blk.z1() - blk.z0()) * 1.8f;     // only a little wider and MUCH deeper
            float h = (blk.y1() - blk.y0()) * 1.3f;     // plus more sag, so they rest low
            // Each block is rebuilt centred on x, keeps its back face at z1 and grows forward to
            // -d, and grows from the same top y0; every UV and net field is copied, so texturing
            // is unchanged. Example: a 2-wide, 1-deep block becomes 2.7 wide and 1.8 deep.
            WeightBodyShape.Block nb = new WeightBodyShape.Block(
                    -w / 2, blk.y0(), -d, w / 2, blk.y0() + h, blk.z1(),
                    blk.net(), blk.rowA(), blk.rowB(), blk.rows(), blk.half(), blk.u0(), blk.u1());
            // The sign keeps each breast on its own side. The hinge moves out by half the new
            // width plus 0.15, so the wider pair does not overlap at the centre. Example: w = 2.7
            // puts the hinges at ±1.5.
            float sign = Math.signum(b.hingeX());
            big.add(new WeightBodyShape.Breast(sign * (w / 2 + 0.15f), b.hingeY(), b.hingeZ(), b.tilt() + 0.05f, nb));
        }
        return fitShape = new WeightBodyShape.Shape(
                base.torso(), base.rightArm(), base.leftArm(), base.rightLeg(), base.leftLeg(),
                big, base.armPivotX(), base.armTilt(), base.legPivotX(), base.belt());
    }
    private static final ResourceLocation WHITE =
            ResourceLocation.withDefaultNamespace("textures/misc/white.png");

    public GenieRenderer(EntityRendererProvider.Context ctx) {
        // Slim arms, and a shadow radius of 0 so the floating genie casts no shadow.
        super(ctx, new PlayerModel<>(ctx.bakeLayer(ModelLayers.PLAYER_SLIM), true), 0f);
        addLayer(new Body(this));
    }

    @Override
    public ResourceLocation getTextureLocation(Genie g) {
        return g.fitness() ? FIT_TEX : TEX;
    }

    /** Translucent render type for the genie's own model parts. */
    @Override
    protected RenderType getRenderType(Genie g, boolean visible, boolean translucent, boolean alphaGlow) {
        // The visibility flags are ignored; the model is always drawn translucent.
        return RenderType.entityTranslucent(getTextureLocation(g));
    }

    @Override
    protected boolean shouldShowName(Genie g) {
        return false;
    }

    @Override
    public void render(Genie genie, float yaw, float pt, PoseStack poses, MultiBufferSource buffers, int light) {
        PlayerModel<Genie> m = getModel();
        // Every part is hidden and only head and hat shown again before super.render, because the
        // body, arms and legs come from the layer instead.
        m.setAllVisible(false);
        m.head.visible = true;       // only the head and hat come from the model; the body is the layer
        m.hat.visible = true;
        poses.pushPose();
        float t = genie.tickCount + pt;
        // Bobs up and down by 0.08 blocks; at 0.08 rad per tick one cycle takes about 78.5 ticks,
        // roughly 3.9 seconds.
        poses.translate(0, Mth.sin(t * 0.08f) * 0.08f, 0);

        // Full-bright light replaces the world light, and the layers receive this value too, so
        // the genie glows the same in the dark.
        super.render(genie, yaw, pt, poses, buffers, LightTexture.FULL_BRIGHT);
        poses.popPose();
    }

    private static final class Body extends RenderLayer<Genie, PlayerModel<Genie>> {
        Body(RenderLayerParent<Genie, PlayerModel<Genie>> parent) {
            super(parent);
        }

        @Override
        public void render(PoseStack poses, MultiBufferSource buffers, int light, Genie genie,
                           float limbSwing, float limbSwingAmount, float pt, float tick, float yaw, float pitch) {
            PlayerModel<Genie> m = getParentModel();
            boolean fit = genie.fitness();
            var shape = fit ? fitShape() : WeightBodyShape.get(20, true, true, 0, 4);
            // These run after the parent's animation setup and override it. The order matters:
            // idle pose first, then the fitness pose, then casting last so it wins over both.
            m.rightArm.x = -shape.armPivotX();       // arms in the torso armhole, like the player
            m.leftArm.x = shape.armPivotX();
            // arms out in front, hands cupping the lamp, with a small side-to-side rub
            float rub = Mth.sin(tick * 0.07f) * 0.08f;
            m.rightArm.xRot = -0.85f + rub;
            m.leftArm.xRot = -0.85f - rub;
            m.rightArm.yRot = -0.35f;
            m.leftArm.yRot = 0.35f;
            m.rightArm.zRot = shape.armTilt() + 0.1f;
            m.leftArm.zRot = -shape.armTilt() - 0.1f;
            m.body.xRot = -0.08f;
            if (fit) {
                // Idle gym pose: one arm raised in a flex with a pulsing pump, the other held low.
                float pump = Mth.sin(tick * 0.12f) * 0.12f;
                m.body.xRot = 0;
                m.rightArm.xRot = -0.2f; m.rightArm.yRot = 0; m.rightArm.zRot = 2.1f + pump;
                m.leftArm.xRot = 0.15f; m.leftArm.yRot = 0; m.leftArm.zRot = -0.55f;
            }
            if (ClientCurse.casting(genie.getId())) {
                // casting pose: arms thrust forward with a fast wind-up shake, replacing the idle pose
                float shake = Mth.sin(tick * 2.3f) * 0.05f;   // short, fast wind-up shake
                m.rightArm.xRot = m.leftArm.xRot = -1.55f + shake;
                m.rightArm.yRot = 0.15f;
                m.leftArm.yRot = -0.15f;
                m.rightArm.zRot = shape.armTilt() * 0.5f;
                m.leftArm.zRot = -shape.armTilt() * 0.5f;
            }
            // the weight body's upper half, posed by the model's arms
            var vc = buffers.getBuffer(
                    RenderType.entityCutoutNoCull(fit ? FIT_TEX : TEX));
            WeightBodyLayer.drawUpperBody(poses, vc, m, shape, true,
                    light, OverlayTexture.NO_OVERLAY, 0xFFFFFFFF);
            // smoke + hair on an opaque-white texture, tinted in the vertices
            VertexConsumer smoke = buffers.getBuffer(RenderType.entityTranslucent(WHITE));
            // The tail uses the layer's body-space pose, so it follows the bob and body rotation.
            // The ponytail pushes its own head transform.
            tail(poses, smoke, tick, light, fit);
            ponytail(poses, m, smoke, tick, light, fit);
        }

        /** The genie's hair: dark purple, or dark brown for the Fitness Genie. */
        private static void ponytail(PoseStack poses, PlayerModel<Genie> m, VertexConsumer vc,
                                     float tick, int light, boolean fit) {
            poses.pushPose();
            // Following the head's transform makes the hair turn with the head; the pop below
            // keeps it from leaking into later drawing.
            m.head.translateAndRotate(poses);
            Matrix4f mat = poses.last().pose();
            float sway = Mth.sin(tick * 0.08f) * 0.04f;
            float[][] path = {
                    {0, -0.52f, 0.12f},        // rooted at the top of the head
                    {0, -0.60f, 0.20f},
                    {0, -0.58f, 0.32f},
                    {sway, -0.45f, 0.42f},     // curving down behind
                    {sway * 2, -0.25f, 0.48f},
                    {sway * 3, -0.02f, 0.50f},
                    {sway * 4, 0.22f, 0.50f},  // the tail hanging down the back, swaying
                    {sway * 5, 0.42f, 0.48f}
            };
            for (int i = 0; i < path.length; i++) {
                float u = (float) i / (path.length - 1);
                // The root is a thin 0.075 knot. After that the radius shrinks from about 0.132 at
                // the second point to 0.085 at the tip.
                float r = i == 0 ? 0.075f : 0.11f * (1 - u * 0.5f) + 0.03f;
                if (fit) {
                    box(vc, mat, path[i][0], path[i][1], path[i][2], r, 0.07f, r,
                            45, 15, 10, 255, light);    // dark brown
                } else {
                    box(vc, mat, path[i][0], path[i][1], path[i][2], r, 0.07f, r,
                            40, 20, 70, 255, light);    // dark purple
                }
            }
            // the hairband at the knot
            if (fit) {
                box(vc, mat, 0, -0.56f, 0.15f, 0.085f, 0.03f, 0.085f,
                        225, 228, 236, 255, light);    // sweatband
            } else {
                box(vc, mat, 0, -0.56f, 0.15f, 0.085f, 0.03f, 0.085f,
                        245, 200, 60, 255, light);    // golden hairband
            }
            poses.popPose();
        }

        /** A swirling smoke cone hanging below the belt: wide at the top, thinning and fading toward the tip. */
        private static void tail(PoseStack poses, VertexConsumer vc, float tick, int light, boolean fit) {
            Matrix4f m = poses.last().pose();
            int seg = 12;
            for (int i = 0; i < seg; i++) {        // belt to tip
                float u = (float) i / (seg - 1);
                // Model y grows downward: the tail runs from 0.65 to 2.3. The swirl offset is
                // sin(uπ)·0.28, which is zero at belt and tip and 0.28 at mid-length.
                float y = 0.65f + 1.65f * u;
                float swirl = Mth.sin(u * Mth.PI) * 0.28f;
                float ang = u * 5f + tick * 0.09f;
                float x = Mth.sin(ang) * swirl;
                float z = Mth.cos(ang) * swirl;
                // The radius narrows from 0.67 to 0.05 and alpha fades from 200 to 110. Green
                // rises from 160 to 210, which the fitness smoke lowers to 90–140.
                float r = 0.62f * (1 - u) + 0.05f;
                int a = (int) (200 - u * 90);
                int g = (int) (160 + u * 50);
                if (fit) {
                    box(vc, m, x, y, z, r * 0.8f, 0.11f, r * 0.8f, 245, g - 70, 80, a, light); // orange-red smoke
                } else {
                    // blue smoke, paling toward cyan at the tip
                    box(vc, m, x, y, z, r, 0.11f, r, 90, g, 245, a, light);
                }
            }
        }

        private static void box(VertexConsumer vc, Matrix4f m, float cx, float cy, float cz,
                                float hx, float hy, float hz, int r, int g, int b, int a, int light) {
            // Six axis-aligned faces, each with its outward normal and a consistent vertex
            // winding.
            float x0 = cx - hx, x1 = cx + hx, y0 = cy - hy, y1 = cy + hy, z0 = cz - hz, z1 = cz + hz;
            quad(vc, m, x0, y0, z0, x0, y1, z0, x1, y1, z0, x1, y0, z0, 0, 0, -1, r, g, b, a, light);
            quad(vc, m, x1, y0, z1, x1, y1, z1, x0, y1, z1, x0, y0, z1, 0, 0, 1, r, g, b, a, light);
            quad(vc, m, x0, y0, z1, x0, y1, z1, x0, y1, z0, x0, y0, z0, -1, 0, 0, r, g, b, a, light);
            quad(vc, m, x1, y0, z0, x1, y1, z0, x1, y1, z1, x1, y0, z1, 1, 0, 0, r, g, b, a, light);
            quad(vc, m, x0, y1, z0, x0, y1, z1, x1, y1, z1, x1, y1, z0, 0, 1, 0, r, g, b, a, light);
            quad(vc, m, x0, y0, z1, x0, y0, z0, x1, y0, z0, x1, y0, z1, 0, -1, 0, r, g, b, a, light);
        }

        private static void quad(VertexConsumer vc, Matrix4f m,
                                 float ax, float ay, float az, float bx, float by, float bz,
                                 float cx, float cy, float cz, float dx, float dy, float dz,
                                 float nx, float ny, float nz, int r, int g, int b, int a, int light) {
            int ov = OverlayTexture.NO_OVERLAY;
            // Entity vertex formats need colour, UV, overlay, light and normal on every vertex.
            // The full 0..1 UV on the white texture leaves the vertex colour as the visible
            // colour.
            vc.addVertex(m, ax, ay, az).setColor(r, g, b, a).setUv(0, 0).setOverlay(ov).setLight(light).setNormal(nx, ny, nz);
            vc.addVertex(m, bx, by, bz).setColor(r, g, b, a).setUv(0, 1).setOverlay(ov).setLight(light).setNormal(nx, ny, nz);
            vc.addVertex(m, cx, cy, cz).setColor(r, g, b, a).setUv(1, 1).setOverlay(ov).setLight(light).setNormal(nx, ny, nz);
            vc.addVertex(m, dx, dy, dz).setColor(r, g, b, a).setUv(1, 0).setOverlay(ov).setLight(light).setNormal(nx, ny, nz);
        }
    }
}
