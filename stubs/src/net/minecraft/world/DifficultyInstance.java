// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world;

public class DifficultyInstance {
    private final float effectiveDifficulty;

    /**
     * Minecraft computes this value from difficulty, times and moon phase; here it is given
     * directly.
     */
    public DifficultyInstance(float effectiveDifficulty) {
        this.effectiveDifficulty = effectiveDifficulty;
    }

    public float getEffectiveDifficulty() { return effectiveDifficulty; }
}
