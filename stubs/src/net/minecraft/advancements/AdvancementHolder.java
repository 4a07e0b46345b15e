// Stand-in for the host API (not the real one): a loaded advancement, its id and its criteria by name.
package net.minecraft.advancements;

import java.util.Map;
import net.minecraft.resources.ResourceLocation;

/** Done when every criterion is done (the default requirements of an advancement file). */
public record AdvancementHolder(ResourceLocation id, Map<String, Criterion<?>> criteria) {
}
