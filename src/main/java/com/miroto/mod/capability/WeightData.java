package com.miroto.mod.capability;

import net.minecraft.nbt.CompoundTag;

public class WeightData {

    private int weightLevel = 0;
    private int calories = 0;
    private int lifestyleTier = 0;      // clamped to 0..2
    /**
     * Never written to NBT, so the fractional burn carry starts at 0 after every load.
     */
    private transient float calorieBurnAccum = 0f;

    public enum Gender { UNSET, MALE, FEMALE }
    private Gender gender = Gender.UNSET;

    public Gender getGender() { return gender; }
    public void setGender(Gender g) { this.gender = g == null ? Gender.UNSET : g; }
    public boolean hasChosenGender() { return gender != Gender.UNSET; }

    // Requested weight level (-1 when none) and the tick it was set.
    private int setPoint = -1;
    private long setPointTick;
    public int getSetPoint() { return setPoint; }
    public void setSetPoint(int v) { this.setPoint = v; }
    public long getSetPointTick() { return setPointTick; }
    public void setSetPointTick(long t) { this.setPointTick = t; }

    private float mealMultiplier = 1f;
    public float getMealMultiplier() { return mealMultiplier; }
    public void setMealMultiplier(float m) { this.mealMultiplier = m; }

    private float exerciseProgress = 0f;

    public transient boolean dreaming; // while set, the cap rises to 40 and the curse floor is lifted

    private boolean cursed;

    // Lowest weight level a cursed player can drop to.
    public static final int CURSE_FLOOR = 21;
    public int getWeightLevel() { return weightLevel; }
    public boolean isCursed() { return cursed; }
    /**
     * Re-clamps the current level to the new bounds. Uncursing at level 30 while awake drops it to
     * 20, and cursing at level 5 raises it to 21.
     */
    public void setCursed(boolean c) { this.cursed = c; setWeightLevel(weightLevel); }

    /**
     * Cap is 20 normally and 40 when cursed or dreaming. The floor is 21 only when cursed and
     * awake, so the floor never exceeds the cap.
     */
    public int cap() { return !cursed && !dreaming ? 20 : 40; }
    public int floor() { return cursed && !dreaming ? CURSE_FLOOR : 0; }

    public void setWeightLevel(int level) {
        this.weightLevel = Math.max(floor(), Math.min(cap(), level));
    }
    public void addWeight(int amount) { setWeightLevel(this.weightLevel + amount); }
    public void removeWeight(int amount) { setWeightLevel(this.weightLevel - amount); }

    public int getCalories() { return calories; }
    public void setCalories(int calories) { this.calories = Math.max(0, calories); }

    public int getLifestyleTier() { return lifestyleTier; }
    public void setLifestyleTier(int tier) {
        this.lifestyleTier = Math.max(0, Math.min(2, tier));
    }

    /**
     * Level 0 needs 500 calories and level 5 needs 1000.
     */
    public static int getCalorieThreshold(int weightLevel) {
        return 500 + weightLevel * 100;
    }

    /**
     * Applies a calorie change and returns how many whole levels it gained.
     * Each level's threshold is subtracted from the banked calories; the
     * remainder stays banked, and is cleared once the cap is reached. The
     * weight level itself is not changed here.
     */
    public int applyCalorieDelta(int amount) {
        // A negative delta can empty the bank, but it never pushes calories below 0.
        calories = Math.max(0, calories + amount);
        int levelsGained = 0;
        // Example at level 0 with 1200 calories banked: 500 is spent, then 600, leaving 100 and
        // returning 2.
        while (weightLevel + levelsGained < cap()
                && calories >= getCalorieThreshold(weightLevel + levelsGained)) {
            calories -= getCalorieThreshold(weightLevel + levelsGained);
            levelsGained++;
        }
        // Any surplus at the cap is discarded so it cannot carry over.
        if (weightLevel + levelsGained >= cap()) calories = 0;
        return levelsGained;
    }

    /** Burns banked calories at a fractional per-tick rate, removing whole calories as they accumulate. */
    public void burnCalories(float ratePerTick) {
        // The fractional carry is dropped when there is nothing to burn.
        if (calories <= 0) { calorieBurnAccum = 0f; return; }
        calorieBurnAccum += ratePerTick;
        if (calorieBurnAccum >= 1f) {
            // At a rate of 0.3, the fourth tick reaches 1.2, burns 1 calorie and keeps 0.2.
            int burn = (int) calorieBurnAccum;
            calorieBurnAccum -= burn;
            calories = Math.max(0, calories - burn);
        }
    }

    public float getExerciseProgress() { return exerciseProgress; }
    public void setExerciseProgress(float v) { this.exerciseProgress = Math.max(0f, v); }

    // Not saved, so both reset on login.
    private long lastAteTick = -1;
    private long lastBurpTick = -999;
    public long getLastAteTick() { return lastAteTick; }
    public void setLastAteTick(long tick) { this.lastAteTick = tick; }
    public long getLastBurpTick() { return lastBurpTick; }
    public void setLastBurpTick(long tick) { this.lastBurpTick = tick; }

    // --- Serialization ---
    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();
        tag.putInt("weightLevel", weightLevel);
        tag.putInt("calories", calories);
        tag.putFloat("exercise", exerciseProgress);
        tag.putFloat("mealMultiplier", mealMultiplier);
        tag.putInt("setPoint", setPoint);
        tag.putLong("setPointTick", setPointTick);
        tag.putString("gender", gender.name());
        tag.putBoolean("cursed", cursed);
        return tag;
    }

    public void deserializeNBT(CompoundTag tag) {
        // The curse flag is read before the level so that setWeightLevel clamps with the saved
        // curse bounds. dreaming is false after a load, so a saved level gets a cap of 20 if
        // uncursed and 40 if cursed.
        this.cursed = tag.getBoolean("cursed");
        setWeightLevel(tag.getInt("weightLevel"));
        // Assigned directly, without the zero clamp that setCalories applies.
        this.calories = tag.getInt("calories");
        this.setPoint = tag.contains("setPoint") ? tag.getInt("setPoint") : -1;
        this.setPointTick = tag.getLong("setPointTick");
        this.mealMultiplier = tag.contains("mealMultiplier") ? tag.getFloat("mealMultiplier") : 1f;
        // Without an "exercise" value, fall back to the older separate
        // sprintProgress/jumpProgress keys.
        this.exerciseProgress = tag.contains("exercise")
                ? tag.getFloat("exercise")
                : tag.getInt("sprintProgress") / 10f + tag.getInt("jumpProgress") * 4f;
        // A missing or unrecognised gender name loads as UNSET.
        try {
            this.gender = tag.contains("gender") ? Gender.valueOf(tag.getString("gender")) : Gender.UNSET;
        } catch (IllegalArgumentException e) { this.gender = Gender.UNSET; }
    }
}
