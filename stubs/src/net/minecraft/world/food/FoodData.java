// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world.food;

import net.minecraft.nbt.CompoundTag;

public class FoodData {
    private int foodLevel = 20;
    private float saturationLevel = 5.0F;
    private float exhaustionLevel;

    public void eat(int nutrition, float saturationModifier) {
        add(nutrition, nutrition * saturationModifier * 2.0F);
    }

    public void eat(FoodProperties food) { add(food.nutrition(), food.saturation()); }

    private void add(int nutrition, float saturation) {
        foodLevel = Math.max(0, Math.min(20, foodLevel + nutrition));
        saturationLevel = Math.max(0.0F, Math.min(foodLevel, saturationLevel + saturation));
    }

    /** Turns gathered exhaustion into lost saturation, then lost food. */
    public void tick() {
        // This loop drains every full 4.0 of exhaustion in one call and ignores difficulty,
        // healing and starvation; the game's tick takes the player, handles one 4.0 step per tick
        // and also heals or starves.
        while (exhaustionLevel > 4.0F) {
            exhaustionLevel -= 4.0F;
            if (saturationLevel > 0.0F) saturationLevel = Math.max(saturationLevel - 1.0F, 0.0F);
            else foodLevel = Math.max(foodLevel - 1, 0);
        }
    }

    public int getFoodLevel() { return foodLevel; }

    public void setFoodLevel(int foodLevel) { this.foodLevel = foodLevel; }

    public float getSaturationLevel() { return saturationLevel; }

    public void setSaturation(float saturationLevel) { this.saturationLevel = saturationLevel; }

    public float getExhaustionLevel() { return exhaustionLevel; }

    public void setExhaustion(float exhaustionLevel) { this.exhaustionLevel = exhaustionLevel; }

    public void addExhaustion(float exhaustion) { exhaustionLevel = Math.min(exhaustionLevel + exhaustion, 40.0F); }

    public boolean needsFood() { return foodLevel < 20; }

    public void addAdditionalSaveData(CompoundTag tag) {
        tag.putInt("foodLevel", foodLevel);
        tag.putFloat("foodSaturationLevel", saturationLevel);
        tag.putFloat("foodExhaustionLevel", exhaustionLevel);
    }

    public void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("foodLevel")) {
            foodLevel = tag.getInt("foodLevel");
            saturationLevel = tag.getFloat("foodSaturationLevel");
            exhaustionLevel = tag.getFloat("foodExhaustionLevel");
        }
    }
}
