// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.server;

/** A task handed to the server thread, stamped with the server tick it was made for. */
public class TickTask implements Runnable {
    private final int tick;
    private final Runnable runnable;

    public TickTask(int tick, Runnable runnable) {
        this.tick = tick;
        this.runnable = runnable;
    }

    public int getTick() { return tick; }

    @Override
    public void run() { runnable.run(); }
}
