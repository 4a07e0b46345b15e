/*
 * Checks that each of the mod's network payloads encodes and decodes through its public static
 * STREAM_CODEC and comes back equal, with no bytes left over. samples holds one instance of every
 * payload record, using edge values such as negatives, Integer.MAX_VALUE, non-ASCII text, empty
 * arrays and an item stack with a count. roundTrip encodes into a registry-aware buffer and
 * decodes again, and same compares the two by structure. The set of sampled classes must equal
 * every payload record found among the compiled classes of four packages, so a new payload record
 * also needs a sample here.
 */
package com.miroto.mod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miroto.mod.clothing.Clothing;
import com.miroto.mod.clothing.CustomizePacket;
import com.miroto.mod.clothing.OpenWardrobePacket;
import com.miroto.mod.clothing.Wardrobe;
import com.miroto.mod.clothing.WardrobeSyncPacket;
import com.miroto.mod.clothing.ZipPacket;
import com.miroto.mod.genie.CursePacket;
import com.miroto.mod.genie.GenieTalkPacket;
import com.miroto.mod.genie.GenieWishPacket;
import com.miroto.mod.gym.ActivityPacket;
import com.miroto.mod.gym.GymPacket;
import com.miroto.mod.network.BodySyncPacket;
import com.miroto.mod.network.BurpPacket;
import com.miroto.mod.network.BurpRequestPacket;
import com.miroto.mod.network.CalorieSyncPacket;
import com.miroto.mod.network.ExpressionPacket;
import com.miroto.mod.network.GenderChoicePacket;
import com.miroto.mod.network.ImpactPacket;
import com.miroto.mod.network.MobChubPacket;
import com.miroto.mod.network.OpenGenderScreenPacket;
import com.miroto.mod.network.PlayerActionPacket;
import com.miroto.mod.network.SquashPacket;
import com.miroto.mod.network.VendPacket;
import com.miroto.mod.network.WedgePacket;
import com.miroto.mod.network.WeightSyncPacket;
import com.miroto.mod.network.WigglePacket;

import io.netty.buffer.Unpooled;

import java.io.File;
import java.lang.reflect.RecordComponent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/** Every payload of the mod comes back from its own STREAM_CODEC as it went in, with no bytes left over. */
class PayloadCodecTest {

    private static List<CustomPacketPayload> samples() {
        // Copies the empty wardrobe slots into a mutable list so that slot 0 can hold a stack of
        // two shirts, which exercises item encoding with a count.
        List<ItemStack> slots = new ArrayList<>(Wardrobe.emptySlots());
        slots.set(0, new ItemStack(Clothing.SHIRT.get(), 2));
        return List.of(
                new CursePacket(7, -3, true), new GenieTalkPacket(9, "Your wish: ünïcode ✓", 2, true),
                new GenieWishPacket(4, 3, -1, 1 << 20),
                new ActivityPacket(1, 2, -5), new GymPacket(3, 40, -2, BlockPos.asLong(-30, 70, 1_000_000)),
                new OpenWardrobePacket(), new ZipPacket(),
                new WardrobeSyncPacket(12, new Wardrobe(true, 0xC08060, 2, true, slots)),
                new CustomizePacket(true, 0x123456, 1, new byte[]{1, 2, 3}, new byte[0]),
                new BodySyncPacket(5, 12.5f, 0.25f, 99.75f, 7),
                new BurpPacket(Integer.MAX_VALUE), new BurpRequestPacket(),
                new CalorieSyncPacket(1234, 2, -100, 37.5f, 1000, 0.5f),
                new ExpressionPacket(8, ExpressionPacket.MOOD, 12), new GenderChoicePacket(true),
                new ImpactPacket(3, 48), new MobChubPacket(-7, 3), new OpenGenderScreenPacket(),
                new PlayerActionPacket(101), new SquashPacket(new int[]{1, 300, -2}),
                new VendPacket(new BlockPos(-5, 64, 17), 4), new WedgePacket(2, 1, 0.75f, 30),
                new WeightSyncPacket(6, 40, 2, -1), new WigglePacket(true));
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> T roundTrip(T payload) throws ReflectiveOperationException {
        // STREAM_CODEC is read reflectively as a public static field; getField throws if a payload
        // class does not declare one.
        StreamCodec<RegistryFriendlyByteBuf, T> codec =
                (StreamCodec<RegistryFriendlyByteBuf, T>) payload.getClass().getField("STREAM_CODEC").get(null);
        // Item stacks need registry access to encode, so the buffer is given the built-in
        // registries filled in by TestHost.fresh().
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(),
                RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY));
        codec.encode(buf, payload);
        T back = codec.decode(buf);
        // No readable bytes remaining means decode consumed exactly what encode wrote, which
        // catches a field that is written but never read.
        assertEquals(0, buf.readableBytes(), payload.type().id() + " left bytes");
        return back;
    }

    /** Records field by field; arrays by content; item stacks by item, components and count. */
    private static boolean same(Object a, Object b) throws ReflectiveOperationException {
        // Record equals compares array components by reference, so records are compared component
        // by component through their accessors instead.
        if (a instanceof Record && a.getClass() == b.getClass()) {
            for (RecordComponent c : a.getClass().getRecordComponents()) {
                if (!same(c.getAccessor().invoke(a), c.getAccessor().invoke(b))) return false;
            }
            return true;
        }
        if (a instanceof List<?> x && b instanceof List<?> y) {
            if (x.size() != y.size()) return false;
            for (int i = 0; i < x.size(); i++) if (!same(x.get(i), y.get(i))) return false;
            return true;
        }
        // ItemStack has no value-based equals, so ItemStack.matches compares item, components and
        // count.
        if (a instanceof ItemStack x && b instanceof ItemStack y) return ItemStack.matches(x, y);
        // Wrapping both values in one-element arrays lets Arrays.deepEquals compare nested arrays
        // by content, other objects by equals, and nulls without throwing.
        return Arrays.deepEquals(new Object[]{a}, new Object[]{b});
    }

    @Test
    void everyPayloadSurvivesItsCodec() throws Exception {
        // The host must be started so that mod items such as Clothing.SHIRT exist before samples
        // builds its stacks.
        TestHost.fresh();
        Set<String> covered = new TreeSet<>();
        for (CustomPacketPayload p : samples()) {
            CustomPacketPayload back = roundTrip(p);
            assertTrue(same(p, back), p + " came back as " + back);
            assertEquals(p.type(), back.type());
            covered.add(p.getClass().getName());
        }
        // No payload record in the mod's packet packages is left out.
        Set<String> all = new TreeSet<>();
        for (String pkg : List.of("network", "clothing", "genie", "gym")) {
            // Finds each package's class directory from the location of MiroTo's code source;
            // names containing $ are nested classes and are skipped.
            File dir = new File(new File(MiroTo.class.getProtectionDomain().getCodeSource().getLocation().toURI()), "com/miroto/mod/" + pkg);
            for (File f : dir.listFiles((d, n) -> n.endsWith(".class") && !n.contains("$"))) {
                Class<?> c = Class.forName("com.miroto.mod." + pkg + "." + f.getName().replace(".class", ""));
                if (CustomPacketPayload.class.isAssignableFrom(c) && c.isRecord()) all.add(c.getName());
            }
        }
        // The sets must be equal, so a record without a sample fails, and so does a sample whose
        // class is not in one of the four packages.
        assertEquals(all, covered);
    }

    @Test
    void codecLimitsAndUnitPayloads() throws Exception {
        TestHost.fresh();
        // Unit payloads decode to the one instance; a squash holds at most 64 ids.
        assertEquals(new ZipPacket(), roundTrip(new ZipPacket()));
        assertEquals(64, roundTrip(new SquashPacket(new int[64])).ids().length);
        // Sixty-five ids fail with a runtime exception during encoding or decoding, while 64
        // round-trip.
        assertThrows(RuntimeException.class, () -> roundTrip(new SquashPacket(new int[65])));
        // A customised skin picture is capped in bytes.
        assertThrows(RuntimeException.class, () -> roundTrip(new CustomizePacket(true, 0, 0, new byte[20001], new byte[0])));
    }
}
