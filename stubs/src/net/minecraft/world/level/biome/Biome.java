// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world.level.biome;

import net.minecraft.core.BlockPos;

public class Biome {
    private final float temperature;

    public Biome(float temperature) { this.temperature = temperature; }

    public float getBaseTemperature() { return temperature; }

    /** Snow instead of rain below a temperature of 0.15. */
    public boolean coldEnoughToSnow(BlockPos pos) { return temperature < 0.15f; }

    /**
     * Position is ignored here, where Minecraft lowers a biome's temperature with height, so high
     * places can snow.
     */
    public boolean warmEnoughToRain(BlockPos pos) { return !coldEnoughToSnow(pos); }
}
