/*
 * Handles a player's answer to a guild invitation and voluntary departure, as subcommands under
 * /guild. Each handler acts through GuildManager and then pushes fresh guild state over
 * GuildNetwork so the clients involved see the change.
 */
package com.example.mymod.commands;

import com.example.mymod.guild.Guild;
import com.example.mymod.guild.GuildManager;
import com.example.mymod.network.GuildNetwork;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class GuildCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("guild")
                .then(Commands.m_82127_("accept").executes(ctx -> accept(ctx.getSource())))
                .then(Commands.m_82127_("decline").executes(ctx -> decline(ctx.getSource())))
                .then(Commands.m_82127_("leave").executes(ctx -> leave(ctx.getSource())))
        );
    }

    private static int accept(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        // Joining is refused up front for players already in a guild. This is the only path that
        // yields 0; a missing invite still returns 1 after its notice.
        if (GuildManager.getByPlayer(player.m_20148_()) != null) {
            player.m_5661_(Component.m_237113_("§cВы уже в гильдии!"), false);
            return 0;
        }
        if (GuildManager.acceptInvite(player.m_20148_())) {
            // The guild is looked up again after acceptInvite succeeds. If that lookup finds
            // nothing, the null check skips both the message and the sync.
            Guild guild = GuildManager.getByPlayer(player.m_20148_());
            if (guild != null) {
                player.m_5661_(Component.m_237113_("§aВы вступили в гильдию «" + guild.getName() + "»!"), false);
                GuildNetwork.syncGuildToAllMembers(guild);
            }
        } else {
            player.m_5661_(Component.m_237113_("§cПриглашение не найдено."), false);
        }
        return 1;
    }

    private static int decline(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        // The invite is read before declineInvite so that its inviterId is still at hand for the
        // sync afterwards. With no invite, the notice is still shown and no sync happens.
        GuildManager.PendingInvite invite = GuildManager.getInvite(player.m_20148_());
        GuildManager.declineInvite(player.m_20148_());
        player.m_5661_(Component.m_237113_("§eПриглашение отклонено."), false);
        // Владелец видит, что приглашение больше не ожидает ответа
        if (invite != null) GuildNetwork.syncGuildToAllMembers(GuildManager.getByPlayer(invite.inviterId));
        return 1;
    }

    private static int leave(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        Guild guild = GuildManager.getByPlayer(player.m_20148_());
        if (guild == null) {
            player.m_5661_(Component.m_237113_("§cВы не в гильдии!"), false);
            return 0;
        }
        // Owners are stopped before leaveGuild runs; the notice tells them to disband the guild
        // instead.
        if (guild.isOwner(player.m_20148_())) {
            player.m_5661_(Component.m_237113_("§cВладелец не может покинуть гильдию! Распустите её."), false);
            return 0;
        }
        GuildManager.leaveGuild(player.m_20148_());
        player.m_5661_(Component.m_237113_("§eВы покинули гильдию «" + guild.getName() + "»."), false);
        // The leaver is synced on their own, then the guild is synced through the reference
        // captured before leaveGuild, which also supplied the name in the notice.
        GuildNetwork.syncGuildToPlayer(player);
        GuildNetwork.syncGuildToAllMembers(guild);
        return 1;
    }
}
