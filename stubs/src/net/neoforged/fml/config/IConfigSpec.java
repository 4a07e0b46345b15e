// Stand-in for the host API (not the real one): only what the mod calls.
package net.neoforged.fml.config;

import java.nio.file.Path;

/** A config layout that can read its values from a file. */
public interface IConfigSpec {
    void load(Path file);
}
