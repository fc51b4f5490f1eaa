// Stand-in for Forge's ModConfig (not the game): a registered config spec and its file name.
package net.minecraftforge.fml.config;

public class ModConfig {
    public enum Type {
        COMMON,
        CLIENT,
        SERVER
    }

    private final IConfigSpec<?> spec;
    private final String fileName;

    public ModConfig(IConfigSpec<?> spec, String fileName) {
        this.spec = spec;
        this.fileName = fileName;
    }

    public IConfigSpec<?> getSpec() {
        return spec;
    }

    public String getFileName() {
        return fileName;
    }
}
