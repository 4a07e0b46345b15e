// Stand-in for the host API (not the real one): only what the mod calls.
package net.neoforged.fml.config;

import java.nio.file.Files;
import java.nio.file.Path;

/** One registered config: its type, spec and file name (e.g. miroto-common.toml). */
public class ModConfig {
    private final Type type;
    private final IConfigSpec spec;
    private final String modId;
    private final String fileName;

    public ModConfig(Type type, IConfigSpec spec, String modId, String fileName) {
        this.type = type;
        this.spec = spec;
        this.modId = modId;
        this.fileName = fileName;
    }

    public Type getType() { return type; }

    public IConfigSpec getSpec() { return spec; }

    public String getModId() { return modId; }

    public String getFileName() { return fileName; }

    /** Reads configDir/fileName into the spec when that file exists; otherwise the defaults stay. */
    public void load(Path configDir) {
        Path file = configDir.resolve(fileName);
        // When the file is absent nothing is written, unlike the game's loader, which creates it
        // with the default values.
        if (Files.isRegularFile(file)) spec.load(file);
    }

    public enum Type {
        COMMON, CLIENT, SERVER, STARTUP;

        public String extension() { return name().toLowerCase(java.util.Locale.ROOT); }
    }
}
