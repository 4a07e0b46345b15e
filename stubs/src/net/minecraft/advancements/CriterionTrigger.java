// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.advancements;

import com.mojang.serialization.Codec;
import net.minecraft.server.PlayerAdvancements;

/**
 * Unlike the game's interface, there is no removePlayerListener or removePlayerListeners here.
 */
public interface CriterionTrigger<T extends CriterionTriggerInstance> {
    Codec<T> codec();

    void addPlayerListener(PlayerAdvancements advancements, Listener<T> listener);

    /** One criterion of one advancement, waiting on this trigger for one player. */
    record Listener<T extends CriterionTriggerInstance>(T trigger, AdvancementHolder advancement, String criterion) {
        public void run(PlayerAdvancements advancements) {
            advancements.award(advancement, criterion);
        }
    }
}
