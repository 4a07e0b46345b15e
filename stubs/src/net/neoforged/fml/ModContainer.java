// Stand-in for the host API (not the real one): only what the mod calls.
package net.neoforged.fml;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;

/** The loader's record of one mod: its id and the configs it registered. */
public class ModContainer {
    private final String modId;
    private final List<ModConfig> configs = new ArrayList<>();

    public ModContainer(String modId) {
        this.modId = modId;
    }

    public String getModId() { return modId; }

    public void registerConfig(ModConfig.Type type, IConfigSpec spec) {
        registerConfig(type, spec, modId + "-" + type.extension() + ".toml");
    }

    public void registerConfig(ModConfig.Type type, IConfigSpec spec, String fileName) {
        configs.add(new ModConfig(type, spec, modId, fileName));
    }

    public List<ModConfig> getConfigs() { return List.copyOf(configs); }

    /** Loads every registered config from its file under configDir, where present. */
    public void loadConfigs(Path configDir) {
        for (ModConfig config : configs) config.load(configDir);
    }
}
