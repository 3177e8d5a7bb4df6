/*
 * Keeps every party in three static maps: parties by id, a player-to-party-id index, and the
 * invites each player has received. Creating a party or accepting an invite writes both the party
 * map and the index. Disbanding, leaving and kicking remove index entries, and getPlayerParty
 * resolves a player through the index and then the party map. Invites are keyed by target, one per
 * party, and are expired only when removeExpiredInvites is called, which nothing in this class
 * does. saveAll writes parties only, and loadAll rebuilds the index from each party's member list
 * and starts with no invites.
 */
package com.example.mymod.party;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

/**
 * Manages all party operations: create, invite, join, leave, disband.
 *
 * Backed by ConcurrentHashMap storage.
 */
public class PartyManager {

    // === SINGLETON STORAGE ===

    // partyId -> Party
    private static final Map<String, Party> PARTIES = new ConcurrentHashMap<>();

    // UUID -> partyId (for quick lookup)
    private static final Map<UUID, String> PLAYER_TO_PARTY = new ConcurrentHashMap<>();

    // Pending invites: UUID -> list of invites they've received
    private static final Map<UUID, List<PartyInvite>> PENDING_INVITES = new ConcurrentHashMap<>();

    // === PARTY CREATION ===

    public static Party createParty(UUID leaderId, String name) {
        // A player may be in at most one party; an index entry whose party no longer exists counts
        // as no party.
        if (getPlayerParty(leaderId) != null) {
            return null; // Already in a party
        }

        Party party = new Party(leaderId, name);
        // Both maps are written so lookups by player and by party id agree; the Party constructor
        // already adds the leader as a member.
        PARTIES.put(party.getPartyId(), party);
        PLAYER_TO_PARTY.put(leaderId, party.getPartyId());
        return party;
    }

    public static boolean disbandParty(String partyId, UUID requesterId) {
        Party party = PARTIES.get(partyId);
        // Only the current leader may disband; each member's index entry is then removed, so
        // getPlayerParty returns null for all of them.
        if (party == null || !party.isLeader(requesterId)) {
            return false;
        }

        // Remove all members
        for (UUID member : party.getMembers()) {
            PLAYER_TO_PARTY.remove(member);
        }
        PARTIES.remove(partyId);
        return true;
    }

    public static boolean leaveParty(UUID playerId) {
        String partyId = PLAYER_TO_PARTY.get(playerId);
        if (partyId == null) {
            return false;
        }

        Party party = PARTIES.get(partyId);
        if (party == null) {
            return false;
        }

        // If the leaver was leader, Party.removeMember promotes the first remaining member in list
        // order, e.g. members [A, B, C] with A leaving makes B leader.
        party.removeMember(playerId);
        PLAYER_TO_PARTY.remove(playerId);

        // Drop the party once its last member has left
        if (party.isEmpty()) {
            // An empty party is dropped so saveAll and getAllParties no longer see it.
            PARTIES.remove(partyId);
        } else if (party.isLeader(playerId)) {
            // Leader was replaced automatically by Party.removeMember
        }

        return true;
    }

    public static boolean kickMember(String partyId, UUID leaderId, UUID targetId) {
        Party party = PARTIES.get(partyId);
        if (party == null || !party.isLeader(leaderId)) {
            return false;
        }

        // This stops the leader from removing themselves through a kick and triggering leader
        // reassignment.
        if (leaderId.equals(targetId)) {
            return false; // Can't kick self
        }

        // removeMember returns false for a non-member, so the index is only changed for someone
        // actually in this party.
        if (!party.removeMember(targetId)) {
            return false; // Not a member of this party
        }
        PLAYER_TO_PARTY.remove(targetId);
        return true;
    }

    public static boolean renameParty(UUID playerId, String newName) {
        Party party = getPlayerParty(playerId);
        if (party == null || !party.isLeader(playerId)) {
            return false;
        }

        // Blank names are rejected, and the stored name is trimmed, e.g. "  Wolves " becomes
        // "Wolves".
        if (newName == null || newName.trim().isEmpty()) {
            return false;
        }

        party.setName(newName.trim());
        return true;
    }

    // === INVITE SYSTEM ===

    public static class PartyInvite {
        public final String partyId;
        public final UUID inviterId;
        public final long createdAt;

        public PartyInvite(String partyId, UUID inviterId, long createdAt) {
            this.partyId = partyId;
            this.inviterId = inviterId;
            this.createdAt = createdAt;
        }
    }

    public static boolean invitePlayer(UUID inviterId, UUID targetId) {
        String partyId = PLAYER_TO_PARTY.get(inviterId);
        if (partyId == null) {
            return false;
        }

        Party party = PARTIES.get(partyId);
        // Capacity is checked again on accept, because other players may join between the invite
        // and the accept.
        if (party == null || party.isFull()) {
            return false;
        }

        // Can't invite someone already in a party
        if (getPlayerParty(targetId) != null) {
            return false;
        }

        List<PartyInvite> invites = PENDING_INVITES.computeIfAbsent(targetId, k -> new ArrayList<>());

        // Don't send duplicate invites
        for (PartyInvite inv : invites) {
            // A target holds at most one pending invite per party, so a second invite from any
            // member of the same party is refused.
            if (inv.partyId.equals(partyId)) {
                return false;
            }
        }

        invites.add(new PartyInvite(partyId, inviterId, System.currentTimeMillis()));
        return true;
    }

    public static boolean acceptInvite(UUID targetId, String partyId) {
        List<PartyInvite> invites = PENDING_INVITES.get(targetId);
        if (invites == null) {
            return false;
        }

        PartyInvite toRemove = null;
        for (PartyInvite inv : invites) {
            if (inv.partyId.equals(partyId)) {
                toRemove = inv;
                break;
            }
        }

        if (toRemove == null) {
            return false;
        }

        // The invite is consumed before the remaining checks, so an accept that fails because the
        // player joined elsewhere, or the party is full or gone, still removes it.
        invites.remove(toRemove);

        // Check if already in a party
        if (getPlayerParty(targetId) != null) {
            return false;
        }

        Party party = PARTIES.get(partyId);
        if (party == null || party.isFull()) {
            return false;
        }

        party.addMember(targetId);
        PLAYER_TO_PARTY.put(targetId, partyId);
        return true;
    }

    public static boolean rejectInvite(UUID targetId, String partyId) {
        List<PartyInvite> invites = PENDING_INVITES.get(targetId);
        if (invites == null) {
            return false;
        }

        // Returns true only if an invite from that party was pending.
        return invites.removeIf(inv -> inv.partyId.equals(partyId));
    }

    // === QUERIES ===

    public static Party getPlayerParty(UUID playerId) {
        String partyId = PLAYER_TO_PARTY.get(playerId);
        if (partyId == null) {
            return null;
        }
        return PARTIES.get(partyId);
    }

    public static List<PartyInvite> getPendingInvites(UUID playerId) {
        // Returns the stored list itself when present, so callers see later changes; a player with
        // no invites gets an immutable empty list.
        return PENDING_INVITES.getOrDefault(playerId, Collections.emptyList());
    }

    public static Collection<Party> getAllParties() {
        // A live view of the map's values, not a snapshot.
        return PARTIES.values();
    }

    // === INVITE CLEANUP ===

    public static void removeExpiredInvites() {
        long now = System.currentTimeMillis();
        // 300000 ms is five minutes; an invite older than that when this runs is dropped.
        long maxAge = 300_000; // 5 minutes

        // Lists emptied here stay in the map as empty entries.
        for (List<PartyInvite> invites : PENDING_INVITES.values()) {
            invites.removeIf(inv -> (now - inv.createdAt) > maxAge);
        }
    }

    // === SERIALIZATION ===

    public static CompoundTag saveAll() {
        CompoundTag root = new CompoundTag();
        ListTag partyList = new ListTag();

        for (Party party : PARTIES.values()) {
            partyList.add(party.toTag());
        }

        root.m_128365_("Parties", partyList);
        return root;
    }

    public static void loadAll(CompoundTag root) {
        // Clearing first makes a load replace all in-memory state instead of merging into it.
        PARTIES.clear();
        PLAYER_TO_PARTY.clear();
        PENDING_INVITES.clear();

        ListTag partyList = root.m_128437_("Parties", 10); // 10 = CompoundTag
        for (int i = 0; i < partyList.size(); i++) {
            Party party = Party.fromTag(partyList.m_128728_(i));
            // Party.fromTag returns null when an entry fails to parse, so unreadable and empty
            // parties are skipped; if two saved parties list the same player, the later one wins
            // the index.
            if (party != null && !party.isEmpty()) {
                PARTIES.put(party.getPartyId(), party);
                for (UUID member : party.getMembers()) {
                    PLAYER_TO_PARTY.put(member, party.getPartyId());
                }
            }
        }
    }
}
