// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world.item.alchemy;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.item.Item;

public class PotionBrewing {
    private final List<Mix> potionMixes;

    PotionBrewing(List<Mix> potionMixes) { this.potionMixes = potionMixes; }

    public Holder<Potion> mix(Holder<Potion> from, Item ingredient) {
        for (Mix m : potionMixes) if (m.from().equals(from) && m.ingredient() == ingredient) return m.to();
        return null;
    }

    public boolean hasMix(Holder<Potion> from, Item ingredient) { return mix(from, ingredient) != null; }

    record Mix(Holder<Potion> from, Item ingredient, Holder<Potion> to) { }

    public static class Builder {
        private final List<Mix> potionMixes = new ArrayList<>();
        private final FeatureFlagSet enabledFeatures;

        public Builder(FeatureFlagSet enabledFeatures) { this.enabledFeatures = enabledFeatures; }

        /**
         * Adds every mix: enabledFeatures is never checked, whereas the game's builder skips mixes
         * whose potions or ingredient are not enabled.
         */
        public void addMix(Holder<Potion> from, Item ingredient, Holder<Potion> to) { potionMixes.add(new Mix(from, ingredient, to)); }

        public PotionBrewing build() { return new PotionBrewing(List.copyOf(potionMixes)); }
    }
}
