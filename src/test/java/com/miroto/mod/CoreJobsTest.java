/*
 * Drives a freshly started game host through the mod's core rules and checks the results on both
 * the server player and the local client's copy of the data. Each test calls TestHost.fresh() for
 * a new host. It then acts on host.player directly or through game-mode calls, and advances time
 * with host.tick or TestHost.tick so that event handlers run and sync payloads reach the client
 * caches. The helpers share no state: data reads the attached weight data, eat drives a real item
 * use to its end, and enchanted and armour build equipment. The expected values are exact, so
 * changing a formula in WeightData, WeightEventHandler, Exercise or FoodCalorieValues means
 * changing the numbers asserted here.
 */
package com.miroto.mod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miroto.mod.block.WeightBlocks;
import com.miroto.mod.capability.WeightCapability;
import com.miroto.mod.capability.WeightData;
import com.miroto.mod.client.ClientBody;
import com.miroto.mod.client.ClientWeightCache;
import com.miroto.mod.client.WeightBodyLayer;
import com.miroto.mod.client.WeightHudOverlay;
import com.miroto.mod.client.WeightKeybinds;
import com.miroto.mod.clothing.Clothing;
import com.miroto.mod.enchantment.WeightEnchantments;
import com.miroto.mod.event.Exercise;
import com.miroto.mod.event.WeightEventHandler;
import com.miroto.mod.food.FoodCalorieValues;
import com.miroto.mod.gym.Gym;
import com.miroto.mod.item.WeightItems;

import java.util.Arrays;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

import org.junit.jupiter.api.Test;

import standin.Launcher;

/** Start, weight data, eating, calories, cookies, exercise, stats, armour fit, sync. */
class CoreJobsTest {

    private static WeightData data(Player p) {
        // orElseThrow makes a player without the weight attachment fail at once, instead of
        // passing null into later assertions.
        return WeightCapability.getWeightData(p).orElseThrow();
    }

    /** The client's own copy of the local player's weight data. */
    private static WeightData clientData() {
        // Minecraft.getInstance().player is the client-side entity, so this reads what the sync
        // payloads delivered rather than the server object.
        return data(Minecraft.getInstance().player);
    }

    /** Right-click with the item in the air, then tick until the eating finishes. */
    private static String eat(Launcher host, ServerPlayer sp, Item item) {
        // Food level 0 is needed because a full player cannot start eating ordinary food; without
        // it isUsingItem stays false and the assertion below fails.
        sp.getFoodData().setFoodLevel(0);
        sp.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        return TestHost.output(() -> {
            // useItem only starts the use; the loop then ticks until the use ends, capped at 400
            // ticks so a use that never ends stops the loop instead of hanging. Callers search the
            // returned text for chat messages.
            sp.gameMode.useItem(sp, sp.level(), sp.getMainHandItem(), InteractionHand.MAIN_HAND);
            assertTrue(sp.isUsingItem(), "started eating " + item);
            for (int i = 0; i < 400 && sp.isUsingItem(); i++) host.tick();
        });
    }

    @SuppressWarnings("unchecked")
    private static ItemStack enchanted(Item item, net.minecraft.resources.ResourceKey<Enchantment> key, int level) {
        ItemStack stack = new ItemStack(item);
        // Looks up the enchantment registry through the registry of registries by its key
        // location, then casts it; getHolder(...).orElseThrow fails if a key such as STRETCHY or
        // LIFT was never registered.
        var registry = (net.minecraft.core.Registry<Enchantment>) BuiltInRegistries.REGISTRY.get(Registries.ENCHANTMENT.location());
        stack.enchant(registry.getHolder(key).orElseThrow(), level);
        return stack;
    }

    private static ArmorItem armour(EquipmentSlot slot) {
        // Each call builds a new, unregistered armour item for the given slot, with bread as its
        // repair ingredient and an empty defence list.
        return new ArmorItem(Holder.direct(new ArmorMaterial(() -> Ingredient.of(Items.BREAD), List.of())), slot, new Item.Properties());
    }

    // ---- mod start ----

    @Test
    void modStartFillsRegistriesPayloadsAttachmentAndConfig() throws Exception {
        Launcher host = TestHost.fresh();
        assertTrue(BuiltInRegistries.ITEM.containsKey(ResourceLocation.fromNamespaceAndPath("miroto", "weight_gain_cookie")));
        assertTrue(BuiltInRegistries.BLOCK.keySet().stream().anyMatch(id -> id.getNamespace().equals("miroto")));
        assertTrue(NeoForgeRegistries.ATTACHMENT_TYPES.containsKey(ResourceLocation.fromNamespaceAndPath("miroto", "weight_data")));
        for (String id : List.of("weight_sync", "calorie_sync", "body_sync", "burp_request", "player_action")) {
            assertTrue(NetworkRegistry.isRegistered(ResourceLocation.fromNamespaceAndPath("miroto", id)), id);
        }
        assertTrue(host.container.getConfigs().stream().anyMatch(c -> c.getType() == ModConfig.Type.COMMON));
        assertEquals(1000, Exercise.required());
        // game-bus handlers: the command from WeightEventHandler, the tick and the login sync
        assertEquals(1, host.run("weight set 3 Dev"));
        TestHost.tick(host, 1);
        assertEquals(3, ClientWeightCache.get(host.player.getId()));
        assertNotNull(ClientBody.get(host.player.getId()), "Physique synced the body at login");
    }

    // ---- client start ----

    @Test
    void clientStartRegistersKeysLayersRenderersScreensAndParticles() {
        Launcher host = TestHost.fresh();
        List<?> keys = Arrays.asList(Minecraft.getInstance().options.keyMappings);
        assertTrue(keys.contains(WeightKeybinds.KEY_BURP) && keys.contains(WeightKeybinds.KEY_EMOTE));
        assertTrue(host.guiLayers.getLayers().stream().anyMatch(l -> l.name().toString().equals("miroto:weight_bar")
                && l.layer() instanceof WeightHudOverlay));
        for (Object be : List.of(WeightBlocks.WEIGHT_BENCH_BE.get(), WeightBlocks.HAMMOCK_BE.get(), WeightBlocks.BEAN_BAG_BE.get(),
                WeightBlocks.TREADMILL_BE.get(), WeightBlocks.SCALE_BE.get())) {
            assertNotNull(host.blockEntityRenderers.get(be), be.toString());
        }
        var renderers = Minecraft.getInstance().getEntityRenderDispatcher().renderers;
        // Counts only the entity renderers whose entity type id is in the miroto namespace;
        // vanilla renderers are ignored.
        long modEntities = renderers.keySet().stream()
                .filter(t -> "miroto".equals(BuiltInRegistries.ENTITY_TYPE.getKey((EntityType<?>) t).getNamespace())).count();
        assertEquals(9, modEntities);
        assertFalse(host.menuScreens.getScreens().isEmpty());
        assertTrue(host.particles.getSpriteSets().containsKey(WeightParticles.SNORE.get()));
        assertFalse(host.itemColors.getItemColors().isEmpty());
        // the weighted body layer is on every player renderer
        var skins = Minecraft.getInstance().getEntityRenderDispatcher().playerRenderers.values();
        // The dispatcher keeps one renderer per player model (the default and slim skins), and the
        // body layer must be on each of them.
        assertEquals(2, skins.size());
        for (var r : skins) assertTrue(layersOf(r).stream().anyMatch(l -> l instanceof WeightBodyLayer));
    }

    @SuppressWarnings("unchecked")
    private static List<Object> layersOf(Object renderer) {
        // Walks up the superclass chain because getDeclaredField only sees fields declared on that
        // exact class, and the layers list is declared above the concrete player renderer. If no
        // class has it, an empty list comes back, so the caller's assertion fails instead of
        // throwing.
        for (Class<?> c = renderer.getClass(); c != null; c = c.getSuperclass()) {
            try {
                var f = c.getDeclaredField("layers");
                f.setAccessible(true);
                return (List<Object>) f.get(renderer);
            } catch (ReflectiveOperationException ignored) {
                // next class up
            }
        }
        return List.of();
    }

    // ---- weight data ----

    @Test
    void weightDataSavesLoadsAndSurvivesDeath() {
        Launcher host = TestHost.fresh();
        ServerPlayer sp = host.player;
        WeightData d = data(sp);
        d.setWeightLevel(12);
        d.setCalories(300);
        d.setGender(WeightData.Gender.FEMALE);
        d.setMealMultiplier(2f);
        // saveWithoutId writes the full player tag, including the attachment. A brand new
        // ServerPlayer that loads it proves that level, calories, gender and the pending
        // multiplier all round-trip through NBT.
        CompoundTag saved = sp.saveWithoutId(new CompoundTag());
        ServerPlayer loaded = new ServerPlayer(host.server, sp.serverLevel(), sp.getGameProfile());
        loaded.load(saved);
        assertEquals(12, data(loaded).getWeightLevel());
        assertEquals(300, data(loaded).getCalories());
        assertEquals(WeightData.Gender.FEMALE, data(loaded).getGender());
        assertEquals(2f, data(loaded).getMealMultiplier());

        // death: the clone keeps level, calories, gender, exercise; the pending multiplier is lost
        TestHost.tick(host, 1);
        // The false argument means a respawn after death rather than a return from the End, so the
        // death-clone rules apply.
        ServerPlayer respawned = host.server.getPlayerList().respawn(sp, false);
        assertEquals(12, data(respawned).getWeightLevel());
        assertEquals(300, data(respawned).getCalories());
        assertEquals(1f, data(respawned).getMealMultiplier());
        assertEquals(20 + 24, respawned.getMaxHealth(), 1e-6, "weight health re-applied on respawn");
        assertEquals(12, ClientWeightCache.get(respawned.getId()));
        host.server.getPlayerList().remove(respawned);
    }

    @Test
    void weightLevelClampsAndCalorieBankRules() {
        WeightData d = new WeightData();
        // Without the curse the level is capped at 20. Setting the curse lifts the level to 21 and
        // raises the cap to 40, and that floor of 21 is waived only while dreaming. Clearing the
        // curse brings 30 back down to 20.
        d.setWeightLevel(25);
        assertEquals(20, d.getWeightLevel());
        d.setCursed(true);
        assertEquals(21, d.getWeightLevel());
        d.setWeightLevel(45);
        assertEquals(40, d.getWeightLevel());
        d.dreaming = true;
        d.setWeightLevel(3);
        assertEquals(3, d.getWeightLevel(), "no floor while dreaming");
        d.dreaming = false;
        d.setCursed(false);
        d.setWeightLevel(30);
        assertEquals(20, d.getWeightLevel());

        WeightData bank = new WeightData();
        assertEquals(500, WeightData.getCalorieThreshold(0));
        // At level 0, 1200 calories buy two level-ups and leave 100 in the bank.
        assertEquals(2, bank.applyCalorieDelta(1200));
        assertEquals(100, bank.getCalories());
        bank.setWeightLevel(19);
        // At level 19, 5000 calories raise the level only to the cap of 20, and the surplus is
        // discarded rather than banked.
        assertEquals(1, bank.applyCalorieDelta(5000));
        assertEquals(0, bank.getCalories(), "surplus at the cap is dropped");
        bank.applyCalorieDelta(-50);
        assertEquals(0, bank.getCalories());
        bank.setCalories(10);
        // Fractional burns accumulate. Three burns of 0.3 total 0.9 and take nothing; the fourth
        // brings the total past 1, so one calorie is removed.
        for (int i = 0; i < 3; i++) bank.burnCalories(0.3f);
        assertEquals(10, bank.getCalories());
        bank.burnCalories(0.3f);
        assertEquals(9, bank.getCalories());

        // The tag carries sprintProgress and jumpProgress in place of exercise progress, and
        // deserializeNBT converts them into a progress of 6. Level 30 survives because the tag is
        // cursed. The unknown gender name falls back to UNSET, and the missing multiplier and set
        // point take their defaults of 1 and -1.
        CompoundTag old = new CompoundTag();
        old.putInt("weightLevel", 30);
        old.putBoolean("cursed", true);
        old.putInt("sprintProgress", 20);
        old.putInt("jumpProgress", 1);
        old.putString("gender", "ROBOT");
        WeightData read = new WeightData();
        read.deserializeNBT(old);
        assertEquals(30, read.getWeightLevel());
        assertEquals(6f, read.getExerciseProgress(), 1e-6);
        assertEquals(WeightData.Gender.UNSET, read.getGender());
        assertEquals(1f, read.getMealMultiplier());
        assertEquals(-1, read.getSetPoint());
    }

    // ---- eating ----

    @Test
    void eatingBanksCaloriesAndGainsWeight() {
        Launcher host = TestHost.fresh();
        ServerPlayer sp = host.player;
        eat(host, sp, Items.BREAD);
        // One bread is 270 calories at level 0. The server value, the client copy and the HUD
        // notification must all agree.
        assertEquals(270, data(sp).getCalories());
        assertEquals(270, clientData().getCalories());
        assertEquals(270, WeightHudOverlay.notifCalories);
        eat(host, sp, Items.BREAD);
        // Two breads make 540; one level costs 500 at level 0, leaving 40.
        assertEquals(1, data(sp).getWeightLevel());
        assertEquals(40, data(sp).getCalories());
        assertEquals(1, ClientWeightCache.get(sp.getId()));
        assertTrue(sp.getMainHandItem().isEmpty(), "the bread was eaten");

        // a cake slice through the block-use path
        BlockPos cake = sp.blockPosition().east(2);
        sp.serverLevel().setBlockAndUpdate(cake, Blocks.CAKE.defaultBlockState());
        sp.getFoodData().setFoodLevel(0);
        sp.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // With an empty hand, the cake is eaten through the block-use path rather than the
        // item-use path, and it must still be counted.
        sp.gameMode.useItemOn(sp, sp.level(), ItemStack.EMPTY, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(cake), Direction.UP, cake, false));
        // level 1 scales the slice by 1 + 0.5 * 1/40
        assertEquals(40 + Math.round(50 * (1f + 0.5f / 40f)), data(sp).getCalories());
    }

    @Test
    void calorieScalingRules() {
        Launcher host = TestHost.fresh();
        ServerPlayer sp = host.player;
        // Gluttony scaling is 1 + 0.5 × level / 40. At level 10 that is 1.125, so 400 becomes 450.
        data(sp).setWeightLevel(10);
        WeightEventHandler.consumeCalories(sp, 400);
        assertEquals(450, data(sp).getCalories(), "gluttony scaling at level 10");
        data(sp).setWeightLevel(20);
        WeightEventHandler.consumeCalories(sp, 400);
        assertEquals(0, data(sp).getCalories(), "nothing banks at the cap");
        data(sp).setCalories(0);
        data(sp).setWeightLevel(0);
        // With a set point of 5 and level 0, gluttony adds nothing and the set-point bonus alone
        // turns 100 into 125.
        data(sp).setSetPoint(5);
        WeightEventHandler.consumeCalories(sp, 100);
        assertEquals(125, data(sp).getCalories(), "below the set point food counts 1.25x");
        data(sp).setSetPoint(-1);
        data(sp).setMealMultiplier(2f);
        // The negative meal subtracts the full 100 (125 − 100 = 25): the ×2 multiplier is neither
        // applied to it nor used up.
        WeightEventHandler.consumeCalories(sp, -100);
        assertEquals(25, data(sp).getCalories());
        assertEquals(2f, data(sp).getMealMultiplier(), "a negative meal leaves the multiplier pending");
        // full player: cake is not counted
        BlockPos cake = sp.blockPosition().east(2);
        sp.serverLevel().setBlockAndUpdate(cake, Blocks.CAKE.defaultBlockState());
        // At full food the cake cannot be eaten, so no calories may be added.
        sp.getFoodData().setFoodLevel(20);
        sp.gameMode.useItemOn(sp, sp.level(), ItemStack.EMPTY, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(cake), Direction.UP, cake, false));
        assertEquals(25, data(sp).getCalories());
        // hungry but sneaking with something in hand: the cake is not used, so not counted
        sp.getFoodData().setFoodLevel(0);
        // Sneaking with an item in hand makes the game skip the block's use, so the cake is
        // untouched and the food level stays 0.
        sp.setShiftKeyDown(true);
        ItemStack diamond = new ItemStack(Items.DIAMOND);
        sp.setItemInHand(InteractionHand.MAIN_HAND, diamond);
        sp.gameMode.useItemOn(sp, sp.level(), diamond, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(cake), Direction.UP, cake, false));
        assertEquals(25, data(sp).getCalories());
        assertEquals(0, sp.getFoodData().getFoodLevel());
    }

    // ---- calorie values and tooltip ----

    @Test
    void foodTooltipShowsCalories() {
        TestHost.fresh();
        Player local = Minecraft.getInstance().player;
        // The values shown match those used by eating: bread +270 and dried kelp −100. Spider eye
        // is shown as 0 cal rather than being left out.
        assertTrue(lines(new ItemStack(Items.BREAD), local).contains("+270 cal"));
        assertTrue(lines(new ItemStack(Items.DRIED_KELP), local).contains("-100 cal"));
        assertTrue(lines(new ItemStack(Items.SPIDER_EYE), local).contains("0 cal"));
        // Kelp is not edible, so it gets no calorie line even though getCalories gives it −200.
        assertFalse(lines(new ItemStack(Items.KELP), local).stream().anyMatch(s -> s.endsWith("cal")));
    }

    private static List<String> lines(ItemStack stack, Player player) {
        // Converts each tooltip component to plain text so that lines can be compared as strings.
        return stack.getTooltipLines(Item.TooltipContext.EMPTY, player, TooltipFlag.NORMAL).stream().map(Component::getString).toList();
    }

    @Test
    void calorieValueSources() {
        TestHost.fresh();
        // These items have fixed values. Empty stacks and non-food items give 0.
        assertEquals(-200, FoodCalorieValues.getCalories(new ItemStack(Items.KELP)));
        assertEquals(850, FoodCalorieValues.getCalories(new ItemStack(Items.ENCHANTED_GOLDEN_APPLE)));
        assertEquals(450, FoodCalorieValues.getCalories(new ItemStack(WeightItems.CREAM_PUFF.get())));
        assertEquals(650, FoodCalorieValues.getCalories(new ItemStack(Gym.BURGER.get())));
        assertEquals(0, FoodCalorieValues.getCalories(ItemStack.EMPTY));
        assertEquals(0, FoodCalorieValues.getCalories(new ItemStack(Items.REDSTONE)));
        // An unlisted food falls back to nutrition × (saturation + 0.5) × 40, with a floor of 50;
        // the expected value is computed with the same formula from the built food properties.
        Item rich = new Item(new Item.Properties().food(new FoodProperties.Builder().nutrition(4).saturationModifier(0.3f).build()));
        FoodProperties f = new ItemStack(rich).get(net.minecraft.core.component.DataComponents.FOOD);
        assertEquals(Math.max(50, (int) (f.nutrition() * (f.saturation() + 0.5f) * 40f)), FoodCalorieValues.getCalories(new ItemStack(rich)));
        Item weak = new Item(new Item.Properties().food(new FoodProperties.Builder().nutrition(1).saturationModifier(0f).build()));
        // Nutrition 1 and saturation 0 give 1 × 0.5 × 40 = 20, which the floor raises to 50.
        assertEquals(50, FoodCalorieValues.getCalories(new ItemStack(weak)));
    }

    // ---- weight cookies ----

    @Test
    void weightCookiesScaleTheNextMeal() {
        Launcher host = TestHost.fresh();
        ServerPlayer sp = host.player;
        // The cookie is eaten through the real item-use path, so its message must appear in the
        // captured output.
        String out = eat(host, sp, WeightItems.GAIN_COOKIE.get());
        assertTrue(out.contains("Your next meal will count double!"), out);
        assertEquals(2f, data(sp).getMealMultiplier());
        assertEquals(2f, clientData().getMealMultiplier());
        int before = data(sp).getCalories();
        eat(host, sp, Items.BREAD);
        assertEquals(1, data(sp).getWeightLevel());
        // Doubled bread is 540 at level 0, which is exactly one level-up of 500 plus 40 left over;
        // the multiplier is then used up and drops back to 1.
        assertEquals(before + 540 - 500, data(sp).getCalories());
        assertEquals(1f, data(sp).getMealMultiplier());

        out = eat(host, sp, WeightItems.LOSS_COOKIE.get());
        assertTrue(out.contains("Your next meal will count half."), out);
        before = data(sp).getCalories();
        eat(host, sp, Items.BREAD);
        // Gluttony rounding comes first and the multiplier second. At level 1, 270 × 1.0125 =
        // 273.375 rounds to 273, and halving gives 136.5, which rounds to 137.
        assertEquals(before + Math.round(Math.round(270 * (1f + 0.5f / 40f)) * 0.5f), data(sp).getCalories());
    }

    // ---- metabolism and exercise ----

    @Test
    void sprintingRaisesLifestyleAndBurnsOffWeight() {
        Launcher host = TestHost.fresh();
        ServerPlayer sp = host.player;
        WeightData d = data(sp);
        d.setWeightLevel(5);
        // The required progress is 1000, so 995 leaves only a few points to earn.
        d.setExerciseProgress(995);
        sp.setSprinting(true);
        String out = TestHost.output(() -> {
            for (int i = 0; i < 30; i++) {
                // Each tick moves the sprinting player half a block so that the tick handler sees
                // real distance; in 30 ticks, progress passes the requirement once.
                sp.setPos(sp.getX() + 0.5, sp.getY(), sp.getZ());
                host.tick();
            }
        });
        assertTrue(out.contains("You burned off a weight level! (now 4)"), out);
        assertEquals(4, d.getWeightLevel());
        assertEquals(4, ClientWeightCache.get(sp.getId()));
        assertEquals(1, d.getLifestyleTier());
        assertEquals(1, clientData().getLifestyleTier());
        // a teleport earns nothing
        float progress = d.getExerciseProgress();
        // A ten-block jump within a single tick adds no progress at all.
        sp.setPos(sp.getX() + 10, sp.getY(), sp.getZ());
        host.tick();
        assertEquals(progress, d.getExerciseProgress(), 1e-6);
    }

    @Test
    void exerciseRules() {
        Launcher host = TestHost.fresh();
        ServerPlayer sp = host.player;
        WeightData d = data(sp);
        d.setWeightLevel(10);
        d.setExerciseProgress(900);
        // 900 + 2500 = 3400, which pays for three levels at 1000 each: level 10 drops to 7 with
        // 400 left over.
        Exercise.add(sp, 2500);
        assertEquals(7, d.getWeightLevel());
        assertEquals(400, d.getExerciseProgress(), 1e-3);
        d.setWeightLevel(1);
        // Only one level can be lost from level 1. Once level 0 is reached, the rest of the 5000
        // is dropped rather than carried over.
        Exercise.add(sp, 5000);
        assertEquals(0, d.getWeightLevel());
        assertEquals(0, d.getExerciseProgress(), 1e-6, "reaching 0 drops leftover");
        Exercise.add(sp, 50);
        assertEquals(0, d.getExerciseProgress(), 1e-6, "nothing banks at level 0");
        d.setWeightLevel(3);
        d.setSetPoint(6);
        // At level 3 with a set point of 6, the cost rises from the base 1000 to 1300.
        assertEquals(1300, Exercise.required(sp), "three below the set point needs 1.3x");
    }

    // ---- weight stats ----

    @Test
    void weightSetsStatsHitboxDigSpeedAndJump() {
        Launcher host = TestHost.fresh();
        ServerPlayer sp = host.player;
        float slimWidth = sp.getBbWidth();
        // Glowstone under the feet gives a block with a known digging speed; at level 0 the mod's
        // factor is 1.
        sp.serverLevel().setBlockAndUpdate(sp.blockPosition().below(), Blocks.GLOWSTONE.defaultBlockState());
        TestHost.tick(host, 1);
        assertEquals(1f, sp.getDigSpeed(Blocks.GLOWSTONE.defaultBlockState(), sp.blockPosition()), 1e-6);
        WeightEventHandler.changeWeight(sp, 10);
        TestHost.tick(host, 1);
        assertTrue(sp.getBbWidth() > slimWidth, "wider hitbox");
        AttributeModifier speed = sp.getAttribute(Attributes.MOVEMENT_SPEED).getModifier(ResourceLocation.fromNamespaceAndPath("miroto", "weight_speed"));
        // Level 10 brings a −0.25 speed modifier, 40 max health, a 0.75 digging factor and a
        // near-zero jump, but no damage modifier yet.
        assertEquals(-0.25, speed.amount(), 1e-6);
        assertEquals(40, sp.getMaxHealth(), 1e-6);
        assertNull(sp.getAttribute(Attributes.ATTACK_DAMAGE).getModifier(ResourceLocation.fromNamespaceAndPath("miroto", "weight_damage")));
        assertEquals(0.75f, sp.getDigSpeed(Blocks.GLOWSTONE.defaultBlockState(), sp.blockPosition()), 1e-6);
        sp.jumpFromGround();
        assertEquals(0.05, sp.getDeltaMovement().y, 1e-6, "a level-10 jump barely leaves the ground");

        WeightEventHandler.changeWeight(sp, 10);
        TestHost.tick(host, 1);
        // Only at level 20 do the +1 damage modifier, 0.8 knockback resistance and the resistance
        // effect appear.
        assertEquals(1.0, sp.getAttribute(Attributes.ATTACK_DAMAGE).getModifier(ResourceLocation.fromNamespaceAndPath("miroto", "weight_damage")).amount(), 1e-6);
        assertEquals(0.8, sp.getAttribute(Attributes.KNOCKBACK_RESISTANCE).getValue(), 1e-6);
        assertTrue(sp.hasEffect(net.minecraft.world.effect.MobEffects.DAMAGE_RESISTANCE));
        WeightEventHandler.changeWeight(sp, -20);
        TestHost.tick(host, 1);
        assertEquals(20, sp.getMaxHealth(), 1e-6);
        // Dropping back to 20 max health also lowers the current health to match, and the speed
        // modifier and the wider hitbox are both removed.
        assertEquals(20, sp.getHealth(), 1e-6, "health clamped to the lower max");
        assertNull(sp.getAttribute(Attributes.MOVEMENT_SPEED).getModifier(ResourceLocation.fromNamespaceAndPath("miroto", "weight_speed")));
        assertEquals(slimWidth, sp.getBbWidth(), 1e-6);
    }

    // ---- armour and elytra fit ----

    @Test
    void armourAndElytraFitByWeight() {
        Launcher host = TestHost.fresh();
        ServerPlayer sp = host.player;
        // At level 17, each slot is checked against its own weight limit.
        data(sp).setWeightLevel(17);
        ArmorItem chest = armour(EquipmentSlot.CHEST);
        ItemStack plain = new ItemStack(chest);
        ItemStack stretchy = enchanted(armour(EquipmentSlot.LEGS), WeightEnchantments.STRETCHY, 2);
        ItemStack boots = new ItemStack(armour(EquipmentSlot.FEET));
        sp.setItemSlot(EquipmentSlot.CHEST, plain);
        sp.setItemSlot(EquipmentSlot.LEGS, stretchy);
        sp.setItemSlot(EquipmentSlot.FEET, boots);
        TestHost.tick(host, 1);
        assertTrue(sp.getItemBySlot(EquipmentSlot.CHEST).isEmpty(), "chest fits to 10");
        // Armour that no longer fits is moved into the inventory rather than dropped or deleted.
        assertTrue(sp.getInventory().contains(new ItemStack(chest)), "taken off into the inventory");
        assertEquals(stretchy, sp.getItemBySlot(EquipmentSlot.LEGS), "13 + 2x3 = 19");
        assertTrue(sp.getItemBySlot(EquipmentSlot.FEET).isEmpty(), "feet fit to 16");

        ItemStack letOut = new ItemStack(armour(EquipmentSlot.CHEST));
        // The LET_OUT component waives the weight limit, in exchange for a −1 armour modifier
        // named after the slot.
        letOut.set(Clothing.LET_OUT.get(), true);
        sp.setItemSlot(EquipmentSlot.CHEST, letOut);
        TestHost.tick(host, 1);
        assertEquals(letOut, sp.getItemBySlot(EquipmentSlot.CHEST), "let-out armour fits any weight");
        assertEquals(-1.0, sp.getAttribute(Attributes.ARMOR).getModifier(
                ResourceLocation.fromNamespaceAndPath("miroto", "let_out_chest")).amount(), 1e-6, "let out costs a point of armour");

        // elytra: no Lift means no gliding for a player with weight
        data(sp).setWeightLevel(5);
        sp.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.ELYTRA));
        // With weight but no Lift, gliding stops within a tick and the horizontal speed is halved
        // from 1 to 0.5.
        sp.startFallFlying();
        sp.setDeltaMovement(1, 0, 0);
        TestHost.tick(host, 1);
        assertFalse(sp.isFallFlying());
        assertEquals(0.5, sp.getDeltaMovement().x, 1e-6);
        sp.setItemSlot(EquipmentSlot.CHEST, enchanted(Items.ELYTRA, WeightEnchantments.LIFT, 1));
        sp.startFallFlying();
        sp.setDeltaMovement(1, 0, 0);
        TestHost.tick(host, 1);
        assertTrue(sp.isFallFlying());
        // With Lift I, gliding continues: x becomes 1 − 0.25 × 0.45 = 0.8875 and y becomes −0.025.
        assertEquals(1 - 0.25 * 0.45, sp.getDeltaMovement().x, 1e-6);
        assertEquals(-0.025, sp.getDeltaMovement().y, 1e-6);
    }

    // ---- sync to clients ----

    @Test
    void weightCaloriesAndBodyReachClientsAndWatchers() {
        Launcher host = TestHost.fresh();
        ServerPlayer dev = host.player;
        WeightEventHandler.changeWeight(dev, 7);
        // changeWeight syncs at once, with no tick in between. The gender, however, only reaches
        // the cache with the resend every 40 ticks.
        assertEquals(7, ClientWeightCache.get(dev.getId()));
        assertEquals(7, clientData().getWeightLevel());
        data(dev).setGender(WeightData.Gender.FEMALE);
        TestHost.tick(host, 40);
        assertTrue(ClientWeightCache.isFemale(dev.getId()), "the 40-tick resend carries the gender");

        // another player joins and starts tracking Dev: Dev's weight reaches their client
        ClientWeightCache.remove(dev.getId());
        ServerPlayer friend = host.join("Friend");
        // After the join, the local client player is Friend, so the cache being read is Friend's
        // view of Dev.
        assertEquals(friend.getId(), Minecraft.getInstance().player.getId());
        assertEquals(7, ClientWeightCache.get(dev.getId()));
        host.server.getPlayerList().remove(friend);
    }
}
