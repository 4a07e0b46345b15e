// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

public class ClientboundSetPassengersPacket implements Packet<ClientGamePacketListener> {
    private final int vehicle;
    private final int[] passengers;

    public ClientboundSetPassengersPacket(Entity vehicle) {
        this.vehicle = vehicle.getId();
        this.passengers = vehicle.getPassengers().stream().mapToInt(Entity::getId).toArray();
    }

    public int getVehicle() { return vehicle; }

    public int[] getPassengers() { return passengers; }
}
