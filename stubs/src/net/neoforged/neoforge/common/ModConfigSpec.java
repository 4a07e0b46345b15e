// Stand-in for the host API (not the real one): only what the mod calls.
package net.neoforged.neoforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.neoforged.fml.config.IConfigSpec;

/**
 * Named config values with defaults. load() reads "key = value" lines (TOML as the host writes
 * it, # comments); a value that is missing, unreadable or out of range keeps the default.
 */
public class ModConfigSpec implements IConfigSpec {
    private final List<ConfigValue<?>> values;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = List.copyOf(values);
    }

    @Override
    public void load(Path file) {
        List<String> lines;
        try {
            lines = Files.readAllLines(file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (ConfigValue<?> v : values) v.reset();
        for (String line : lines) {
            String s = line.strip();
            if (s.isEmpty() || s.startsWith("#") || s.startsWith("[")) continue;
            int eq = s.indexOf('=');
            if (eq < 0) continue;
            String key = unquote(s.substring(0, eq).strip());
            String raw = s.substring(eq + 1).strip();
            int hash = raw.indexOf('#');
            if (hash >= 0) raw = raw.substring(0, hash).strip();
            for (ConfigValue<?> v : values) if (v.key.equals(key)) v.read(raw);
        }
    }

    private static String unquote(String s) {
        return s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"") ? s.substring(1, s.length() - 1) : s;
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();

        /** The host writes these lines above the next value in the file; the stand-in writes no file. */
        public Builder comment(String... lines) {
            return this;
        }

        public BooleanValue define(String key, boolean defaultValue) {
            return add(new BooleanValue(key, defaultValue));
        }

        public IntValue defineInRange(String key, int defaultValue, int min, int max) {
            return add(new IntValue(key, defaultValue, min, max));
        }

        public DoubleValue defineInRange(String key, double defaultValue, double min, double max) {
            return add(new DoubleValue(key, defaultValue, min, max));
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(values);
        }
    }

    public static class ConfigValue<T> implements java.util.function.Supplier<T> {
        private final String key;
        private final T defaultValue;
        private final Function<String, T> parser;
        private T value;

        ConfigValue(String key, T defaultValue, Function<String, T> parser) {
            this.key = key;
            this.defaultValue = defaultValue;
            this.parser = parser;
            this.value = defaultValue;
        }

        public String getKey() { return key; }

        /**
         * This gives the default until load finds the key, whereas the NeoForge ConfigValue throws
         * when it is read before its config is loaded.
         */
        @Override public T get() { return value; }

        public T getDefault() { return defaultValue; }

        public void set(T value) { this.value = value; }

        void reset() { value = defaultValue; }

        void read(String raw) {
            T parsed;
            try {
                parsed = parser.apply(raw);
            } catch (RuntimeException e) {
                parsed = null;
            }
            value = parsed == null ? defaultValue : parsed;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String key, boolean defaultValue) {
            super(key, defaultValue, s -> s.equals("true") ? Boolean.TRUE : s.equals("false") ? Boolean.FALSE : null);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(String key, int defaultValue, int min, int max) {
            super(key, defaultValue, s -> {
                int v = Integer.parseInt(s);
                return v < min || v > max ? null : v;
            });
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(String key, double defaultValue, double min, double max) {
            super(key, defaultValue, s -> {
                double v = Double.parseDouble(s);
                return v < min || v > max || Double.isNaN(v) ? null : v;
            });
        }
    }
}
