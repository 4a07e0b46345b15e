// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.client.model.geom;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

public final class ModelPart {
    public float x;
    public float y;
    public float z;
    public float xRot;
    public float yRot;
    public float zRot;
    public float xScale = 1f;
    public float yScale = 1f;
    public float zScale = 1f;
    public boolean visible = true;
    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = cubes;
        this.children = children;
    }

    public void copyFrom(ModelPart other) {
        this.xScale = other.xScale;
        this.yScale = other.yScale;
        this.zScale = other.zScale;
        this.xRot = other.xRot;
        this.yRot = other.yRot;
        this.zRot = other.zRot;
        this.x = other.x;
        this.y = other.y;
        this.z = other.z;
    }

    public ModelPart getChild(String name) {
        ModelPart child = children.get(name);
        if (child == null) {
            throw new NoSuchElementException("Can't find part " + name);
        }
        return child;
    }

    public void render(PoseStack pose, VertexConsumer consumer, int light, int overlay) {
        render(pose, consumer, light, overlay, 0xFFFFFFFF);
    }

    public void render(PoseStack pose, VertexConsumer consumer, int light, int overlay, int color) {
        if (!visible || (cubes.isEmpty() && children.isEmpty())) {
            return;
        }
        // Unlike the game's ModelPart, the part's own cubes are never drawn: only the pose is
        // pushed, transformed and passed to children, so nothing reaches the consumer.
        pose.pushPose();
        translateAndRotate(pose);
        for (ModelPart child : children.values()) {
            child.render(pose, consumer, light, overlay, color);
        }
        pose.popPose();
    }

    public void translateAndRotate(PoseStack pose) {
        pose.translate(x / 16f, y / 16f, z / 16f);
        if (xRot != 0f || yRot != 0f || zRot != 0f) {
            pose.mulPose(new org.joml.Quaternionf().rotationZYX(zRot, yRot, xRot));
        }
        if (xScale != 1f || yScale != 1f || zScale != 1f) {
            pose.scale(xScale, yScale, zScale);
        }
    }

    /** One box of a part, in model pixels. */
    public static final class Cube {
        public final float minX;
        public final float minY;
        public final float minZ;
        public final float maxX;
        public final float maxY;
        public final float maxZ;

        public Cube(float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
            this.minX = minX;
            this.minY = minY;
            this.minZ = minZ;
            this.maxX = maxX;
            this.maxY = maxY;
            this.maxZ = maxZ;
        }
    }
}
