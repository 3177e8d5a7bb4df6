// Stand-in for the host's API (Forge): which mods are loaded (mods.toml files on the class path and the host.mods setting).
package net.minecraftforge.fml;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ModList {
    private static final Pattern MOD_ID = Pattern.compile("(?m)^\\s*modId\\s*=\\s*\"([^\"]*)\"");
    private static ModList instance;

    private final Set<String> tomlIds = new HashSet<>();

    private ModList() {}

    public static synchronized ModList get() {
        if (instance == null) {
            instance = new ModList();
            try {
                Enumeration<URL> files = ModList.class.getClassLoader().getResources("META-INF/mods.toml");
                while (files.hasMoreElements()) {
                    try (InputStream in = files.nextElement().openStream()) {
                        Matcher m = MOD_ID.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                        while (m.find()) instance.tomlIds.add(m.group(1));
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return instance;
    }

    /** True for a modId of a mods.toml on the class path or an id listed in the system property host.mods (comma separated). */
    public boolean isLoaded(String modId) {
        if (tomlIds.contains(modId)) return true;
        for (String id : System.getProperty("host.mods", "").split(","))
            if (id.trim().equals(modId)) return true;
        return false;
    }
}
