// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world;

public enum InteractionHand { MAIN_HAND, OFF_HAND }
