/*
 * Rewrites server chat so that a sender's party and guild tags come before the chat text. onChat
 * looks up both by the player's UUID in PartyManager and GuildManager, and builds one message from
 * the tags and the raw text. It then cancels the original event and sends its own message in its
 * place.
 */
package com.example.mymod;

import com.example.mymod.config.WayoraConfig;
import com.example.mymod.guild.Guild;
import com.example.mymod.guild.GuildManager;
import com.example.mymod.party.Party;
import com.example.mymod.party.PartyManager;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class ChatPrefixHandler {

    @SubscribeEvent
    public static void onChat(ServerChatEvent event) {
        // With prefixes switched off, or with no player (next check), the method returns before
        // cancelling, so the chat line goes out unchanged.
        if (!WayoraConfig.showChatPrefixes) return;

        ServerPlayer player = event.getPlayer();
        if (player == null) return;

        MutableComponent prefix = Component.m_237113_("");

        // Party prefix
        Party party = PartyManager.getPlayerParty(player.m_20148_());
        if (party != null) {
            prefix.m_7220_(Component.m_237113_("§b[Группа:" + party.getName() + "] §f"));
        }

        // Guild prefix
        Guild guild = GuildManager.getByPlayer(player.m_20148_());
        if (guild != null) {
            prefix.m_7220_(Component.m_237113_("§6[Гильдия:" + guild.getName() + "] §f"));
        }

        MutableComponent chatMsg = prefix
            .m_7220_(Component.m_237113_(player.m_7755_().getString() + "§f: " + event.getRawText()));

        // Cancelling stops the plain line from showing next to the prefixed one sent on the
        // following line.
        event.setCanceled(true);
        player.m_20194_().m_6846_().m_240416_(chatMsg, false);
    }
}
