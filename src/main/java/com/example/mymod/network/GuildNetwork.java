/*
 * Carries guild actions between client and server over QuestNetwork.CHANNEL. Client code calls the
 * send helpers, and each one posts a request packet. The server handler for that packet checks the
 * sender's role through GuildManager, applies the change, messages the players involved and then
 * pushes fresh state back with syncGuildToPlayer or syncGuildToAllMembers. That state travels as a
 * SyncGuildPacket, whose client handler stores it in GuildManager's client-side fields, or clears
 * them when the packet carries no data. register must run before any packet is sent, and every
 * handler defers its work with enqueueWork.
 */
package com.example.mymod.network;

import com.example.mymod.guild.Guild;
import com.example.mymod.guild.GuildManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

public class GuildNetwork {

    /**
     * Each registration takes the next value of the shared QuestNetwork.id counter as its
     * discriminator, so the order of these calls fixes the ids. Client and server must run the
     * same sequence, and reordering or inserting a packet shifts every id after it.
     */
    public static void register() {
        QuestNetwork.CHANNEL.registerMessage(QuestNetwork.id++, CreateGuildPacket.class,
                CreateGuildPacket::encode, CreateGuildPacket::decode, CreateGuildPacket::handle);
        QuestNetwork.CHANNEL.registerMessage(QuestNetwork.id++, DisbandGuildPacket.class,
                DisbandGuildPacket::encode, DisbandGuildPacket::decode, DisbandGuildPacket::handle);
        QuestNetwork.CHANNEL.registerMessage(QuestNetwork.id++, RenameGuildPacket.class,
                RenameGuildPacket::encode, RenameGuildPacket::decode, RenameGuildPacket::handle);
        QuestNetwork.CHANNEL.registerMessage(QuestNetwork.id++, InviteGuildPacket.class,
                InviteGuildPacket::encode, InviteGuildPacket::decode, InviteGuildPacket::handle);
        QuestNetwork.CHANNEL.registerMessage(QuestNetwork.id++, KickGuildPacket.class,
                KickGuildPacket::encode, KickGuildPacket::decode, KickGuildPacket::handle);
        QuestNetwork.CHANNEL.registerMessage(QuestNetwork.id++, LeaveGuildPacket.class,
                LeaveGuildPacket::encode, LeaveGuildPacket::decode, LeaveGuildPacket::handle);
        QuestNetwork.CHANNEL.registerMessage(QuestNetwork.id++, SyncGuildPacket.class,
                SyncGuildPacket::encode, SyncGuildPacket::decode, SyncGuildPacket::handle);
        QuestNetwork.CHANNEL.registerMessage(QuestNetwork.id++, AcceptGuildInvitePacket.class,
                AcceptGuildInvitePacket::encode, AcceptGuildInvitePacket::decode, AcceptGuildInvitePacket::handle);
        QuestNetwork.CHANNEL.registerMessage(QuestNetwork.id++, DeclineGuildInvitePacket.class,
                DeclineGuildInvitePacket::encode, DeclineGuildInvitePacket::decode, DeclineGuildInvitePacket::handle);
        QuestNetwork.CHANNEL.registerMessage(QuestNetwork.id++, RevokeGuildInvitePacket.class,
                RevokeGuildInvitePacket::encode, RevokeGuildInvitePacket::decode, RevokeGuildInvitePacket::handle);
    }

    /**
     * Builds the player's view of their guild from guild.toTag() plus three extra lists and sends
     * it to that player alone. A player with no guild gets a SyncGuildPacket with null data, which
     * the client handler treats as a full reset.
     */
    public static void syncGuildToPlayer(ServerPlayer player) {
        Guild guild = GuildManager.getByPlayer(player.m_20148_());
        if (guild != null) {
            CompoundTag tag = guild.toTag();
            MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
            ListTag onlineList = new ListTag();
            ListTag inviteNameList = new ListTag();
            ListTag inviteUUIDList = new ListTag();
            // With no running server all three lists stay empty, but they are still attached
            // below, so the tag always carries the three keys.
            if (server != null) {
                for (UUID memberId : guild.getMembers()) {
                    // A member is listed in OnlineIds only when the player-list lookup by that id
                    // returns a player.
                    if (server.m_6846_().m_11259_(memberId) != null)
                        onlineList.add(StringTag.m_129297_(memberId.toString()));
                }
                Map<UUID, GuildManager.PendingInvite> invites = GuildManager.getInvitesForGuild(guild.getGuildId());
                for (Map.Entry<UUID, GuildManager.PendingInvite> e : invites.entrySet()) {
                    ServerPlayer p = server.m_6846_().m_11259_(e.getKey());
                    // An invitee the lookup cannot find is shown by the first 8 characters of the
                    // id's string form, which is its first hyphen-separated group.
                    String name = p != null ? p.m_7755_().getString() : e.getKey().toString().substring(0, 8);
                    inviteNameList.add(StringTag.m_129297_(name));
                    // Names and ids are added in the same iteration, so entry i of PendingInvites
                    // and entry i of PendingInviteUUIDs describe the same invite.
                    inviteUUIDList.add(StringTag.m_129297_(e.getKey().toString()));
                }
            }
            tag.m_128365_("OnlineIds", onlineList);
            tag.m_128365_("PendingInvites", inviteNameList);
            tag.m_128365_("PendingInviteUUIDs", inviteUUIDList);
            QuestNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new SyncGuildPacket(tag));
        } else {
            QuestNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new SyncGuildPacket(null));
        }
    }

    /**
     * Sends each member a separately built view through syncGuildToPlayer, skipping members the
     * player list cannot find. A null guild or a missing server sends nothing, which lets callers
     * pass a lookup result that may be null.
     */
    public static void syncGuildToAllMembers(Guild guild) {
        if (guild == null) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        for (UUID memberId : guild.getMembers()) {
            ServerPlayer member = server.m_6846_().m_11259_(memberId);
            if (member != null) {
                syncGuildToPlayer(member);
            }
        }
    }

    // -------------------- Пакеты --------------------

    public static class CreateGuildPacket {
        /**
         * The requested guild name, handed unchanged to createGuild.
         */
        private final String name;
        public CreateGuildPacket(String name) { this.name = name; }
        /**
         * A null name is written as an empty string, so decode never yields null; what an empty
         * name means is left to createGuild.
         */
        public static void encode(CreateGuildPacket msg, FriendlyByteBuf buf) { buf.m_130070_(msg.name != null ? msg.name : ""); }
        public static CreateGuildPacket decode(FriendlyByteBuf buf) { return new CreateGuildPacket(buf.m_130277_()); }
        /**
         * Checks run in order: sender present, not already in a guild, and enough Items.f_42616_
         * counted across the inventory for getCreateCost; only then is the guild created. For
         * example, with a cost of 10 and 7 counted, the handler stops with the shortfall message
         * and nothing changes.
         */
        public static void handle(CreateGuildPacket msg, Supplier<NetworkEvent.Context> ctx) {
            // enqueueWork defers the body to the main server thread, and setPacketHandled runs
            // right after scheduling, before the body itself has run.
            ctx.get().enqueueWork(() -> {
                ServerPlayer player = ctx.get().getSender();
                if (player == null) return;
                if (GuildManager.getByPlayer(player.m_20148_()) != null) {
                    player.m_5661_(Component.m_237113_("§cВы уже в гильдии!"), false);
                    return;
                }
                int cost = GuildManager.getCreateCost();
                int count = countEmeralds(player);
                if (count < cost) {
                    player.m_5661_(Component.m_237113_("§cНедостаточно изумрудов! Нужно: " + cost), false);
                    return;
                }
                // Emeralds are removed only once createGuild has made the guild, so a failed
                // creation costs nothing.
                Guild guild = GuildManager.createGuild(player.m_20148_(), msg.name);
                if (guild != null) {
                    removeEmeralds(player, cost);
                    player.m_5661_(Component.m_237113_("§aГильдия «" + guild.getName() + "» создана!"), false);
                    // Syncs the creator so their client shows the new guild straight away.
                    syncGuildToPlayer(player);
                } else {
                    player.m_5661_(Component.m_237113_("§cНе удалось создать гильдию!"), false);
                }
            });
            ctx.get().setPacketHandled(true);
        }
    }

    public static class DisbandGuildPacket {
        public static void encode(DisbandGuildPacket msg, FriendlyByteBuf buf) {}
        public static DisbandGuildPacket decode(FriendlyByteBuf buf) { return new DisbandGuildPacket(); }
        /**
         * Only the owner may disband; a sender with no guild is ignored without any message.
         */
        public static void handle(DisbandGuildPacket msg, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer player = ctx.get().getSender();
                if (player == null) return;
                Guild guild = GuildManager.getByPlayer(player.m_20148_());
                if (guild == null) return;
                if (!guild.isOwner(player.m_20148_())) {
                    player.m_5661_(Component.m_237113_("§cТолько владелец может распустить гильдию!"), false);
                    return;
                }

                // The server is fetched once and reused for both passes. With no server, the guild
                // is still disbanded, but nobody is notified or synced.
                MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
                if (server != null) {
                    // Сначала уведомляем участников
                    for (UUID memberId : guild.getMembers()) {
                        ServerPlayer member = server.m_6846_().m_11259_(memberId);
                        if (member != null) {
                            // guild.getName() is read here while the guild still exists, before
                            // disbandGuild runs.
                            member.m_5661_(Component.m_237113_("§eГильдия «" + guild.getName() + "» распущена владельцем."), false);
                        }
                    }
                }

                // Копируем участников ДО расформирования
                UUID[] memberArray = guild.getMembers().toArray(new UUID[0]);

                // disbandGuild also receives the sender's id. Its result is not checked, so the
                // sync below runs either way.
                GuildManager.disbandGuild(guild.getGuildId(), player.m_20148_());

                // Отправляем пустой guildData всем бывшим участникам
                if (server != null) {
                    for (UUID memberId : memberArray) {
                        ServerPlayer member = server.m_6846_().m_11259_(memberId);
                        if (member != null) {
                            // guild больше не существует — GuildManager.getByPlayer вернёт null
                            // syncGuildToPlayer сбросит клиентский guildData
                            syncGuildToPlayer(member);
                        }
                    }
                }
            });
            ctx.get().setPacketHandled(true);
        }
    }

    public static class RenameGuildPacket {
        private final String newName;
        public RenameGuildPacket(String newName) { this.newName = newName; }
        public static void encode(RenameGuildPacket msg, FriendlyByteBuf buf) { buf.m_130070_(msg.newName); }
        public static RenameGuildPacket decode(FriendlyByteBuf buf) { return new RenameGuildPacket(buf.m_130277_()); }
        /**
         * renameGuild decides both permission and validity from the sender's id. On success the
         * guild is fetched again, so the message and the sync use the stored name after the
         * change.
         */
        public static void handle(RenameGuildPacket msg, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer player = ctx.get().getSender();
                if (player == null) return;
                if (GuildManager.renameGuild(player.m_20148_(), msg.newName)) {
                    Guild guild = GuildManager.getByPlayer(player.m_20148_());
                    if (guild != null) {
                        syncGuildToAllMembers(guild);
                        player.m_5661_(Component.m_237113_("§aГильдия переименована в: " + guild.getName()), false);
                    }
                } else {
                    player.m_5661_(Component.m_237113_("§cНе удалось переименовать гильдию!"), false);
                }
            });
            ctx.get().setPacketHandled(true);
        }
    }

    public static class InviteGuildPacket {
        private final String targetName;
        public InviteGuildPacket(String targetName) { this.targetName = targetName; }
        public static void encode(InviteGuildPacket msg, FriendlyByteBuf buf) { buf.m_130070_(msg.targetName); }
        public static InviteGuildPacket decode(FriendlyByteBuf buf) { return new InviteGuildPacket(buf.m_130277_()); }
        /**
         * Checks run in order: sender in a guild, sender is the owner, target connected under that
         * exact name, and target not already in a guild. Each failure sends its own message and
         * stops.
         */
        public static void handle(InviteGuildPacket msg, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer player = ctx.get().getSender();
                if (player == null) return;
                Guild guild = GuildManager.getByPlayer(player.m_20148_());
                if (guild == null) { player.m_5661_(Component.m_237113_("§cВы не в гильдии!"), false); return; }
                if (!guild.isOwner(player.m_20148_())) { player.m_5661_(Component.m_237113_("§cТолько владелец может приглашать!"), false); return; }

                MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
                if (server == null) return;
                // The target is looked up by name among connected players, so only online players
                // can be invited.
                ServerPlayer target = server.m_6846_().m_11255_(msg.targetName);
                if (target == null) { player.m_5661_(Component.m_237113_("§cИгрок не найден!"), false); return; }
                if (GuildManager.getByPlayer(target.m_20148_()) != null) {
                    player.m_5661_(Component.m_237113_("§cЭтот игрок уже в гильдии!"), false); return;
                }

                // addInvite's boolean decides the outcome; the reasons for a refusal live inside
                // GuildManager.
                if (GuildManager.addInvite(target.m_20148_(), guild.getGuildId(), player.m_20148_())) {
                    player.m_5661_(Component.m_237113_("§aПриглашение отправлено " + msg.targetName), false);
                    target.m_5661_(Component.m_237113_(
                            "§eВы приглашены в гильдию «" + guild.getName() + "» от §f" +
                                    player.m_7755_().getString() + "§e. Нажмите §a/guild accept §eили §c/guild decline"), false);
                    // Syncing the inviting guild puts the new entry into every online member's
                    // pending-invite lists. The target is not a member, so it gets only the chat
                    // message.
                    syncGuildToAllMembers(guild);
                }
                else {
                    player.m_5661_(Component.m_237113_("§cНе удалось пригласить."), false);
                }
            });
            ctx.get().setPacketHandled(true);
        }
    }

    public static class KickGuildPacket {
        private final String targetName;
        public KickGuildPacket(String targetName) { this.targetName = targetName; }
        public static void encode(KickGuildPacket msg, FriendlyByteBuf buf) { buf.m_130070_(msg.targetName); }
        public static KickGuildPacket decode(FriendlyByteBuf buf) { return new KickGuildPacket(buf.m_130277_()); }
        /**
         * A sender with no guild and a non-owner get the same message. The target must be online
         * and is found by exact name.
         */
        public static void handle(KickGuildPacket msg, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer player = ctx.get().getSender();
                if (player == null) return;
                Guild guild = GuildManager.getByPlayer(player.m_20148_());
                if (guild == null || !guild.isOwner(player.m_20148_())) {
                    player.m_5661_(Component.m_237113_("§cТолько владелец может исключать!"), false); return;
                }
                MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
                if (server == null) return;
                ServerPlayer target = server.m_6846_().m_11255_(msg.targetName);
                if (target == null) { player.m_5661_(Component.m_237113_("§cИгрок не найден!"), false); return; }

                // kickMember gets the guild id, the kicker and the target. Nothing is sent when it
                // returns false, so a refused kick gives no feedback.
                if (GuildManager.kickMember(guild.getGuildId(), player.m_20148_(), target.m_20148_())) {
                    player.m_5661_(Component.m_237113_("§eИгрок " + msg.targetName + " исключён из гильдии."), false);
                    target.m_5661_(Component.m_237113_("§cВы были исключены из гильдии «" + guild.getName() + "»."), false);
                    // Исключённому игроку — его личный SyncGuildPacket с null
                    syncGuildToPlayer(target);
                    // Остальным участникам — обновлённый список
                    syncGuildToAllMembers(guild);
                }
            });
            ctx.get().setPacketHandled(true);
        }
    }

    public static class LeaveGuildPacket {
        public static void encode(LeaveGuildPacket msg, FriendlyByteBuf buf) {}
        public static LeaveGuildPacket decode(FriendlyByteBuf buf) { return new LeaveGuildPacket(); }
        /**
         * The owner is refused and told to disband instead. Others leave through leaveGuild, whose
         * result is not checked, so the message and both syncs follow unconditionally.
         */
        public static void handle(LeaveGuildPacket msg, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer player = ctx.get().getSender();
                if (player == null) return;
                Guild guild = GuildManager.getByPlayer(player.m_20148_());
                if (guild == null) return;
                if (guild.isOwner(player.m_20148_())) {
                    player.m_5661_(Component.m_237113_("§cВладелец не может покинуть гильдию! Распустите её."), false); return;
                }
                GuildManager.leaveGuild(player.m_20148_());
                // guild was fetched before leaveGuild, so its name is still available here and it
                // still serves as the target of the member sync below.
                player.m_5661_(Component.m_237113_("§eВы покинули гильдию «" + guild.getName() + "»."), false);
                // Уходящему — пустой пакет
                syncGuildToPlayer(player);
                // Остальным участникам — обновлённый список
                syncGuildToAllMembers(guild);
            });
            ctx.get().setPacketHandled(true);
        }
    }

    /**
     * Holds a guild snapshot for the client, or null to mean the receiver has no guild.
     */
    public static class SyncGuildPacket {
        private final CompoundTag guildData;
        public SyncGuildPacket(CompoundTag guildData) { this.guildData = guildData; }
        /**
         * A leading boolean marks whether a tag follows. decode reads the flag first and the tag
         * only when the flag is true, so the two methods must keep this order.
         */
        public static void encode(SyncGuildPacket msg, FriendlyByteBuf buf) {
            buf.writeBoolean(msg.guildData != null);
            if (msg.guildData != null) buf.m_130079_(msg.guildData);
        }
        public static SyncGuildPacket decode(FriendlyByteBuf buf) {
            boolean hasData = buf.readBoolean();
            return new SyncGuildPacket(hasData ? buf.m_130260_() : null);
        }
        /**
         * Runs on the receiving client and replaces all four pieces of client guild state
         * together, so nothing from an earlier sync lingers beside new data.
         */
        public static void handle(SyncGuildPacket msg, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                if (msg.guildData != null) {
                    Guild guild = Guild.fromTag(msg.guildData);
                    GuildManager.setClientGuild(guild);

                    Set<String> onlineIds = new HashSet<>();
                    ListTag onlineList = msg.guildData.m_128437_("OnlineIds", 8);
                    for (int i = 0; i < onlineList.size(); i++) onlineIds.add(onlineList.m_128778_(i));
                    GuildManager.setClientOnlineIds(onlineIds);

                    List<String> inviteNames = new ArrayList<>();
                    List<String> inviteUUIDs = new ArrayList<>();
                    ListTag nameList = msg.guildData.m_128437_("PendingInvites", 8);
                    ListTag uuidList = msg.guildData.m_128437_("PendingInviteUUIDs", 8);
                    // The two invite lists are copied independently; they line up by index only
                    // because the server fills them in the same loop.
                    for (int i = 0; i < nameList.size(); i++) inviteNames.add(nameList.m_128778_(i));
                    for (int i = 0; i < uuidList.size(); i++) inviteUUIDs.add(uuidList.m_128778_(i));
                    GuildManager.setClientPendingInviteNames(inviteNames);
                    GuildManager.setClientPendingInviteUUIDs(inviteUUIDs);
                } else {
                    // Полный сброс клиентского состояния гильдии
                    GuildManager.setClientGuild(null);
                    GuildManager.setClientOnlineIds(Collections.emptySet());
                    GuildManager.setClientPendingInviteNames(Collections.emptyList());
                    GuildManager.setClientPendingInviteUUIDs(Collections.emptyList());
                }
            });
            ctx.get().setPacketHandled(true);
        }
    }

    // -------------------- Утилиты (клиент → сервер) --------------------

    public static void sendCreate(String name)             { QuestNetwork.CHANNEL.sendToServer(new CreateGuildPacket(name)); }
    /**
     * Client-side wrappers: each builds one request packet and sends it to the server, where the
     * matching handle method does the work. The revoke variant takes the target id as text, which
     * the server parses.
     */
    public static void sendDisband()                       { QuestNetwork.CHANNEL.sendToServer(new DisbandGuildPacket()); }
    public static void sendRename(String newName)          { QuestNetwork.CHANNEL.sendToServer(new RenameGuildPacket(newName)); }
    public static void sendInvite(String targetName)       { QuestNetwork.CHANNEL.sendToServer(new InviteGuildPacket(targetName)); }
    public static void sendKick(String targetName)         { QuestNetwork.CHANNEL.sendToServer(new KickGuildPacket(targetName)); }
    public static void sendLeave()                         { QuestNetwork.CHANNEL.sendToServer(new LeaveGuildPacket()); }
    public static void sendAcceptInvite()                  { QuestNetwork.CHANNEL.sendToServer(new AcceptGuildInvitePacket()); }
    public static void sendDeclineInvite()                 { QuestNetwork.CHANNEL.sendToServer(new DeclineGuildInvitePacket()); }
    public static void sendRevokeInvite(String targetUUID) { QuestNetwork.CHANNEL.sendToServer(new RevokeGuildInvitePacket(targetUUID)); }

    // ==================== ПАКЕТЫ ====================

    public static class AcceptGuildInvitePacket {
        public static void encode(AcceptGuildInvitePacket msg, FriendlyByteBuf buf) {}
        public static AcceptGuildInvitePacket decode(FriendlyByteBuf buf) { return new AcceptGuildInvitePacket(); }
        /**
         * A sender already in a guild is refused before acceptInvite is called. On success the
         * guild is looked up by the sender's id, so the sync goes to the guild the sender actually
         * joined.
         */
        public static void handle(AcceptGuildInvitePacket msg, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer player = ctx.get().getSender();
                if (player == null) return;
                if (GuildManager.getByPlayer(player.m_20148_()) != null) {
                    player.m_5661_(Component.m_237113_("§cВы уже в гильдии!"), false); return;
                }
                if (GuildManager.acceptInvite(player.m_20148_())) {
                    Guild guild = GuildManager.getByPlayer(player.m_20148_());
                    if (guild != null) {
                        player.m_5661_(Component.m_237113_("§aВы вступили в гильдию «" + guild.getName() + "»!"), false);
                        syncGuildToAllMembers(guild);
                    }
                } else {
                    player.m_5661_(Component.m_237113_("§cПриглашение не найдено или истекло."), false);
                }
            });
            ctx.get().setPacketHandled(true);
        }
    }

    public static class DeclineGuildInvitePacket {
        public static void encode(DeclineGuildInvitePacket msg, FriendlyByteBuf buf) {}
        public static DeclineGuildInvitePacket decode(FriendlyByteBuf buf) { return new DeclineGuildInvitePacket(); }
        public static void handle(DeclineGuildInvitePacket msg, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer player = ctx.get().getSender();
                if (player == null) return;
                // The invite is read before declineInvite so that the inviter's id is still at
                // hand for the sync. The decline message is sent whether or not an invite existed.
                // The guild to refresh is found through the inviter's current membership; if that
                // lookup gives null, syncGuildToAllMembers returns without sending.
                GuildManager.PendingInvite invite = GuildManager.getInvite(player.m_20148_());
                GuildManager.declineInvite(player.m_20148_());
                player.m_5661_(Component.m_237113_("§eПриглашение отклонено."), false);
                // The inviting guild's members no longer list the invite as pending.
                if (invite != null) syncGuildToAllMembers(GuildManager.getByPlayer(invite.inviterId));
            });
            ctx.get().setPacketHandled(true);
        }
    }

    public static class RevokeGuildInvitePacket {
        /**
         * The target player's id as text, parsed only on the server.
         */
        private final String targetUUID;
        public RevokeGuildInvitePacket(String targetUUID) { this.targetUUID = targetUUID; }
        public static void encode(RevokeGuildInvitePacket msg, FriendlyByteBuf buf) { buf.m_130070_(msg.targetUUID); }
        public static RevokeGuildInvitePacket decode(FriendlyByteBuf buf) { return new RevokeGuildInvitePacket(buf.m_130277_()); }
        /**
         * Owner only. A malformed id string makes UUID.fromString throw, and the catch answers
         * with a generic error; any other exception from the block gets the same reply.
         */
        public static void handle(RevokeGuildInvitePacket msg, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer player = ctx.get().getSender();
                if (player == null) return;
                Guild guild = GuildManager.getByPlayer(player.m_20148_());
                if (guild == null || !guild.isOwner(player.m_20148_())) {
                    player.m_5661_(Component.m_237113_("§cТолько владелец может отозвать приглашения!"), false); return;
                }
                try {
                    UUID targetId = UUID.fromString(msg.targetUUID);
                    GuildManager.PendingInvite invite = GuildManager.getInvite(targetId);
                    // The invite must belong to the sender's own guild, so an owner cannot cancel
                    // invites issued by another guild.
                    if (invite != null && invite.guildId.equals(guild.getGuildId())) {
                        GuildManager.declineInvite(targetId); // declineInvite работает и для отзыва
                        syncGuildToAllMembers(guild);
                        player.m_5661_(Component.m_237113_("§eПриглашение отозвано."), false);
                    } else {
                        player.m_5661_(Component.m_237113_("§cПриглашение не найдено."), false);
                    }
                } catch (Exception e) {
                    player.m_5661_(Component.m_237113_("§cОшибка."), false);
                }
            });
            ctx.get().setPacketHandled(true);
        }
    }

    // -------------------- Утилиты --------------------

    private static int countEmeralds(Player player) {
        // Sums the counts of all non-empty Items.f_42616_ stacks over every slot, with m_6643_
        // giving the slot count. An inventory with none of them yields 0.
        int count = 0;
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (!stack.m_41619_() && stack.m_41720_() == Items.f_42616_) count += stack.m_41613_();
        }
        return count;
    }

    /**
     * Walks the slots from last to first and stops once amount reaches 0, passing min(stack count,
     * remaining) to m_41774_ for each matching stack. Example: amount 10, with 4 in a later slot
     * and 64 in an earlier one, takes 4, leaving 6, then 6 from the earlier stack. It does not
     * check the total itself; CreateGuildPacket calls countEmeralds beforehand.
     */
    private static void removeEmeralds(Player player, int amount) {
        for (int i = player.m_150109_().m_6643_() - 1; i >= 0 && amount > 0; i--) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (!stack.m_41619_() && stack.m_41720_() == Items.f_42616_) {
                int rem = Math.min(stack.m_41613_(), amount);
                stack.m_41774_(rem);
                amount -= rem;
            }
        }
        // m_6596_ is called once on the inventory after the loop, even when no stack matched.
        player.m_150109_().m_6596_();
    }
}
