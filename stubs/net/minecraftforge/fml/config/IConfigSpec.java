// Stand-in for Forge's IConfigSpec (not the game): a config layout loaded from its TOML file.
package net.minecraftforge.fml.config;

import java.nio.file.Path;

public interface IConfigSpec<T extends IConfigSpec<T>> {
    void loadFile(Path file);
}
