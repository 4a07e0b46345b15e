// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world.inventory;

public class SimpleContainerData implements ContainerData {
    private final int[] values;

    public SimpleContainerData(int count) { this.values = new int[count]; }

    public int get(int index) { return values[index]; }

    public void set(int index, int value) { values[index] = value; }

    public int getCount() { return values.length; }
}
