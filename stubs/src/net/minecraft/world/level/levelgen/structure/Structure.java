// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world.level.levelgen.structure;

public abstract class Structure { }
