/*
 * Gives gameplay code one advancement trigger that fires by name. MiroTo attaches TRIGGERS to the
 * mod bus, and EVENT resolves only after that registration, so grant() works once registries are
 * loaded. grant() passes only server-side players to EventTrigger. EventTrigger then completes
 * those of the player's tracked criteria that use this trigger and whose event string matches.
 */
package com.miroto.mod;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.advancements.critereon.ContextAwarePredicate;
import net.minecraft.advancements.critereon.EntityPredicate;
import net.minecraft.advancements.critereon.SimpleCriterionTrigger;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Adds one criterion trigger, "miroto:event". An advancement using it names an event string,
 * and code awards it through grant().
 */
public class WeightAdvancements {
    public static final DeferredRegister<CriterionTrigger<?>> TRIGGERS =
            DeferredRegister.create(Registries.TRIGGER_TYPE, MiroTo.MODID);
    public static final DeferredHolder<CriterionTrigger<?>, EventTrigger> EVENT =
            TRIGGERS.register("event", EventTrigger::new);

    public static void register(net.neoforged.bus.api.IEventBus modEventBus) {
        TRIGGERS.register(modEventBus);
    }

    /** Grants a named advancement event to a player. */
    public static void grant(Player player, String event) {
        // Client-side Player objects are skipped silently, since advancement progress is tracked
        // only on ServerPlayer.
        if (player instanceof ServerPlayer sp) EVENT.get().trigger(sp, event);
    }

    public static class EventTrigger extends SimpleCriterionTrigger<EventTrigger.Instance> {
        public record Instance(Optional<ContextAwarePredicate> player, String event) implements SimpleCriterionTrigger.SimpleInstance {
            /**
             * In advancement JSON, "player" is an optional entity predicate and "event" is a
             * required string; a criterion without "event" fails to parse.
             */
            public static final Codec<Instance> CODEC = RecordCodecBuilder.create(i -> i.group(
                    EntityPredicate.ADVANCEMENT_CODEC.optionalFieldOf("player").forGetter(Instance::player),
                    Codec.STRING.fieldOf("event").forGetter(Instance::event)
            ).apply(i, Instance::new));
        }

        @Override public Codec<Instance> codec() { return Instance.CODEC; }

        public void trigger(ServerPlayer sp, String event) {
            // The match is an exact, case-sensitive String.equals. An event string that no
            // advancement names grants nothing and raises no error.
            trigger(sp, inst -> inst.event().equals(event));
        }
    }
}
