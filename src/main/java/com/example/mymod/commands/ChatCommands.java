/*
 * Registers chat commands that relay a message to the online members of the sender's guild or
 * party. Each of the four command trees ends in a greedy string argument, so everything after the
 * literal, spaces included, becomes the message. The short and long forms call the same handler. A
 * handler looks up the sender's group and refuses with a red notice and result 0 when there is
 * none; otherwise it builds one formatted line and delivers it to each member the server's player
 * list can resolve.
 */
package com.example.mymod.commands;

import com.example.mymod.guild.Guild;
import com.example.mymod.guild.GuildManager;
import com.example.mymod.party.Party;
import com.example.mymod.party.PartyManager;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ChatCommands {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // /g — гильдейский чат
        dispatcher.register(Commands.m_82127_("g")
                .then(Commands.m_82129_("message", StringArgumentType.greedyString())
                        .executes(ctx -> guildChat(ctx.getSource(), StringArgumentType.getString(ctx, "message")))));

        // Brigadier merges literals that share a name, so this "guild" tree coexists with the
        // accept, decline and leave branches that GuildCommand registers on the same dispatcher.
        dispatcher.register(Commands.m_82127_("guild")
                .then(Commands.m_82127_("chat")
                        .then(Commands.m_82129_("message", StringArgumentType.greedyString())
                                .executes(ctx -> guildChat(ctx.getSource(), StringArgumentType.getString(ctx, "message"))))));

        // /p — групповой чат
        dispatcher.register(Commands.m_82127_("p")
                .then(Commands.m_82129_("message", StringArgumentType.greedyString())
                        .executes(ctx -> partyChat(ctx.getSource(), StringArgumentType.getString(ctx, "message")))));

        dispatcher.register(Commands.m_82127_("party")
                .then(Commands.m_82127_("chat")
                        .then(Commands.m_82129_("message", StringArgumentType.greedyString())
                                .executes(ctx -> partyChat(ctx.getSource(), StringArgumentType.getString(ctx, "message"))))));
    }

    private static int guildChat(CommandSourceStack source, String message) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        Guild guild = GuildManager.getByPlayer(player.m_20148_());
        if (guild == null) {
            player.m_5661_(Component.m_237113_("§cВы не в гильдии!"), false);
            return 0;
        }
        // The § codes set the colours: a gold tag, a yellow sender name and white message text.
        // The player's text is appended as typed.
        Component chatMsg = Component.m_237113_("§6[Гильдия] §e" + player.m_7755_().getString() + "§f: " + message);
        // The server comes from the Forge lifecycle hook rather than from the command source. If
        // it is null, nobody receives the line, but the command still returns 1.
        MinecraftServer server = net.minecraftforge.server.ServerLifecycleHooks.getCurrentServer();
        if (server != null) {
            for (java.util.UUID memberId : guild.getMembers()) {
                // Members whose lookup returns null are skipped, so only resolvable members
                // receive the line.
                ServerPlayer member = server.m_6846_().m_11259_(memberId);
                if (member != null) member.m_213846_(chatMsg);
            }
        }
        return 1;
    }

    private static int partyChat(CommandSourceStack source, String message) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        Party party = PartyManager.getPlayerParty(player.m_20148_());
        if (party == null) {
            player.m_5661_(Component.m_237113_("§cВы не в группе!"), false);
            return 0;
        }
        // Same layout as guild chat but with an aqua party tag; the rest of the method follows
        // guildChat step for step.
        Component chatMsg = Component.m_237113_("§b[Группа] §e" + player.m_7755_().getString() + "§f: " + message);
        MinecraftServer server = net.minecraftforge.server.ServerLifecycleHooks.getCurrentServer();
        if (server != null) {
            for (java.util.UUID memberId : party.getMembers()) {
                ServerPlayer member = server.m_6846_().m_11259_(memberId);
                if (member != null) member.m_213846_(chatMsg);
            }
        }
        return 1;
    }
}
