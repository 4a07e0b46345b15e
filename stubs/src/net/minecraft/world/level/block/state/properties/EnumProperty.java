// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world.level.block.state.properties;

import java.util.List;
import java.util.Locale;
import net.minecraft.util.StringRepresentable;

public class EnumProperty<T extends Enum<T>> extends Property<T> {
    private final List<T> values;

    protected EnumProperty(String name, Class<T> clazz, List<T> values) {
        super(name, clazz);
        this.values = List.copyOf(values);
    }

    public static <T extends Enum<T>> EnumProperty<T> create(String name, Class<T> clazz) {
        return new EnumProperty<>(name, clazz, List.of(clazz.getEnumConstants()));
    }

    @SafeVarargs
    public static <T extends Enum<T>> EnumProperty<T> create(String name, Class<T> clazz, T... values) {
        return new EnumProperty<>(name, clazz, List.of(values));
    }

    @Override
    public List<T> getPossibleValues() { return values; }

    @Override
    public String getName(T value) {
        // Non-StringRepresentable enums fall back to the lowercased constant name; the game's
        // EnumProperty requires StringRepresentable.
        return value instanceof StringRepresentable s ? s.getSerializedName() : value.name().toLowerCase(Locale.ROOT);
    }
}
