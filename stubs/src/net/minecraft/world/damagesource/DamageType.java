// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world.damagesource;

/**
 * Minecraft's record also holds scaling, effects and death message type.
 */
public record DamageType(String msgId, float exhaustion) { }
