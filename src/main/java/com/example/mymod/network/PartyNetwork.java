/*
 * Carries party actions between client and server over the shared quest channel. Client-side
 * helpers wrap a name, or nothing, into a request packet and send it to the server. Each request's
 * handle method runs on the server thread, checks the sender's party state again through
 * PartyManager, replies in chat and then pushes fresh party snapshots. Snapshots travel as
 * SyncPartyPacket, built by syncPartyToPlayer from the party's NBT form, where a missing tag means
 * the player has no party. syncPartyToAllMembers sends that snapshot to every online member, and
 * register must run before any of these packets is sent.
 */
package com.example.mymod.network;

import com.example.mymod.party.Party;
import com.example.mymod.party.PartyManager;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Сетевые пакеты для системы групп/партий
 */
public class PartyNetwork {
    
    /**
     * Each registration takes the next discriminator from the counter shared with the quest
     * packets, so a packet's number depends on how many packets were registered before it. Client
     * and server must run these calls in the same order, or a packet is decoded as the wrong type.
     */
    public static void register() {
        // Регистрируем пакеты через QuestNetwork.CHANNEL
        QuestNetwork.CHANNEL.registerMessage(QuestNetwork.id++, CreatePartyPacket.class,
            CreatePartyPacket::encode,
            CreatePartyPacket::decode,
            CreatePartyPacket::handle);
            
        QuestNetwork.CHANNEL.registerMessage(QuestNetwork.id++, DisbandPartyPacket.class,
            DisbandPartyPacket::encode,
            DisbandPartyPacket::decode,
            DisbandPartyPacket::handle);
            
        QuestNetwork.CHANNEL.registerMessage(QuestNetwork.id++, InviteToPartyPacket.class,
            InviteToPartyPacket::encode,
            InviteToPartyPacket::decode,
            InviteToPartyPacket::handle);
            
        QuestNetwork.CHANNEL.registerMessage(QuestNetwork.id++, AcceptInvitePacket.class,
            AcceptInvitePacket::encode,
            AcceptInvitePacket::decode,
            AcceptInvitePacket::handle);
            
        QuestNetwork.CHANNEL.registerMessage(QuestNetwork.id++, RejectInvitePacket.class,
            RejectInvitePacket::encode,
            RejectInvitePacket::decode,
            RejectInvitePacket::handle);
            
        QuestNetwork.CHANNEL.registerMessage(QuestNetwork.id++, LeavePartyPacket.class,
            LeavePartyPacket::encode,
            LeavePartyPacket::decode,
            LeavePartyPacket::handle);
        
        QuestNetwork.CHANNEL.registerMessage(QuestNetwork.id++, KickFromPartyPacket.class,
            KickFromPartyPacket::encode,
            KickFromPartyPacket::decode,
            KickFromPartyPacket::handle);
        
        QuestNetwork.CHANNEL.registerMessage(QuestNetwork.id++, RenamePartyPacket.class,
            RenamePartyPacket::encode,
            RenamePartyPacket::decode,
            RenamePartyPacket::handle);
            
        QuestNetwork.CHANNEL.registerMessage(QuestNetwork.id++, SyncPartyPacket.class,
            SyncPartyPacket::encode,
            SyncPartyPacket::decode,
            SyncPartyPacket::handle);
    }
    
    /**
     * Синхронизировать данные партии с игроком
     */
    public static void syncPartyToPlayer(ServerPlayer player) {
        // The party is looked up by the player's UUID on every call rather than cached, so the
        // snapshot matches the manager's state at send time.
        Party party = PartyManager.getPlayerParty(player.m_20148_());
        if (party != null) {
            QuestNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new SyncPartyPacket(party.toTag()));
        } else {
            // An empty snapshot is still sent, so the player receives a packet whose missing tag
            // encodes "no party"; see SyncPartyPacket.encode.
            QuestNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new SyncPartyPacket(null)); // Игрок не в партии
        }
    }
    
    /**
     * Синхронизировать данные партии со всеми участниками
     */
    public static void syncPartyToAllMembers(Party party) {
        // Returns quietly when there is no party or no running server.
        if (party == null) return;
        
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        
        // Each member is looked up by UUID among players currently on the server; offline members
        // get no packet.
        for (UUID memberId : party.getMembers()) {
            ServerPlayer member = server.m_6846_().m_11259_(memberId);
            if (member != null) {
                syncPartyToPlayer(member);
            }
        }
    }
    
    // === Клиентские методы для отправки пакетов ===
    
    public static void createParty(Player player, String name) {
        // Runs on the client and sends the name as given; a null name is replaced during encoding.
        QuestNetwork.CHANNEL.sendToServer(new CreatePartyPacket(name));
    }
    
    public static void leaveParty() {
        QuestNetwork.CHANNEL.sendToServer(new LeavePartyPacket());
    }
    
    /**
     * Invite and kick send only a player name; the server resolves it to an online player.
     */
    public static void invitePlayer(String targetName) {
        QuestNetwork.CHANNEL.sendToServer(new InviteToPartyPacket(targetName));
    }
    
    public static void renameParty(String newName) {
        QuestNetwork.CHANNEL.sendToServer(new RenamePartyPacket(newName));
    }
    
    public static void disbandParty() {
        QuestNetwork.CHANNEL.sendToServer(new DisbandPartyPacket());
    }
    
    public static void kickPlayer(String targetName) {
        QuestNetwork.CHANNEL.sendToServer(new KickFromPartyPacket(targetName));
    }
    
    // === Пакеты ===
    
    public static class CreatePartyPacket {
        private final String name;
        
        public CreatePartyPacket(String name) {
            this.name = name;
        }
        
        public static void encode(CreatePartyPacket msg, FriendlyByteBuf buf) {
            // A null name is replaced here, so CreatePartyPacket(null) reaches the server with the
            // name "Party" and decode never sees a missing string.
            buf.m_130070_(msg.name != null ? msg.name : "Party");
        }
        
        public static CreatePartyPacket decode(FriendlyByteBuf buf) {
            return new CreatePartyPacket(buf.m_130277_());
        }
        
        public static void handle(CreatePartyPacket msg, Supplier<NetworkEvent.Context> ctx) {
            // enqueueWork defers the body to the server main thread, so PartyManager is read and
            // changed there rather than on the network thread that called handle.
            ctx.get().enqueueWork(() -> {
                ServerPlayer player = ctx.get().getSender();
                // With no sending player there is nobody to act for, so the request is dropped.
                if (player == null) return;
                
                // Проверяем, не в партии ли уже
                if (PartyManager.getPlayerParty(player.m_20148_()) != null) {
                    player.m_5661_(Component.m_237113_("§cВы уже в группе!"), false);
                    return;
                }
                
                // Создаём партию
                Party party = PartyManager.createParty(player.m_20148_(), msg.name);
                // A null result from createParty ends the request silently, with no message and no
                // sync.
                if (party != null) {
                    player.m_5661_(Component.m_237113_("§aГруппа создана! ID: " + party.getPartyId()), false);
                    // Синхронизируем данные
                    syncPartyToPlayer(player);
                }
            });
            // Marks the packet handled as soon as the work is queued; the queued body still runs
            // afterwards on the main thread.
            ctx.get().setPacketHandled(true);
        }
    }
    
    public static class DisbandPartyPacket {
        public static void encode(DisbandPartyPacket msg, FriendlyByteBuf buf) {}
        
        public static DisbandPartyPacket decode(FriendlyByteBuf buf) {
            return new DisbandPartyPacket();
        }
        
        public static void handle(DisbandPartyPacket msg, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer player = ctx.get().getSender();
                if (player == null) return;
                
                Party party = PartyManager.getPlayerParty(player.m_20148_());
                // A sender with no party gets no reply at all, unlike the non-leader case below.
                if (party == null) return;
                
                // Проверяем что игрок - лидер
                if (!party.isLeader(player.m_20148_())) {
                    player.m_5661_(Component.m_237113_("§cТолько лидер может распустить группу!"), false);
                    return;
                }
                
                // Сначала уведомляем всех участников
                MinecraftServer disbandServer = ServerLifecycleHooks.getCurrentServer();
                if (disbandServer != null) {
                    for (UUID memberId : party.getMembers()) {
                        ServerPlayer member = disbandServer.m_6846_().m_11259_(memberId);
                        if (member != null) {
                            member.m_5661_(Component.m_237113_("§eГруппа распущена лидером."), false);
                        }
                    }
                }
                // Затем распускаем группу
                PartyManager.disbandParty(party.getPartyId(), player.m_20148_());
                // Синхронизируем всем участникам
                if (disbandServer != null) {
                    for (UUID memberId : party.getMembers()) {
                        ServerPlayer member = disbandServer.m_6846_().m_11259_(memberId);
                        if (member != null) {
                            syncPartyToPlayer(member);
                        }
                    }
                }
            });
            ctx.get().setPacketHandled(true);
        }
    }
    
    public static class InviteToPartyPacket {
        private final String playerName;
        
        public InviteToPartyPacket(String playerName) {
            this.playerName = playerName;
        }
        
        public static void encode(InviteToPartyPacket msg, FriendlyByteBuf buf) {
            buf.m_130070_(msg.playerName);
        }
        
        public static InviteToPartyPacket decode(FriendlyByteBuf buf) {
            return new InviteToPartyPacket(buf.m_130277_());
        }
        
        public static void handle(InviteToPartyPacket msg, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer player = ctx.get().getSender();
                if (player == null) return;
                
                Party party = PartyManager.getPlayerParty(player.m_20148_());
                if (party == null) {
                    player.m_5661_(Component.m_237113_("§cВы не в группе!"), false);
                    return;
                }
                
                // Находим приглашаемого игрока
                MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
                if (server == null) return;
                
                // The target is searched only among players currently on the server, so an offline
                // or misspelled name gets "not found".
                ServerPlayer target = server.m_6846_().m_11255_(msg.playerName);
                if (target == null) {
                    player.m_5661_(Component.m_237113_("§cИгрок не найден!"), false);
                    return;
                }
                
                // Проверяем, не в партии ли уже целевой игрок
                if (PartyManager.getPlayerParty(target.m_20148_()) != null) {
                    player.m_5661_(Component.m_237113_("§cЭтот игрок уже в группе!"), false);
                    return;
                }
                
                // Отправляем приглашение
                if (PartyManager.invitePlayer(player.m_20148_(), target.m_20148_())) {
                    player.m_5661_(Component.m_237113_("§aПриглашение отправлено " + msg.playerName), false);
                    // The invite message tells the target to use chat commands to accept or
                    // reject; this packet only creates the invite.
                    target.m_5661_(Component.m_237113_("§eВас пригласили в группу §f" + party.getName() + "§e. Нажмите §a/wayora party accept §eили §c/wayora party reject"), false);
                } else {
                    player.m_5661_(Component.m_237113_("§cНе удалось отправить приглашение."), false);
                }
            });
            ctx.get().setPacketHandled(true);
        }
    }
    
    public static class AcceptInvitePacket {
        private final String partyId;
        
        public AcceptInvitePacket(String partyId) {
            this.partyId = partyId;
        }
        
        public static void encode(AcceptInvitePacket msg, FriendlyByteBuf buf) {
            buf.m_130070_(msg.partyId);
        }
        
        public static AcceptInvitePacket decode(FriendlyByteBuf buf) {
            return new AcceptInvitePacket(buf.m_130277_());
        }
        
        public static void handle(AcceptInvitePacket msg, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer player = ctx.get().getSender();
                if (player == null) return;
                
                // The string id goes to acceptInvite unchanged, and only a true result leads to
                // the join message and the sync.
                if (PartyManager.acceptInvite(player.m_20148_(), msg.partyId)) {
                    player.m_5661_(Component.m_237113_("§aВы присоединились к группе!"), false);
                    // Синхронизируем всем участникам
                    Party party = PartyManager.getPlayerParty(player.m_20148_());
                    if (party != null) {
                        syncPartyToAllMembers(party);
                    }
                } else {
                    player.m_5661_(Component.m_237113_("§cНе удалось присоединиться к группе."), false);
                }
            });
            ctx.get().setPacketHandled(true);
        }
    }
    
    public static class RejectInvitePacket {
        private final String partyId;
        
        public RejectInvitePacket(String partyId) {
            this.partyId = partyId;
        }
        
        public static void encode(RejectInvitePacket msg, FriendlyByteBuf buf) {
            buf.m_130070_(msg.partyId);
        }
        
        public static RejectInvitePacket decode(FriendlyByteBuf buf) {
            return new RejectInvitePacket(buf.m_130277_());
        }
        
        public static void handle(RejectInvitePacket msg, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer player = ctx.get().getSender();
                if (player == null) return;
                
                PartyManager.rejectInvite(player.m_20148_(), msg.partyId);
                player.m_5661_(Component.m_237113_("§eПриглашение отклонено."), false);
            });
            ctx.get().setPacketHandled(true);
        }
    }
    
    public static class LeavePartyPacket {
        public static void encode(LeavePartyPacket msg, FriendlyByteBuf buf) {}
        
        public static LeavePartyPacket decode(FriendlyByteBuf buf) {
            return new LeavePartyPacket();
        }
        
        public static void handle(LeavePartyPacket msg, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer player = ctx.get().getSender();
                if (player == null) return;
                
                // The party is captured before leaveParty runs. The sync below uses this object to
                // find the members to update, whatever the lookup returns for the sender
                // afterwards.
                Party party = PartyManager.getPlayerParty(player.m_20148_());
                if (party == null) return;
                
                PartyManager.leaveParty(player.m_20148_());
                player.m_5661_(Component.m_237113_("§eВы покинули группу."), false);
                
                // Синхронизируем
                syncPartyToPlayer(player);
                syncPartyToAllMembers(party);
            });
            ctx.get().setPacketHandled(true);
        }
    }
    
    public static class KickFromPartyPacket {
        private final String targetName;
        
        public KickFromPartyPacket(String targetName) {
            this.targetName = targetName;
        }
        
        public static void encode(KickFromPartyPacket msg, FriendlyByteBuf buf) {
            buf.m_130070_(msg.targetName);
        }
        
        public static KickFromPartyPacket decode(FriendlyByteBuf buf) {
            return new KickFromPartyPacket(buf.m_130277_());
        }
        
        public static void handle(KickFromPartyPacket msg, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer player = ctx.get().getSender();
                if (player == null) return;
                
                Party party = PartyManager.getPlayerParty(player.m_20148_());
                // A missing party and a non-leader get the same refusal, so this one check also
                // covers senders with no party.
                if (party == null || !party.isLeader(player.m_20148_())) {
                    player.m_5661_(Component.m_237113_("§cТолько лидер может исключать!"), false);
                    return;
                }
                
                var server = ServerLifecycleHooks.getCurrentServer();
                if (server == null) return;
                
                // Only an online player can be kicked by name. The manager call gets the party id
                // plus the leader's and the target's UUIDs.
                ServerPlayer target = server.m_6846_().m_11255_(msg.targetName);
                if (target == null) {
                    player.m_5661_(Component.m_237113_("§cИгрок не найден!"), false);
                    return;
                }
                
                // On a false result neither player is messaged or synced. On success the target is
                // synced on their own before the remaining members.
                if (PartyManager.kickMember(party.getPartyId(), player.m_20148_(), target.m_20148_())) {
                    player.m_5661_(Component.m_237113_("§eИгрок " + msg.targetName + " исключён."), false);
                    target.m_5661_(Component.m_237113_("§cВы были исключены из группы."), false);
                    syncPartyToPlayer(target);
                    syncPartyToAllMembers(party);
                }
            });
            ctx.get().setPacketHandled(true);
        }
    }
    
    public static class RenamePartyPacket {
        private final String newName;
        
        public RenamePartyPacket(String newName) {
            this.newName = newName;
        }
        
        public static void encode(RenamePartyPacket msg, FriendlyByteBuf buf) {
            buf.m_130070_(msg.newName);
        }
        
        public static RenamePartyPacket decode(FriendlyByteBuf buf) {
            return new RenamePartyPacket(buf.m_130277_());
        }
        
        public static void handle(RenamePartyPacket msg, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer player = ctx.get().getSender();
                if (player == null) return;
                
                // The rename is keyed by the sender's UUID. The reply reads the name back from the
                // party rather than echoing msg.newName.
                if (PartyManager.renameParty(player.m_20148_(), msg.newName)) {
                    Party party = PartyManager.getPlayerParty(player.m_20148_());
                    if (party != null) {
                        syncPartyToAllMembers(party);
                        player.m_5661_(Component.m_237113_("§aГруппа переименована в: " + party.getName()), false);
                    }
                } else {
                    player.m_5661_(Component.m_237113_("§cНе удалось переименовать группу!"), false);
                }
            });
            ctx.get().setPacketHandled(true);
        }
    }
    
    public static class SyncPartyPacket {
        /**
         * NBT form of the party from Party.toTag, or null when the recipient is in no party.
         */
        private final CompoundTag partyData;
        
        public SyncPartyPacket(CompoundTag partyData) {
            this.partyData = partyData;
        }
        
        public static void encode(SyncPartyPacket msg, FriendlyByteBuf buf) {
            // A presence flag goes first and the tag follows only when present. For example, a
            // null snapshot is a single false boolean on the wire, and decode reads the flag to
            // know whether a tag follows.
            buf.writeBoolean(msg.partyData != null);
            if (msg.partyData != null) {
                buf.m_130079_(msg.partyData);
            }
        }
        
        public static SyncPartyPacket decode(FriendlyByteBuf buf) {
            boolean hasData = buf.readBoolean();
            // A false flag decodes back to null, which is how a "no party" snapshot survives the
            // round trip.
            return new SyncPartyPacket(hasData ? buf.m_130260_() : null);
        }
        
        public static void handle(SyncPartyPacket msg, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().setPacketHandled(true);
        }
    }
}
