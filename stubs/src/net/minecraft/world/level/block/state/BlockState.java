// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** One block with one value per property; every combination exists once in the block's StateDefinition. */
public class BlockState {
    private final Block owner;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) {
        this.owner = owner;
        this.values = values;
    }

    public Block getBlock() { return owner; }

    public Map<Property<?>, Comparable<?>> getValues() { return values; }

    public boolean hasProperty(Property<?> property) { return values.containsKey(property); }

    public <T extends Comparable<T>> T getValue(Property<T> property) {
        Comparable<?> v = values.get(property);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
        return property.getValueClass().cast(v);
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + owner);
        }
        if (!property.getPossibleValues().contains(value)) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + owner);
        }
        if (values.get(property).equals(value)) return this;
        Map<Property<?>, Comparable<?>> next = new LinkedHashMap<>(values);
        next.put(property, value);
        return owner.getStateDefinition().getState(next);
    }

    public boolean is(Block block) { return owner == block; }

    /** Tag contents are the host's data pack; standin.BlockTagData holds those the mod reads. */
    public boolean is(TagKey<Block> tag) { return standin.BlockTagData.contains(tag, owner); }

    public boolean isAir() { return owner.properties.isAir; }

    public boolean hasBlockEntity() { return owner instanceof EntityBlock; }

    public VoxelShape getShape(BlockGetter level, BlockPos pos) { return getShape(level, pos, CollisionContext.empty()); }

    public VoxelShape getShape(BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return owner.getShape(this, level, pos, ctx);
    }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
        return getCollisionShape(level, pos, CollisionContext.empty());
    }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return owner.getCollisionShape(this, level, pos, ctx);
    }

    public RenderShape getRenderShape() { return owner.getRenderShape(this); }

    public float getDestroySpeed(BlockGetter level, BlockPos pos) { return owner.properties.destroyTime; }

    /**
     * Both overloads read the sound type straight from the block's properties, so a block's
     * getSoundType override never applies; the game asks the block.
     */
    public SoundType getSoundType(LevelReader level, BlockPos pos, Entity entity) { return owner.properties.soundType; }

    public SoundType getSoundType() { return owner.properties.soundType; }

    /**
     * Returns the block's friction field and ignores level, pos and entity, whereas NeoForge
     * passes them to the block's own getFriction, which a block can override.
     */
    public float getFriction(LevelReader level, BlockPos pos, Entity entity) { return owner.friction; }

    public int getLightEmission() { return owner.properties.lightEmission.applyAsInt(this); }

    /**
     * Gives one colour per block for every state, while the game's Properties hold a function of
     * the state, so that blocks such as beds can colour each state differently.
     */
    public MapColor getMapColor(BlockGetter level, BlockPos pos) { return owner.properties.mapColor; }

    public PushReaction getPistonPushReaction() { return owner.properties.pushReaction; }

    public boolean canOcclude() { return owner.properties.canOcclude; }

    public boolean ignitedByLava() { return owner.properties.ignitedByLava; }

    public boolean requiresCorrectToolForDrops() { return owner.properties.requiresCorrectToolForDrops; }

    public FluidState getFluidState() { return owner.getFluidState(this); }

    public boolean canBeReplaced(BlockPlaceContext ctx) { return owner.canBeReplaced(this, ctx); }

    public boolean canBeReplaced() { return owner.properties.replaceable; }

    public BlockState updateShape(Direction dir, BlockState neighbor, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        return owner.updateShape(this, dir, neighbor, level, pos, neighborPos);
    }

    public void handleNeighborChanged(Level level, BlockPos pos, Block from, BlockPos fromPos, boolean moving) {
        owner.neighborChanged(this, level, pos, from, fromPos, moving);
    }

    public void onPlace(Level level, BlockPos pos, BlockState oldState, boolean moved) {
        owner.onPlace(this, level, pos, oldState, moved);
    }

    public void onRemove(Level level, BlockPos pos, BlockState newState, boolean moved) {
        owner.onRemove(this, level, pos, newState, moved);
    }

    public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) {
        return owner.useWithoutItem(this, level, hit.getBlockPos(), player, hit);
    }

    public ItemInteractionResult useItemOn(ItemStack stack, Level level, Player player, InteractionHand hand, BlockHitResult hit) {
        return owner.useItemOn(stack, this, level, hit.getBlockPos(), player, hand, hit);
    }

    public void attack(Level level, BlockPos pos, Player player) { owner.attack(this, level, pos, player); }

    public boolean triggerEvent(Level level, BlockPos pos, int id, int param) {
        return owner.triggerEvent(this, level, pos, id, param);
    }

    public boolean hasAnalogOutputSignal() { return owner.hasAnalogOutputSignal(this); }

    public int getAnalogOutputSignal(Level level, BlockPos pos) { return owner.getAnalogOutputSignal(this, level, pos); }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder(owner.toString());
        if (!values.isEmpty()) {
            b.append('[');
            boolean first = true;
            for (Map.Entry<Property<?>, Comparable<?>> e : values.entrySet()) {
                if (!first) b.append(',');
                first = false;
                b.append(e.getKey().getName()).append('=').append(nameOf(e.getKey(), e.getValue()));
            }
            b.append(']');
        }
        return b.toString();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String nameOf(Property<T> p, Comparable<?> v) { return p.getName((T) v); }
}
