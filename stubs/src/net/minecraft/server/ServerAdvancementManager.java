// Stand-in for the host API (not the real one): the advancements loaded from data/<namespace>/advancement/.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.Criterion;
import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.advancements.CriterionTriggerInstance;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/** Each criterion's "conditions" are read through its trigger's own codec; a file that fails to read is skipped. */
public class ServerAdvancementManager {
    private final Map<ResourceLocation, AdvancementHolder> advancements = new LinkedHashMap<>();

    /** Reads the advancement files, given as id to JSON text. */
    public void load(Map<ResourceLocation, String> files) {
        advancements.clear();
        files.forEach((id, json) -> {
            try {
                AdvancementHolder holder = read(id, new JsonParser().parse(json).getAsJsonObject());
                advancements.put(id, holder);
            } catch (RuntimeException e) {
                System.err.println("Couldn't load advancement " + id + ": " + e.getMessage());
            }
        });
    }

    /**
     * Only the criteria are read; parent, display, rewards and requirements in the file are
     * ignored, so every criterion is required, which the host does only when no requirements are
     * given.
     */
    private static AdvancementHolder read(ResourceLocation id, JsonObject json) {
        Map<String, Criterion<?>> criteria = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> c : json.getAsJsonObject("criteria").entrySet()) {
            JsonObject criterion = c.getValue().getAsJsonObject();
            String triggerId = criterion.get("trigger").getAsString();
            CriterionTrigger<?> trigger = BuiltInRegistries.TRIGGER_TYPES.get(ResourceLocation.parse(triggerId));
            if (trigger == null) throw new IllegalStateException("Unknown trigger " + triggerId);
            JsonElement conditions = criterion.has("conditions") ? criterion.get("conditions") : new JsonObject();
            criteria.put(c.getKey(), criterion(trigger, conditions));
        }
        if (criteria.isEmpty()) throw new IllegalStateException("No criteria");
        return new AdvancementHolder(id, criteria);
    }

    private static <T extends CriterionTriggerInstance> Criterion<T> criterion(CriterionTrigger<T> trigger, JsonElement conditions) {
        return new Criterion<>(trigger, trigger.codec().parse(JsonOps.INSTANCE, conditions).getOrThrow());
    }

    public AdvancementHolder get(ResourceLocation id) { return advancements.get(id); }

    public Collection<AdvancementHolder> getAllAdvancements() { return advancements.values(); }
}
