/*
 * Provides /wayora, which has three jobs. Operator-only tools raise or clear villager trust around
 * the player, a text command answers the latest party invite, and another opens the village
 * progress screen. Trust commands scan nearby villagers and write through VillagerTrust under one
 * key taken from the player's level. Party answers go through PartyManager and resync the party on
 * a successful join. The village command sends a screen-open packet and then the village data for
 * the key at the player's position.
 */
package com.example.mymod.commands;

import com.example.mymod.network.PartyNetwork;
import com.example.mymod.network.QuestNetwork;
import com.example.mymod.network.VillageNetwork;
import com.example.mymod.party.PartyManager;
import com.example.mymod.reputation.ExtendedReputation;
import com.example.mymod.village.VillagerTrust;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.network.PacketDistributor;

public class WayoraCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("wayora")
                // Доверие меняют только операторы (уровень 2, как у читов); party и village открыты всем
                .then(Commands.m_82127_("trust")
                        .requires(src -> src.m_6761_(2))
                        .then(Commands.m_82129_("amount", IntegerArgumentType.integer(1, 1000))
                                .executes(ctx -> addTrustAll(ctx.getSource(),
                                        IntegerArgumentType.getInteger(ctx, "amount"))))
                        // Без аргумента — добавляет 1 очко доверия
                        .executes(ctx -> addTrustAll(ctx.getSource(), 1))
                )
                .then(Commands.m_82127_("trustreset")
                        .requires(src -> src.m_6761_(2))
                        .executes(ctx -> resetTrustAll(ctx.getSource()))
                )
                // Ответ на приглашение в группу (его называет PartyNetwork.InviteToPartyPacket)
                .then(Commands.m_82127_("party")
                        .then(Commands.m_82127_("accept").executes(ctx -> answerPartyInvite(ctx.getSource(), true)))
                        .then(Commands.m_82127_("reject").executes(ctx -> answerPartyInvite(ctx.getSource(), false)))
                )
                // Экран прогресса деревни, в которой стоит игрок
                .then(Commands.m_82127_("village")
                        .executes(ctx -> openVillage(ctx.getSource()))
                )
        );
    }

    private static int addTrustAll(CommandSourceStack source, int amount) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        ServerLevel level = player.m_284548_();
        // The key is built only from the level, so every scanned villager in it shares one key
        // wherever it stands. openVillage derives its key from the player's position instead, and
        // the two need not match.
        String villageKey = level.m_46472_().m_135782_().toString();

        // Найти ВСЕХ жителей в радиусе 100 блоков (без фильтра доверия)
        int count = 0;
        for (Villager villager : level.m_45976_(Villager.class,
                player.m_20191_().m_82400_(100))) {
            VillagerTrust.addTrust(villageKey, villager.m_20148_(), amount);
            // The count of updated villagers is reported back. With none nearby, the message shows
            // 0 and the command still returns 1.
            count++;
        }

        player.m_5661_(Component.m_237113_(
                "§a✔ Доверие +" + amount + " у " + count + " жителей!"), false);
        return 1;
    }

    /** Как AcceptInvitePacket / RejectInvitePacket, для последнего приглашения игрока. */
    private static int answerPartyInvite(CommandSourceStack source, boolean accept) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        List<PartyManager.PartyInvite> invites = PartyManager.getPendingInvites(player.m_20148_());
        // The last entry of the pending list is the invite that gets answered. An empty list gives
        // an empty party id, which is still passed on.
        String partyId = invites.isEmpty() ? "" : invites.get(invites.size() - 1).partyId;
        if (!accept) {
            PartyManager.rejectInvite(player.m_20148_(), partyId);
            player.m_5661_(Component.m_237113_("§eПриглашение отклонено."), false);
        } else if (PartyManager.acceptInvite(player.m_20148_(), partyId)) {
            player.m_5661_(Component.m_237113_("§aВы присоединились к группе!"), false);
            // The player's party is fetched after acceptInvite, and all its members are resynced.
            PartyNetwork.syncPartyToAllMembers(PartyManager.getPlayerParty(player.m_20148_()));
        } else {
            player.m_5661_(Component.m_237113_("§cНе удалось присоединиться к группе."), false);
        }
        return 1;
    }

    private static int resetTrustAll(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        ServerLevel level = player.m_284548_();
        String villageKey = level.m_46472_().m_135782_().toString();

        int count = 0;
        for (Villager villager : level.m_45976_(Villager.class,
                player.m_20191_().m_82400_(100))) {
            // Clearing adds the negated current trust, so a villager at 7 receives -7, which
            // cancels the stored amount rather than setting it directly.
            VillagerTrust.addTrust(villageKey, villager.m_20148_(), -VillagerTrust.getTrust(villageKey, villager.m_20148_()));
            count++;
        }

        player.m_5661_(Component.m_237113_(
                "§c✖ Доверие сброшено у " + count + " жителей!"), false);
        return 1;
    }

    private static int openVillage(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        String villageKey = ExtendedReputation.villageKeyFromPos(player.m_20183_());
        // The screen-open packet goes only to this player over QuestNetwork's channel. The village
        // data follows through VillageNetwork.syncVillageToPlayer with the same key.
        QuestNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new VillageNetwork.OpenVillageScreenPacket(villageKey));
        VillageNetwork.syncVillageToPlayer(player, villageKey);
        return 1;
    }
}
