// Stand-in for the host API (not the real one): one criterion of an advancement, its trigger and conditions.
package net.minecraft.advancements;

public record Criterion<T extends CriterionTriggerInstance>(CriterionTrigger<T> trigger, T triggerInstance) {
}
