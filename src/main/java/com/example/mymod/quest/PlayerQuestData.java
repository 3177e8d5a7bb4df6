/*
 * Keeps per-player quest state in static concurrent maps keyed by player UUID: the active quest,
 * counter stats, granted milestones, and completed chain and quest ids. Server code changes these
 * maps through acceptQuest, incrementStat, markQuestCompleted and similar calls. saveToPlayer
 * writes them into one compound in the player's persistent data, stored under the UUID string, and
 * loadFromPlayer reads them back: stats merge by maximum and saved ids are added to the in-memory
 * sets. checkMilestones compares stats with thresholds and fires QUEST_MILESTONE once per
 * milestone per player. Two plain static fields hold the client's copy of the tracked quest id and
 * the completed ids.
 */
package com.example.mymod.quest;

import com.example.mymod.MyMod;
import com.example.mymod.reputation.ExtendedReputation;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.level.ServerPlayer;

/**
 * Stores per-player quest data: active quest assignments and progress.
 * Uses server-side persistence in the player's persistent data.
 */
public class PlayerQuestData {
    
    /** Track active quests for all players (server-side) */
    private static final Map<UUID, ActiveQuest> ACTIVE_QUESTS = new ConcurrentHashMap<>();

    /** General gameplay stats used for advancement milestones */
    private static final Map<UUID, Map<String, Integer>> PLAYER_STATS = new ConcurrentHashMap<>();
    /** Unlocked quest-milestone advancements per player */
    private static final Map<UUID, Set<String>> UNLOCKED_ADVANCEMENTS = new ConcurrentHashMap<>();
    /** Completed chain ids per player */
    private static final Map<UUID, Set<String>> COMPLETED_CHAINS = new ConcurrentHashMap<>();
    /** Completed individual quest ids per player (chain steps are "<chainId>_<step>") */
    private static final Map<UUID, Set<String>> COMPLETED_QUEST_IDS = new ConcurrentHashMap<>();

    
    /** Client-side: currently tracked quest */
    private static String CLIENT_ACTIVE_QUEST_ID = null;
    
    /** Client-side cache of completed quest IDs from last sync */
    private static Set<String> CLIENT_COMPLETED_QUEST_IDS = new HashSet<>();
    
    /** Set the active quest for client-side tracking */
    public static void setClientActiveQuest(String questId) {
        CLIENT_ACTIVE_QUEST_ID = questId;
    }
    
    /** Get the currently tracked quest ID for client */
    public static String getClientActiveQuestId() {
        return CLIENT_ACTIVE_QUEST_ID;
    }
    
    /** Set completed quest IDs from server sync */
    public static void setClientCompletedQuestIds(Set<String> ids) {
        // Stores the caller's set object itself, not a copy, so later changes the caller makes to
        // that set show through getClientCompletedQuestIds.
        CLIENT_COMPLETED_QUEST_IDS = ids;
    }
    
    /** Get cached completed quest IDs from last server sync */
    public static Set<String> getClientCompletedQuestIds() {
        // Returns the cached set itself, so changes made by the caller alter the cache.
        return CLIENT_COMPLETED_QUEST_IDS;
    }

    /** Increment a numeric stat by 1. */
    public static void incrementStat(UUID playerId, String key) {
        incrementStat(playerId, key, 1);
    }

    /** Increment a numeric stat by amount. */
    public static void incrementStat(UUID playerId, String key, int amount) {
        // computeIfAbsent creates the player's inner map on first use, and merge with Integer::sum
        // stores the amount for a new key or adds it to the old value: 3 then 2 gives 5. A
        // negative amount lowers the stat.
        PLAYER_STATS.computeIfAbsent(playerId, k -> new ConcurrentHashMap<>()).merge(key, amount, Integer::sum);
    }

    public static void addEmeralds(UUID playerId, int amount) {
        // Feeds the "emeralds_total" counter that checkMilestones compares with 250.
        incrementStat(playerId, "emeralds_total", amount);
    }

    /** Get a numeric stat. */
    public static int getStat(UUID playerId, String key) {
        Map<String, Integer> stats = PLAYER_STATS.get(playerId);
        // An unknown player or an unknown key both read as 0, so thresholds are simply not met.
        if (stats == null) return 0;
        return stats.getOrDefault(key, 0);
    }

    /** Check threshold-based milestones and grant advancements when crossed. */
    public static void checkMilestones(ServerPlayer player) {
        // This UUID is the key into every map in this class.
        UUID id = player.m_20148_();
        // Thresholds are checked separately rather than as an else chain, so a total of 120 grants
        // first_quest, on_the_way and hundred_quests in one call. grant skips milestones already
        // held, so repeated calls do not fire the trigger again.
        int total = getStat(id, "totalQuests");
        if (total >= 1) grant(id, player, "first_quest");
        if (total >= 15) grant(id, player, "on_the_way");
        if (total >= 100) grant(id, player, "hundred_quests");
        if (total >= 300) grant(id, player, "village_legend");

        // Each profession-keyed counter needs 25 to unlock its own milestone.
        if (getStat(id, "weaponsmith") >= 25) grant(id, player, "weapon_master");
        if (getStat(id, "armorer") >= 25) grant(id, player, "armor_master");
        if (getStat(id, "butcher") >= 25) grant(id, player, "meat_baron");
        if (getStat(id, "cartographer") >= 25) grant(id, player, "map_master");
        if (getStat(id, "cleric") >= 25) grant(id, player, "sage");
        if (getStat(id, "fisherman") >= 25) grant(id, player, "sea_wolf");
        if (getStat(id, "fletcher") >= 25) grant(id, player, "sharpshooter");
        if (getStat(id, "leatherworker") >= 25) grant(id, player, "skin_master");
        if (getStat(id, "mason") >= 25) grant(id, player, "stonecutter");
        if (getStat(id, "shepherd") >= 25) grant(id, player, "pastoralist");

        // The remaining counters use keys of their own, each with its own threshold.
        if (getStat(id, "night_kills") >= 10) grant(id, player, "night_hunter");
        if (getStat(id, "type_EXPLORE") >= 15) grant(id, player, "trailblazer");
        if (getStat(id, "gathered_items") >= 5000) grant(id, player, "excavator");
        if (getStat(id, "emeralds_total") >= 250) grant(id, player, "emerald_hoard");
        if (getStat(id, "onTime") >= 20) grant(id, player, "lucky");
    }

    private static void grant(UUID id, ServerPlayer player, String milestone) {
        // The set is created on demand with a concurrent key set, matching the other per-player
        // sets.
        Set<String> granted = UNLOCKED_ADVANCEMENTS.computeIfAbsent(id, k -> ConcurrentHashMap.newKeySet());
        if (granted.contains(milestone)) return;
        // The milestone is recorded before the trigger fires, so later checks find it and return
        // early. Because loadStats restores this set, milestones saved in an earlier session are
        // not triggered again.
        granted.add(milestone);
        MyMod.QUEST_MILESTONE.trigger(player, milestone);
    }

    /** Persist stats + unlocked advancement ids. */
    private static void saveStats(ServerPlayer player) {
        Map<String, Integer> stats = PLAYER_STATS.get(player.m_20148_());
        CompoundTag tag = player.getPersistentData().m_128469_(player.m_20148_().toString());
        // An empty or absent stats map writes nothing and leaves any earlier "PlayerStats" entry
        // as it was.
        if (stats != null && !stats.isEmpty()) {
            CompoundTag statsTag = new CompoundTag();
            for (var e : stats.entrySet()) statsTag.m_128405_(e.getKey(), e.getValue());
            tag.m_128365_("PlayerStats", statsTag);
        }
        Set<String> unlocked = UNLOCKED_ADVANCEMENTS.getOrDefault(player.m_20148_(), Collections.emptySet());
        // Unlocked ids are saved only when at least one exists. Otherwise the saved list is left
        // untouched.
        if (!unlocked.isEmpty()) {
            ListTag list = new ListTag();
            for (String u : unlocked) list.add(StringTag.m_129297_(u));
            tag.m_128365_("UnlockedAdvancements", list);
        }
        // Puts the edited compound back under the UUID string key.
        player.getPersistentData().m_128365_(player.m_20148_().toString(), tag);
    }

    /** Load stats + unlocked advancement ids. */
    private static void loadStats(ServerPlayer player) {
        CompoundTag tag = player.getPersistentData().m_128469_(player.m_20148_().toString());
        if (tag.m_128441_("PlayerStats")) {
            CompoundTag statsTag = tag.m_128469_("PlayerStats");
            Map<String, Integer> existing = PLAYER_STATS.computeIfAbsent(player.m_20148_(), k -> new ConcurrentHashMap<>());
            // Merge by keeping the larger of the in-memory and saved values
            for (String key : statsTag.m_128431_()) {
                // Keeping the maximum means reloading cannot double-count. With 10 in memory and 7
                // saved, the result is 10; with 12 saved, it becomes 12.
                existing.merge(key, statsTag.m_128451_(key), Integer::max);
            }
        }
        if (tag.m_128441_("UnlockedAdvancements")) {
            ListTag list = tag.m_128437_("UnlockedAdvancements", 8);
            Set<String> set = UNLOCKED_ADVANCEMENTS.computeIfAbsent(player.m_20148_(), k -> ConcurrentHashMap.newKeySet());
            // Saved ids are added to any ids already in memory, and duplicates collapse in the
            // set.
            for (int i = 0; i < list.size(); i++) set.add(list.m_128778_(i));
        }
    }

    /** Mark a quest chain as completed. */
    public static void markChainCompleted(UUID playerId, String chainId) {
        // Adding the same chain id twice has no extra effect.
        COMPLETED_CHAINS.computeIfAbsent(playerId, k -> ConcurrentHashMap.newKeySet()).add(chainId);
    }

    /** Returns true if the player has already completed this chain. */
    public static boolean isChainCompleted(UUID playerId, String chainId) {
        Set<String> chains = COMPLETED_CHAINS.get(playerId);
        // A player with no recorded chains reads as not completed.
        return chains != null && chains.contains(chainId);
    }

    /** Mark an individual quest as completed. */
    public static void markQuestCompleted(UUID playerId, String questId) {
        COMPLETED_QUEST_IDS.computeIfAbsent(playerId, k -> ConcurrentHashMap.newKeySet()).add(questId);
    }

    /** Returns the set of individually completed quest ids for the player (snapshot). */
    public static Set<String> getCompletedQuestIds(UUID playerId) {
        // Returns a new HashSet, so callers may change it without touching the stored set. An
        // unknown player gets an empty set.
        return new HashSet<>(COMPLETED_QUEST_IDS.getOrDefault(playerId, Collections.emptySet()));
    }

    /** How many steps of a chain are completed (based on completed quest ids)? */
    public static int getCompletedChainSteps(UUID playerId, String chainId, int totalSteps) {
        Set<String> done = COMPLETED_QUEST_IDS.get(playerId);
        if (done == null) return 0;
        int count = 0;
        // Counts only the ids chainId_1 through chainId_totalSteps. For chain "mine" with 3 steps
        // and done = {mine_1, mine_3}, the result is 2. A totalSteps of 0 or less gives 0.
        for (int i = 1; i <= totalSteps; i++) {
            if (done.contains(chainId + "_" + i)) count++;
        }
        return count;
    }

    /** Persist completed chain ids + completed quest ids. */
    private static void saveCompletedData(ServerPlayer player) {
        CompoundTag tag = player.getPersistentData().m_128469_(player.m_20148_().toString());

        Set<String> chains = COMPLETED_CHAINS.getOrDefault(player.m_20148_(), Collections.emptySet());
        if (!chains.isEmpty()) {
            ListTag list = new ListTag();
            for (String c : chains) list.add(StringTag.m_129297_(c));
            tag.m_128365_("CompletedChains", list);
        } else {
            tag.m_128473_("CompletedChains");
        }

        Set<String> questIds = COMPLETED_QUEST_IDS.getOrDefault(player.m_20148_(), Collections.emptySet());
        if (!questIds.isEmpty()) {
            ListTag list = new ListTag();
            for (String q : questIds) list.add(StringTag.m_129297_(q));
            tag.m_128365_("CompletedQuestIds", list);
        } else {
            tag.m_128473_("CompletedQuestIds");
        }

        player.getPersistentData().m_128365_(player.m_20148_().toString(), tag);
    }

    /** Load completed chain ids + completed quest ids. */
    private static void loadCompletedData(ServerPlayer player) {
        CompoundTag tag = player.getPersistentData().m_128469_(player.m_20148_().toString());

        // Saved ids are added to the in-memory set rather than replacing it.
        if (tag.m_128441_("CompletedChains")) {
            ListTag list = tag.m_128437_("CompletedChains", 8);
            Set<String> set = COMPLETED_CHAINS.computeIfAbsent(player.m_20148_(), k -> ConcurrentHashMap.newKeySet());
            for (int i = 0; i < list.size(); i++) set.add(list.m_128778_(i));
        }

        if (tag.m_128441_("CompletedQuestIds")) {
            ListTag list = tag.m_128437_("CompletedQuestIds", 8);
            Set<String> set = COMPLETED_QUEST_IDS.computeIfAbsent(player.m_20148_(), k -> ConcurrentHashMap.newKeySet());
            for (int i = 0; i < list.size(); i++) set.add(list.m_128778_(i));
        }
    }

    /**
     * Holds one accepted quest: its definition, kill, progress and drop counters, optional target
     * position, and the wall-clock time it was accepted, which is used for the time limit.
     */
    public static class ActiveQuest {
        private final String questId;
        private final int villagerId;
        /** The giver's UUID, which outlasts a restart; the runtime villagerId is given anew at each start. */
        private UUID villagerUuid;
        private final QuestDefinition definition;
        private int progress;
        private int killCount;
        private int dropItemCount;
        private final long acceptedAt;
        private BlockPos targetPos;
        private boolean reachedTarget;
        
        /**
         * All counters start at zero. villagerUuid and targetPos stay null until their setters are
         * called.
         */
        public ActiveQuest(String questId, int villagerId, QuestDefinition definition, long acceptedAt) {
            this.questId = questId;
            this.villagerId = villagerId;
            this.definition = definition;
            this.progress = 0;
            this.killCount = 0;
            this.dropItemCount = 0;
            this.acceptedAt = acceptedAt;
            this.reachedTarget = false;
        }
        
        public String getQuestId() { return questId; }
        public int getVillagerId() { return villagerId; }
        public UUID getVillagerUuid() { return villagerUuid; }
        public void setVillagerUuid(UUID villagerUuid) { this.villagerUuid = villagerUuid; }
        public QuestDefinition getDefinition() { return definition; }
        public int getProgress() { return progress; }
        public void setProgress(int progress) { this.progress = progress; }
        public int getKillCount() { return killCount; }
        public void setKillCount(int killCount) { this.killCount = killCount; }
        /**
         * Sets progress equal to killCount so both views agree. A later setProgress call can make
         * them differ.
         */
        public void addKill() { this.killCount++; this.progress = this.killCount; }
        public int getDropItemCount() { return dropItemCount; }
        public void setDropItemCount(int count) { this.dropItemCount = count; }
        /**
         * Drop items are counted separately and do not enter isComplete.
         */
        public void addDropItem(int amount) { this.dropItemCount += amount; }
        public long getAcceptedAt() { return acceptedAt; }
        public BlockPos getTargetPos() { return targetPos; }
        public void setTargetPos(BlockPos pos) { this.targetPos = pos; }
        public boolean hasReachedTarget() { return reachedTarget; }
        public void setReachedTarget(boolean reached) { this.reachedTarget = reached; }
        
        public boolean isComplete() {
            // KILL quests finish on killCount; every other type finishes on progress. With a
            // target of 5, a killCount of 5 completes a KILL quest.
            if (definition.getType() == QuestType.KILL) {
                return killCount >= definition.getTargetCount();
            }
            return progress >= definition.getTargetCount();
        }
        
        public boolean isExpired() {
            // Elapsed time is measured by the wall clock from the saved acceptedAt, so it keeps
            // running while the player is offline or the server is down.
            long elapsed = System.currentTimeMillis() - acceptedAt;
            long limitMs = definition.getTimeLimitMs();
            // A limit of zero or less means no limit. With a limit of 600000 ms, a quest accepted
            // 700000 ms ago is expired.
            return limitMs > 0 && elapsed >= limitMs;
        }
        
        public long getRemainingMs() {
            long elapsed = System.currentTimeMillis() - acceptedAt;
            long limitMs = definition.getTimeLimitMs();
            // An unlimited quest reports Long.MAX_VALUE.
            if (limitMs <= 0) return Long.MAX_VALUE;
            // Clamped at 0 once the limit has passed, so the remaining time never goes negative.
            return Math.max(0, limitMs - elapsed);
        }
    }
    
    public static void acceptQuest(UUID playerId, String questId, int villagerId, QuestDefinition definition) {
        ActiveQuest quest = new ActiveQuest(questId, villagerId, definition, System.currentTimeMillis());
        // put replaces any quest already held, so a player has at most one active quest. The
        // acceptance time is set to now.
        ACTIVE_QUESTS.put(playerId, quest);
    }
    
    public static ActiveQuest getActiveQuest(UUID playerId) {
        // Returns null when the player has no active quest.
        return ACTIVE_QUESTS.get(playerId);
    }
    
    public static void saveToPlayer(ServerPlayer player) {
        // Each helper reads the compound under the UUID key, edits it and puts it back. The steps
        // therefore run one after another instead of sharing one tag object.
        saveStats(player);
        ActiveQuest quest = ACTIVE_QUESTS.get(player.m_20148_());
        CompoundTag tag = player.getPersistentData().m_128469_(player.m_20148_().toString());
        if (quest != null) {
            CompoundTag questTag = new CompoundTag();
            questTag.m_128359_("QuestId", quest.getQuestId());
            questTag.m_128405_("VillagerId", quest.getVillagerId());
            // The giver UUID is written only once it has been set.
            if (quest.getVillagerUuid() != null) questTag.m_128359_("VillagerUuid", quest.getVillagerUuid().toString());
            questTag.m_128356_("AcceptedAt", quest.getAcceptedAt());
            questTag.m_128405_("KillCount", quest.getKillCount());
            questTag.m_128405_("Progress", quest.getProgress());
            questTag.m_128405_("DropItemCount", quest.getDropItemCount());
            // A generated definition lives only in memory: what it is made of besides its id.
            questTag.m_128359_("Profession", quest.getDefinition().getProfession());
            questTag.m_128359_("TargetId", quest.getDefinition().getTargetId());
            questTag.m_128405_("TargetCount", quest.getDefinition().getTargetCount());
            // The position and reached flag are saved only when a target exists. Loading uses the
            // presence of TargetX to decide whether to read them.
            if (quest.getTargetPos() != null) {
                questTag.m_128405_("TargetX", quest.getTargetPos().m_123341_());
                questTag.m_128405_("TargetY", quest.getTargetPos().m_123342_());
                questTag.m_128405_("TargetZ", quest.getTargetPos().m_123343_());
                questTag.m_128379_("ReachedTarget", quest.hasReachedTarget());
            }
            tag.m_128365_("ActiveQuest", questTag);
        } else {
            // With no active quest, the saved entry is removed so a finished or cleared quest is
            // not restored.
            tag.m_128473_("ActiveQuest");
        }
        player.getPersistentData().m_128365_(player.m_20148_().toString(), tag);
        saveCompletedData(player);
        // Reputation data is saved in the same call, after the quest data.
        ExtendedReputation.saveToPlayer(player);
    }
    
    public static void loadFromPlayer(ServerPlayer player) {
        // Stats, reputation and completed data load first, so they are restored even when the
        // active-quest part below returns early.
        loadStats(player);
        ExtendedReputation.loadFromPlayer(player);
        loadCompletedData(player);
        CompoundTag tag = player.getPersistentData().m_128469_(player.m_20148_().toString());
        if (!tag.m_128441_("ActiveQuest")) return;
        
        CompoundTag questTag = tag.m_128469_("ActiveQuest");
        String questId = questTag.m_128461_("QuestId");
        int villagerId = questTag.m_128451_("VillagerId");
        long acceptedAt = questTag.m_128454_("AcceptedAt");
        int killCount = questTag.m_128451_("KillCount");
        int progress = questTag.m_128451_("Progress");
        int dropItemCount = questTag.m_128451_("DropItemCount");
        
        // Reconstruct definition lookup; a generated quest is rebuilt from what was saved with it
        QuestDefinition def = QuestRegistry.getById(questId);
        if (def == null) {
            def = QuestRegistry.restoreGenerated(questId, questTag.m_128461_("Profession"),
                questTag.m_128461_("TargetId"), questTag.m_128451_("TargetCount"));
        }
        if (def == null) {
            // A quest that cannot be rebuilt is dropped from the saved data, so it is not retried
            // on every load.
            tag.m_128473_("ActiveQuest");
            player.getPersistentData().m_128365_(player.m_20148_().toString(), tag);
            return;
        }
        
        ActiveQuest quest = new ActiveQuest(questId, villagerId, def, acceptedAt);
        quest.setKillCount(killCount);
        quest.setProgress(progress);
        quest.setDropItemCount(dropItemCount);
        // The giver UUID is restored only if it was saved.
        if (questTag.m_128441_("VillagerUuid")) quest.setVillagerUuid(UUID.fromString(questTag.m_128461_("VillagerUuid")));
        if (questTag.m_128441_("TargetX")) {
            quest.setTargetPos(new BlockPos(
                questTag.m_128451_("TargetX"),
                questTag.m_128451_("TargetY"),
                questTag.m_128451_("TargetZ")
            ));
            // The reached flag is read only together with the target position.
            quest.setReachedTarget(questTag.m_128471_("ReachedTarget"));
        }
        
        // If expired, don't load
        if (quest.isExpired()) {
            // An expired quest is removed from the saved data and never enters the in-memory map.
            tag.m_128473_("ActiveQuest");
            player.getPersistentData().m_128365_(player.m_20148_().toString(), tag);
            return;
        }
        
        // Replaces any quest already held in memory for this player.
        ACTIVE_QUESTS.put(player.m_20148_(), quest);
    }
    
    public static void clearFromPlayer(ServerPlayer player) {
        // Completed data is written before the active quest is dropped. Stats and unlocked
        // milestones are not saved here.
        saveCompletedData(player);
        ACTIVE_QUESTS.remove(player.m_20148_());
        CompoundTag tag = player.getPersistentData().m_128469_(player.m_20148_().toString());
        tag.m_128473_("ActiveQuest");
        player.getPersistentData().m_128365_(player.m_20148_().toString(), tag);
    }
    
    public static void clearActiveQuest(UUID playerId) {
        // Removes the quest from memory only. The saved entry stays until the next saveToPlayer,
        // which removes it because the map no longer holds a quest for the player.
        ACTIVE_QUESTS.remove(playerId);
    }
}
