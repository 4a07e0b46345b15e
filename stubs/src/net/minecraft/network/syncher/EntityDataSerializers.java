// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.network.syncher;

import net.minecraft.core.BlockPos;

public class EntityDataSerializers {
    /**
     * These serializers carry no codec, unlike the host's, which encode values for syncing.
     */
    public static final EntityDataSerializer<Byte> BYTE = new EntityDataSerializer<>() { };
    public static final EntityDataSerializer<Integer> INT = new EntityDataSerializer<>() { };
    public static final EntityDataSerializer<Float> FLOAT = new EntityDataSerializer<>() { };
    public static final EntityDataSerializer<String> STRING = new EntityDataSerializer<>() { };
    public static final EntityDataSerializer<Boolean> BOOLEAN = new EntityDataSerializer<>() { };
    public static final EntityDataSerializer<BlockPos> BLOCK_POS = new EntityDataSerializer<>() { };
}
