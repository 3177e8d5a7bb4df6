/*
 * Keeps every guild on the server in static maps: GUILDS maps guild id to Guild, PLAYER_TO_GUILD
 * maps player to guild id, and two invite maps are keyed by target player and by guild. create,
 * disband, leave, kick and accept each update both the Guild and PLAYER_TO_GUILD, because
 * getByPlayer and the "already in a guild" checks read only that index. saveAll writes only the
 * guilds. loadAll empties all four maps and rebuilds the index from the saved member lists, so
 * pending invites do not survive a reload. A separate group of static fields holds client-side
 * copies of the player's guild, the online ids and the pending invite lists; they are set from
 * outside and only read back here.
 */
package com.example.mymod.guild;

import com.example.mymod.config.WayoraConfig;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

/**
 * Менеджер гильдий — хранит все гильдии на сервере.
 */
public class GuildManager {
    /** Стоимость создания гильдии из конфига */
    public static int getCreateCost() {
        // Read from the config field on every call rather than stored in this class.
        return WayoraConfig.guildCreateCost;
    }

    /** Все гильдии по guildId */
    private static final Map<String, Guild> GUILDS = new ConcurrentHashMap<>();
    /** Игрок -> guildId для быстрого поиска */
    private static final Map<UUID, String> PLAYER_TO_GUILD = new ConcurrentHashMap<>();
    /** Ожидающие приглашения: playerId -> приглашение */
    private static final Map<UUID, PendingInvite> PENDING_INVITES = new ConcurrentHashMap<>();
    /** Приглашения по гильдиям: guildId -> (playerId -> приглашение) */
    private static final Map<String, Map<UUID, PendingInvite>> INVITES_BY_GUILD = new ConcurrentHashMap<>();

    // ═══════════════════════════════════════════════════════════════════════════
    //  CRUD
    // ═══════════════════════════════════════════════════════════════════════════

    /** Создать гильдию */
    public static Guild createGuild(UUID ownerId, String name) {
        // Проверяем что игрок не в гильдии
        if (getByPlayer(ownerId) != null) return null;
        // Reaching this line means ownerId has no index entry; the Guild constructor supplies the
        // id and the default name.
        Guild guild = new Guild(ownerId, name);
        GUILDS.put(guild.getGuildId(), guild);
        // Indexing the owner here is what makes a second createGuild by the same player return
        // null.
        PLAYER_TO_GUILD.put(ownerId, guild.getGuildId());
        return guild;
    }

    /** Удалить гильдию */
    public static boolean disbandGuild(String guildId, UUID requesterId) {
        Guild guild = GUILDS.get(guildId);
        // An unknown id or a requester who is not the owner returns false and changes nothing.
        if (guild == null || !guild.isOwner(requesterId)) return false;
        // Убираем всех участников из player->guild маппинга
        for (UUID member : guild.getMembers()) {
            // The index entries are cleared before the guild is dropped. Pending invites to it
            // stay, and acceptInvite later turns them down because the guild lookup returns null.
            PLAYER_TO_GUILD.remove(member);
        }
        GUILDS.remove(guildId);
        return true;
    }

    /** Покинуть гильдию */
    public static boolean leaveGuild(UUID playerId) {
        String guildId = PLAYER_TO_GUILD.get(playerId);
        if (guildId == null) return false;
        Guild guild = GUILDS.get(guildId);
        // Covers an index entry whose guild is no longer in GUILDS.
        if (guild == null) return false;
        guild.removeMember(playerId);
        PLAYER_TO_GUILD.remove(playerId);
        return true;
    }

    /** Исключить участника (только владелец) */
    public static boolean kickMember(String guildId, UUID ownerId, UUID targetId) {
        Guild guild = GUILDS.get(guildId);
        if (guild == null || !guild.isOwner(ownerId)) return false;
        // Нельзя исключить себя (владельца)
        if (ownerId.equals(targetId)) return false;
        // The target must be in this guild; a player from another guild is refused even though
        // they have an index entry.
        if (!guild.isMember(targetId)) return false;
        guild.removeMember(targetId);
        PLAYER_TO_GUILD.remove(targetId);
        return true;
    }

    /** Переименовать гильдию (только владелец) */
    public static boolean renameGuild(UUID playerId, String newName) {
        Guild guild = getByPlayer(playerId);
        if (guild == null || !guild.isOwner(playerId)) return false;
        // The name is trimmed before storing, so "  Foo " becomes "Foo", and blank input is
        // refused before Guild.setName sees it.
        if (newName == null || newName.trim().isEmpty()) return false;
        guild.setName(newName.trim());
        return true;
    }

    /** Получить гильдию игрока */
    public static Guild getByPlayer(UUID playerId) {
        String guildId = PLAYER_TO_GUILD.get(playerId);
        if (guildId == null) return null;
        // A stale index entry yields null here just as a player with no guild does.
        return GUILDS.get(guildId);
    }

    /** Все гильдии */
    public static Collection<Guild> getAllGuilds() {
        // A live view of the map's values, so later creates and disbands show up in it.
        return GUILDS.values();
    }

    // ═══════════════════════════════════════════════════════════════════════════
    //  СОХРАНЕНИЯ
    // ═══════════════════════════════════════════════════════════════════════════

    public static CompoundTag saveAll() {
        // Only guilds are written; invites and the client-side fields are left out.
        CompoundTag root = new CompoundTag();
        ListTag guildList = new ListTag();
        for (Guild guild : GUILDS.values()) {
            guildList.add(guild.toTag());
        }
        root.m_128365_("Guilds", guildList);
        return root;
    }

    public static void loadAll(CompoundTag root) {
        // All four maps are cleared first, so loading replaces the current state rather than
        // merging into it.
        GUILDS.clear();
        PLAYER_TO_GUILD.clear();
        PENDING_INVITES.clear();
        INVITES_BY_GUILD.clear();

        // Type 10 selects compound elements, one per Guild.toTag result.
        ListTag guildList = root.m_128437_("Guilds", 10);
        for (int i = 0; i < guildList.size(); i++) {
            Guild guild = Guild.fromTag(guildList.m_128728_(i));
            // Guilds that failed to parse or have no members are dropped; they are not put back
            // into GUILDS.
            if (guild == null || guild.isEmpty()) continue;
            GUILDS.put(guild.getGuildId(), guild);
            for (UUID member : guild.getMembers()) {
                // If a player is listed in two saved guilds, the guild read later wins in the
                // index.
                PLAYER_TO_GUILD.put(member, guild.getGuildId());
            }
        }
    }

    // ═══════════════════════════════════════════════════════════════════════════
    //  ПРИГЛАШЕНИЯ
    // ═══════════════════════════════════════════════════════════════════════════

    public static class PendingInvite {
        public final String guildId;
        public final UUID inviterId;
        /**
         * Milliseconds from System.currentTimeMillis; nothing in this class expires an invite by
         * age.
         */
        public final long createdAt;
        public PendingInvite(String guildId, UUID inviterId, long createdAt) {
            this.guildId = guildId;
            this.inviterId = inviterId;
            this.createdAt = createdAt;
        }
    }

    /** Отправить приглашение */
    public static boolean addInvite(UUID targetId, String guildId, UUID inviterId) {
        Guild guild = GUILDS.get(guildId);
        if (guild == null) return false;
        // Only members of this guild are refused; a player in another guild can still be invited,
        // and acceptInvite rejects them later.
        if (guild.isMember(targetId)) return false;
        PendingInvite invite = new PendingInvite(guildId, inviterId, System.currentTimeMillis());
        // A player keeps only their latest invite here, so a new invite from any guild replaces
        // the earlier one.
        PENDING_INVITES.put(targetId, invite);
        // The per-guild map is created on the first invite to that guild.
        INVITES_BY_GUILD.computeIfAbsent(guildId, k -> new ConcurrentHashMap<>()).put(targetId, invite);
        return true;
    }

    /** Принять приглашение */
    public static boolean acceptInvite(UUID targetId) {
        // The invite is consumed first, so it is gone even when acceptance then fails because the
        // guild no longer exists or the target is already in a guild (this one or another).
        PendingInvite invite = PENDING_INVITES.remove(targetId);
        // With no pending invite there is nothing to accept.
        if (invite == null) return false;
        Map<UUID, PendingInvite> guildInvites = INVITES_BY_GUILD.get(invite.guildId);
        // Removes the per-guild copy so getInvitesForGuild no longer lists this player.
        if (guildInvites != null) guildInvites.remove(targetId);
        Guild guild = GUILDS.get(invite.guildId);
        if (guild == null || guild.isMember(targetId) || PLAYER_TO_GUILD.containsKey(targetId)) return false;
        guild.addMember(targetId);
        // Indexed only after addMember, so getByPlayer returns the guild that now lists the
        // player.
        PLAYER_TO_GUILD.put(targetId, invite.guildId);
        return true;
    }

    /** Отклонить приглашение */
    public static boolean declineInvite(UUID targetId) {
        PendingInvite invite = PENDING_INVITES.remove(targetId);
        if (invite == null) return false;
        Map<UUID, PendingInvite> guildInvites = INVITES_BY_GUILD.get(invite.guildId);
        // Like acceptInvite, clears both invite maps, but it never touches the guild or the index.
        if (guildInvites != null) guildInvites.remove(targetId);
        return true;
    }

    /** Получить приглашение для игрока */
    public static PendingInvite getInvite(UUID targetId) {
        return PENDING_INVITES.get(targetId);
    }

    /** Получить все ожидающие приглашения для гильдии */
    public static Map<UUID, PendingInvite> getInvitesForGuild(String guildId) {
        Map<UUID, PendingInvite> result = INVITES_BY_GUILD.get(guildId);
        // Callers get a copy, so changing the result does not change the stored invites; an
        // unknown guild gives an empty map, never null.
        return result != null ? new HashMap<>(result) : new HashMap<>();
    }

    // ═══════════════════════════════════════════════════════════════════════════
    //  CLIENT CACHE
    // ═══════════════════════════════════════════════════════════════════════════

    private static Guild clientGuild = null;
    /**
     * A client-side copy that is kept apart from GUILDS and the server maps.
     */
    public static void setClientGuild(Guild guild) { clientGuild = guild; }
    public static Guild getClientGuild() { return clientGuild; }

    /** Онлайн-игроки (клиентский кэш) */
    private static Set<String> clientOnlineIds = Collections.emptySet();
    public static void setClientOnlineIds(Set<String> ids) { clientOnlineIds = ids; }
    public static Set<String> getClientOnlineIds() { return clientOnlineIds; }

    /** Имена игроков с ожидающими приглашениями (параллельно clientPendingInviteUUIDs) */
    private static List<String> clientPendingInviteNames = Collections.emptyList();
    /**
     * Paired by index with the names list: entry i of each list describes the same player, so both
     * must be set together with equal lengths.
     */
    private static List<String> clientPendingInviteUUIDs = Collections.emptyList();
    public static void setClientPendingInviteNames(List<String> names) { clientPendingInviteNames = names; }
    public static List<String> getClientPendingInviteNames() { return clientPendingInviteNames; }
    public static void setClientPendingInviteUUIDs(List<String> uuids) { clientPendingInviteUUIDs = uuids; }
    public static List<String> getClientPendingInviteUUIDs() { return clientPendingInviteUUIDs; }
}
