/*
 * Client-side entry point for the mod. The constructor hooks listeners onto the game bus and the
 * mod bus for renderers, particles, a HUD layer, food tooltips, keybinds and extra render layers.
 * The render handlers work as Pre/Post pairs around each client player's render. At HIGHEST
 * priority a weight-based scale is pushed, at default priority the vanilla limbs are hidden and
 * their pivots moved, and at LOWEST at most one tilt or offset transform is pushed. Each push is
 * recorded by entity id in GIANT or TILTED so the matching Post handler pops it exactly once. A
 * per-tick handler advances the animation states while a level is loaded and the game is not
 * paused.
 */
package com.miroto.mod;

import com.mojang.math.Axis;
import com.miroto.mod.block.BenchSeatEntity;
import com.miroto.mod.block.HammockSeatEntity;
import com.miroto.mod.block.WeightBlocks;
import com.miroto.mod.client.BackOffsetLayer;
import com.miroto.mod.client.BeanBagRenderer;
import com.miroto.mod.client.BedCamera;
import com.miroto.mod.client.Breath;
import com.miroto.mod.client.ChefIllagerRenderer;
import com.miroto.mod.client.ChubWaddle;
import com.miroto.mod.client.ClientBody;
import com.miroto.mod.client.ClientCombat;
import com.miroto.mod.client.ClientCurse;
import com.miroto.mod.client.ClientExpression;
import com.miroto.mod.client.ClientGym;
import com.miroto.mod.client.ClientMotion;
import com.miroto.mod.client.ClientPrints;
import com.miroto.mod.client.ClientWedge;
import com.miroto.mod.client.ClientWeightCache;
import com.miroto.mod.client.ClothingClient;
import com.miroto.mod.client.FirstPersonBody;
import com.miroto.mod.client.GenieRenderer;
import com.miroto.mod.client.GluttonySpiritModel;
import com.miroto.mod.client.GluttonySpiritRenderer;
import com.miroto.mod.client.HammockRenderer;
import com.miroto.mod.client.InventoryWeightPanel;
import com.miroto.mod.client.JiggleState;
import com.miroto.mod.client.MobChubLayer;
import com.miroto.mod.client.RollController;
import com.miroto.mod.client.ScaleRenderer;
import com.miroto.mod.client.ScreenShake;
import com.miroto.mod.client.SheepChonkFurLayer;
import com.miroto.mod.client.SitSquish;
import com.miroto.mod.client.SlideController;
import com.miroto.mod.client.SnoreParticle;
import com.miroto.mod.client.SnowLayer;
import com.miroto.mod.client.SplashRenderer;
import com.miroto.mod.client.TreadmillRenderer;
import com.miroto.mod.client.WaterFloat;
import com.miroto.mod.client.WeightAnimations;
import com.miroto.mod.client.WeightBenchRenderer;
import com.miroto.mod.client.WeightBodyLayer;
import com.miroto.mod.client.WeightBodyShape;
import com.miroto.mod.client.WeightHudOverlay;
import com.miroto.mod.client.WeightKeybinds;
import com.miroto.mod.client.WinchRopeRenderer;
import com.miroto.mod.curse.CurseContent;
import com.miroto.mod.event.Squeeze;
import com.miroto.mod.food.FoodCalorieValues;
import com.miroto.mod.genie.GenieContent;
import com.miroto.mod.gym.Gym;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.SheepFurModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.CatRenderer;
import net.minecraft.client.renderer.entity.ChickenRenderer;
import net.minecraft.client.renderer.entity.CowRenderer;
import net.minecraft.client.renderer.entity.NoopRenderer;
import net.minecraft.client.renderer.entity.PigRenderer;
import net.minecraft.client.renderer.entity.PiglinRenderer;
import net.minecraft.client.renderer.entity.SheepRenderer;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.client.renderer.entity.VillagerRenderer;
import net.minecraft.client.renderer.entity.WolfRenderer;
import net.minecraft.client.renderer.entity.layers.CapeLayer;
import net.minecraft.client.renderer.entity.layers.ElytraLayer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

import org.joml.Quaternionf;

@Mod(value = "miroto", dist = Dist.CLIENT)
public class MiroToClient {
    /** Vanilla player-model arm/leg pivots. */
    private static final float VANILLA_ARM_X = 5.0f;
    /**
     * Both values are written back by onRenderLivingPost after every player render, because
     * onRenderLivingPre overwrites the pivots with the weighted shape's values.
     */
    private static final float VANILLA_LEG_X = 1.9f;

    public MiroToClient(IEventBus modEventBus, ModContainer container) {
        // Subscribe to game bus events at runtime so this class's @SubscribeEvent listeners fire.
        NeoForge.EVENT_BUS.register(MiroToClient.class);
        NeoForge.EVENT_BUS.register(ScreenShake.class);
        NeoForge.EVENT_BUS.register(InventoryWeightPanel.class);
        NeoForge.EVENT_BUS.register(BedCamera.class);
        NeoForge.EVENT_BUS.register(ChubWaddle.class);
        NeoForge.EVENT_BUS.register(RollController.class);
        NeoForge.EVENT_BUS.register(SlideController.class);
        NeoForge.EVENT_BUS.register(SplashRenderer.class);
        NeoForge.EVENT_BUS.register(WaterFloat.class);
        NeoForge.EVENT_BUS.register(ClientMotion.class);
        NeoForge.EVENT_BUS.register(ClientWedge.class);
        NeoForge.EVENT_BUS.register(ClientBody.class);
        NeoForge.EVENT_BUS.register(ClientExpression.class);
        NeoForge.EVENT_BUS.register(ClientCombat.class);
        NeoForge.EVENT_BUS.register(ClientPrints.class);
        NeoForge.EVENT_BUS.register(ClientGym.class);
        NeoForge.EVENT_BUS.register(ClientCurse.class);
        ClientGym.init();
        NeoForge.EVENT_BUS.register(FirstPersonBody.class);
        // Seat entities get NoopRenderer, so the seat itself draws nothing and only the riding
        // player is visible.
        modEventBus.addListener((EntityRenderersEvent.RegisterRenderers e) -> {
            e.registerBlockEntityRenderer(
                    WeightBlocks.WEIGHT_BENCH_BE.get(),
                    WeightBenchRenderer::new);
            e.registerEntityRenderer(WeightBlocks.BENCH_SEAT.get(),
                    NoopRenderer::new);
            e.registerEntityRenderer(
                    WeightBlocks.CHEF_ILLAGER.get(),
                    ChefIllagerRenderer::new);
            e.registerEntityRenderer(
                    WeightBlocks.FOOD_PROJECTILE.get(),
                    ThrownItemRenderer::new);
            e.registerEntityRenderer(
                    WeightBlocks.GLUTTONY_SPIRIT.get(),
                    GluttonySpiritRenderer::new);
            e.registerEntityRenderer(
                    WeightBlocks.HAMMOCK_SEAT.get(),
                    NoopRenderer::new);
            e.registerBlockEntityRenderer(
                    WeightBlocks.HAMMOCK_BE.get(),
                    HammockRenderer::new);
            e.registerEntityRenderer(
                    CurseContent.WINCH_SEAT.get(),
                    WinchRopeRenderer::new);
            e.registerEntityRenderer(GenieContent.GENIE.get(),
                    GenieRenderer::new);
            e.registerEntityRenderer(
                    Gym.BIKE_SEAT.get(),
                    NoopRenderer::new);
            e.registerEntityRenderer(
                    WeightBlocks.BEAN_BAG_SEAT.get(),
                    NoopRenderer::new);
            e.registerBlockEntityRenderer(
                    WeightBlocks.BEAN_BAG_BE.get(),
                    BeanBagRenderer::new);
        });
        // Separate listeners for the same RegisterRenderers event each run, so these registrations
        // take effect just like those in the block above.
        modEventBus.addListener((EntityRenderersEvent.RegisterRenderers e) -> e.registerBlockEntityRenderer(
                WeightBlocks.TREADMILL_BE.get(),
                TreadmillRenderer::new));
        modEventBus.addListener((EntityRenderersEvent.RegisterRenderers e) -> e.registerBlockEntityRenderer(
                WeightBlocks.SCALE_BE.get(),
                ScaleRenderer::new));
        // Tooltips are a game-bus event, while GUI layers, particles and layer definitions belong
        // to the mod bus.
        NeoForge.EVENT_BUS.addListener(MiroToClient::onItemTooltip);
        modEventBus.addListener(MiroToClient::onRegisterGuiLayers);
        modEventBus.addListener((RegisterParticleProvidersEvent e) -> e.registerSpriteSet(
                WeightParticles.SNORE.get(),
                SnoreParticle.Provider::new));
        modEventBus.addListener((EntityRenderersEvent.RegisterLayerDefinitions e) -> e.registerLayerDefinition(
                GluttonySpiritModel.LAYER,
                GluttonySpiritModel::createLayer));
        modEventBus.addListener(MiroToClient::onAddEntityRenderLayers);
        WeightKeybinds.register(modEventBus);
        ClothingClient.register(modEventBus);
    }

    /**
     * Adds the chub layers to mob renderers and installs the weighted body layer on every
     * player renderer.
     */
    private static void onAddEntityRenderLayers(EntityRenderersEvent.AddLayers event) {
        // The pattern match skips the mob if its renderer is missing or is not the expected
        // vanilla class, so a replaced renderer simply gets no chub layer.
        if (event.getRenderer(EntityType.VILLAGER) instanceof VillagerRenderer villager) {
            villager.addLayer(MobChubLayer.villager(villager));
        }
        if (event.getRenderer(EntityType.CAT) instanceof CatRenderer cat) {
            cat.addLayer(MobChubLayer.cat(cat));
        }
        if (event.getRenderer(EntityType.WOLF) instanceof WolfRenderer wolf) {
            wolf.addLayer(MobChubLayer.wolf(wolf));
        }
        if (event.getRenderer(EntityType.COW) instanceof CowRenderer cow) {
            cow.addLayer(MobChubLayer.quadruped(cow, 7f, 1.0f, 0.35f));
        }
        if (event.getRenderer(EntityType.PIG) instanceof PigRenderer pig) {
            pig.addLayer(MobChubLayer.quadruped(pig, 14f, 0f, 0.4f));
        }
        if (event.getRenderer(EntityType.SHEEP) instanceof SheepRenderer sheep) {
            sheep.addLayer(MobChubLayer.quadruped(sheep, 9f, 0f, 0.35f));
            // The extra fur layer gets its own SheepFurModel baked from the vanilla sheep fur
            // layer definition, so it does not share the model instance the vanilla fur layer
            // uses.
            sheep.addLayer(new SheepChonkFurLayer(sheep,
                    new SheepFurModel(
                            event.getEntityModels()
                                    .bakeLayer(ModelLayers.SHEEP_FUR))));
        }
        if (event.getRenderer(EntityType.CHICKEN) instanceof ChickenRenderer chicken) {
            chicken.addLayer(MobChubLayer.chicken(chicken));
        }
        if (event.getRenderer(EntityType.PIGLIN) instanceof PiglinRenderer piglinRenderer) {
            piglinRenderer.addLayer(MobChubLayer.piglin(piglinRenderer));
        }
        // Each skin model has its own PlayerRenderer, so the layer changes are repeated for every
        // skin model the event provides.
        for (PlayerSkin.Model skin : PlayerSkin.Model.values()) {
            var renderer = event.getSkin(skin);
            if (!(renderer instanceof PlayerRenderer player)) {
                continue;
            }
            try {
                // The layer list is private, so look it up by name along the class hierarchy.
                Field layersField = null;
                // Starting at the concrete renderer class and walking up the superclasses finds
                // the field even when the renderer is a subclass. The loop stops at the first
                // class that declares a field named "layers".
                for (Class<?> type = renderer.getClass(); type != null && layersField == null;
                     type = type.getSuperclass()) {
                    try {
                        layersField = type.getDeclaredField("layers");
                    } catch (NoSuchFieldException ignored) {
                    }
                }
                // When no class in the chain declares the field, only this skin model is skipped
                // and the loop goes on to the next one.
                if (layersField == null) {
                    MiroTo.LOGGER.error("MiroTo: player renderer has no layer list; weighted body disabled");
                    continue;
                }
                layersField.setAccessible(true);
                @SuppressWarnings("unchecked")
                List<Object> layers = (List<Object>) layersField.get(renderer);
                // Armor layers are removed outright, so the vanilla armor rendering is not drawn
                // on these player renderers at all.
                layers.removeIf(l -> l instanceof HumanoidArmorLayer);
                // Capes and elytra are wrapped so they are offset away from the back.
                for (int i = 0; i < layers.size(); i++) {
                    if (layers.get(i) instanceof CapeLayer
                            || layers.get(i) instanceof ElytraLayer) {
                        layers.set(i, new BackOffsetLayer(
                                player, (RenderLayer) layers.get(i)));
                    }
                }
                // Index 0 puts the weighted body ahead of every other layer, and SnowLayer at
                // index 1 is drawn right after it.
                layers.add(0, new WeightBodyLayer(player));
                layers.add(1, new SnowLayer(player));
            } catch (IllegalAccessException ex) {
                MiroTo.LOGGER.error("MiroTo: could not install the weighted body layer", ex);
            }
        }
    }

    /** Hides the vanilla body parts of weighted players and moves the limb pivots to the body shape. */
    @SubscribeEvent
    public static void onRenderLivingPre(RenderLivingEvent.Pre<?, ?> event) {
        if (!(event.getEntity() instanceof AbstractClientPlayer player)) {
            return;
        }
        // The wrap is ended first for every client player, even one that later fails the model or
        // weight check, so no wrap state from an earlier render carries into this one.
        WeightBodyLayer.endWrap();
        if (!(event.getRenderer().getModel() instanceof PlayerModel<?> model)) {
            return;
        }
        if (!WeightBodyLayer.usesWeightBody(player)) {
            return;
        }
        // The wrap begins only after both checks pass, and onRenderLivingPost calls endWrap
        // unconditionally to close it.
        WeightBodyLayer.beginWrap(model, player, event.getPartialTick());
        // Only the body, arm and leg parts and their outer layers are hidden. The head and hat are
        // left visible.
        model.body.visible = false;
        model.jacket.visible = false;
        model.rightArm.visible = false;
        model.rightSleeve.visible = false;
        model.leftArm.visible = false;
        model.leftSleeve.visible = false;
        model.rightLeg.visible = false;
        model.rightPants.visible = false;
        model.leftLeg.visible = false;
        model.leftPants.visible = false;
        WeightBodyShape.Shape shape = WeightBodyLayer.currentShape(player);
        // The pivots are mirrored, with the right side negative and the left side positive. For
        // example, an armPivotX of 6 puts the arms at -6 and 6 instead of the vanilla ±5.
        model.rightArm.x = -shape.armPivotX();
        model.leftArm.x = shape.armPivotX();
        model.rightLeg.x = -shape.legPivotX();
        model.leftLeg.x = shape.legPivotX();
        FirstPersonBody.hideForFirstPerson(model);
    }

    /** Players whose pose stack was pushed by the tilt handler, popped again at Post. */
    private static final Set<Integer> TILTED = new HashSet<>();
    /** Entities drawn scaled up this frame, with the push recorded for the matched Post pop. */
    private static final Set<Integer> GIANT = new HashSet<>();

    /** Heavy players are drawn scaled up by their weight.
     *  Pushed at HIGHEST so every layer and the whole render pass scale together. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onRenderGiantPre(RenderLivingEvent.Pre<?, ?> event) {
        // Only client players are scaled. Other living entities never enter GIANT.
        if (!(event.getEntity() instanceof AbstractClientPlayer)) {
            return;
        }
        int raw = ClientWeightCache.get(event.getEntity().getId());
        // Cap the scale while the first-person body is being drawn.
        if (FirstPersonBody.drawing) {
            // Capping the raw weight at 28 limits how large the model can grow while the
            // first-person body is drawn.
            raw = Math.min(raw, 28);
        }
        float scale = Squeeze.modelScale(raw);
        // No push is made and no id is recorded at a scale of 1 or less, so the Post handler then
        // has nothing to pop.
        if (scale <= 1.0f) {
            return;
        }
        // The push comes before the scale so the matching popPose undoes exactly this scale.
        // Because this handler runs at HIGHEST, the scale wraps the pose changes of every later
        // Pre handler.
        event.getPoseStack().pushPose();
        event.getPoseStack().scale(scale, scale, scale);
        GIANT.add(event.getEntity().getId());
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onRenderGiantPost(RenderLivingEvent.Post<?, ?> event) {
        // remove returns true only for an id that was pushed this frame, so each push gets one pop
        // and no unbalanced pop can occur. This runs at LOWEST, after onRenderLivingPost has
        // popped the tilt, so the pops unwind in reverse order of the pushes.
        if (GIANT.remove(event.getEntity().getId())) {
            event.getPoseStack().popPose();
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onRenderLivingTilt(RenderLivingEvent.Pre<?, ?> event) {
        // A canceled Pre skips the render and no Post event follows, so a push here would have
        // nothing to pop it.
        if (event.isCanceled() || !(event.getEntity() instanceof AbstractClientPlayer player)) {
            return;
        }
        WeightAnimations.FallPose fall = WeightAnimations.fallPose(player.getId(), event.getPartialTick());
        // Emotes lift the body, unless an emote preview is active.
        float hang = WeightAnimations.previewEmote < 0
                ? WeightAnimations.emoteHeight(player.getId(), event.getPartialTick()) : 0f;
        // The branches are tried in a fixed order and each returns after its single push. The
        // order is emote lift, float, roll spin, roll out, hammock, annoyed, riding a lying
        // player, bench, squeeze, then fall, so the first that applies wins and the pose stack
        // gets at most one push here.
        if (hang != 0f) {
            event.getPoseStack().pushPose();
            event.getPoseStack().translate(0f, hang, 0f);
            TILTED.add(player.getId());
            return;
        }
        // Floating: the body tips forward with a gentle bob.
        float fly = WeightAnimations.floatAmount(player.getId(), event.getPartialTick());
        // The bob has an amplitude of 0.04 and a period of about 52 ticks (2π / 0.12). Rotating to
        // the body's yaw, tipping about the X axis, then rotating back tilts the body forward
        // along its facing around a point 0.9 above the origin. At a float amount of 1 the tip is
        // 80°.
        if (fly > 0f) {
            float bodyYaw = Mth.rotLerp(event.getPartialTick(), player.yBodyRotO, player.yBodyRot);
            float bob = (float) Math.sin((player.tickCount + event.getPartialTick()) * 0.12) * 0.04f;
            var pose = event.getPoseStack();
            pose.pushPose();
            pose.translate(0, -0.5 + bob, 0);
            pose.mulPose(Axis.YP.rotationDegrees(180.0f - bodyYaw));
            pose.translate(0, 0.9, 0);
            pose.mulPose(Axis.XP.rotationDegrees(80f * fly));
            pose.translate(0, -0.9, 0);
            pose.mulPose(Axis.YP.rotationDegrees(bodyYaw - 180.0f));
            TILTED.add(player.getId());
            return;
        }
        // Roll spin around a horizontal axis.
        WeightAnimations.RollSpin spin = WeightAnimations.rollSpin(player.getId(), event.getPartialTick());
        // The net translation is T(0.2) R T(-0.5). The model point 0.5 above the origin becomes
        // the pivot and ends up 0.2 above it, so the body spins around its middle while shifted
        // 0.3 down.
        if (spin != null) {
            var ps = event.getPoseStack();
            float piv = 0.5f;
            ps.pushPose();
            ps.translate(0, -0.3f + piv, 0);
            ps.mulPose(new Quaternionf().rotationAxis(spin.angle(), spin.axisX(), 0f, spin.axisZ()));
            ps.translate(0, -piv, 0);
            TILTED.add(player.getId());
            return;
        }
        // Rolling out: the body lies flat and spins around its length.
        WeightAnimations.Roll roll = WeightAnimations.rollOut(player, event.getPartialTick());
        // The X rotation of 90° lays the body flat, so the following Y rotation by roll.angle
        // spins it around its own length. The outer yaw pair keeps that axis aligned with
        // roll.bodyYaw.
        if (roll != null) {
            var pose = event.getPoseStack();
            pose.pushPose();
            pose.translate(roll.offset().x, roll.offset().y + roll.lift(), roll.offset().z);
            pose.mulPose(Axis.YP.rotationDegrees(180.0f - roll.bodyYaw()));
            pose.mulPose(Axis.XP.rotationDegrees(90.0f));
            pose.mulPose(Axis.YP.rotationDegrees(roll.angle()));
            pose.mulPose(Axis.YP.rotationDegrees(roll.bodyYaw() - 180.0f));
            TILTED.add(player.getId());
            return;
        }
        // Lying in a hammock, swaying slowly along its axis.
        if (player.getVehicle() instanceof HammockSeatEntity hammockSeat) {
            boolean horizontal = hammockSeat.axis() == Direction.Axis.X;
            float bodyYaw = horizontal ? 90.0f : 0.0f;
            float time = player.level().getGameTime() + event.getPartialTick();
            float sway = (float) Math.toRadians(Math.sin(time * 0.05) * 6.0);
            var pose = event.getPoseStack();
            pose.pushPose();
            // The sway pivots at the weight-dependent rest drop.
            float restDrop = HammockSeatEntity.restDrop(
                    ClientWeightCache.get(player.getId()));
            // Translate down, rotate, translate back: the sway pivots restDrop below the origin. A
            // heavier rest drop therefore swings the body on a longer arm.
            pose.translate(0f, -restDrop, 0f);
            pose.mulPose(new Quaternionf().rotationAxis(sway,
                    horizontal ? 1f : 0f, 0f, horizontal ? 0f : -1f));
            pose.translate(0f, restDrop, 0f);
            // After the sway, the body is lifted 0.13 and laid flat with the same yaw-sandwiched
            // 90° tilt used for the bench.
            pose.translate(0, 0.13, 0);
            pose.mulPose(Axis.YP.rotationDegrees(180.0f - bodyYaw));
            pose.mulPose(Axis.XP.rotationDegrees(90.0f));
            pose.mulPose(Axis.YP.rotationDegrees(bodyYaw - 180.0f));
            TILTED.add(player.getId());
            return;
        }
        // Annoyed: the body sinks down.
        if (WeightAnimations.isAnnoyed(player.getId())) {
            event.getPoseStack().pushPose();
            event.getPoseStack().translate(0.0, -0.62, 0.0);
            TILTED.add(player.getId());
            return;
        }
        // Riding a lying player: the body rests on them, tilted by the height difference, and
        // turns with the rider's head (clamped to ±85° from the mount's body).
        if (player.getVehicle() instanceof Player cushion
                && WeightAnimations.isLying(cushion.getId())) {
            float pt = event.getPartialTick();
            float bodyYaw = Mth.rotLerp(pt, cushion.yBodyRotO, cushion.yBodyRot) + 90f;
            float headY = 1.45f, neckSpan = 1.5f, liftOff = 0.15f;
            float rise = (float) (player.getY() - cushion.getY()) + headY + liftOff;
            float tiltX = (float) (Math.PI / 2 - Math.asin(Mth.clamp(rise / neckSpan, 0.0f, 0.9f)));
            float dir = Mth.rotLerp(pt, cushion.yBodyRotO, cushion.yBodyRot);
            float look = Mth.rotLerp(pt, player.yHeadRotO, player.yHeadRot);
            float neckRot = Mth.clamp(Mth.wrapDegrees(look - dir), -85.0f, 85.0f);
            float hx = look - neckRot + (neckRot * neckRot > 2500.0f ? neckRot * 0.2f : 0.0f);
            var pose = event.getPoseStack();
            pose.pushPose();
            pose.translate(0f, headY + liftOff, 0f);
            pose.mulPose(Axis.YP.rotationDegrees(180.0f - bodyYaw));
            pose.mulPose(Axis.XP.rotation(tiltX));
            pose.mulPose(Axis.YP.rotationDegrees(bodyYaw - 180.0f));
            pose.translate(0f, -neckSpan, 0f);
            pose.mulPose(Axis.YP.rotationDegrees(hx - bodyYaw));
            TILTED.add(player.getId());
            return;
        }
        // On the bench seat: the body lies flat, oriented opposite to the seat's facing.
        if (player.getVehicle() instanceof BenchSeatEntity bench) {
            float bodyYaw = bench.facing().getOpposite().toYRot();
            var pose = event.getPoseStack();
            pose.pushPose();
            pose.translate(0, 0.13, 0);
            pose.mulPose(Axis.YP.rotationDegrees(180.0f - bodyYaw));
            pose.mulPose(Axis.XP.rotationDegrees(90.0f));
            pose.mulPose(Axis.YP.rotationDegrees(bodyYaw - 180.0f));
            TILTED.add(player.getId());
            return;
        }
        // With no fall in progress, the only possible transform is the sideways squeeze turn. If
        // the squeeze check fails, nothing is pushed or recorded.
        if (fall.tilt() == 0.0f && fall.drop() == 0.0f) {
            int raw = ClientWeightCache.get(player.getId());
            if (WeightAnimations.isSqueezeVisual(player, raw)) {
                // Squeezing through a gap: the body turns sideways.
                event.getPoseStack().pushPose();
                event.getPoseStack().mulPose(Axis.YP.rotationDegrees(-80.0f));
                TILTED.add(player.getId());
            }
            return;
        }
        // Fall pose: tip the body over around the pivot and drop it.
        float bodyYaw = Mth.rotLerp(event.getPartialTick(), player.yBodyRotO, player.yBodyRot);
        var pose = event.getPoseStack();
        pose.pushPose();
        pose.translate(0.0f, fall.pivot() - fall.drop(), 0.0f);
        pose.mulPose(Axis.YP.rotationDegrees(180.0f - bodyYaw));
        pose.mulPose(Axis.XN.rotation(fall.tilt()));
        pose.mulPose(Axis.YP.rotationDegrees(bodyYaw - 180.0f));
        pose.translate(0.0f, -fall.pivot(), 0.0f);
        TILTED.add(player.getId());
    }

    /** Per-tick client animation state. */
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // Skipping while paused or with no level loaded freezes the jiggle, breath, squish,
        // animation and footstep-shake state instead of letting it advance.
        if (mc.level == null || mc.isPaused()) {
            return;
        }
        JiggleState.tick(mc.level);
        Breath.tick(mc.level);
        SitSquish.tick(mc.level);
        WeightAnimations.tick(mc.level);
        ScreenShake.tickFootsteps();
    }

    @SubscribeEvent
    public static void onRenderLivingPost(RenderLivingEvent.Post<?, ?> event) {
        if (!(event.getEntity() instanceof AbstractClientPlayer)) {
            return;
        }
        // This pop runs at default priority, before onRenderGiantPost at LOWEST, so the tilt
        // pushed last is removed first.
        if (TILTED.remove(event.getEntity().getId())) {
            event.getPoseStack().popPose();
        }
        // This is called for every client player, matching the unconditional endWrap at the start
        // of onRenderLivingPre.
        WeightBodyLayer.endWrap();
        var model = event.getRenderer().getModel();
        if (!(model instanceof PlayerModel<?> pm)) {
            return;
        }
        // The pivots are reset on every PlayerModel, weighted or not. Because the vanilla values
        // are restored, the next entity drawn with this shared model starts from the standard
        // layout.
        pm.rightArm.x = -VANILLA_ARM_X;
        pm.leftArm.x = VANILLA_ARM_X;
        pm.rightLeg.x = -VANILLA_LEG_X;
        pm.leftLeg.x = VANILLA_LEG_X;
    }

    private static void onRegisterGuiLayers(RegisterGuiLayersEvent event) {
        // Registering above all draws the weight bar over every other GUI layer.
        event.registerAboveAll(ResourceLocation.fromNamespaceAndPath("miroto", "weight_bar"),
                new WeightHudOverlay());
    }

    /** Adds the calorie value to food item tooltips. */
    private static void onItemTooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        // Only food items get a calorie line.
        if (stack.get(DataComponents.FOOD) == null) {
            return;
        }
        int cal = FoodCalorieValues.getCalories(stack);
        Component line;
        // The sign picks the text and colour. For example, 250 gives a gold "+250 cal", -40 gives
        // a green "-40 cal" whose minus comes from the number itself, and 0 gives a gray "0 cal".
        if (cal > 0) {
            line = Component.literal("+" + cal + " cal")
                    .withStyle(ChatFormatting.GOLD);
        } else if (cal < 0) {
            line = Component.literal(cal + " cal")
                    .withStyle(ChatFormatting.GREEN);
        } else {
            line = Component.literal("0 cal")
                    .withStyle(ChatFormatting.GRAY);
        }
        // The line is appended after every tooltip line already present when this listener runs.
        event.getToolTip().add(line);
    }

}
