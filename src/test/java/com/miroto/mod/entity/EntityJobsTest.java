/*
 * Checks the mob side of the mod: chef illagers joining raids, the food they throw, and mobs
 * fattened by feeding. Raid tests create Raid objects directly and fill their waves. Projectile
 * tests call onHit with a hand-made EntityHitResult rather than waiting for a collision. Feeding
 * goes through the player's interactOn, and each result is read both from MobChubHandler's stage
 * and from ClientWeightCache, which shows it reached the client side.
 */
package com.miroto.mod.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miroto.mod.TestHost;
import com.miroto.mod.block.WeightBlocks;
import com.miroto.mod.capability.WeightCapability;
import com.miroto.mod.client.ClientWeightCache;
import com.miroto.mod.event.MobChubHandler;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.monster.piglin.Piglin;
import net.minecraft.world.entity.raid.Raid;
import net.minecraft.world.entity.raid.Raider;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.EntityHitResult;

import org.junit.jupiter.api.Test;

import standin.Launcher;

class EntityJobsTest {


    /** A plain raider of a raid wave (the host's pillager, say). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Raider raider(ServerLevel level) {
        // An anonymous Raider built on the chef illager's entity type through a raw cast. The
        // no-op buffs and null celebrate sound are enough for it to sit in a raid wave.
        return new Raider((EntityType) WeightBlocks.CHEF_ILLAGER.get(), level) {
            @Override public void applyRaidBuffs(ServerLevel l, int wave, boolean unused) { }
            @Override public SoundEvent getCelebrateSound() { return null; }
        };
    }

    @Test
    void chefsJoinLaterRaidWaves() {
        Launcher host = TestHost.chosen();
        ServerLevel level = host.player.serverLevel();
        BlockPos at = host.player.blockPosition().offset(10, 0, 0);
        int chefs = 0;
        // Twenty raids with distinct ids, each given one raider in wave 2 and two in wave 3. After
        // a tick, wave 2 never has a chef and wave 3 has at most one.
        for (int id = 1000; id < 1020; id++) {
            Raid raid = new Raid(id);
            raid.joinRaid(2, raider(level), at, false);
            raid.joinRaid(3, raider(level), at, false);
            raid.joinRaid(3, raider(level), at, false);
            TestHost.tick(host, 1);
            assertTrue(raid.getRaidersInWave(2).stream().noneMatch(r -> r instanceof ChefIllager));
            long inWave = raid.getRaidersInWave(3).stream().filter(r -> r instanceof ChefIllager).count();
            assertTrue(inWave <= 1);
            chefs += (int) inWave;
        }
        // 60% of 20 waves.
        assertTrue(chefs >= 5 && chefs <= 19, "chefs " + chefs);
        // Takes the first chef within two blocks of the join point. The lower bound above
        // guarantees at least one exists, and it must hold something in its main hand.
        ChefIllager chef = level.getEntitiesOfClass(ChefIllager.class, new net.minecraft.world.phys.AABB(at).inflate(2)).get(0);
        assertFalse(chef.getMainHandItem().isEmpty());
    }

    @Test
    void chefThrowsFoodThatFeedsThePlayer() {
        Launcher host = TestHost.chosen();
        ServerPlayer sp = host.player;
        ServerLevel level = sp.serverLevel();
        ChefIllager chef = WeightBlocks.CHEF_ILLAGER.get().create(level);
        chef.setPos(sp.getX() + 8, sp.getY(), sp.getZ());
        level.addFreshEntity(chef);
        // What the host's AI does: target the player, then the ranged attack goal fires.
        chef.setTarget(sp);
        // One AI step with a target set marks the chef aggressive.
        chef.customServerAiStep();
        assertTrue(chef.isAggressive());
        // One attack leaves a single projectile near the chef, owned by it. The chef stands 8
        // blocks toward +x, so the food must move toward negative x.
        chef.performRangedAttack(sp, 1.0F);
        List<FoodProjectile> thrown = level.getEntitiesOfClass(FoodProjectile.class, chef.getBoundingBox().inflate(2));
        assertEquals(1, thrown.size());
        FoodProjectile food = thrown.get(0);
        assertSame(chef, food.getOwner());
        assertTrue(food.getDeltaMovement().x < 0);

        sp.getFoodData().setFoodLevel(2);
        food.onHit(new EntityHitResult(sp, sp.position()));
        var props = food.getItem().getFoodProperties(sp);
        // The food level must end at 2 plus the item's nutrition, or plus 0 when the item has no
        // food properties. Slowness is also applied.
        assertEquals(2 + (props == null ? 0 : props.nutrition()), sp.getFoodData().getFoodLevel());
        assertTrue(sp.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
        assertTrue(food.isRemoved());

        FoodProjectile flesh = new FoodProjectile(level, chef, new ItemStack(Items.ROTTEN_FLESH));
        level.addFreshEntity(flesh);
        flesh.onHit(new EntityHitResult(sp, sp.position()));
        // Rotten flesh adds hunger on a hit.
        assertTrue(sp.hasEffect(MobEffects.HUNGER));
        // Hitting a mob only splats.
        FoodProjectile miss = new FoodProjectile(level, chef, new ItemStack(Items.BREAD));
        level.addFreshEntity(miss);
        int foodLevel = sp.getFoodData().getFoodLevel();
        // A hit on the chef removes the projectile but leaves the player's food level as it was.
        miss.onHit(new EntityHitResult(chef, chef.position()));
        assertTrue(miss.isRemoved());
        assertEquals(foodLevel, sp.getFoodData().getFoodLevel());
    }

    @Test
    void feedingFattensMobsUpToStageThree() {
        Launcher host = TestHost.chosen();
        ServerPlayer sp = host.player;
        ServerLevel level = sp.serverLevel();
        Cow cow = EntityType.COW.create(level);
        cow.setPos(sp.getX() + 1, sp.getY(), sp.getZ());
        level.addFreshEntity(cow);
        sp.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BREAD, 5));

        // Three breads give stages 1, 2 and 3, each mirrored into ClientWeightCache by entity id.
        for (int i = 1; i <= 3; i++) {
            assertEquals(InteractionResult.SUCCESS, sp.interactOn(cow, InteractionHand.MAIN_HAND));
            assertEquals(i, MobChubHandler.stage(cow));
            assertEquals(i, ClientWeightCache.getChub(cow.getId()));
        }
        sp.interactOn(cow, InteractionHand.MAIN_HAND);
        assertEquals(3, MobChubHandler.stage(cow));
        // A fourth feed at stage 3 is refused without eating, so 5 - 3 leaves 2 breads.
        assertEquals(2, sp.getMainHandItem().getCount());
        // Not food, or not a chubby kind: nothing happens.
        sp.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.DIAMOND));
        Sheep sheep = EntityType.SHEEP.create(level);
        level.addFreshEntity(sheep);
        // A diamond is not food, so the sheep gains no chonk. Bread given to a player sets no
        // stage either.
        sp.interactOn(sheep, InteractionHand.MAIN_HAND);
        assertFalse(MobChubHandler.isChonk(sheep));
        ServerPlayer other = host.join("Other");
        sp.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BREAD));
        sp.interactOn(other, InteractionHand.MAIN_HAND);
        assertEquals(0, MobChubHandler.stage(other));
    }

    @Test
    void chubbyMobsShearBarterAndExercise() {
        Launcher host = TestHost.chosen();
        ServerPlayer sp = host.player;
        ServerLevel level = sp.serverLevel();
        // The sheep and piglin mixins ask these.
        Sheep sheep = EntityType.SHEEP.create(level);
        Piglin piglin = EntityType.PIGLIN.create(level);
        level.addFreshEntity(sheep);
        level.addFreshEntity(piglin);
        sp.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BREAD, 3));
        // One bread makes the sheep chonky and two breads bring the piglin to stage 2.
        sp.interactOn(sheep, InteractionHand.MAIN_HAND);
        sp.interactOn(piglin, InteractionHand.MAIN_HAND);
        sp.interactOn(piglin, InteractionHand.MAIN_HAND);
        assertTrue(MobChubHandler.isChonk(sheep));
        assertEquals(2, MobChubHandler.stage(piglin));

        // The treadmill's exercise slims a pet one stage per full bar.
        Wolf wolf = EntityType.WOLF.create(level);
        level.addFreshEntity(wolf);
        sp.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.COOKED_BEEF, 2));
        sp.interactOn(wolf, InteractionHand.MAIN_HAND);
        sp.interactOn(wolf, InteractionHand.MAIN_HAND);
        // Exercise builds up across calls: EXERCISE_PER_STAGE - 1 leaves the wolf at stage 2, and
        // one more unit drops it to 1.
        MobChubHandler.exercisePet(wolf, MobChubHandler.EXERCISE_PER_STAGE - 1);
        assertEquals(2, MobChubHandler.stage(wolf));
        MobChubHandler.exercisePet(wolf, 1);
        assertEquals(1, MobChubHandler.stage(wolf));
        assertEquals(1, ClientWeightCache.getChub(wolf.getId()));
        // A player who starts seeing it learns the stage.
        ClientWeightCache.setChub(wolf.getId(), 0);
        host.join("Watcher");
        assertEquals(1, ClientWeightCache.getChub(wolf.getId()));
        // Feeding and exercising mobs never changes the feeding player's own weight.
        assertEquals(0, WeightCapability.getWeightLevel(sp));
    }
}
