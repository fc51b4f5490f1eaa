// Stand-in for Minecraft's MultiPackResourceManager (not the game): the resources of packs in order, later over earlier.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.repository.Pack;

public class MultiPackResourceManager implements ResourceManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(MultiPackResourceManager.class);

    private final List<Pack> packs;

    public MultiPackResourceManager(List<Pack> packs) {
        this.packs = List.copyOf(packs);
    }

    @Override
    public Map<ResourceLocation, Resource> m_214159_(String folder, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> result = new TreeMap<>(
                Comparator.comparing(ResourceLocation::m_135827_).thenComparing(ResourceLocation::m_135815_));
        for (Pack pack : packs) {
            for (Path dataRoot : pack.dataRoots()) {
                for (Path nsDir : list(dataRoot)) {
                    if (!Files.isDirectory(nsDir)) {
                        continue;
                    }
                    String namespace = name(nsDir);
                    Path dir = nsDir.resolve(folder);
                    if (!Files.isDirectory(dir)) {
                        continue;
                    }
                    try (Stream<Path> files = Files.walk(dir)) {
                        for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile).sorted()::iterator) {
                            String path = relative(nsDir, file);
                            ResourceLocation id;
                            try {
                                id = new ResourceLocation(namespace, path);
                            } catch (RuntimeException e) {
                                LOGGER.warn("Invalid path in pack {}: {}:{}, ignoring", pack.getId(), namespace, path);
                                continue;
                            }
                            if (filter.test(id)) {
                                // Each Resource here holds only the file path; in Minecraft a
                                // Resource also records the pack it came from and how to read its
                                // metadata.
                                result.put(id, new Resource(file));
                            }
                        }
                    } catch (IOException e) {
                        throw new UncheckedIOException(e);
                    }
                }
            }
        }
        return result;
    }

    private static List<Path> list(Path dir) {
        if (!Files.isDirectory(dir)) {
            return List.of();
        }
        try (Stream<Path> s = Files.list(dir)) {
            return new ArrayList<>(s.sorted().toList());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String name(Path p) {
        String n = p.getFileName().toString();
        return n.endsWith("/") ? n.substring(0, n.length() - 1) : n;
    }

    private static String relative(Path base, Path file) {
        List<String> parts = new ArrayList<>();
        for (Path part : base.relativize(file)) {
            parts.add(name(part));
        }
        return String.join("/", parts);
    }
}
