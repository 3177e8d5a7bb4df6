/*
 * Holds one player group (a short id, a display name, the owner's UUID, an ordered member list and
 * a creation time) and converts it to and from a CompoundTag. The public constructor builds a new
 * group with the owner as its first member. fromTag uses the private no-argument constructor and
 * fills each field from a saved tag. addMember refuses duplicates and removeMember refuses the
 * owner, so once the owner is in the list these two methods cannot take them out.
 */
package com.example.mymod.guild;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;

/**
 * Гильдия — группа игроков.
 */
public class Guild {

    private String guildId;
    private String name;
    private UUID owner;
    private final List<UUID> members = new ArrayList<>();
    private long createdAt;

    public Guild(UUID owner, String name) {
        // The id is the first 8 characters of a random UUID string, so it is 8 hex digits; nothing
        // here checks it against ids already in use.
        this.guildId = UUID.randomUUID().toString().substring(0, 8);
        this.owner = owner;
        // A null name falls back to the default name, but an empty string is kept as given.
        this.name = name != null ? name : "Гильдия";
        // Adding the owner right away means a newly built guild is never empty and isMember(owner)
        // is true.
        this.members.add(owner);
        this.createdAt = System.currentTimeMillis();
    }

    /**
     * Used only by fromTag, which sets every field itself.
     */
    private Guild() {}

    public String getGuildId() { return guildId; }
    public String getName() { return name; }
    public void setName(String name) {
        // Null or empty input leaves the old name; a name of only spaces is still accepted here.
        if (name != null && !name.isEmpty()) this.name = name;
    }
    public UUID getOwner() { return owner; }
    public long getCreatedAt() { return createdAt; }
    /**
     * A read-only view, so membership can change only through addMember and removeMember.
     */
    public List<UUID> getMembers() { return Collections.unmodifiableList(members); }
    public int getSize() { return members.size(); }
    public boolean isEmpty() { return members.isEmpty(); }
    public boolean isOwner(UUID playerId) { return owner.equals(playerId); }
    public boolean isMember(UUID playerId) { return members.contains(playerId); }

    public boolean addMember(UUID playerId) {
        if (members.contains(playerId)) return false;
        members.add(playerId);
        return true;
    }

    public boolean removeMember(UUID playerId) {
        if (!members.contains(playerId)) return false;
        // The owner is refused even though they are in the list; a guild ends only by being
        // disbanded.
        if (owner.equals(playerId)) return false; // владелец не может уйти
        members.remove(playerId);
        return true;
    }

    // ═══════════════════════════════════════════════════════════════════════════
    //  NBT SERIALIZATION
    // ═══════════════════════════════════════════════════════════════════════════

    public CompoundTag toTag() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("GuildId", guildId);
        tag.m_128359_("Name", name);
        tag.m_128359_("Owner", owner.toString());
        tag.m_128356_("CreatedAt", createdAt);
        ListTag memberList = new ListTag();
        for (UUID member : members) {
            memberList.add(StringTag.m_129297_(member.toString()));
        }
        tag.m_128365_("Members", memberList);
        return tag;
    }

    public static Guild fromTag(CompoundTag tag) {
        // Any missing or malformed entry, such as an Owner string that is not a UUID, makes the
        // whole call return null rather than a half-filled guild.
        try {
            Guild guild = new Guild();
            guild.guildId = tag.m_128461_("GuildId");
            guild.name = tag.m_128461_("Name");
            guild.owner = UUID.fromString(tag.m_128461_("Owner"));
            guild.createdAt = tag.m_128454_("CreatedAt");
            guild.members.clear();
            // Type 8 selects string elements, matching the StringTag entries that toTag writes.
            ListTag memberList = tag.m_128437_("Members", 8);
            for (int i = 0; i < memberList.size(); i++) {
                guild.members.add(UUID.fromString(memberList.m_128778_(i)));
            }
            return guild;
        } catch (Exception e) {
            return null;
        }
    }
}
