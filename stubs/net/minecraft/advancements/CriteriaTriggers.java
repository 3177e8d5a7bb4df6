// Stand-in for the host's API (Minecraft): the criterion triggers, and the loading of the advancements.
package net.minecraft.advancements;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraft.advancements.critereon.SimpleCriterionTrigger;
import net.minecraft.resources.ResourceLocation;

/**
 * Unlike the host, whose registration throws an IllegalArgumentException when a trigger id is
 * already registered, this stub lets a later trigger with the same id replace the earlier one.
 */
public class CriteriaTriggers {
    private static final Map<ResourceLocation, SimpleCriterionTrigger<?>> TRIGGERS = new LinkedHashMap<>();

    /** Registers a trigger under its id (a later one with the same id replaces it) and returns it. */
    public static <T extends SimpleCriterionTrigger<?>> T m_10595_(T trigger) {
        TRIGGERS.put(trigger.m_7295_(), trigger);
        return trigger;
    }

    /**
     * Reads every data/<ns>/advancements/**.json on the class path (directories and jars) and gives
     * each criterion's "conditions" to its registered trigger, replacing the criteria read before.
     * Criteria of unregistered triggers are skipped.
     */
    public static void loadAdvancements() {
        for (SimpleCriterionTrigger<?> t : TRIGGERS.values()) t.clearCriteria();
        Map<ResourceLocation, String> files = new TreeMap<>((a, b) -> a.toString().compareTo(b.toString()));
        try {
            // The host loads advancements from data packs through its resource manager during a
            // data reload. This stub instead scans the "data" folders on the class path, both
            // directories and jars, and keeps the first copy it finds of each id.
            Enumeration<URL> roots = CriteriaTriggers.class.getClassLoader().getResources("data");
            while (roots.hasMoreElements()) {
                URL url = roots.nextElement();
                if (url.getProtocol().equals("file")) readDirectory(Paths.get(url.toURI()), files);
                else if (url.getProtocol().equals("jar")) readJar(url, files);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        for (Map.Entry<ResourceLocation, String> file : files.entrySet()) {
            JsonObject json = JsonParser.parseString(file.getValue()).getAsJsonObject();
            if (!json.has("criteria")) continue;
            for (Map.Entry<String, JsonElement> c : json.getAsJsonObject("criteria").entrySet()) {
                JsonObject criterion = c.getValue().getAsJsonObject();
                SimpleCriterionTrigger<?> trigger = TRIGGERS.get(new ResourceLocation(criterion.get("trigger").getAsString()));
                if (trigger == null) continue;
                JsonObject conditions = criterion.has("conditions") ? criterion.getAsJsonObject("conditions") : new JsonObject();
                trigger.addCriterion(file.getKey(), conditions);
            }
        }
    }

    /** data/<ns>/advancements/<path>.json gives the id ns:path. */
    private static ResourceLocation idOf(String relative) {
        String[] parts = relative.split("/", 3);
        if (parts.length < 3 || !parts[1].equals("advancements") || !parts[2].endsWith(".json")) return null;
        return new ResourceLocation(parts[0], parts[2].substring(0, parts[2].length() - ".json".length()));
    }

    private static void readDirectory(Path data, Map<ResourceLocation, String> files) throws IOException {
        try (Stream<Path> paths = Files.walk(data)) {
            for (Path p : (Iterable<Path>) paths::iterator) {
                if (!Files.isRegularFile(p)) continue;
                ResourceLocation id = idOf(data.relativize(p).toString().replace('\\', '/'));
                if (id != null) files.putIfAbsent(id, Files.readString(p, StandardCharsets.UTF_8));
            }
        }
    }

    private static void readJar(URL url, Map<ResourceLocation, String> files) throws IOException, URISyntaxException {
        String spec = url.getPath();
        String jarPath = spec.substring(0, spec.indexOf("!/"));
        try (JarFile jar = new JarFile(Paths.get(new java.net.URI(jarPath)).toFile())) {
            Enumeration<JarEntry> entries = jar.entries();
            while (entries.hasMoreElements()) {
                JarEntry entry = entries.nextElement();
                if (entry.isDirectory() || !entry.getName().startsWith("data/")) continue;
                ResourceLocation id = idOf(entry.getName().substring("data/".length()));
                if (id == null) continue;
                try (InputStream in = jar.getInputStream(entry)) {
                    files.putIfAbsent(id, new String(in.readAllBytes(), StandardCharsets.UTF_8));
                }
            }
        }
    }
}
