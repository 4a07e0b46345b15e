/*
 * Draws extra copies of chosen model parts over a mob, grown and shifted by the mob's chub stage
 * from ClientWeightCache, and draws nothing for stage 0 or below or for invisible mobs. For each
 * texture returned by the texture function it takes a cutout buffer, and for each Spec it pushes
 * the pose, scales about the part's pivot, renders the parent model's part and pops. Static
 * factories build the Spec lists and texture functions for villagers, piglins, quadrupeds,
 * chickens, cats and wolves; the last four reach the body part through accessor interfaces.
 */
package com.miroto.mod.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.miroto.mod.event.MobChubHandler;
import com.miroto.mod.mixin.ChickenModelAccessor;
import com.miroto.mod.mixin.OcelotModelAccessor;
import com.miroto.mod.mixin.QuadrupedModelAccessor;
import com.miroto.mod.mixin.WolfModelAccessor;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.client.model.ChickenModel;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.OcelotModel;
import net.minecraft.client.model.PiglinModel;
import net.minecraft.client.model.QuadrupedModel;
import net.minecraft.client.model.VillagerModel;
import net.minecraft.client.model.WolfModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Cat;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.monster.piglin.AbstractPiglin;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerData;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Redraws selected parts of a mob's model, translated and scaled by the mob's chub stage (0 to 3),
 * once for each of the mob's texture layers. Factories below set up the parts per mob type.
 */
@OnlyIn(Dist.CLIENT)
public class MobChubLayer<T extends LivingEntity, M extends EntityModel<T>> extends RenderLayer<T, M> {
    /** A part to redraw: pivot (in pixels), growth per axis and offset, both at full stage. */
    public record Spec<M>(Function<M, ModelPart> part, float cx, float cy, float cz,
            float growX, float growY, float growZ, float shiftY, float shiftZ) {}

    /**
     * Parts redrawn for every texture, in list order.
     */
    private final List<Spec<M>> specs;
    /**
     * Gives the textures per entity; each texture redraws every spec, so draw calls are textures
     * times specs.
     */
    private final Function<T, List<ResourceLocation>> textures;

    public MobChubLayer(RenderLayerParent<T, M> parent, List<Spec<M>> specs,
            Function<T, List<ResourceLocation>> textures) {
        super(parent);
        this.specs = specs;
        this.textures = textures;
    }

    @Override
    public void render(PoseStack pose, MultiBufferSource buffers, int light, T entity, float limbSwing,
            float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        int stage = ClientWeightCache.getChub(entity.getId());
        if (stage <= 0 || entity.isInvisible()) {
            return;
        }
        // Linear fraction of the full stage.
        float g = stage / (float) MobChubHandler.MAX_STAGE;
        // Overlay from the entity's hurt state with no white flash added.
        int overlay = LivingEntityRenderer.getOverlayCoords(entity, 0f);
        M model = getParentModel();
        for (ResourceLocation tex : textures.apply(entity)) {
            // Cutout drops transparent texels and no-cull keeps the faces of enlarged parts
            // visible from both sides.
            VertexConsumer vc = buffers.getBuffer(RenderType.entityCutoutNoCull(tex));
            for (Spec<M> s : specs) {
                pose.pushPose();
                // Move to the pivot plus the stage-scaled shift, scale, then move back by the
                // pivot alone, so the part grows about its pivot and keeps the shift; values are
                // in pixels, hence /16 for blocks. For the villager body at full stage, x scales
                // 1.25, y 1.03, z 1.70, and it moves 0.4 px along -z.
                pose.translate(s.cx() / 16f, (s.cy() + s.shiftY() * g) / 16f, (s.cz() + s.shiftZ() * g) / 16f);
                pose.scale(1f + s.growX() * g, 1f + s.growY() * g, 1f + s.growZ() * g);
                pose.translate(-s.cx() / 16f, -s.cy() / 16f, -s.cz() / 16f);
                // The part is taken from the parent model as posed for this frame, so the copy
                // follows its animation.
                s.part().apply(model).render(pose, vc, light, overlay);
                pose.popPose();
            }
        }
    }

    /**
     * Villager: widens the body and pushes the arms forward, drawn over the base skin and the
     * type texture, plus the profession texture for adults that have one.
     */
    public static MobChubLayer<Villager, VillagerModel<Villager>> villager(
            RenderLayerParent<Villager, VillagerModel<Villager>> parent) {
        // The arms spec has no growth, so it only moves 2.6 px along -z at full stage.
        List<Spec<VillagerModel<Villager>>> specs = List.of(
                new Spec<>(m -> m.root().getChild("body"),
                        0f, 7f, 0f, 0.25f, 0.03f, 0.70f, 0f, -0.4f),
                new Spec<>(m -> m.root().getChild("arms"),
                        0f, 0f, 0f, 0f, 0f, 0f, 0f, -2.6f));
        return new MobChubLayer<>(parent, specs, v -> villagerTextures(parent, v));
    }

    private static List<ResourceLocation> villagerTextures(
            RenderLayerParent<Villager, VillagerModel<Villager>> parent,
            Villager v) {
        List<ResourceLocation> out = new ArrayList<>();
        // Base skin first, then type, then profession, so each later texture's copy draws over the
        // earlier ones.
        out.add(parent.getTextureLocation(v));
        VillagerData data = v.getVillagerData();
        out.add(layerTexture("type", BuiltInRegistries.VILLAGER_TYPE.getKey(data.getType())));
        // Villagers with profession NONE and babies get no profession texture.
        if (data.getProfession() != VillagerProfession.NONE && !v.isBaby()) {
            out.add(layerTexture("profession", BuiltInRegistries.VILLAGER_PROFESSION
                    .getKey(data.getProfession())));
        }
        return out;
    }

    private static ResourceLocation layerTexture(String folder, ResourceLocation key) {
        // Keeps the key's namespace and maps path p to textures/entity/villager/<folder>/<p>.png.
        return key.withPath(p -> "textures/entity/villager/" + folder + "/" + p + ".png");
    }

    public static <M extends PiglinModel<AbstractPiglin>> MobChubLayer<AbstractPiglin, M> piglin(
            RenderLayerParent<AbstractPiglin, M> parent) {
        // The arm specs have zero growth and shift, so the arms are redrawn at normal size over
        // the widened body.
        List<Spec<M>> specs = List.of(
                new Spec<>(m -> m.body, 0f, 7f, 0f, 0.30f, 0.04f, 0.75f, 0f, -0.4f),
                new Spec<>(m -> m.rightArm, -5f, 2f, 0f, 0f, 0f, 0f, 0f, 0f),
                new Spec<>(m -> m.leftArm, 5f, 2f, 0f, 0f, 0f, 0f, 0f, 0f));
        return new MobChubLayer<>(parent, specs, pg -> List.of(parent.getTextureLocation(pg)));
    }

    public static <T extends LivingEntity, M extends QuadrupedModel<T>> MobChubLayer<T, M> quadruped(
            RenderLayerParent<T, M> parent, float cy, float cz, float grow) {
        // The caller sets the pivot and growth: x scales by grow, y by 1.1 times grow, z by a
        // fixed 0.05, plus a 1 px shift along +y at full stage; grow 0.4 gives a y scale of 1.44.
        List<Spec<M>> specs = List.of(
                new Spec<>(m -> ((QuadrupedModelAccessor) m).miroto$body(),
                        0f, cy, cz, grow, grow * 1.10f, 0.05f, 1f, 0f));
        return new MobChubLayer<>(parent, specs, a -> List.of(parent.getTextureLocation(a)));
    }

    public static <M extends ChickenModel<Chicken>> MobChubLayer<Chicken, M> chicken(
            RenderLayerParent<Chicken, M> parent) {
        // The chicken body grows up to 1.5 times in x and y about y 16 px and shifts 0.6 px along
        // +y.
        List<Spec<M>> specs = List.of(
                new Spec<>(m -> ((ChickenModelAccessor) m).miroto$body(),
                        0f, 16f, 0f, 0.50f, 0.50f, 0.25f, 0.6f, 0f));
        return new MobChubLayer<>(parent, specs, c -> List.of(parent.getTextureLocation(c)));
    }

    public static <M extends OcelotModel<Cat>> MobChubLayer<Cat, M> cat(
            RenderLayerParent<Cat, M> parent) {
        // The cat body grows about a pivot at y 17, z 1 with only a small z growth of 0.06.
        List<Spec<M>> specs = List.of(
                new Spec<>(m -> ((OcelotModelAccessor) m).miroto$body(),
                        0f, 17f, 1f, 0.50f, 0.50f, 0.06f, 0.9f, 0f));
        return new MobChubLayer<>(parent, specs, c -> List.of(parent.getTextureLocation(c)));
    }

    public static MobChubLayer<Wolf, WolfModel<Wolf>> wolf(
            RenderLayerParent<Wolf, WolfModel<Wolf>> parent) {
        // The wolf body pivots at y 14, z 4.5, growing 1.40 in x and 1.45 in y at full stage.
        List<Spec<WolfModel<Wolf>>> specs = List.of(
                new Spec<>(m -> ((WolfModelAccessor) m).miroto$body(),
                        0f, 14f, 4.5f, 0.40f, 0.45f, 0.05f, 0.7f, 0f));
        return new MobChubLayer<>(parent, specs, w -> List.of(parent.getTextureLocation(w)));
    }
}
