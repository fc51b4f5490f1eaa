// Stand-in for Minecraft's ResourceManager (not the game): lists the files of the selected data packs.
package net.minecraft.server.packs.resources;

import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;

public interface ResourceManager {
    /** Files under data/<ns>/<folder>/ (recursively) whose id passes the filter; keys `ns:folder/.../file`, sorted; later packs win. */
    Map<ResourceLocation, Resource> m_214159_(String folder, Predicate<ResourceLocation> filter);
}
