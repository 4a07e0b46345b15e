/*
 * Builds the /weight command tree: help and info are open to any source, while operator-only
 * subcommands change weight, muscle, body type, curse and dream state. forPlayers attaches each
 * changing action twice, once for the executing player and once under a "players" argument.
 * ActionFor delays building the action until a command context exists, so lambdas can read node
 * arguments such as level or amount. Each action loops over its targets and updates WeightData
 * through WeightCapability and/or Physique stats. It then pushes the change to clients via
 * WeightNetwork or Physique.sync, reports through done and returns the number of targets.
 */
package com.miroto.mod.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.miroto.mod.MiroTo;
import com.miroto.mod.capability.WeightCapability;
import com.miroto.mod.capability.WeightData;
import com.miroto.mod.dream.Dream;
import com.miroto.mod.event.Physique;
import com.miroto.mod.network.WeightNetwork;

import java.util.Collection;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;

/**
 * The /weight command. Help and info are open to everyone; the subcommands that
 * change a player need permission level 2.
 */
public final class WeightCommand {

    private WeightCommand() {
    }

    @FunctionalInterface
    private interface Action {
        /**
         * The returned int becomes the command's result value.
         */
        int run(CommandSourceStack src, Collection<ServerPlayer> targets) throws CommandSyntaxException;
    }

    /** Builds the action for a command context, so it can read the node's own arguments. */
    @FunctionalInterface
    private interface ActionFor {
        Action of(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException;
    }

    /** Runs the action on the executing player, or on the players named after the node. */
    private static <T extends ArgumentBuilder<CommandSourceStack, T>> T forPlayers(T node, ActionFor action) {
        // Without a player argument, getPlayerOrException throws for sources that are not players,
        // so the console must name targets. action.of is called again on each execution, so
        // arguments are read fresh every time.
        return node
                .executes(ctx -> action.of(ctx).run(ctx.getSource(), List.of(ctx.getSource().getPlayerOrException())))
                .then(Commands.argument("players", EntityArgument.players())
                        .executes(ctx -> action.of(ctx).run(ctx.getSource(), EntityArgument.getPlayers(ctx, "players"))));
    }

    private static LiteralArgumentBuilder<CommandSourceStack> op(String name) {
        // Putting the permission check on the literal hides the whole branch beneath it from
        // lower-level sources.
        return Commands.literal(name).requires(src -> src.hasPermission(2));
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // A bare /weight shows help. The 0..40 and 0..20 bounds are enforced by the integer
        // argument types before any action runs. reset is setWeight with 0, and dream wake passes
        // a null kind.
        dispatcher.register(Commands.literal("weight")
                .executes(ctx -> help(ctx.getSource()))
                .then(Commands.literal("help")
                        .executes(ctx -> help(ctx.getSource())))
                .then(Commands.literal("info")
                        .executes(ctx -> info(ctx.getSource(), ctx.getSource().getPlayerOrException()))
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(ctx -> info(ctx.getSource(), EntityArgument.getPlayer(ctx, "player")))))
                .then(op("set").then(forPlayers(Commands.argument("level", IntegerArgumentType.integer(0, 40)),
                        ctx -> (src, t) -> setWeight(src, t, IntegerArgumentType.getInteger(ctx, "level")))))
                .then(forPlayers(op("reset"),
                        ctx -> (src, t) -> setWeight(src, t, 0)))
                .then(op("muscle").then(forPlayers(Commands.argument("amount", IntegerArgumentType.integer(0, 20)),
                        ctx -> (src, t) -> muscle(src, t, IntegerArgumentType.getInteger(ctx, "amount")))))
                .then(op("body")
                        .then(forPlayers(Commands.literal("male"),
                                ctx -> (src, t) -> body(src, t, WeightData.Gender.MALE)))
                        .then(forPlayers(Commands.literal("female"),
                                ctx -> (src, t) -> body(src, t, WeightData.Gender.FEMALE))))
                .then(op("curse")
                        .then(forPlayers(Commands.literal("on"),
                                ctx -> (src, t) -> curse(src, t, true)))
                        .then(forPlayers(Commands.literal("off"),
                                ctx -> (src, t) -> curse(src, t, false))))
                .then(op("dream")
                        .then(forPlayers(Commands.literal("labyrinth"),
                                ctx -> (src, t) -> dream(src, t, Dream.Kind.LABYRINTH)))
                        .then(forPlayers(Commands.literal("castle"),
                                ctx -> (src, t) -> dream(src, t, Dream.Kind.CASTLE)))
                        .then(forPlayers(Commands.literal("buffet"),
                                ctx -> (src, t) -> dream(src, t, Dream.Kind.BUFFET)))
                        .then(forPlayers(Commands.literal("wake"),
                                ctx -> (src, t) -> dream(src, t, null)))));
    }

    // ---- help / info ------------------------------------------------------

    /** Usage and description of each subcommand, shown by /weight help. */
    private static final String[][] HELP = {
            {"info [player]", "Weight, calories, muscle, body, curse"},
            {"set <0-40> [players]", "Set weight (past 20 lifts the cap)"},
            {"reset [players]", "Back to weight 0"},
            {"muscle <0-20> [players]", "Set muscle"},
            {"body <male|female> [players]", "Set body type"},
            {"curse <on|off> [players]", "Cast or lift the weight curse"},
            {"dream <labyrinth|castle|buffet|wake> [players]", "Start or end a dream"},
    };

    /**
     * Always returns 1. The heading, each help row and the closing hint go out as separate chat
     * lines.
     */
    private static int help(CommandSourceStack src) {
        src.sendSuccess(() -> Component.literal("Heavyweight commands")
                .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD), false);
        for (String[] line : HELP) {
            src.sendSuccess(() -> Component.literal("/weight " + line[0])
                    .withStyle(ChatFormatting.YELLOW)
                    .append(Component.literal("  " + line[1]).withStyle(ChatFormatting.GRAY)), false);
        }
        src.sendSuccess(() -> Component.literal("Leave off the players to mean yourself.")
                .withStyle(ChatFormatting.DARK_GRAY), false);
        return 1;
    }

    /**
     * Returns 0 without a message when the target has no WeightData; otherwise sends one line per
     * field and returns 1.
     */
    private static int info(CommandSourceStack src, ServerPlayer target) {
        WeightData data = WeightCapability.getWeightData(target).orElse(null);
        if (data == null) {
            return 0;
        }
        int level = data.getWeightLevel();
        Physique.Stats s = Physique.stats(target);
        // At or above the cap no threshold is shown; below it, e.g. level 5, calories are shown
        // against the threshold for level 5.
        String calories = level >= data.cap()
                ? "at the cap"
                : data.getCalories() + " / " + WeightData.getCalorieThreshold(level) + " cal";

        src.sendSuccess(() -> Component.literal(target.getName().getString())
                .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD), false);
        src.sendSuccess(() -> row("Weight", level + " / " + data.cap() + "  (" + calories + ")"), false);
        // Casting truncates, so 12.7 muscle shows as 12.
        src.sendSuccess(() -> row("Muscle", (int) s.muscle + " / 20"), false);
        // Bloat is a fraction shown as a percent, e.g. 0.456 shows as 46%; anything at or below
        // 0.01 shows as "none".
        src.sendSuccess(() -> row("Food baby", s.bloat > 0.01F ? Math.round(s.bloat * 100) + "%" : "none"), false);
        src.sendSuccess(() -> row("Body", data.getGender() == WeightData.Gender.FEMALE ? "female" : "male"), false);
        src.sendSuccess(() -> row("Cursed", data.isCursed() ? "yes (never below 21)" : "no"), false);
        // The Dreaming row is only added while Dream.dreaming reports true.
        if (Dream.dreaming(target)) {
            src.sendSuccess(() -> row("Dreaming", "yes"), false);
        }
        return 1;
    }

    private static MutableComponent row(String label, String value) {
        return Component.literal("  " + label + ": ").withStyle(ChatFormatting.GRAY)
                .append(Component.literal(value).withStyle(ChatFormatting.WHITE));
    }

    /** Tells whoever ran the command what they changed and on how many players. */
    private static void done(CommandSourceStack src, String what, Collection<ServerPlayer> targets) {
        // A single target is named; any other count is shown as a number, e.g. "3 players".
        String who = targets.size() == 1
                ? targets.iterator().next().getName().getString()
                : targets.size() + " players";
        // Passing true also broadcasts the change to other operators.
        src.sendSuccess(() -> Component.literal(what + " for " + who + "."), true);
    }

    // ---- actions ----------------------------------------------------------

    private static int setWeight(CommandSourceStack src, Collection<ServerPlayer> targets, int level) {
        // The dreaming flag is set before setWeightLevel is called, so that call runs with it
        // already in place. Calories restart at 0 so progress toward the next level begins fresh.
        for (ServerPlayer player : targets) {
            WeightCapability.getWeightData(player).ifPresent(data -> {
                /* A level above 20 counts as dreaming unless the player is cursed. */
                if (level > MiroTo.MAX_WEIGHT && !data.isCursed()) {
                    data.dreaming = true;
                }
                data.setWeightLevel(level);
                data.setCalories(0);
            });
            // Bloat is cleared and synced for every target, even one without WeightData.
            Physique.Stats st = Physique.stats(player);
            st.bloat = 0.0F;
            Physique.sync(player, st);
            // Makes the entity recompute its dimensions after the level change, before the new
            // values go to the client.
            player.refreshDimensions();
            // Sends the level read back from the capability, so the client gets whatever
            // setWeightLevel stored rather than the requested number.
            WeightNetwork.syncWeightToClient(player, WeightCapability.getWeightLevel(player));
            WeightNetwork.syncCaloriesToClient(player, 0);
        }
        done(src, "Set weight to " + level, targets);
        return targets.size();
    }

    /**
     * Returns the target count. Each player's muscle is replaced outright, not added to.
     */
    private static int muscle(CommandSourceStack src, Collection<ServerPlayer> targets, int amount) {
        for (ServerPlayer sp : targets) {
            Physique.Stats s = Physique.stats(sp);
            s.muscle = amount;
            // Stamps the current game time into lastStrength along with the new muscle value
            // before syncing.
            s.lastStrength = sp.level().getGameTime();
            Physique.sync(sp, s);
        }
        done(src, "Set muscle to " + amount, targets);
        return targets.size();
    }

    private static int body(CommandSourceStack src, Collection<ServerPlayer> targets, WeightData.Gender gender) {
        for (ServerPlayer player : targets) {
            // Re-sending the weight level after the gender change is the only sync this action
            // performs.
            WeightCapability.getWeightData(player).ifPresent(data -> data.setGender(gender));
            WeightNetwork.syncWeightToClient(player, WeightCapability.getWeightLevel(player));
        }
        done(src, "Set body type to " + (gender == WeightData.Gender.FEMALE ? "female" : "male"), targets);
        return targets.size();
    }

    /**
     * The curse flag is written first and the dreaming flag cleared before the level is
     * re-applied. After that, dimensions, weight and physique are all resent.
     */
    private static int curse(CommandSourceStack src, Collection<ServerPlayer> targets, boolean on) {
        for (ServerPlayer player : targets) {
            WeightCapability.getWeightData(player).ifPresent(data -> {
                data.setCursed(on);
                /* Re-set the current level so setWeightLevel applies the new curse state. */
                data.dreaming = false;
                data.setWeightLevel(data.getWeightLevel());
            });
            // Runs after the capability update so the recomputed dimensions and synced level
            // reflect the new curse state.
            player.refreshDimensions();
            WeightNetwork.syncWeightToClient(player, WeightCapability.getWeightLevel(player));
            Physique.sync(player, Physique.stats(player));
        }
        done(src, on ? "Cast the weight curse" : "Lifted the weight curse", targets);
        return targets.size();
    }

    /**
     * A null kind means wake, with a fixed message; any other kind enters that dream.
     */
    private static int dream(CommandSourceStack src, Collection<ServerPlayer> targets, Dream.Kind kind) {
        for (ServerPlayer player : targets) {
            if (kind == null) {
                Dream.wake(player, "You wake up.");
            } else {
                Dream.enter(player, kind);
            }
        }
        // The enum name is lowercased for the report, e.g. LABYRINTH becomes "labyrinth".
        done(src, kind == null ? "Woke" : "Started the " + kind.name().toLowerCase() + " dream", targets);
        return targets.size();
    }
}
