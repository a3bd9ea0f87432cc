// Stand-in for the host class net.minecraft.locale.Language.
package net.minecraft.locale;

import java.io.*;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.jar.*;

/** Stand-in: the en_us table, merged from every assets/<namespace>/lang/en_us.json on the class path. */
public class Language {
    private static Language instance;
    private final Map<String, String> table;

    /** The few game and NeoForge texts the host's own screens show. */
    private static final Map<String, String> HOST_TEXTS = Map.of("gui.done", "Done", "container.inventory", "Inventory",
            "container.chest", "Chest", "container.barrel", "Barrel", "neoforge.configuration.uitext.reset", "Reset",
            "neoforge.configuration.uitext.undo", "Undo");

    private Language(Map<String, String> table) { this.table = table; }

    /**
     * The game's Language instance is set up when the class loads, from the vanilla en_us file
     * only. This stub builds it on the first call instead, from every namespace's en_us.json on
     * the class path plus HOST_TEXTS, and it fills vanilla item, block and entity names from their
     * ids.
     */
    public static synchronized Language getInstance() {
        if (instance == null) instance = new Language(load());
        return instance;
    }

    public String getOrDefault(String key, String fallback) {
        String found = table.getOrDefault(key, HOST_TEXTS.get(key));
        // No vanilla lang file here: a vanilla item, block or entity name is made from its id (oak_log -> Oak Log).
        if (found == null && key.matches("(item|block|entity)\\.minecraft\\.[a-z0-9_]+")) {
            StringBuilder name = new StringBuilder();
            for (String word : key.substring(key.lastIndexOf('.') + 1).split("_")) name.append(name.isEmpty() ? "" : " ").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
            return name.toString();
        }
        return found != null ? found : fallback;
    }

    /**
     * Roots are read in class-path order into one HashMap, so a key defined in two files takes the
     * later file's text. A file that fails to read or parse is reported, and the rest of that root
     * is skipped.
     */
    private static Map<String, String> load() {
        Set<Path> roots = new LinkedHashSet<>();
        for (String e : System.getProperty("java.class.path", "").split(File.pathSeparator)) if (!e.isEmpty()) roots.add(Paths.get(e));
        try {
            for (URL u : Collections.list(Language.class.getClassLoader().getResources("assets")))
                if (u.getProtocol().equals("file")) roots.add(Paths.get(u.toURI()).getParent());
        } catch (Exception ignored) {}
        Map<String, String> table = new HashMap<>();
        for (Path root : roots) {
            try {
                if (Files.isDirectory(root)) {
                    Path assets = root.resolve("assets");
                    if (!Files.isDirectory(assets)) continue;
                    try (DirectoryStream<Path> dirs = Files.newDirectoryStream(assets)) {
                        for (Path ns : dirs) {
                            Path f = ns.resolve("lang/en_us.json");
                            if (Files.isRegularFile(f)) parse(Files.readString(f, StandardCharsets.UTF_8), table);
                        }
                    }
                } else if (Files.isRegularFile(root) && root.toString().endsWith(".jar")) {
                    try (JarFile jar = new JarFile(root.toFile())) {
                        for (JarEntry e : Collections.list(jar.entries()))
                            if (e.getName().matches("assets/[^/]+/lang/en_us\\.json"))
                                try (InputStream in = jar.getInputStream(e)) { parse(new String(in.readAllBytes(), StandardCharsets.UTF_8), table); }
                    }
                }
            } catch (IOException | RuntimeException e) {
                System.err.println("[Language] could not read " + root + ": " + e);
            }
        }
        return table;
    }

    /** A flat JSON object of string values. */
    static void parse(String json, Map<String, String> out) {
        com.google.gson.JsonParser.parseString(json).getAsJsonObject().entrySet().forEach(e -> out.put(e.getKey(), e.getValue().getAsString()));
    }
}
