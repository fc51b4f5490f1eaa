// Stand-in for Forge's ForgeConfigSpec (not the game): typed values read from a TOML file via night-config.
package net.minecraftforge.common;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.function.Function;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.io.ParsingMode;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.electronwill.nightconfig.toml.TomlParser;
import com.electronwill.nightconfig.toml.TomlWriter;

import net.minecraftforge.fml.config.IConfigSpec;

public class ForgeConfigSpec implements IConfigSpec<ForgeConfigSpec> {
    private final List<ConfigValue<?>> values;

    private ForgeConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
    }

    /** Reads the file (written with the defaults when absent); a missing, wrong-typed or out-of-range value gets its default. */
    @Override
    public void loadFile(Path file) {
        CommentedConfig read = TomlFormat.newConfig(LinkedHashMap::new);
        boolean exists = Files.isRegularFile(file);
        try {
            if (exists) {
                try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                    new TomlParser().parse(reader, read, ParsingMode.REPLACE);
                }
            }
            boolean corrected = !exists;
            CommentedConfig out = TomlFormat.newConfig(LinkedHashMap::new);
            for (ConfigValue<?> value : values) {
                corrected |= !value.accept(read.get(value.path));
                out.set(value.path, value.value);
                if (value.comment != null) {
                    out.setComment(value.path, value.comment);
                }
            }
            if (corrected) {
                if (file.getParent() != null) {
                    Files.createDirectories(file.getParent());
                }
                try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                    new TomlWriter().write(out, writer);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot load config " + file, e);
        }
    }

    public static class Builder {
        private final List<String> currentPath = new ArrayList<>();
        private final List<String> pendingComment = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();

        /**
         * The name is kept as one path element here, while Forge's push splits a dotted name such
         * as "a.b" into two levels.
         */
        public Builder push(String path) {
            currentPath.add(path);
            return this;
        }

        public Builder pop() {
            if (currentPath.isEmpty()) {
                throw new IllegalStateException("pop() without a matching push()");
            }
            currentPath.remove(currentPath.size() - 1);
            return this;
        }

        public Builder comment(String comment) {
            pendingComment.add(comment);
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(), path, defaultValue,
                    raw -> raw instanceof Boolean b ? b : null);
        }

        @SuppressWarnings("unchecked")
        public <T> ConfigValue<T> define(String path, T defaultValue) {
            Class<?> type = defaultValue.getClass();
            return add(new ConfigValue<>(), path, defaultValue, raw -> type.isInstance(raw) ? (T) raw : null);
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(), path, defaultValue, raw -> {
                if (raw instanceof Integer || raw instanceof Long) {
                    long v = ((Number) raw).longValue();
                    return v >= min && v <= max ? (int) v : null;
                }
                return null;
            });
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(), path, defaultValue, raw -> {
                if (raw instanceof Number n) {
                    double v = n.doubleValue();
                    return v >= min && v <= max ? v : null;
                }
                return null;
            });
        }

        /**
         * As with push, a dotted name stays a single key here, whereas Forge's define splits it on
         * the dots.
         */
        private <T, V extends ConfigValue<T>> V add(V value, String name, T defaultValue, Function<Object, T> check) {
            ConfigValue<T> v = value;
            v.path = new ArrayList<>(currentPath);
            v.path.add(name);
            v.defaultValue = defaultValue;
            v.value = defaultValue;
            v.check = check;
            v.comment = pendingComment.isEmpty() ? null : String.join("\n", pendingComment);
            pendingComment.clear();
            values.add(v);
            return value;
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(new ArrayList<>(values));
        }
    }

    public static class ConfigValue<T> {
        private List<String> path;
        private T defaultValue;
        private volatile T value;
        private Function<Object, T> check;
        private String comment;

        /**
         * Before any load this returns the default; Forge's get throws IllegalStateException until
         * the config has been loaded.
         */
        public T get() {
            return value;
        }

        public void set(T value) {
            this.value = value;
        }

        /** Takes the value read from the file; false (default kept) when it is missing or invalid. */
        private boolean accept(Object raw) {
            T checked = raw == null ? null : check.apply(raw);
            value = checked != null ? checked : defaultValue;
            return checked != null;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
    }

    public static class IntValue extends ConfigValue<Integer> {
    }

    public static class DoubleValue extends ConfigValue<Double> {
    }
}
