// Stand-in for the host's API (Minecraft): who runs a command (a player, or nobody).
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    private final ServerPlayer player;
    private final int permissionLevel;

    /** player may be null (a source that is not a player); permissionLevel is its operator level, 0 to 4. */
    public CommandSourceStack(ServerPlayer player, int permissionLevel) {
        this.player = player;
        this.permissionLevel = permissionLevel;
    }

    /** getPlayerOrException */
    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
        return player;
    }

    /** hasPermission: the source's operator level is at least the level asked. */
    public boolean m_6761_(int level) {
        return permissionLevel >= level;
    }
}
