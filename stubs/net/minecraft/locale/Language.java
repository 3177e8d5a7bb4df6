// Stand-in for the host's API (Minecraft): the en_us translations from every assets/<ns>/lang/en_us.json on the class path.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class Language {
    private static final Pattern LANG_ENTRY = Pattern.compile("assets/[^/]+/lang/en_us\\.json");
    private static Language instance;

    private final Map<String, String> entries = new HashMap<>();

    private Language() {}

    public static synchronized Language getInstance() {
        if (instance == null) instance = load();
        return instance;
    }

    /** The translation of the key, or the key itself when unknown. */
    public String getOrDefault(String key) {
        return entries.getOrDefault(key, key);
    }

    /**
     * Unlike Minecraft, which loads the selected language through its resource manager, this reads
     * only en_us.json from each class-path directory or jar, plus the roots of any assets
     * resources. It loads once, and a key found in a later file replaces the earlier translation.
     */
    private static Language load() {
        Set<Path> roots = new LinkedHashSet<>();
        for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator))
            if (!entry.isEmpty()) roots.add(Paths.get(entry).toAbsolutePath().normalize());
        try {
            Enumeration<URL> urls = Language.class.getClassLoader().getResources("assets");
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                if (url.getProtocol().equals("file")) {
                    roots.add(Paths.get(url.toURI()).getParent().toAbsolutePath().normalize());
                } else if (url.getProtocol().equals("jar")) {
                    String file = url.getPath();
                    roots.add(Paths.get(new URL(file.substring(0, file.indexOf("!/"))).toURI()).toAbsolutePath().normalize());
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Cannot list the class path resources", e);
        }
        Language language = new Language();
        try {
            for (Path root : roots) {
                if (Files.isDirectory(root)) language.readDirectory(root.resolve("assets"));
                else if (Files.isRegularFile(root) && root.toString().matches(".*\\.(jar|zip)")) language.readJar(root);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return language;
    }

    private void readDirectory(Path assets) throws IOException {
        if (!Files.isDirectory(assets)) return;
        try (DirectoryStream<Path> namespaces = Files.newDirectoryStream(assets)) {
            for (Path ns : namespaces) {
                Path file = ns.resolve("lang").resolve("en_us.json");
                if (Files.isRegularFile(file)) read(Files.readString(file, StandardCharsets.UTF_8));
            }
        }
    }

    private void readJar(Path jar) throws IOException {
        try (ZipFile zip = new ZipFile(jar.toFile())) {
            Enumeration<? extends ZipEntry> all = zip.entries();
            while (all.hasMoreElements()) {
                ZipEntry entry = all.nextElement();
                if (!LANG_ENTRY.matcher(entry.getName()).matches()) continue;
                try (InputStream in = zip.getInputStream(entry)) {
                    read(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                }
            }
        }
    }

    private void read(String json) {
        for (Map.Entry<String, JsonElement> e : JsonParser.parseString(json).getAsJsonObject().entrySet())
            entries.put(e.getKey(), e.getValue().getAsString());
    }
}
