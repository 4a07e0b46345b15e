// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world.food;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;

public record FoodProperties(int nutrition, float saturation, boolean canAlwaysEat, float eatSeconds,
                             Optional<ItemStack> usingConvertsTo, List<PossibleEffect> effects) {

    public record PossibleEffect(MobEffectInstance effectInstance, float probability) {
        public MobEffectInstance effect() { return new MobEffectInstance(effectInstance); }
    }

    public static class Builder {
        private int nutrition;
        private float saturationModifier;
        private boolean canAlwaysEat;
        private float eatSeconds = 1.6F;
        private Optional<ItemStack> usingConvertsTo = Optional.empty();
        private final List<PossibleEffect> effects = new ArrayList<>();

        public Builder nutrition(int nutrition) {
            this.nutrition = nutrition;
            return this;
        }

        public Builder saturationModifier(float saturationModifier) {
            this.saturationModifier = saturationModifier;
            return this;
        }

        public Builder alwaysEdible() {
            this.canAlwaysEat = true;
            return this;
        }

        public Builder fast() {
            this.eatSeconds = 0.8F;
            return this;
        }

        public Builder effect(MobEffectInstance effect, float probability) {
            effects.add(new PossibleEffect(effect, probability));
            return this;
        }

        public FoodProperties build() {
            return new FoodProperties(nutrition, nutrition * saturationModifier * 2.0F, canAlwaysEat, eatSeconds,
                    usingConvertsTo, List.copyOf(effects));
        }
    }
}
