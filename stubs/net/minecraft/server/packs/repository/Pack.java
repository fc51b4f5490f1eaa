// Stand-in for Minecraft's Pack (not the game): a data pack's id and the `data/` folders it holds.
package net.minecraft.server.packs.repository;

import java.nio.file.Path;
import java.util.List;

public class Pack {
    private final String id;
    private final List<Path> dataRoots;

    public Pack(String id, List<Path> dataRoots) {
        this.id = id;
        this.dataRoots = List.copyOf(dataRoots);
    }

    public String getId() {
        return id;
    }

    /** The `data` folders of this pack (each holds `<namespace>/...`). */
    public List<Path> dataRoots() {
        return dataRoots;
    }
}
