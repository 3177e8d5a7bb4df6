// Stand-in for the host's API (Minecraft): the online players.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Keeps the online players in join order; adding one also stores its profile in the server's
 * profile cache, and lookups by name ignore case.
 */
public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    /** Puts the player online (and in the profile cache). */
    public void addPlayer(ServerPlayer player) {
        players.add(player);
        server.m_129927_().add(player.getGameProfile());
    }

    public void removePlayer(ServerPlayer player) {
        players.remove(player);
    }

    public List<ServerPlayer> m_11314_() {
        return Collections.unmodifiableList(players);
    }

    public ServerPlayer m_11259_(UUID id) {
        for (ServerPlayer p : players) if (p.m_20148_().equals(id)) return p;
        return null;
    }

    public ServerPlayer m_11255_(String name) {
        for (ServerPlayer p : players) if (p.getGameProfile().getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    /** Sends the message to every online player. */
    public void m_240416_(Component message, boolean overlay) {
        for (ServerPlayer p : new ArrayList<>(players)) p.m_240418_(message, overlay);
    }
}
