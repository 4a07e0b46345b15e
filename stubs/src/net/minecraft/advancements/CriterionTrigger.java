// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.advancements;

import com.mojang.serialization.Codec;

public interface CriterionTrigger<T extends CriterionTriggerInstance> {
    Codec<T> codec();
}
