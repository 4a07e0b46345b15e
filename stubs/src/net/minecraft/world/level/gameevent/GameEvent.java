// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world.level.gameevent;

import net.minecraft.core.Holder;

/** A vibration-style event with the radius it can be noticed in. */
public record GameEvent(int notificationRadius) {
    public static final Holder<GameEvent> STEP = Holder.direct(new GameEvent(16));
    public static final Holder<GameEvent> INSTRUMENT_PLAY = Holder.direct(new GameEvent(16));
}
