package com.miroto.mod.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.miroto.mod.curse.WinchSeatEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

import org.joml.Matrix4f;

/**
 * Draws the rope from the winch down to a hook above the rider, plus a
 * lifting chair around the rider hung from that hook by four straps.
 * The rider itself is rendered by vanilla.
 */
public class WinchRopeRenderer extends EntityRenderer<WinchSeatEntity> {

    /**
     * A plain white texture lets the vertex colours alone set each part's colour.
     */
    private static final ResourceLocation WHITE =
            ResourceLocation.withDefaultNamespace("textures/misc/white.png");

    public WinchRopeRenderer(EntityRendererProvider.Context ctx) { super(ctx); }

    @Override
    public ResourceLocation getTextureLocation(WinchSeatEntity e) { return WHITE; }

    @Override
    public void render(WinchSeatEntity seat, float yaw, float partial, PoseStack pose,
                       MultiBufferSource buffers, int light) {
        // Without a rider nothing is drawn, not even the rope to the winch.
        Entity rider = seat.getFirstPassenger();
        if (rider == null) return;

        // Render origin is the seat position = rider's feet.
        double y = Mth.lerp(partial, seat.yo, seat.getY());
        // The hook and chair heights scale with the rider's bounding box.
        float h = rider.getBbHeight();

        // Offsets from the interpolated seat position to the winch block's top centre.
        float top = (float) (seat.winch().getY() + 0.55 - y);
        float wx  = (float) (seat.winch().getX() + 0.5  - Mth.lerp(partial, seat.xo, seat.getX()));
        float wz  = (float) (seat.winch().getZ() + 0.5  - Mth.lerp(partial, seat.zo, seat.getZ()));

        // No culling draws both sides of every quad, so face winding never hides a face.
        VertexConsumer vc = buffers.getBuffer(RenderType.entityCutoutNoCull(WHITE));
        Matrix4f m = pose.last().pose();

        // Cable: a thin vertical box from the hook up to the winch height.
        // The hook sits 0.4 above the rider's head.
        float hook = h + 0.4f;
        // The cable is skipped when the winch is at or below the hook, which would otherwise give
        // a zero or negative height.
        if (top > hook) {
            // The centre is midway between hook and top, and the half-height is half the gap. For
            // example, hook 2.2 and top 6.05 give centre 4.125 and half-height 1.925.
            box(vc, m, 0, (hook + top) / 2f, 0, 0.035f, (top - hook) / 2f, 0.035f,
                    120, 88, 52, light);
        }

        // Horizontal rope segment running over towards the winch block.
        box(vc, m, wx / 2f, Math.max(top, hook), wz / 2f,
                Math.max(0.035f, Math.abs(wx) / 2f), 0.035f,
                Math.max(0.035f, Math.abs(wz) / 2f), 120, 88, 52, light);

        // Hook above the rider's head — a small metal cube.
        box(vc, m, 0f, hook, 0f, 0.09f, 0.05f, 0.09f, 150, 150, 158, light);

        // Lifting chair: square brown frame at the rider's hip, with a deck,
        // backrests and four rope straps up to the hook.
        float hip = h * 0.3f;
        // Half the rider's width plus a 0.02 margin keeps the frame outside the rider. A width of
        // 0.6 gives r=0.32.
        float r = rider.getBbWidth() * 0.5f + 0.02f;
        int cr = 176, cg = 142, cb = 96;
        // frame rails
        box(vc, m, 0, hip, -r, r, 0.14f, 0.025f, cr, cg, cb, light);
        box(vc, m, 0, hip,  r, r, 0.14f, 0.025f, cr, cg, cb, light);
        box(vc, m, -r, hip, 0, 0.025f, 0.14f, r, cr, cg, cb, light);
        box(vc, m, r, hip, 0, 0.025f, 0.14f, r, cr, cg, cb, light);
        // deck
        box(vc, m, 0, 0.04f, 0, 0.16f, 0.04f, r, cr - 20, cg - 20, cb - 20, light);
        // front/back backrests
        box(vc, m, 0, hip / 2f, -r, 0.16f, hip / 2f, 0.025f, cr - 20, cg - 20, cb - 20, light);
        box(vc, m, 0, hip / 2f,  r, 0.16f, hip / 2f, 0.025f, cr - 20, cg - 20, cb - 20, light);
        // four rope supports from chair corners up to the rider's hook
        for (int sx = -1; sx <= 1; sx += 2) {
            for (int sz = -1; sz <= 1; sz += 2) {
                // Straps start at the frame's top edge (hip plus the rails' 0.14 half-height), 80%
                // out towards each corner. They meet at the hook's centre.
                strap(vc, m, sx * r * 0.8f, hip + 0.14f, sz * r * 0.8f, 0f, hook, 0f, light);
            }
        }
    }

    /**
     * Draws a slanted strap as 14 axis-aligned boxes along the line, because box() cannot rotate.
     * Each half-height is half a step plus 0.01 so neighbouring boxes overlap without gaps. A rise
     * of 2.8 gives a step of 0.2 and a half-height of 0.11.
     */
    private static void strap(VertexConsumer vc, Matrix4f m,
                              float x0, float y0, float z0,
                              float x1, float y1, float z1, int light) {
        int n = 14;
        for (int i = 0; i < n; i++) {
            float t = (i + 0.5f) / n;
            box(vc, m,
                    x0 + (x1 - x0) * t, y0 + (y1 - y0) * t, z0 + (z1 - z0) * t,
                    0.03f, (y1 - y0) / n / 2f + 0.01f, 0.03f,
                    120, 88, 52, light);
        }
    }

    /**
     * Axis-aligned box given by its centre (x,y,z) and half-extents (hx,hy,hz), in one opaque
     * colour.
     */
    private static void box(VertexConsumer vc, Matrix4f m,
                            float x, float y, float z,
                            float hx, float hy, float hz,
                            int r, int g, int b, int light) {
        float x0 = x - hx, x1 = x + hx;
        float y0 = y - hy, y1 = y + hy;
        float z0 = z - hz, z1 = z + hz;
        // Six faces, each with its outward normal
        quad(vc, m, x0, y0, z0, x0, y1, z0, x1, y1, z0, x1, y0, z0, 0, 0, -1, r, g, b, light);
        quad(vc, m, x1, y0, z1, x1, y1, z1, x0, y1, z1, x0, y0, z1, 0, 0, 1, r, g, b, light);
        quad(vc, m, x0, y0, z1, x0, y1, z1, x0, y1, z0, x0, y0, z0, -1, 0, 0, r, g, b, light);
        quad(vc, m, x1, y0, z0, x1, y1, z0, x1, y1, z1, x1, y0, z1, 1, 0, 0, r, g, b, light);
        quad(vc, m, x0, y1, z0, x0, y1, z1, x1, y1, z1, x1, y1, z0, 0, 1, 0, r, g, b, light);
        quad(vc, m, x0, y0, z1, x0, y0, z0, x1, y0, z0, x1, y0, z1, 0, -1, 0, r, g, b, light);
    }

    /**
     * Emits corners a-d in order with one shared normal. The UVs span the whole texture, and alpha
     * is always 255.
     */
    private static void quad(VertexConsumer vc, Matrix4f m,
                             float ax, float ay, float az,
                             float bx, float by, float bz,
                             float cx, float cy, float cz,
                             float dx, float dy, float dz,
                             float nx, float ny, float nz,
                             int r, int g, int b, int light) {
        int ov = OverlayTexture.NO_OVERLAY;
        vc.addVertex(m, ax, ay, az).setColor(r, g, b, 255).setUv(0, 0)
                .setOverlay(ov).setLight(light).setNormal(nx, ny, nz);
        vc.addVertex(m, bx, by, bz).setColor(r, g, b, 255).setUv(0, 1)
                .setOverlay(ov).setLight(light).setNormal(nx, ny, nz);
        vc.addVertex(m, cx, cy, cz).setColor(r, g, b, 255).setUv(1, 1)
                .setOverlay(ov).setLight(light).setNormal(nx, ny, nz);
        vc.addVertex(m, dx, dy, dz).setColor(r, g, b, 255).setUv(1, 0)
                .setOverlay(ov).setLight(light).setNormal(nx, ny, nz);
    }
}
