// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world.level.block.state.properties;

public enum DoubleBlockHalf { UPPER, LOWER }
