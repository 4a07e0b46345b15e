// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world.entity.ai.gossip;

/**
 * Only two of the game's gossip types, without their weights, caps or decay.
 */
public enum GossipType {
    MINOR_NEGATIVE,
    MINOR_POSITIVE
}
