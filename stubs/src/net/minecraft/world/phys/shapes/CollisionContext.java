// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
    CollisionContext EMPTY = new CollisionContext() { };

    static CollisionContext empty() { return EMPTY; }
}
