// Stand-in for the host class net.neoforged.neoforge.common.ModConfigSpec.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

/** A config spec: the values its builder defined, in order. No file behind it: values start at their defaults. */
public class ModConfigSpec {
    private final List<ConfigValue<?>> values;

    private ModConfigSpec(List<ConfigValue<?>> values) { this.values = Collections.unmodifiableList(values); }

    /**
     * Always true here; NeoForge's spec reports whether a config file has been loaded into it.
     */
    public boolean isLoaded() { return true; }

    /** Every value, in definition order. */
    public List<ConfigValue<?>> getValues() { return values; }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final List<String> path = new ArrayList<>();

        /**
         * The lines are discarded here; NeoForge writes them above the value in the config file.
         */
        public Builder comment(String... lines) { return this; }

        public Builder push(String section) {
            path.addAll(List.of(section.split("\\.")));
            return this;
        }

        public Builder pop() {
            if (path.isEmpty()) throw new IllegalStateException("pop() without push()");
            path.removeLast();
            return this;
        }

        private <T, V extends ConfigValue<T>> V add(V value, String name, T def) {
            List<String> full = new ArrayList<>(path);
            full.addAll(List.of(name.split("\\.")));
            value.init(List.copyOf(full), def);
            values.add(value);
            return value;
        }

        public BooleanValue define(String name, boolean def) { return add(new BooleanValue(), name, def); }

        /**
         * The validator is ignored, as are min and max in defineInRange; NeoForge checks loaded
         * values with them and corrects any that fail.
         */
        public <T> ConfigValue<T> define(String name, T def, Predicate<Object> validator) { return add(new ConfigValue<>(), name, def); }

        public IntValue defineInRange(String name, int def, int min, int max) {
            return add(new IntValue(), name, def);
        }

        public DoubleValue defineInRange(String name, double def, double min, double max) {
            return add(new DoubleValue(), name, def);
        }

        public <E extends Enum<E>> EnumValue<E> defineEnum(String name, E def) {
            return add(new EnumValue<>(), name, def);
        }

        public ModConfigSpec build() {
            if (!path.isEmpty()) throw new IllegalStateException("unbalanced push: " + path);
            return new ModConfigSpec(values);
        }
    }

    public static class ConfigValue<T> implements java.util.function.Supplier<T> {
        private List<String> path;
        private T def;
        private T value;

        void init(List<String> path, T def) {
            this.path = path;
            this.def = def;
            this.value = def;
        }

        @Override
        public T get() { return value; }

        public T getRaw() { return value; }

        public T getDefault() { return def; }

        public void set(T value) { this.value = value; }

        /** No file behind the stand-in config, so nothing to write. */
        public void save() {}

        public List<String> getPath() { return path; }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {}

    public static class IntValue extends ConfigValue<Integer> {}

    public static class DoubleValue extends ConfigValue<Double> {}

    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {}
}
