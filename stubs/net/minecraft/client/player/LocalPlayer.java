// Stand-in for the host's API (Minecraft): the player of this client.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.server.Console;
import net.minecraft.world.entity.player.Player;

/**
 * Prints to the console; Minecraft shows it on screen.
 */
public class LocalPlayer extends Player {

    public LocalPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }

    @Override
    public void m_5661_(Component message, boolean actionBar) {
        Console.print((actionBar ? "[actionbar] " : "[chat] ") + message.getString());
    }
}
