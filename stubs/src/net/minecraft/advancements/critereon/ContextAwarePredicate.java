// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.advancements.critereon;

/** A condition on the player in an advancement criterion; none are loaded here. */
public class ContextAwarePredicate {
}
