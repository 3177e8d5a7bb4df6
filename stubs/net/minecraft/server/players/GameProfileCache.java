// Stand-in for the host's API (Minecraft): the profiles of the players seen on this server, kept in
// the game folder's usercache.json across starts.
package net.minecraft.server.players;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

public class GameProfileCache {
    private final Map<UUID, GameProfile> profiles = new LinkedHashMap<>();
    private final Path file;

    /** Reads the names kept in file, if any. */
    public GameProfileCache(Path file) {
        this.file = file;
        try {
            if (!Files.exists(file)) return;
            for (JsonElement e : JsonParser.parseString(Files.readString(file)).getAsJsonArray()) {
                JsonObject o = e.getAsJsonObject();
                UUID id = UUID.fromString(o.get("uuid").getAsString());
                profiles.put(id, new GameProfile(id, o.get("name").getAsString()));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Keeps the profile, in memory and in the file. */
    public void add(GameProfile profile) {
        profiles.put(profile.getId(), profile);
        JsonArray all = new JsonArray();
        for (GameProfile p : profiles.values()) {
            JsonObject o = new JsonObject();
            o.addProperty("name", p.getName());
            o.addProperty("uuid", p.getId().toString());
            all.add(o);
        }
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, all.toString());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public Optional<GameProfile> m_11002_(UUID id) {
        return Optional.ofNullable(profiles.get(id));
    }
}
