package com.example.mymod.party;

import com.example.mymod.config.WayoraConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;

/**
 * Represents a party (group) of players who can share quests.
 *
 * Features:
 * - Up to the configured maximum number of members
 * - Leader (creator) can invite, kick, and rename
 * - Members share quest progress when on same quest
 * - Serializable to NBT
 */
public class Party {

    // === LIMITS ===
    public static int getMaxSize() {
        return WayoraConfig.maxPartySize;
    }

    // === FIELDS ===

    private String partyId;                 // Unique party identifier (short UUID)
    private UUID leader;                    // Party creator / leader
    private final List<UUID> members = new ArrayList<>();  // All members including leader
    private String name;                    // Party name (default: "Party")
    private long createdAt;                 // When the party was created (system time in ms)

    // Shared quest data
    private String sharedQuestId = null;    // Quest ID all members share
    private int sharedQuestProgress = 0;    // Combined progress of all members
    private int sharedQuestTarget = 0;      // Quest target (same for all members)
    private boolean sharedQuestComplete = false;

    // === CONSTRUCTOR ===

    /**
     * Create a new party with the given leader.
     *
     * @param leader The player creating the party
     * @param name   Optional custom name (null for default)
     */
    public Party(UUID leader, String name) {
        // The id is the first 8 characters of a random UUID string, for example "3f2a9c1e" out of
        // "3f2a9c1e-…", so it is always 8 hex digits.
        this.partyId = UUID.randomUUID().toString().substring(0, 8);
        this.leader = leader;
        // The leader starts as the only member, at index 0. removeMember promotes whoever is at
        // index 0, so list order decides succession.
        this.members.add(leader);
        this.name = name != null ? name : "Party";
        this.createdAt = System.currentTimeMillis();
    }

    // === GETTERS ===

    public String getPartyId() {
        return partyId;
    }

    public UUID getLeader() {
        return leader;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        // Null or empty input keeps the current name. Whitespace-only names are accepted here;
        // PartyManager trims and rejects them first.
        this.name = name != null && !name.isEmpty() ? name : this.name;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public List<UUID> getMembers() {
        return Collections.unmodifiableList(members);
    }

    public int getSize() {
        return members.size();
    }

    public boolean isFull() {
        // The limit is read from config on every call. If the limit is lowered, existing members
        // stay, and the party counts as full while its size is at or over the new limit.
        return members.size() >= getMaxSize();
    }

    public boolean isEmpty() {
        return members.isEmpty();
    }

    // === LEADER CHECK ===

    public boolean isLeader(UUID playerId) {
        return leader.equals(playerId);
    }

    public boolean isMember(UUID playerId) {
        return members.contains(playerId);
    }

    // === MEMBER MANAGEMENT ===

    /**
     * Add a member to the party.
     *
     * @param playerId Player to add
     * @return true if added, false if party full or already member
     */
    public boolean addMember(UUID playerId) {
        // This only checks this party. Keeping a player in one party at a time is up to the
        // caller.
        if (isFull() || members.contains(playerId)) {
            return false;
        }
        members.add(playerId);
        return true;
    }

    /**
     * Remove a member from the party.
     * If leader leaves, assign new leader.
     *
     * @param playerId Player to remove
     * @return true if removed, false if not a member
     */
    public boolean removeMember(UUID playerId) {
        if (!members.contains(playerId)) {
            return false;
        }

        // UUID is an object, so this removes by equality, not by index.
        members.remove(playerId);

        // Assign new leader if needed
        if (leader.equals(playerId) && !members.isEmpty()) {
            // The earliest remaining member in list order becomes leader. When the last member
            // leaves, the leader field still holds the departed player, and isEmpty() is the
            // signal to drop the party.
            leader = members.get(0);
        }

        return true;
    }

    // === SHARED QUEST MANAGEMENT ===

    /**
     * Set the shared quest for the party.
     */
    public void setSharedQuest(String questId, int target) {
        this.sharedQuestId = questId;
        // Setting a quest always restarts progress, even if the quest id is the same.
        this.sharedQuestProgress = 0;
        this.sharedQuestTarget = target;
        this.sharedQuestComplete = false;
    }

    /**
     * Clear the shared quest.
     */
    public void clearSharedQuest() {
        this.sharedQuestId = null;
        this.sharedQuestProgress = 0;
        this.sharedQuestTarget = 0;
        this.sharedQuestComplete = false;
    }

    /**
     * Add progress to the shared quest.
     * Progress is added regardless of which party member made the contribution.
     */
    public void addSharedProgress(int amount) {
        if (sharedQuestId == null || sharedQuestComplete) {
            return;
        }
        // Progress is clamped to the target. For example, a target of 10, progress of 8 and an
        // amount of 5 give 10, and the quest completes. A zero target completes on the first call.
        sharedQuestProgress = Math.min(sharedQuestProgress + amount, sharedQuestTarget);
        if (sharedQuestProgress >= sharedQuestTarget) {
            sharedQuestComplete = true;
        }
    }

    public String getSharedQuestId() {
        return sharedQuestId;
    }

    public int getSharedQuestProgress() {
        return sharedQuestProgress;
    }

    public int getSharedQuestTarget() {
        return sharedQuestTarget;
    }

    public boolean isSharedQuestComplete() {
        return sharedQuestComplete;
    }

    public float getSharedQuestProgressPercent() {
        // This returns a fraction from 0 to 1, not a percentage: 3 of 4 gives 0.75. A zero target
        // returns 0 so nothing is divided by zero.
        return sharedQuestTarget > 0 ? (float) sharedQuestProgress / sharedQuestTarget : 0;
    }

    // === SERIALIZATION ===

    public CompoundTag toTag() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("PartyId", partyId);
        tag.m_128359_("Name", name);
        tag.m_128359_("Leader", leader.toString());
        tag.m_128356_("CreatedAt", createdAt);

        ListTag memberList = new ListTag();
        for (UUID m : members) {
            memberList.add(StringTag.m_129297_(m.toString()));
        }
        tag.m_128365_("Members", memberList);

        // Quest keys are written only while a quest is set. fromTag treats the presence of
        // "SharedQuestId" as meaning a quest exists.
        if (sharedQuestId != null) {
            tag.m_128359_("SharedQuestId", sharedQuestId);
            tag.m_128405_("SharedQuestProgress", sharedQuestProgress);
            tag.m_128405_("SharedQuestTarget", sharedQuestTarget);
            tag.m_128379_("SharedQuestComplete", sharedQuestComplete);
        }

        return tag;
    }

    public static Party fromTag(CompoundTag tag) {
        try {
            String partyId = tag.m_128461_("PartyId");
            String name = tag.m_128461_("Name");
            UUID leader = UUID.fromString(tag.m_128461_("Leader"));
            long createdAt = tag.m_128454_("CreatedAt");

            Party party = new Party(leader, name);
            party.partyId = partyId;
            party.createdAt = createdAt;
            // The constructor already added the leader, so the list is rebuilt only from the saved
            // order. That keeps later leader promotion the same as before saving.
            party.members.clear();

            ListTag memberList = tag.m_128437_("Members", 8); // 8 = StringTag
            for (int i = 0; i < memberList.size(); i++) {
                party.members.add(UUID.fromString(memberList.m_128778_(i)));
            }

            if (tag.m_128441_("SharedQuestId")) {
                party.sharedQuestId = tag.m_128461_("SharedQuestId");
                party.sharedQuestProgress = tag.m_128451_("SharedQuestProgress");
                party.sharedQuestTarget = tag.m_128451_("SharedQuestTarget");
                party.sharedQuestComplete = tag.m_128471_("SharedQuestComplete");
            }

            return party;
        } catch (Exception e) {
            // Any unreadable value, such as a malformed UUID string, discards the whole party.
            // loadAll skips the null.
            return null;
        }
    }
}
