/*
 * Exercises each placeable block through the same server paths a player uses: click, place and use
 * go through the game mode's useItemOn, standOn moves the player onto a block, and TestHost.tick
 * lets block entities react. Each test starts a fresh host and builds its own small world, with
 * floor adding dirt support where needed. Client behavior is checked by copying server states or
 * update tags into Minecraft.getInstance().level and then ticking. press clicks buttons on an open
 * screen for the vending machine, and TestHost.output captures the messages blocks send to
 * players.
 */
package com.miroto.mod.block;

import static org.junit.jupiter.api.Assertions.*;

import com.miroto.mod.TestHost;
import com.miroto.mod.bakery.TripleCakeBlock;
import com.miroto.mod.capability.WeightCapability;
import com.miroto.mod.client.MirrorScreen;
import com.miroto.mod.client.VendingScreen;
import com.miroto.mod.client.WeightAnimations;
import com.miroto.mod.event.ActionHandler;
import com.miroto.mod.gym.Gym;
import com.miroto.mod.item.HammockItem;
import com.miroto.mod.item.WeightItems;
import com.miroto.mod.network.PlayerActionPacket;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

import standin.Launcher;

class BlockJobsTest {

    /** The player, facing yaw, right-clicks the top of pos holding stack (the host's use path). */
    static InteractionResult click(ServerPlayer p, BlockPos pos, ItemStack stack, float yaw) {
        p.setYRot(yaw);
        p.setItemInHand(InteractionHand.MAIN_HAND, stack);
        // Builds a hit on the UP face at the center of pos, as a right-click packet would. When
        // pos holds a replaceable block such as air, vanilla placement puts the new block in pos
        // itself rather than above it.
        return p.gameMode.useItemOn(p, p.level(), stack, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    static InteractionResult place(ServerPlayer p, ItemLike item, BlockPos pos, float yaw) {
        // Uses a new one-item stack so each placement starts with a full count.
        return click(p, pos, new ItemStack(item), yaw);
    }

    static InteractionResult use(ServerPlayer p, BlockPos pos) {
        // Uses an empty hand and the current yaw, so the player's facing is unchanged.
        return click(p, pos, ItemStack.EMPTY, p.getYRot());
    }

    /** The player steps onto the top of the block at pos. */
    static void standOn(ServerPlayer p, BlockPos pos) {
        // Centers the player on the block in x and z and sets y to the top of that block's shape,
        // so a full block puts the feet at pos.getY() + 1.
        p.setPos(pos.getX() + 0.5, pos.getY() + p.level().getBlockState(pos).getShape(p.level(), pos).max(Direction.Axis.Y), pos.getZ() + 0.5);
    }

    static void floor(Level level, BlockPos from, int dx, int dz) {
        // Places dirt one layer below from, over dx by dz cells: floor(level, (3,64,3), 3, 3)
        // fills x 3 to 5 and z 3 to 5 at y 63, which supports blocks placed at y 64.
        for (int x = 0; x < dx; x++) for (int z = 0; z < dz; z++) level.setBlockAndUpdate(from.offset(x, -1, z), Blocks.DIRT.defaultBlockState());
    }

    @Test
    void contentIsRegisteredUnderMirotoWithItemsEntitiesAttributesAndTheTab() {
        // The host has to be booted before the registries are read.
        TestHost.fresh();
        // Each id must be registered as both a block and an item under the miroto namespace.
        for (String id : new String[]{"treadmill", "scale", "mirror", "weight_bench", "vending_machine", "bean_bag",
                "hammock", "bakers_oven", "triple_layer_cake", "fryer", "yoga_mat", "dance_pad", "exercise_bike"}) {
            assertTrue(BuiltInRegistries.BLOCK.containsKey(ResourceLocation.fromNamespaceAndPath("miroto", id)), id);
            assertTrue(BuiltInRegistries.ITEM.containsKey(ResourceLocation.fromNamespaceAndPath("miroto", id)), id);
        }
        assertSame(WeightBlocks.TREADMILL.get(), ((BlockItem) WeightItems.TREADMILL.get()).getBlock());
        assertInstanceOf(HammockItem.class, WeightItems.HAMMOCK.get());
        // The scale's block entity type accepts only scale states, so a treadmill state must be
        // rejected.
        assertTrue(WeightBlocks.SCALE_BE.get().isValid(WeightBlocks.SCALE.get().defaultBlockState()));
        assertFalse(WeightBlocks.SCALE_BE.get().isValid(WeightBlocks.TREADMILL.get().defaultBlockState()));
        for (String id : new String[]{"weight_bench", "bean_bag", "hammock", "scale", "treadmill", "dance_pad"}) {
            assertTrue(BuiltInRegistries.BLOCK_ENTITY_TYPE.containsKey(ResourceLocation.fromNamespaceAndPath("miroto", id)), id);
        }
        for (String id : new String[]{"bench_seat", "gluttony_spirit", "hammock_seat", "chef_illager", "thrown_food",
                "bean_bag_seat", "bike_seat"}) {
            assertTrue(BuiltInRegistries.ENTITY_TYPE.containsKey(ResourceLocation.fromNamespaceAndPath("miroto", id)), id);
        }
        // Both living entities must have default attribute suppliers, or spawning them would have
        // no attributes to read.
        assertTrue(DefaultAttributes.hasSupplier(WeightBlocks.GLUTTONY_SPIRIT.get()));
        assertTrue(DefaultAttributes.hasSupplier(WeightBlocks.CHEF_ILLAGER.get()));
        assertEquals(7, WeightBlocks.VENDING_MACHINE.get().defaultBlockState().setValue(VendingMachineBlock.LIT, true).getLightEmission());

        List<ItemStack> shown = WeightItems.TAB.get().getDisplayItems(new CreativeModeTab.ItemDisplayParameters(FeatureFlags.DEFAULT_FLAGS, false));
        // The tab must show exactly one stack per registered item entry, so an item left out or
        // listed twice breaks the count.
        assertEquals(WeightItems.ITEMS.getEntries().size(), shown.size());
        assertTrue(shown.stream().anyMatch(st -> st.is(Gym.TOWEL.get())));
        assertTrue(WeightItems.TAB.get().getIconItem().is(WeightItems.TREADMILL.get()));
    }

    @Test
    void treadmillPlacesBothHalvesAndExercisesTheRunner() {
        Launcher host = TestHost.fresh();
        ServerPlayer p = host.player;
        Level level = p.level();
        BlockPos head = new BlockPos(4, 64, 4);
        floor(level, head.offset(-1, 0, -1), 3, 3);
        // Yaw 180 faces north, and the test expects the second half behind the player at
        // head.south().
        assertEquals(InteractionResult.CONSUME, place(p, WeightItems.TREADMILL.get(), head, 180f)); // facing north
        BlockPos tail = head.south();
        assertTrue(level.getBlockState(tail).is(WeightBlocks.TREADMILL.get()));
        assertFalse(level.getBlockState(tail).getValue(TreadmillBlock.HEAD));
        assertInstanceOf(TreadmillBlockEntity.class, level.getBlockEntity(head));

        // At weight 10, three ticks standing on the head must set RUNNING on both halves and push
        // exercise progress past 0.5.
        WeightCapability.getWeightData(p).orElseThrow().setWeightLevel(10);
        standOn(p, head);
        TestHost.tick(host, 3);
        assertTrue(level.getBlockState(head).getValue(TreadmillBlock.RUNNING));
        assertTrue(level.getBlockState(tail).getValue(TreadmillBlock.RUNNING));
        assertTrue(WeightCapability.getWeightData(p).orElseThrow().getExerciseProgress() > 0.5f);

        // On the client the belt holds the local runner back.
        Level client = Minecraft.getInstance().level;
        // Copies the server's states into the client level so the client-side belt logic sees a
        // running treadmill under the local player.
        client.setBlock(head, level.getBlockState(head), 18);
        client.setBlock(tail, level.getBlockState(tail), 18);
        LocalPlayer local = Minecraft.getInstance().player;
        local.setPos(p.position());
        local.setDeltaMovement(0, 0, -0.2); // running north
        TestHost.tick(host, 1);
        // Expected z after one tick is 0.3 of the runner's own velocity plus 0.3 of movement speed
        // pushing south; with a speed of 0.1 that is -0.06 + 0.03 = -0.03.
        assertEquals(-0.2 * 0.3 + 0.3 * local.getAttributeValue(Attributes.MOVEMENT_SPEED), local.getDeltaMovement().z, 1e-6);

        // Breaking the tail must take the head with it.
        host.player.gameMode.destroyBlock(tail);
        assertTrue(level.getBlockState(head).isAir());
    }

    static int itemsOf(Level level, net.minecraft.world.item.Item item) {
        // Adds up the stack counts of dropped item entities of that item within x and z -64 to 64
        // and y -64 to 320, the area these tests build in.
        return level.getEntitiesOfClass(ItemEntity.class, new AABB(-64, -64, -64, 64, 320, 64), e -> e.getItem().is(item))
                .stream().mapToInt(e -> e.getItem().getCount()).sum();
    }

    @Test
    void scaleWeighsWhoeverStandsOnItForTheComparatorAndTheDial() {
        Launcher host = TestHost.fresh();
        ServerPlayer p = host.player;
        Level level = p.level();
        BlockPos at = new BlockPos(6, 64, 6);
        floor(level, at, 1, 1);
        // Yaw 0 faces south; the test expects FACING to be NORTH, toward the player who placed the
        // scale.
        place(p, WeightItems.SCALE.get(), at, 0f); // facing south: dial faces north, back at the player
        BlockState state = level.getBlockState(at);
        assertEquals(Direction.NORTH, state.getValue(ScaleBlock.FACING));
        assertTrue(state.hasAnalogOutputSignal());
        // An empty scale has a comparator output but gives signal 0.
        assertEquals(0, state.getAnalogOutputSignal(level, at));

        WeightCapability.getWeightData(p).orElseThrow().setWeightLevel(10);
        standOn(p, at);
        TestHost.tick(host, 2);
        // At weight level 10, two ticks on the scale are expected to give signal 8 and a reading
        // of 370 pounds.
        assertEquals(8, state.getAnalogOutputSignal(level, at));
        ScaleBlockEntity be = (ScaleBlockEntity) level.getBlockEntity(at);
        assertEquals(370, ScaleBlockEntity.pounds(be.weight()));
        // The client's copy gets the reading through the update tag, and its needle swings up to it.
        Level client = Minecraft.getInstance().level;
        client.setBlock(at, state, 18);
        ScaleBlockEntity dial = (ScaleBlockEntity) client.getBlockEntity(at);
        // Feeds the server entity's update tag into the client copy, the route the reading takes
        // to the dial, so both thresholds must match.
        dial.handleUpdateTag(be.getUpdateTag(level.registryAccess()), level.registryAccess());
        assertEquals(be.threshold(), dial.threshold());
        // Forty client ticks give the needle time to swing; for level 10 it must end within 5 of
        // straight up.
        TestHost.tick(host, 40);
        assertEquals(0f, dial.needle, 5f); // level 10 stands the needle straight up

        // Stepping off must bring the signal back to 0 and clear occupied after one tick.
        p.setPos(0.5, 64, 0.5);
        TestHost.tick(host, 1);
        assertEquals(0, state.getAnalogOutputSignal(level, at));
        assertFalse(be.occupied());
    }

    @Test
    void mirrorOpensTheMirrorScreenOnTheClient() {
        Launcher host = TestHost.fresh();
        ServerPlayer p = host.player;
        BlockPos at = new BlockPos(3, 64, 0);
        place(p, WeightItems.MIRROR.get(), at, 0f);
        // The server-side use only reports CONSUME; the screen opens only in the client-side call
        // below.
        assertEquals(InteractionResult.CONSUME, use(p, at));
        Minecraft mc = Minecraft.getInstance();
        // Closing any open screen first means the check below can only pass if this use opened
        // MirrorScreen.
        mc.setScreen(null);
        BlockState mirror = p.level().getBlockState(at);
        assertEquals(InteractionResult.SUCCESS, mirror.useWithoutItem(mc.level, mc.player, hit(at)));
        assertInstanceOf(MirrorScreen.class, mc.screen);
        mc.setScreen(null);
    }

    static BlockHitResult hit(BlockPos pos) {
        return new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
    }

    @Test
    void weightBenchSeatsTheLifterAndEachLiftRaisesTheBar() {
        Launcher host = TestHost.fresh();
        ServerPlayer p = host.player;
        Level level = p.level();
        BlockPos at = new BlockPos(-4, 64, 2);
        // Yaw 90 faces west, and the seat is expected to face the opposite way, east.
        place(p, WeightItems.WEIGHT_BENCH.get(), at, 90f); // looking west
        assertInstanceOf(WeightBenchBlockEntity.class, level.getBlockEntity(at));
        assertEquals(InteractionResult.CONSUME, use(p, at));
        BenchSeatEntity seat = assertInstanceOf(BenchSeatEntity.class, p.getVehicle());
        assertEquals(Direction.EAST, seat.facing());
        // A second use while the seat is taken must PASS, so each bench holds one lifter.
        assertEquals(InteractionResult.PASS, use(p, at)); // one lifter per bench
        WeightCapability.getWeightData(p).orElseThrow().setWeightLevel(10);

        LocalPlayer local = Minecraft.getInstance().player;
        // The bar height at partial tick 0.5 before any lift is the baseline the raised bar is
        // compared against.
        double rest = WeightAnimations.benchBarHeight(local, 0.5f);
        // The packet reaches the server at once, so progress goes from 0 to exactly LIFT_POINTS; a
        // second lift inside the cooldown must leave it there.
        PacketDistributor.sendToServer(new PlayerActionPacket(PlayerActionPacket.BENCH_LIFT));
        assertEquals(ActionHandler.LIFT_POINTS, WeightCapability.getWeightData(p).orElseThrow().getExerciseProgress(), 1e-4);
        assertTrue(WeightAnimations.benchBarHeight(local, 0.5f) > rest);
        PacketDistributor.sendToServer(new PlayerActionPacket(PlayerActionPacket.BENCH_LIFT)); // still on cooldown
        assertEquals(ActionHandler.LIFT_POINTS, WeightCapability.getWeightData(p).orElseThrow().getExerciseProgress(), 1e-4);

        p.gameMode.destroyBlock(at);
        TestHost.tick(host, 1);
        // One tick after the bench is broken, the seat entity must be removed.
        assertTrue(seat.isRemoved());
    }

    @Test
    void beanBagSeatsOneAndAHeavySitterBouncesAFaller() {
        Launcher host = TestHost.fresh();
        ServerPlayer p = host.player;
        Level level = p.level();
        BlockPos at = new BlockPos(2, 64, -5);
        place(p, WeightItems.BEAN_BAG.get(), at, 0f);
        assertEquals(InteractionResult.CONSUME, use(p, at));
        assertInstanceOf(BeanBagSeatEntity.class, p.getVehicle());
        // A second player joins to test that an occupied bag refuses another sitter.
        ServerPlayer other = host.join("Bob");
        assertEquals(InteractionResult.PASS, use(other, at));

        WeightCapability.getWeightData(p).orElseThrow().setWeightLevel(BeanBagSeatEntity.BOUNCE_WEIGHT - 1);
        TestHost.tick(host, 1);
        // Measured after one tick of sitting, this is the height the second player falls onto.
        double top = p.getBoundingBox().maxY;
        // Each pass raises Bob 0.3 above the sitter, then drops him onto the top. Only the last
        // pass, with weight 16, is expected to bounce him, leaving an upward velocity of 0.85.
        for (int weight : new int[]{BeanBagSeatEntity.BOUNCE_WEIGHT - 1, 16}) {
            WeightCapability.getWeightData(p).orElseThrow().setWeightLevel(weight);
            other.setPos(at.getX() + 0.5, top + 0.3, at.getZ() + 0.5);
            TestHost.tick(host, 1);
            other.setPos(at.getX() + 0.5, top, at.getZ() + 0.5);
            TestHost.tick(host, 1);
        }
        assertEquals(0.85, other.getDeltaMovement().y, 1e-6); // only the heavy sitter bounced
        BeanBagBlockEntity bag = (BeanBagBlockEntity) level.getBlockEntity(at);
        // The bounce happened on the latest tick, so the stored time must equal the current game
        // time.
        assertEquals(level.getGameTime(), bag.lastBounce());
    }

    @Test
    void hammockHangsBetweenTwoPostsSeatsDyesAndBreaksWhole() {
        Launcher host = TestHost.fresh();
        ServerPlayer p = host.player;
        Level level = p.level();
        // The posts are four blocks apart, leaving three cells, east(1) to east(3), for the
        // hammock.
        BlockPos a = new BlockPos(10, 65, 0), b = a.east(4);
        level.setBlockAndUpdate(a, Blocks.OAK_PLANKS.defaultBlockState());
        level.setBlockAndUpdate(b, Blocks.OAK_PLANKS.defaultBlockState());
        ItemStack hammock = new ItemStack(WeightItems.HAMMOCK.get(), 2);
        // The first click only ties one end and prints a message; the second completes the hammock
        // and uses one of the two items.
        String out = TestHost.output(() -> assertEquals(InteractionResult.CONSUME, click(p, a, hammock, 0f)));
        assertTrue(out.contains("Tied one end"), out);
        assertEquals(InteractionResult.CONSUME, click(p, b, hammock, 0f));
        assertEquals(1, hammock.getCount());
        BlockPos mid = a.east(2);
        // Cells are numbered by part: east(1) is part 0 and the middle, east(2), is part 1.
        assertEquals(1, level.getBlockState(mid).getValue(HammockBlock.PART));
        assertEquals(0, level.getBlockState(a.east()).getValue(HammockBlock.PART));
        assertInstanceOf(HammockBlockEntity.class, level.getBlockEntity(mid));
        // Posts not in a line start over.
        click(p, a, hammock, 0f);
        // a.south(3) is not in a line with a along the east axis, so the click must FAIL with the
        // message.
        out = TestHost.output(() -> assertEquals(InteractionResult.FAIL, click(p, a.south(3), hammock, 0f)));
        assertTrue(out.contains("in a line"), out);

        // Dyeing one cell must recolor all three cells.
        click(p, a.east(), new ItemStack(new DyeItem(DyeColor.BLUE, new Item.Properties())), 0f);
        for (int i = 1; i <= 3; i++) assertEquals(DyeColor.BLUE, level.getBlockState(a.east(i)).getValue(HammockBlock.COLOR));

        assertEquals(InteractionResult.CONSUME, use(p, a.east(3)));
        assertInstanceOf(HammockSeatEntity.class, p.getVehicle());
        // Dismounting and ticking first keeps the seat from being in the way when the block is
        // broken.
        p.stopRiding();
        TestHost.tick(host, 1);

        // Breaking one end cell must clear all three cells and drop a single hammock item.
        p.gameMode.destroyBlock(a.east(3));
        for (int i = 1; i <= 3; i++) assertTrue(level.getBlockState(a.east(i)).isAir());
        assertEquals(1, itemsOf(level, WeightItems.HAMMOCK.get()));
    }

    @Test
    void hammockGivesWayUnderABreakingWeight() {
        Launcher host = TestHost.fresh();
        ServerPlayer p = host.player;
        Level level = p.level();
        BlockPos a = new BlockPos(10, 65, 0);
        ItemStack hammock = new ItemStack(WeightItems.HAMMOCK.get());
        click(p, a, hammock, 0f);
        // Ties the posts four blocks apart along the south axis, so the hammock fills a.south(1)
        // to a.south(3).
        click(p, a.south(4), hammock, 0f);
        // floor's -1 offset puts this dirt at y 63, so its top at y 64 is where the player should
        // land.
        floor(level, a.south(2).below(), 1, 1);
        // At BREAK_WEIGHT, using the hammock must fail it: no riding, three empty cells, three
        // string dropped, and the player at y 64 with slowness.
        WeightCapability.getWeightData(p).orElseThrow().setWeightLevel(HammockBlock.BREAK_WEIGHT);
        assertEquals(InteractionResult.CONSUME, use(p, a.south()));
        assertFalse(p.isPassenger());
        for (int i = 1; i <= 3; i++) assertTrue(level.getBlockState(a.south(i)).isAir());
        assertEquals(3, itemsOf(level, Items.STRING));
        assertEquals(64, p.getY(), 1e-6);
        assertTrue(p.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
    }

    /** Presses the n-th button of the open screen. */
    static void press(int n) {
        // Counts only Button children, in the screen's child order; it throws if the screen has
        // fewer than n + 1 buttons.
        Minecraft.getInstance().screen.children().stream().filter(w -> w instanceof Button)
                .map(w -> (Button) w).skip(n).findFirst().orElseThrow().onPress();
    }

    @Test
    void vendingMachineRunsOnRedstoneSellsThroughItsScreenJamsAndIsShovedLoose() {
        Launcher host = TestHost.fresh();
        ServerPlayer p = host.player;
        Level level = p.level();
        BlockPos low = new BlockPos(2, 64, 2);
        place(p, WeightItems.VENDING_MACHINE.get(), low, 0f);
        // Placing the lower half must also create the upper half, unlit while unpowered.
        BlockState upper = level.getBlockState(low.above());
        assertEquals(DoubleBlockHalf.UPPER, upper.getValue(VendingMachineBlock.HALF));
        assertFalse(upper.getValue(VendingMachineBlock.LIT));
        String out = TestHost.output(() -> use(p, low.above()));
        assertTrue(out.contains("It's not powered."), out);

        // Power 15 at the cell east of the upper half must light both halves.
        level.setSignal(low.above().east(), 15);
        assertTrue(level.getBlockState(low).getValue(VendingMachineBlock.LIT));
        assertTrue(level.getBlockState(low.above()).getValue(VendingMachineBlock.LIT));

        // The client opens the screen; each button sends a VendPacket for its offer.
        Minecraft mc = Minecraft.getInstance();
        // The client-side use is what opens VendingScreen; the server-side use above only prints.
        level.getBlockState(low.above()).useWithoutItem(mc.level, mc.player, hit(low.above()));
        assertInstanceOf(VendingScreen.class, mc.screen);
        p.getInventory().add(new ItemStack(Items.GOLD_NUGGET, 11));
        // With 11 nuggets and no emeralds, 2 emeralds cost 12 nuggets, so the buy must fail and
        // keep all 11.
        out = TestHost.output(() -> press(5)); // a diet pill: 2 emeralds, or 6 nuggets for each
        assertTrue(out.contains("Not enough emeralds"), out);
        assertEquals(11, p.getInventory().countItem(Items.GOLD_NUGGET));
        p.getInventory().add(new ItemStack(Items.EMERALD));
        // With 1 emerald, the buy takes that emerald plus 6 nuggets, leaving 11 - 6 = 5.
        press(5);
        assertEquals(0, p.getInventory().countItem(Items.EMERALD));
        assertEquals(5, p.getInventory().countItem(Items.GOLD_NUGGET));

        // Creative buys are free; sooner or later one jams, keeping nothing back.
        p.setGameMode(GameType.CREATIVE);
        int cookies = itemsOf(level, Items.COOKIE), bought = 0;
        while (!level.getBlockState(low).getValue(VendingMachineBlock.JAMMED) && bought < 400) {
            press(0);
            bought++;
        }
        mc.setScreen(null);
        assertTrue(level.getBlockState(low.above()).getValue(VendingMachineBlock.JAMMED));
        // Every press before the jamming one must drop 4 cookies, and the jamming press drops
        // none; max guards the case where no press was made.
        assertEquals(cookies + 4 * Math.max(0, bought - 1), itemsOf(level, Items.COOKIE));
        out = TestHost.output(() -> use(p, low));
        assertTrue(out.contains("It's jammed!"), out);

        p.setGameMode(GameType.SURVIVAL);
        // One level below UNJAM_WEIGHT, a hit on the lower half must only print that the player is
        // not heavy enough.
        WeightCapability.getWeightData(p).orElseThrow().setWeightLevel(VendingMachineBlock.UNJAM_WEIGHT - 1);
        out = TestHost.output(() -> level.getBlockState(low).attack(level, low, p));
        assertTrue(out.contains("not heavy enough"), out);
        WeightCapability.getWeightData(p).orElseThrow().setWeightLevel(VendingMachineBlock.UNJAM_WEIGHT);
        // Counts nearby item entities before the shove, since unjamming must drop more.
        int dropped = level.getEntitiesOfClass(ItemEntity.class, new AABB(low).inflate(2)).size();
        out = TestHost.output(() -> level.getBlockState(low.above()).attack(level, low.above(), p));
        assertTrue(out.contains("*THUNK*"), out);
        assertFalse(level.getBlockState(low).getValue(VendingMachineBlock.JAMMED));
        assertTrue(level.getEntitiesOfClass(ItemEntity.class, new AABB(low).inflate(2)).size() > dropped);

        // Removing power must unlight the machine, and breaking the lower half must remove the
        // upper one.
        level.setSignal(low.above().east(), 0);
        assertFalse(level.getBlockState(low).getValue(VendingMachineBlock.LIT));
        p.gameMode.destroyBlock(low);
        assertTrue(level.getBlockState(low.above()).isAir());
    }

    @Test
    void tripleCakeLosesATierEveryThreeBitesAndFeedsCalories() {
        Launcher host = TestHost.fresh();
        ServerPlayer p = host.player;
        Level level = p.level();
        BlockPos at = new BlockPos(-2, 64, -2);
        ItemStack cake = new ItemStack(WeightItems.TRIPLE_CAKE.get());
        // The cake item stacks to 1.
        assertEquals(1, cake.getMaxStackSize());
        place(p, WeightItems.TRIPLE_CAKE.get(), at, 0f);
        WeightCapability.getWeightData(p).orElseThrow().setWeightLevel(5);
        int before = WeightCapability.getWeightData(p).orElseThrow().getCalories();
        for (int bite = 1; bite <= 8; bite++) {
            assertEquals(InteractionResult.CONSUME, use(p, at));
            // Tiers follow 3 - bite / 3: bites 1 and 2 leave 3, bites 3 to 5 leave 2, and bites 6
            // to 8 leave 1.
            assertEquals(3 - bite / 3, TripleCakeBlock.tiers(level.getBlockState(at)));
        }
        // The calories may have been turned into a weight level, so either a rise in calories or a
        // level above 5 passes.
        assertTrue(WeightCapability.getWeightData(p).orElseThrow().getCalories() > before
                || WeightCapability.getWeightLevel(p) > 5);
        // The ninth bite eats the last tier and must leave air.
        use(p, at);
        assertTrue(level.getBlockState(at).isAir());
    }

    @Test
    void multiBlockPiecesNeedRoomForEveryPart() {
        Launcher host = TestHost.fresh();
        ServerPlayer p = host.player;
        Level level = p.level();
        BlockPos at = new BlockPos(20, 64, 20);
        // Dirt south of at fills the cell the north-facing treadmill's tail needs, so placement
        // must FAIL.
        level.setBlockAndUpdate(at.south(), Blocks.DIRT.defaultBlockState());
        assertEquals(InteractionResult.FAIL, place(p, WeightItems.TREADMILL.get(), at, 180f)); // the tail's cell is taken
        // Dirt above at fills the cell the vending machine's upper half needs.
        level.setBlockAndUpdate(at.above(), Blocks.DIRT.defaultBlockState());
        assertEquals(InteractionResult.FAIL, place(p, WeightItems.VENDING_MACHINE.get(), at, 0f));
        assertEquals(InteractionResult.FAIL, click(p, at, new ItemStack(Gym.EXERCISE_BIKE_ITEM.get()), 0f)); // the front's cell
        assertEquals(InteractionResult.FAIL, click(p, at.south(2), new ItemStack(Gym.DANCE_PAD_ITEM.get()), 180f)); // the middle row's
        // Failed placements must leave no part behind in either target cell.
        assertTrue(level.getBlockState(at).isAir());
        assertTrue(level.getBlockState(at.south(2)).isAir());
    }
}
