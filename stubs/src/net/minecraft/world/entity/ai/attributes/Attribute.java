// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
    private final String descriptionId;
    private final double defaultValue;
    private final double minValue;
    private final double maxValue;

    protected Attribute(String descriptionId, double defaultValue, double minValue, double maxValue) {
        this.descriptionId = descriptionId;
        this.defaultValue = defaultValue;
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    public String getDescriptionId() { return descriptionId; }

    public double getDefaultValue() { return defaultValue; }

    /**
     * Clamps in the base class here; the game's base Attribute returns the value unchanged and
     * leaves clamping to RangedAttribute.
     */
    public double sanitizeValue(double value) {
        if (Double.isNaN(value)) return minValue;
        return Math.max(minValue, Math.min(maxValue, value));
    }
}
