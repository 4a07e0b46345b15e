// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world.level.block.state;

import com.mojang.serialization.MapCodec;
import java.util.function.Function;
import java.util.function.ToIntFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Per-block behaviour with plain defaults; blocks override what they need. */
public abstract class BlockBehaviour {
    protected final Properties properties;
    protected final boolean hasCollision;
    protected final float friction;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
        this.hasCollision = properties.hasCollision;
        this.friction = properties.friction;
    }

    public Properties properties() { return properties; }

    protected abstract MapCodec<? extends Block> codec();

    /** Codec of a block built from its properties alone; no block is ever decoded here, so none is built. */
    protected static <B extends Block> MapCodec<B> simpleCodec(Function<Properties, B> factory) {
        // The game returns a working codec built from the properties codec; here every CODEC field
        // built through this method is null.
        return null;
    }

    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return Shapes.block();
    }

    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return hasCollision ? getShape(state, level, pos, ctx) : Shapes.empty();
    }

    protected RenderShape getRenderShape(BlockState state) { return RenderShape.MODEL; }

    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    protected void attack(BlockState state, Level level, BlockPos pos, Player player) { }

    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean moved) { }

    /** Drops the block entity when the block at pos changes to another block. */
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        if (state.hasBlockEntity() && !state.is(newState.getBlock())) {
            level.removeBlockEntity(pos);
        }
    }

    protected BlockState updateShape(BlockState state, Direction dir, BlockState neighbor, LevelAccessor level,
                                     BlockPos pos, BlockPos neighborPos) {
        return state;
    }

    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block block, BlockPos from, boolean moving) { }

    protected boolean triggerEvent(BlockState state, Level level, BlockPos pos, int id, int param) { return false; }

    protected boolean hasAnalogOutputSignal(BlockState state) { return false; }

    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos) { return 0; }

    /**
     * The game also refuses replacement when the item being placed is this block's own item; here
     * only the replaceable flag counts and ctx is ignored.
     */
    protected boolean canBeReplaced(BlockState state, BlockPlaceContext ctx) { return properties.replaceable; }

    protected FluidState getFluidState(BlockState state) { return FluidState.EMPTY; }

    public static class Properties {
        MapColor mapColor = MapColor.NONE;
        float destroyTime;
        float explosionResistance;
        SoundType soundType = SoundType.STONE;
        boolean requiresCorrectToolForDrops;
        boolean canOcclude = true;
        boolean hasCollision = true;
        boolean replaceable;
        boolean isAir;
        boolean ignitedByLava;
        boolean noLootTable;
        float friction = 0.6f;
        PushReaction pushReaction = PushReaction.NORMAL;
        ToIntFunction<BlockState> lightEmission = s -> 0;

        public static Properties of() { return new Properties(); }

        public Properties mapColor(MapColor color) { this.mapColor = color; return this; }

        public Properties strength(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime;
            this.explosionResistance = Math.max(0, explosionResistance);
            return this;
        }

        public Properties strength(float strength) { return strength(strength, strength); }

        public Properties instabreak() { return strength(0); }

        public Properties sound(SoundType type) { this.soundType = type; return this; }

        public Properties requiresCorrectToolForDrops() { this.requiresCorrectToolForDrops = true; return this; }

        public Properties noOcclusion() { this.canOcclude = false; return this; }

        public Properties noCollission() { this.hasCollision = false; this.canOcclude = false; return this; }

        public Properties replaceable() { this.replaceable = true; return this; }

        public Properties air() { this.isAir = true; return this; }

        public Properties ignitedByLava() { this.ignitedByLava = true; return this; }

        public Properties noLootTable() { this.noLootTable = true; return this; }

        public Properties friction(float friction) { this.friction = friction; return this; }

        public Properties pushReaction(PushReaction reaction) { this.pushReaction = reaction; return this; }

        public Properties lightLevel(ToIntFunction<BlockState> light) { this.lightEmission = light; return this; }
    }
}
