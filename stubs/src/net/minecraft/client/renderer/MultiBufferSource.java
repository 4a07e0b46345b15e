// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    /** Hands out a consumer per render type; drawing does nothing, so the vertices are dropped. */
    class BufferSource implements MultiBufferSource {
        private static final VertexConsumer DISCARD = new Discard();

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            return DISCARD;
        }

        public void endBatch() {
        }

        public void endBatch(RenderType type) {
        }

        private static final class Discard implements VertexConsumer {
            @Override
            public VertexConsumer addVertex(float x, float y, float z) {
                return this;
            }

            @Override
            public VertexConsumer setColor(int r, int g, int b, int a) {
                return this;
            }

            @Override
            public VertexConsumer setUv(float u, float v) {
                return this;
            }

            @Override
            public VertexConsumer setUv1(int u, int v) {
                return this;
            }

            @Override
            public VertexConsumer setUv2(int u, int v) {
                return this;
            }

            @Override
            public VertexConsumer setNormal(float x, float y, float z) {
                return this;
            }
        }
    }
}
