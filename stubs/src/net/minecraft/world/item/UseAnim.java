// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world.item;

/**
 * Only four of the game's use animations; blocking, crossbow, spyglass and others are absent.
 */
public enum UseAnim { NONE, EAT, DRINK, BOW }
