// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.vehicle.AbstractMinecart;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.block.state.properties.RailShape;
import org.jetbrains.annotations.Nullable;

public abstract class BaseRailBlock extends Block {
    /**
     * Unlike the game's constructor, this one takes no straight-only flag.
     */
    protected BaseRailBlock(Properties properties) { super(properties); }

    @Override
    protected abstract MapCodec<? extends BaseRailBlock> codec();

    public abstract Property<RailShape> getShapeProperty();

    public RailShape getRailDirection(BlockState state, BlockGetter level, BlockPos pos, @Nullable AbstractMinecart cart) {
        return state.getValue(getShapeProperty());
    }
}
