// Stand-in for Minecraft's Language (not the game): en_us translations from every assets/<ns>/lang/en_us.json on the classpath.
package net.minecraft.network.chat;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Language {
    private static final Pattern LANG_FILE = Pattern.compile("assets/[^/]+/lang/en_us\\.json");
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%])");
    private static Map<String, String> table;

    private Language() {
    }

    /** The translation of key (the key itself when missing), args put in for %s, %d and %1$s. */
    public static String translate(String key, Object[] args) {
        String pattern = table().getOrDefault(key, key);
        if (args == null || args.length == 0 && pattern.indexOf('%') < 0) {
            return pattern;
        }
        Matcher m = FORMAT.matcher(pattern);
        StringBuilder sb = new StringBuilder();
        int next = 0;
        int last = 0;
        while (m.find()) {
            sb.append(pattern, last, m.start());
            last = m.end();
            if (m.group(2).equals("%")) {
                sb.append('%');
                continue;
            }
            // Any letter, %d included, takes the next argument here, and an index past the
            // arguments adds nothing; Minecraft's translatable text accepts only %s and %%, and on
            // another letter or a missing argument shows the whole untranslated pattern.
            int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            if (index >= 0 && index < args.length) {
                Object arg = args[index];
                sb.append(arg instanceof Component c ? c.getString() : String.valueOf(arg));
            }
        }
        sb.append(pattern, last, pattern.length());
        return sb.toString();
    }

    /**
     * Translations load once, from every namespace's en_us.json in the class path directories and
     * jars, a later file's key replacing an earlier one; the game instead reads them through its
     * resource manager for the chosen language.
     */
    private static synchronized Map<String, String> table() {
        if (table == null) {
            Map<String, String> loaded = new HashMap<>();
            Deque<String> entries = new ArrayDeque<>();
            for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
                entries.add(entry);
            }
            // a launcher such as `mvn exec:java` puts the project on a URLClassLoader, not on java.class.path
            for (ClassLoader loader = Language.class.getClassLoader(); loader != null; loader = loader.getParent()) {
                if (loader instanceof URLClassLoader urls) {
                    for (URL url : urls.getURLs()) {
                        if ("file".equals(url.getProtocol())) {
                            try {
                                entries.add(Path.of(url.toURI()).toString());
                            } catch (URISyntaxException | IllegalArgumentException e) {
                                // not a plain file
                            }
                        }
                    }
                }
            }
            Set<Path> seen = new HashSet<>();
            while (!entries.isEmpty()) {
                String entry = entries.poll();
                if (entry.isEmpty()) {
                    continue;
                }
                Path path = Path.of(entry).toAbsolutePath().normalize();
                if (!seen.add(path)) {
                    continue;
                }
                try {
                    if (Files.isDirectory(path)) {
                        loadDirectory(path, loaded);
                    } else if (Files.isRegularFile(path)) {
                        loadJar(path, loaded, entries);
                    }
                } catch (IOException | RuntimeException e) {
                    org.slf4j.LoggerFactory.getLogger(Language.class).warn("Could not read translations from {}: {}", path, e.toString());
                }
            }
            table = loaded;
        }
        return table;
    }

    private static void loadDirectory(Path root, Map<String, String> into) throws IOException {
        Path assets = root.resolve("assets");
        if (!Files.isDirectory(assets)) {
            return;
        }
        try (var namespaces = Files.list(assets)) {
            for (Path ns : (Iterable<Path>) namespaces.sorted()::iterator) {
                Path file = ns.resolve("lang").resolve("en_us.json");
                if (Files.isRegularFile(file)) {
                    try (InputStream in = Files.newInputStream(file)) {
                        read(in, into);
                    }
                }
            }
        }
    }

    private static void loadJar(Path jar, Map<String, String> into, Deque<String> entries) throws IOException {
        try (JarFile file = new JarFile(jar.toFile())) {
            Enumeration<JarEntry> all = file.entries();
            while (all.hasMoreElements()) {
                JarEntry entry = all.nextElement();
                if (LANG_FILE.matcher(entry.getName()).matches()) {
                    try (InputStream in = file.getInputStream(entry)) {
                        read(in, into);
                    }
                }
            }
            // manifest-only jars (as a test runner may use) name the real classpath here
            Manifest manifest = file.getManifest();
            String classPath = manifest == null ? null : manifest.getMainAttributes().getValue(Attributes.Name.CLASS_PATH);
            if (classPath != null) {
                for (String ref : classPath.trim().split("\\s+")) {
                    try {
                        entries.add(Path.of(jar.getParent().toUri().resolve(ref)).toString());
                    } catch (IllegalArgumentException e) {
                        // not a file reference
                    }
                }
            }
        }
    }

    private static void read(InputStream in, Map<String, String> into) throws IOException {
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            JsonObject object = JsonParser.parseReader(reader).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : object.entrySet()) {
                into.put(e.getKey(), e.getValue().getAsString());
            }
        }
    }
}
