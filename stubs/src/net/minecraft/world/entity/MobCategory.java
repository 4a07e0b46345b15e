// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world.entity;

/**
 * Only three of the game's categories are present here.
 */
public enum MobCategory {
    MONSTER,
    CREATURE,
    MISC
}
