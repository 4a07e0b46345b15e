/*
 * Draws the mod's block entities and entities through their registered renderers into a recording
 * buffer source, then checks how many vertices were emitted, which render types were requested and
 * how high the geometry reaches. Each test starts a fresh host and places blocks or spawns
 * entities in the client's level near the player. It draws each one once, changes a single piece
 * of state and draws again to compare the two results. The state changes are seating the player
 * with a cached weight, sending a chub-stage packet, turning a needle or making an entity
 * invisible. Buffers collects every requested render type as a string and every vertex position in
 * call order, so assertions can compare counts and the lowest or highest Y. Sitters are dismounted
 * before the next block is drawn, so each later draw starts from an empty seat.
 */
package com.miroto.mod.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miroto.mod.TestHost;
import com.miroto.mod.block.BeanBagSeatEntity;
import com.miroto.mod.block.BenchSeatEntity;
import com.miroto.mod.block.HammockSeatEntity;
import com.miroto.mod.block.ScaleBlockEntity;
import com.miroto.mod.block.TreadmillBlockEntity;
import com.miroto.mod.block.WeightBlocks;
import com.miroto.mod.curse.CurseContent;
import com.miroto.mod.curse.WinchSeatEntity;
import com.miroto.mod.genie.GenieContent;
import com.miroto.mod.network.MobChubPacket;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

import standin.Launcher;

class RendererJobsTest {
    /**
     * Read once when the class loads; level and player are only used after TestHost.fresh has run
     * in each test.
     */
    private static final Minecraft MC = Minecraft.getInstance();

    /** A draw target that keeps, per buffer asked for, the positions of the vertices put in it. */
    static final class Buffers implements MultiBufferSource {
        /**
         * One entry per getBuffer call, in call order and with repeats, so a renderer that asks
         * twice for the same type shows up twice; mobChubLayers counts these entries.
         */
        final List<String> types = new ArrayList<>();
        /**
         * Shared by every consumer this source hands out, so counts and min/max heights cover all
         * render types together.
         */
        final List<float[]> vertices = new ArrayList<>();

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            types.add(type.toString());
            // Only positions are kept; colour, UV, light and normal calls are ignored but return
            // the same consumer so a renderer's chained calls keep working.
            return new VertexConsumer() {
                public VertexConsumer addVertex(float x, float y, float z) {
                    vertices.add(new float[]{x, y, z});
                    return this;
                }

                public VertexConsumer setColor(int r, int g, int b, int a) { return this; }

                public VertexConsumer setUv(float u, float v) { return this; }

                public VertexConsumer setUv1(int u, int v) { return this; }

                public VertexConsumer setUv2(int u, int v) { return this; }

                public VertexConsumer setNormal(float x, float y, float z) { return this; }
            };
        }

        /**
         * Lowest recorded Y, for example 0.2 from vertices at 0.2 and 1.4; NaN when nothing was
         * drawn, which makes any less-than comparison false.
         */
        float minY() {
            return (float) vertices.stream().mapToDouble(v -> v[1]).min().orElse(Double.NaN);
        }

        float maxY() {
            return (float) vertices.stream().mapToDouble(v -> v[1]).max().orElse(Double.NaN);
        }
    }

    /** The block placed in the client's level, drawn by its block-entity renderer as the host does. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static Buffers drawBlock(Launcher host, BlockPos pos) {
        // Expects a block entity at pos; the renderer is looked up by that block entity's type in
        // the host's renderer map.
        BlockEntity be = MC.level.getBlockEntity(pos);
        BlockEntityRenderer renderer = host.blockEntityRenderers.get(be.getType());
        Buffers b = new Buffers();
        // Partial tick 0 and an untouched PoseStack, so every vertex is in the block's own
        // coordinates rather than the world's.
        renderer.render(be, 0f, new PoseStack(), b, 0xF000F0, 0);
        return b;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static Buffers drawEntity(Entity e) {
        // The dispatcher picks the renderer for the entity's type; with a fresh PoseStack the
        // vertices are relative to the entity, not to the camera.
        EntityRenderer renderer = MC.getEntityRenderDispatcher().getRenderer(e);
        Buffers b = new Buffers();
        renderer.render(e, 0f, 0f, new PoseStack(), b, 0xF000F0);
        return b;
    }

    static BlockPos place(BlockPos pos, BlockState state) {
        // Sets the block in the client's level only; no server copy is made here.
        MC.level.setBlock(pos, state, 3);
        return pos;
    }

    static <T extends Entity> T spawn(T e, Vec3 at) {
        // Positioned before being added, so the entity joins the level at its final spot.
        e.setPos(at);
        MC.level.addFreshEntity(e);
        return e;
    }

    static void seat(Entity seat, int weight) {
        // Forced mount, then the weight is written to the client cache under the player's id,
        // where the seat renderers read it without any server round trip.
        MC.player.startRiding(seat, true);
        com.miroto.mod.client.ClientWeightCache.set(MC.player.getId(), weight);
    }

    @Test
    void blockEntityRenderers() {
        Launcher host = TestHost.fresh();
        // Ten blocks along +Z from the player; each later block is placed three or four blocks
        // further east so the drawings never share a position.
        BlockPos at = MC.player.blockPosition().offset(0, 0, 10);

        // The bench bar rests on the rack, and rides with the lifter's arms once someone lies on it.
        BlockPos bench = place(at, WeightBlocks.WEIGHT_BENCH.get().defaultBlockState());
        Buffers rest = drawBlock(host, bench);
        // An unoccupied bench draws 16 vertices, four quads.
        assertEquals(16, rest.vertices.size());
        // 0.68 + 0.75 + 0.03125 = 1.46125, matched within 1e-4; the lifted case below swaps the
        // 0.75 for benchBarHeight at partial tick 0.
        assertEquals(0.68f + 0.75f + 1 / 32f, rest.maxY(), 1e-4);
        // A bench seat 0.55 above the bench's bottom centre, facing north, ridden at weight 10.
        seat(spawn(new BenchSeatEntity(MC.level, Vec3.atBottomCenterOf(bench).add(0, 0.55, 0), Direction.NORTH),
                Vec3.atBottomCenterOf(bench).add(0, 0.55, 0)), 10);
        Buffers lift = drawBlock(host, bench);
        assertEquals(0.68f + WeightAnimations.benchBarHeight(MC.player, 0f) + 1 / 32f, lift.maxY(), 1e-4);
        MC.player.stopRiding();

        // The treadmill belt: one quad turned to the facing; the scale needle: one quad.
        BlockPos mill = place(at.east(3), WeightBlocks.TREADMILL.get().defaultBlockState());
        assertTrue(MC.level.getBlockEntity(mill) instanceof TreadmillBlockEntity);
        // The treadmill belt alone: 4 vertices.
        assertEquals(4, drawBlock(host, mill).vertices.size());
        BlockPos scale = place(at.east(6), WeightBlocks.SCALE.get().defaultBlockState());
        ScaleBlockEntity dial = (ScaleBlockEntity) MC.level.getBlockEntity(scale);
        Buffers needle = drawBlock(host, scale);
        // Exactly one buffer request, named in the RenderType's string form of kind and texture.
        assertEquals(List.of("entity_cutout[miroto:textures/block/scale_needle.png]"), needle.types);
        // Both the current and the previous angle are set, so the draw at partial tick 0 sees the
        // full 90-degree turn.
        dial.needle = dial.needlePrev = dial.needle + 90f;
        // The third vertex of the earlier drawing is compared with the same vertex after the turn;
        // its X must move.
        assertFalse(needle.vertices.get(2)[0] == drawBlock(host, scale).vertices.get(2)[0]);

        // The hammock sags deeper under a heavy sitter; the bean bag squashes.
        BlockPos hammock = place(at.east(10), WeightBlocks.HAMMOCK.get().defaultBlockState());
        Buffers empty = drawBlock(host, hammock);
        // 16 * 3 * 4 + 2 * 4 = 192 + 8 = 200 vertices for the empty hammock.
        assertEquals(16 * 3 * 4 + 2 * 4, empty.vertices.size());
        seat(spawn(new HammockSeatEntity(MC.level, Vec3.atBottomCenterOf(hammock), Direction.Axis.X),
                Vec3.atBottomCenterOf(hammock)), 20);
        // At weight 20 the lowest vertex has to drop by more than 0.1 compared with the empty
        // hammock.
        assertTrue(drawBlock(host, hammock).minY() < empty.minY() - 0.1f);
        MC.player.stopRiding();
        BlockPos bag = place(at.east(14), WeightBlocks.BEAN_BAG.get().defaultBlockState());
        Buffers plump = drawBlock(host, bag);
        seat(spawn(new BeanBagSeatEntity(MC.level, Vec3.atBottomCenterOf(bag)), Vec3.atBottomCenterOf(bag)), 20);
        Buffers squashed = drawBlock(host, bag);
        // Squashing only moves vertices; the bean bag keeps the same count.
        assertEquals(plump.vertices.size(), squashed.vertices.size());
        assertTrue(squashed.maxY() < plump.maxY());
        MC.player.stopRiding();
    }

    @Test
    void entityRenderers() {
        Launcher host = TestHost.fresh();
        // Four blocks east of the player; every entity in this test is spawned at the same point.
        Vec3 at = MC.player.position().add(4, 0, 0);

        // The chef wears the outfit and a two-box hat; an invisible chef shows neither.
        var chef = spawn(WeightBlocks.CHEF_ILLAGER.get().create(MC.level), at);
        Buffers dressed = drawEntity(chef);
        // The full list of types is the failure message.
        assertTrue(dressed.types.contains("entity_cutout_no_cull[miroto:textures/entity/chef_outfit.png]"), dressed.types.toString());
        assertTrue(dressed.types.contains("entity_cutout_no_cull[miroto:textures/block/bench_bar.png]"));
        chef.setInvisible(true);
        // Invisible means no buffer is requested at all, not even for the hat.
        assertTrue(drawEntity(chef).types.isEmpty());

        // The gluttony spirit draws translucent, and not at all while invisible.
        var spirit = spawn(WeightBlocks.GLUTTONY_SPIRIT.get().create(MC.level), at);
        assertEquals(List.of("entity_translucent[miroto:textures/entity/gluttony_spirit.png]"), drawEntity(spirit).types);
        spirit.setInvisible(true);
        assertTrue(drawEntity(spirit).types.isEmpty());

        // The winch draws its cable, hook and chair only with a rider.
        WinchSeatEntity winch = spawn(new WinchSeatEntity(MC.level, at, BlockPos.containing(at).above(6), BlockPos.containing(at)), at);
        // Nothing is drawn while the winch has no rider.
        assertTrue(drawEntity(winch).vertices.isEmpty());
        MC.player.startRiding(winch, true);
        Buffers rope = drawEntity(winch);
        // With a rider the top of the drawing must rise above 5 and exceed 240 vertices; a failure
        // reports the max height.
        assertTrue(rope.maxY() > 5f && rope.vertices.size() > 24 * 10, "max " + rope.maxY());
        MC.player.stopRiding();

        // The genie: head from the model, the weight body, smoke tail and ponytail.
        var genie = spawn(GenieContent.GENIE.get().create(MC.level), at);
        Buffers g = drawEntity(genie);
        assertTrue(g.types.contains("entity_translucent[miroto:textures/entity/genie.png]"), g.types.toString());
        assertTrue(g.types.contains("entity_translucent[minecraft:textures/misc/white.png]"));
        // At least (12 + 9) * 24 = 504 vertices.
        assertTrue(g.vertices.size() >= (12 + 9) * 24);
    }

    @Test
    void mobChubLayers() {
        Launcher host = TestHost.fresh();
        Vec3 at = MC.player.position().add(0, 0, 5);
        // Three mobs at one spot five blocks along +Z; the villager and piglin take chub stages,
        // and the cow is only drawn once.
        var villager = spawn(EntityType.VILLAGER.create(MC.level), at);
        var piglin = spawn(EntityType.PIGLIN.create(MC.level), at);
        var cow = spawn(EntityType.COW.create(MC.level), at);
        // Baseline number of buffer requests before any chub stage is set.
        int plain = drawEntity(villager).types.size();
        int thinPiglin = drawEntity(piglin).types.size();
        drawEntity(cow); // stage 0 draws nothing extra, before the model accessor is reached

        // The server tells the client a mob's chub stage; the layer redraws the body once per texture.
        PacketDistributor.sendToPlayer(host.player, new MobChubPacket(villager.getId(), 3));
        PacketDistributor.sendToPlayer(host.player, new MobChubPacket(piglin.getId(), 2));
        List<String> chubby = drawEntity(villager).types;
        // Stage 3 adds two buffer requests to the villager, one of them the plains villager-type
        // texture.
        assertEquals(plain + 2, chubby.size());
        assertTrue(chubby.contains("entity_cutout_no_cull[minecraft:textures/entity/villager/type/plains.png]"), chubby.toString());
        // Stage 2 adds a single request to the piglin.
        assertEquals(thinPiglin + 1, drawEntity(piglin).types.size());
        villager.setInvisible(true);
        // Invisibility removes the chub layer along with the body.
        assertEquals(0, drawEntity(villager).types.size());
    }
}
