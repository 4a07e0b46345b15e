// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.sounds;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public class SoundEvent {
    private final ResourceLocation location;
    private final Optional<Float> fixedRange;

    private SoundEvent(ResourceLocation location, Optional<Float> fixedRange) {
        this.location = location;
        this.fixedRange = fixedRange;
    }

    public static SoundEvent createVariableRangeEvent(ResourceLocation location) {
        return new SoundEvent(location, Optional.empty());
    }

    public static SoundEvent createFixedRangeEvent(ResourceLocation location, float range) {
        return new SoundEvent(location, Optional.of(range));
    }

    public ResourceLocation getLocation() { return location; }

    public Optional<Float> fixedRange() { return fixedRange; }

    @Override public String toString() { return "SoundEvent[" + location + "]"; }
}
