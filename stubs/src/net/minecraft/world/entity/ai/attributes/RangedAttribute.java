// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world.entity.ai.attributes;

/**
 * Adds nothing to Attribute in this stub, though the game's range clamping lives in this class.
 */
public class RangedAttribute extends Attribute {
    public RangedAttribute(String descriptionId, double defaultValue, double minValue, double maxValue) {
        super(descriptionId, defaultValue, minValue, maxValue);
    }
}
