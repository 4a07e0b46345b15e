// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world.inventory;

public interface ContainerData {
    int get(int index);

    void set(int index, int value);

    int getCount();
}
