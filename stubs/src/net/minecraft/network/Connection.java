// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.network;

/** The link a packet came over; the in-process stand-in carries nothing on it. */
public class Connection {
}
