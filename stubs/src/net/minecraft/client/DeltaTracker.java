// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.client;

/**
 * Lacks getGameTimeDeltaTicks and getRealtimeDeltaTicks.
 */
public interface DeltaTracker {
    DeltaTracker ZERO = new DefaultValue(0.0F);

    float getGameTimeDeltaPartialTick(boolean runsNormally);

    record DefaultValue(float value) implements DeltaTracker {
        @Override
        public float getGameTimeDeltaPartialTick(boolean runsNormally) {
            return value;
        }
    }
}
