// Stand-in for the host API (not the real one): only what the mod calls.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT, DEDICATED_SERVER;

    public boolean isClient() { return this == CLIENT; }

    public boolean isDedicatedServer() { return this == DEDICATED_SERVER; }
}
