// Stand-in for the host's API (Minecraft): a player on the server; its messages go to the console.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import net.minecraft.network.chat.Component;
import net.minecraft.server.Console;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.network.simple.SimpleChannel;

public class ServerPlayer extends Player {
    private final MinecraftServer server;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
    }

    public MinecraftServer m_20194_() {
        return server;
    }

    public ServerLevel m_284548_() {
        return (ServerLevel) m_9236_();
    }

    /** Sends a system message: "[chat] text" or "[actionbar] text" (with the name for a player without the client). */
    public void m_240418_(Component message, boolean overlay) {
        String kind = overlay ? "actionbar" : "chat";
        String who = this == SimpleChannel.clientPlayer ? "" : " " + getGameProfile().getName();
        Console.print("[" + kind + who + "] " + message.getString());
    }

    @Override
    public void m_5661_(Component message, boolean actionBar) {
        m_240418_(message, actionBar);
    }
}
