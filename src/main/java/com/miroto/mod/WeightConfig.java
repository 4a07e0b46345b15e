/*
 * Defines the mod's COMMON config values on one shared builder and exposes each as a handle read
 * at runtime with get(). MiroTo registers the finished SPEC with its container. Values outside a
 * defineInRange range are corrected when the file is loaded.
 */
package com.miroto.mod;

import net.neoforged.neoforge.common.ModConfigSpec;

public class WeightConfig {
    /**
     * Static fields initialise in textual order, so this builder must stay first; every value
     * below is defined on it before SPEC is built.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    public static final ModConfigSpec.DoubleValue SPEED_REDUCTION_PER_LEVEL = BUILDER
            .comment("Speed reduction per weight level (fraction of base speed, 0.0-1.0).")
            .defineInRange("speedReductionPerLevel", 0.025, 0.0, 1.0);

    public static final ModConfigSpec.DoubleValue JUMP_REDUCTION_PER_LEVEL = BUILDER
            .comment("Jump velocity reduction per weight level.")
            .defineInRange("jumpReductionPerLevel", 0.04, 0.0, 1.0);

    public static final ModConfigSpec.IntValue HEALTH_PER_LEVEL = BUILDER
            .comment("Extra health (in half-hearts) per weight level.")
            .defineInRange("healthPerLevel", 2, 0, 20);

    /**
     * The lower bound of 10 keeps the threshold above zero whatever the file says, and the default
     * of 1000 applies if the entry is missing.
     */
    public static final ModConfigSpec.IntValue EXERCISE_TO_LOSE_WEIGHT = BUILDER
            .comment("Exercise points needed to lose 1 weight level. Sprinting earns 1 per block,",
                     "swimming 1.5 per block, climbing 2.5 per block, a jump 4, and a treadmill 6 per second.")
            .defineInRange("exerciseToLoseWeight", 1000, 10, 1000000);

    /**
     * Each of these toggles accepts only true or false and defaults to true, so every one of these
     * features is enabled until turned off.
     */
    public static final ModConfigSpec.BooleanValue FRAGILE_BLOCKS = BUILDER
            .comment("Whether heavy players break leaves, lily pads, glass, ice and scaffolding by standing on them.")
            .define("fragileBlocks", true);

    public static final ModConfigSpec.BooleanValue WEIGHT_MEMORY = BUILDER
            .comment("Weight memory: the body drifts back towards a settled weight (losing below it is harder, regaining easier).")
            .define("weightMemory", true);

    public static final ModConfigSpec.BooleanValue FIRST_PERSON_BODY = BUILDER
            .comment("Show your own belly when looking down in first person, and widen first-person arms with weight")
            .define("firstPersonBody", true);

    public static final ModConfigSpec.BooleanValue MOOD_BUBBLES = BUILDER
            .comment("Show mood bubbles over players' heads")
            .define("moodBubbles", true);

    public static final ModConfigSpec.BooleanValue OWN_MOOD_BUBBLE = BUILDER
            .comment("Show your own mood bubble in third person")
            .define("ownMoodBubble", true);

    /**
     * Package-private, so only classes in this package, such as MiroTo, can register it. A value
     * defined on BUILDER after this build() call is not part of SPEC.
     */
    static final ModConfigSpec SPEC = BUILDER.build();
}
