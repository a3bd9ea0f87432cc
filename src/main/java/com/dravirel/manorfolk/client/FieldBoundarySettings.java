/*
 * Keeps the client's visibility switches for field boundaries and field flags, each as a global
 * default plus per-field overrides keyed by dimension and position, and stores them in a
 * properties file in the config directory. The static initializer loads the file once, on first
 * use of the class, and every mutator then rewrites the whole file. A per-field override is kept
 * only while it differs from its global default, and flipping a global default clears its
 * overrides so every field follows the new value.
 */
package com.dravirel.manorfolk.client;

import com.dravirel.manorfolk.Manorfolk;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.loading.FMLPaths;

public final class FieldBoundarySettings {
    private static final String BOUNDARIES_KEY = "fieldBoundariesVisible";
    private static final String FLAGS_KEY = "fieldFlagsVisible";
    private static final String FIELD_BOUNDARY_PREFIX = "fieldBoundary.";
    private static final String FIELD_FLAG_PREFIX = "fieldFlag.";
    /**
     * Resolved once at class initialization; load and save share this one file, which holds both
     * global keys and every per-field entry under the two prefixes.
     */
    private static final Path SETTINGS_PATH = FMLPaths.CONFIGDIR.get().resolve("manorfolk-client.properties");
    /**
     * True is the default when the file is absent or lacks the key.
     */
    private static boolean visible = true;
    private static boolean flagsVisible = true;
    /**
     * Maps encoded field keys to a value that differs from visible; a missing entry means the
     * field follows visible.
     */
    private static final Map<String, Boolean> fieldBoundaryOverrides = new HashMap<>();
    private static final Map<String, Boolean> fieldFlagOverrides = new HashMap<>();

    static {
        // Runs before any accessor can be called, so the first read already sees persisted values;
        // a read error is logged and the defaults stay.
        load();
    }

    private FieldBoundarySettings() {
    }

    public static boolean isVisible() {
        return visible;
    }

    public static void toggleVisible() {
        visible = !visible;
        // Overrides were stored only as deviations from the old default, so they are dropped
        // rather than reinterpreted against the new one.
        fieldBoundaryOverrides.clear();
        save();
    }

    public static boolean isVisible(ResourceLocation dimension, BlockPos fieldPos) {
        // Example: with visible true and no entry for the field, this returns true; an entry of
        // false wins over the default.
        return fieldBoundaryOverrides.getOrDefault(fieldKey(dimension, fieldPos), visible);
    }

    public static void toggleVisible(ResourceLocation dimension, BlockPos fieldPos) {
        // Example: with global true and no entry, this passes false and an override is stored;
        // toggling again passes true, which equals the default, so the entry is removed.
        setVisible(dimension, fieldPos, !isVisible(dimension, fieldPos));
    }

    public static void setVisible(ResourceLocation dimension, BlockPos fieldPos, boolean fieldVisible) {
        String key = fieldKey(dimension, fieldPos);
        // Compared with the current global value, which decides whether the entry is stored or
        // removed.
        setOverride(fieldBoundaryOverrides, key, fieldVisible, visible);
        // Each change rewrites the file on the calling thread.
        save();
    }

    public static boolean areFlagsVisible() {
        return flagsVisible;
    }

    public static void toggleFlagsVisible() {
        flagsVisible = !flagsVisible;
        // Same reasoning as the boundary toggle: flag overrides are deviations from the old flag
        // default.
        fieldFlagOverrides.clear();
        save();
    }

    public static boolean areFlagsVisible(ResourceLocation dimension, BlockPos fieldPos) {
        return fieldFlagOverrides.getOrDefault(fieldKey(dimension, fieldPos), flagsVisible);
    }

    public static void toggleFlagsVisible(ResourceLocation dimension, BlockPos fieldPos) {
        setFlagsVisible(dimension, fieldPos, !areFlagsVisible(dimension, fieldPos));
    }

    public static void setFlagsVisible(ResourceLocation dimension, BlockPos fieldPos, boolean fieldVisible) {
        String key = fieldKey(dimension, fieldPos);
        setOverride(fieldFlagOverrides, key, fieldVisible, flagsVisible);
        save();
    }

    private static void load() {
        // With no file the in-memory defaults stay, and nothing is written until the first change.
        if (!Files.isRegularFile(SETTINGS_PATH)) return;
        Properties properties = new Properties();
        try (InputStream input = Files.newInputStream(SETTINGS_PATH)) {
            properties.load(input);
            // A missing key keeps the current value; any text other than "true", ignoring case,
            // parses as false.
            visible = Boolean.parseBoolean(properties.getProperty(BOUNDARIES_KEY, Boolean.toString(visible)));
            flagsVisible = Boolean.parseBoolean(properties.getProperty(FLAGS_KEY, Boolean.toString(flagsVisible)));
            // Reached only after the file parsed, so a failed read leaves the existing overrides
            // untouched.
            fieldBoundaryOverrides.clear();
            fieldFlagOverrides.clear();
            // Stored keys are taken back as they are, without decoding; a hand-written entry equal
            // to the default stays until setOverride next touches that key.
            for (String propertyName : properties.stringPropertyNames()) {
                if (propertyName.startsWith(FIELD_BOUNDARY_PREFIX)) {
                    fieldBoundaryOverrides.put(
                        propertyName.substring(FIELD_BOUNDARY_PREFIX.length()),
                        Boolean.parseBoolean(properties.getProperty(propertyName))
                    );
                } else if (propertyName.startsWith(FIELD_FLAG_PREFIX)) {
                    fieldFlagOverrides.put(
                        propertyName.substring(FIELD_FLAG_PREFIX.length()),
                        Boolean.parseBoolean(properties.getProperty(propertyName))
                    );
                }
            }
        } catch (IOException exception) {
            Manorfolk.LOGGER.warn("Could not load client visibility settings", exception);
        }
    }

    private static void save() {
        Properties properties = new Properties();
        properties.setProperty(BOUNDARIES_KEY, Boolean.toString(visible));
        properties.setProperty(FLAGS_KEY, Boolean.toString(flagsVisible));
        // Each property name is the prefix plus the encoded field key, which load strips off
        // again.
        fieldBoundaryOverrides.forEach((key, value) -> properties.setProperty(FIELD_BOUNDARY_PREFIX + key, Boolean.toString(value)));
        fieldFlagOverrides.forEach((key, value) -> properties.setProperty(FIELD_FLAG_PREFIX + key, Boolean.toString(value)));
        try {
            // Creates the config directory if needed; any failure is logged, and the in-memory
            // values remain in effect for the session.
            Files.createDirectories(SETTINGS_PATH.getParent());
            try (OutputStream output = Files.newOutputStream(SETTINGS_PATH)) {
                properties.store(output, "Manorfolk client settings");
            }
        } catch (IOException exception) {
            Manorfolk.LOGGER.warn("Could not save client visibility settings", exception);
        }
    }

    private static void setOverride(
        Map<String, Boolean> overrides,
        String key,
        boolean value,
        boolean defaultValue
    ) {
        // Example: with a default of true, setting true removes the key and setting false stores
        // false.
        if (value == defaultValue) overrides.remove(key);
        else overrides.put(key, value);
    }

    private static String fieldKey(ResourceLocation dimension, BlockPos fieldPos) {
        // The position is packed into one long; the URL-safe Base64 form without padding uses only
        // letters, digits, '-' and '_', so the key needs no escaping as a property name.
        String rawKey = dimension + "|" + fieldPos.asLong();
        return Base64.getUrlEncoder()
            .withoutPadding()
            .encodeToString(rawKey.getBytes(StandardCharsets.UTF_8));
    }
}
