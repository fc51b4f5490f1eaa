// Stand-in for Minecraft's SimpleJsonResourceReloadListener (not the game): reads data/<ns>/<dir>/**.json and applies it.
package net.minecraft.server.packs.resources;

import java.io.Reader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.profiling.InactiveProfiler;
import net.minecraft.util.profiling.ProfilerFiller;

public abstract class SimpleJsonResourceReloadListener implements PreparableReloadListener {
    private static final Logger LOGGER = LoggerFactory.getLogger(SimpleJsonResourceReloadListener.class);
    private static final String SUFFIX = ".json";

    private final Gson gson;
    private final String directory;

    public SimpleJsonResourceReloadListener(Gson gson, String directory) {
        this.gson = gson;
        this.directory = directory;
    }

    @Override
    public void reloadNow(ResourceManager resourceManager) {
        // Prepare and apply run back to back on the calling thread, using the profiler that
        // records nothing. In Minecraft the prepare step runs on a background executor and apply
        // runs on the main thread.
        m_5787_(prepare(resourceManager), resourceManager, InactiveProfiler.INSTANCE);
    }

    private Map<ResourceLocation, JsonElement> prepare(ResourceManager resourceManager) {
        Map<ResourceLocation, JsonElement> map = new HashMap<>();
        int prefix = directory.length() + 1;
        resourceManager.m_214159_(directory, id -> id.m_135815_().endsWith(SUFFIX)).forEach((file, resource) -> {
            String path = file.m_135815_();
            ResourceLocation id = new ResourceLocation(file.m_135827_(), path.substring(prefix, path.length() - SUFFIX.length()));
            try (Reader reader = new InputStreamReader(resource.m_215507_(), StandardCharsets.UTF_8)) {
                JsonElement json = gson.fromJson(reader, JsonElement.class);
                if (json == null) {
                    throw new JsonParseException("empty file");
                }
                map.put(id, json);
            } catch (Exception e) {
                LOGGER.error("Couldn't parse data file {} from {}", id, file, e);
            }
        });
        return map;
    }

    protected void m_5787_(Map<ResourceLocation, JsonElement> map, ResourceManager resourceManager, ProfilerFiller profiler) {
        apply(map, resourceManager, profiler);
    }

    protected abstract void apply(Map<ResourceLocation, JsonElement> map, ResourceManager resourceManager, ProfilerFiller profiler);
}
