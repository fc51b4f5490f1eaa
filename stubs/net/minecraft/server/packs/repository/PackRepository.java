// Stand-in for Minecraft's PackRepository (not the game): the classpath data plus world/datapacks/<pack>/ folders.
package net.minecraft.server.packs.repository;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

public class PackRepository {
    private static final Map<Path, FileSystem> JARS = new HashMap<>();

    private final Path datapacksDir;
    private Map<String, Pack> available = new LinkedHashMap<>();
    private final List<String> selected = new ArrayList<>();

    public PackRepository(Path datapacksDir) {
        this.datapacksDir = datapacksDir;
        reload();
        selected.addAll(available.keySet());
    }

    /** Rescans the packs; packs found for the first time are selected, vanished ones dropped. */
    public void reload() {
        Map<String, Pack> found = new LinkedHashMap<>();
        // The vanilla pack holds no data here, unlike Minecraft, where it supplies the game's
        // built-in data.
        found.put("vanilla", new Pack("vanilla", List.of()));
        found.put("mod_resources", new Pack("mod_resources", classpathDataRoots()));
        if (Files.isDirectory(datapacksDir)) {
            try (Stream<Path> dirs = Files.list(datapacksDir)) {
                // Only folders that contain data/ count as packs, unlike Minecraft, which also
                // reads zip files and needs a pack.mcmeta.
                dirs.filter(d -> Files.isDirectory(d.resolve("data")))
                        .sorted()
                        .forEach(d -> {
                            String id = "file/" + d.getFileName();
                            found.put(id, new Pack(id, List.of(d.resolve("data"))));
                        });
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        for (String id : found.keySet()) {
            // Packs new since the last scan join the selection, unlike Minecraft, whose
            // PackRepository.reload only drops vanished packs; on the first scan nothing is
            // available yet, so none are added, and the constructor selects them all.
            if (!available.containsKey(id) && !available.isEmpty() && !selected.contains(id)) {
                selected.add(id);
            }
        }
        selected.retainAll(found.keySet());
        available = found;
    }

    /** Selects the given ids (those that exist), kept in pack order. */
    public void setSelected(Collection<String> ids) {
        List<String> keep = new ArrayList<>(ids);
        selected.clear();
        for (String id : available.keySet()) {
            if (keep.contains(id)) {
                selected.add(id);
            }
        }
    }

    public Collection<String> m_10523_() {
        return List.copyOf(selected);
    }

    public List<Pack> openAllSelected() {
        List<Pack> packs = new ArrayList<>();
        for (String id : selected) {
            packs.add(available.get(id));
        }
        return packs;
    }

    private static List<Path> classpathDataRoots() {
        return classpathFolders("data");
    }

    /** Stand-in: each classpath root's folder of that name (directories and jars, in classpath order). */
    public static List<Path> classpathFolders(String name) {
        List<Path> roots = new ArrayList<>();
        try {
            Enumeration<URL> urls = PackRepository.class.getClassLoader().getResources(name);
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                Path folder;
                if (url.getProtocol().equals("jar")) {
                    String spec = url.toString();
                    int sep = spec.indexOf("!/");
                    Path jar = Paths.get(URI.create(spec.substring("jar:".length(), sep)));
                    folder = openJar(jar).getPath("/" + name);
                } else if (url.getProtocol().equals("file")) {
                    folder = Paths.get(url.toURI());
                } else {
                    continue;
                }
                if (Files.isDirectory(folder)) {
                    roots.add(folder);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return roots;
    }

    private static synchronized FileSystem openJar(Path jar) {
        return JARS.computeIfAbsent(jar, j -> {
            try {
                return FileSystems.newFileSystem(j);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }
}
