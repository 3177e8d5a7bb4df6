/*
 * Keeps per-player, per-village reputation in a static in-memory map and moves it to and from a
 * player's persistent NBT data. addReputation, addPoints and applyPenalty each fetch or create a
 * record through getData, clamp points at zero and recompute the rank from fixed thresholds.
 * addPoints also scales gains by the current rank's multiplier, logs the action and forwards gains
 * to VillageProgression. loadFromPlayer prefers the V2 list and falls back to loadLegacy; both
 * fill a player's map only when none is in memory. Village keys come from block coordinates
 * grouped into 16-block cells.
 */
package com.example.mymod.reputation;

import com.example.mymod.village.VillageProgression;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerPlayer;

/**
 * Расширенная система репутации
 * Причины репутации, 5 рангов, бонусные множители
 */
public class ExtendedReputation {
    /**
     * Keyed by player UUID, then by village key; getData creates both levels on first access, so
     * even a read leaves a zero-point record behind.
     */
    private static final Map<UUID, Map<String, VillageData>> REPUTATION_DATA = new HashMap<>();
    /**
     * Lowest points for ranks 0 through 4, ascending; getRank scans them from the top, and
     * RANK_NAMES, RANK_COLORS and getMultiplier use the same indexes.
     */
    private static final int[] RANK_THRESHOLDS = {0, 50, 150, 400, 900};
    private static final String[] RANK_NAMES = {"Незнакомец", "Помощник", "Друг деревни", "Защитник", "Герой земель"};
    private static final int[] RANK_COLORS = {0xFF5555, 0xFFAA00, 0xFFFF55, 0x55FFFF, 0x55FF55};
    
    /**
     * Rank is stored next to points and recomputed by addReputation, addPoints and applyPenalty,
     * so writing points directly leaves rank stale until the next such call.
     */
    public static class VillageData {
        public int points = 0;
        public int rank = 0;
        public long lastUpdate = System.currentTimeMillis();
        public boolean dirty = false;
        /**
         * Newest last; addPoints and applyPenalty drop the first entry once the list passes 50,
         * while addReputation adds no entry.
         */
        public List<RepAction> history = new ArrayList<>();
    }
    
    public record RepAction(String source, int amount, long time) {}
    
    public static VillageData getData(UUID playerId, String villageKey) {
        return REPUTATION_DATA.computeIfAbsent(playerId, k -> new HashMap<>())
            .computeIfAbsent(villageKey, k -> new VillageData());
    }
    
    /**
     * Добавить репутацию без указания источника
     */
    public static void addReputation(UUID playerId, String villageKey, int amount) {
        VillageData data = getData(playerId, villageKey);
        // Points never drop below 0: with 30 points and amount -50 the sum -20 is clamped to 0.
        // Unlike addPoints, there is no multiplier, no history entry and no village contribution.
        data.points = Math.max(0, data.points + amount);
        data.rank = getRank(data.points);
        data.dirty = true;
    }
    
    /**
     * Добавить репутацию с указанием источника и действия
     */
    public static void addPoints(UUID playerId, String villageKey, ReputationSource source, int baseAmount) {
        VillageData data = getData(playerId, villageKey);
        int finalAmount = baseAmount;
        
        // Применяем множитель ранга для положительных очков
        if (baseAmount > 0) {
            // The multiplier comes from the rank held before this gain, so a gain that crosses a
            // threshold is scaled at the old rate. Example: rank 3 (1.5) and baseAmount 5 give
            // (int)7.5 = 7, the cast dropping the fraction; rank 2 (1.25) and 10 give 12. Negative
            // amounts skip this and stay unscaled.
            float multiplier = getMultiplier(data.rank);
            finalAmount = (int)(baseAmount * multiplier);
        }
        
        // Обновляем очки
        data.points = Math.max(0, data.points + finalAmount);
        data.rank = getRank(data.points);
        data.dirty = true;
        
        // Записываем действие в историю
        data.history.add(new RepAction(source.name(), finalAmount, System.currentTimeMillis()));
        // History stores finalAmount, the scaled value, even when clamping at 0 removed less than
        // that; source supplies only its name here, and its own base amount is not consulted.
        if (data.history.size() > 50) {
            data.history.remove(0); // Ограничиваем размер истории
        }
        
        // Добавляем вклад в прогрессию деревни
        if (finalAmount > 0) {
            // Only positive results reach VillageProgression; a positive baseAmount times a
            // multiplier of at least 1.0 stays positive.
            VillageProgression.addContribution(villageKey, finalAmount);
        }
    }
    
    /**
     * Применить штраф с указанием источника
     */
    public static void applyPenalty(UUID playerId, String villageKey, ReputationSource source, int amount) {
        VillageData data = getData(playerId, villageKey);
        data.points = Math.max(0, data.points - amount); // Не отрицательная
        data.rank = getRank(data.points);
        data.dirty = true;
        
        // Записываем штраф в историю
        data.history.add(new RepAction(source.name(), -amount, System.currentTimeMillis()));
        // The penalty is recorded as -amount and gets no rank multiplier; unlike addPoints it
        // makes no VillageProgression call.
        if (data.history.size() > 50) {
            data.history.remove(0); // Ограничиваем размер истории
        }
    }
    
    /**
     * An unseen player and village pair returns 0 and keeps the new empty record.
     */
    public static int getPoints(UUID playerId, String villageKey) {
        return getData(playerId, villageKey).points;
    }
    
    public static int getRank(int points) {
        // Highest threshold first: 160 points fails 900 and 400, meets 150 and gives rank 2. Since
        // the first threshold is 0, only negative input falls through to the final return.
        for (int i = RANK_THRESHOLDS.length - 1; i >= 0; i--) {
            if (points >= RANK_THRESHOLDS[i]) return i;
        }
        return 0;
    }
    
    public static String getRankName(int rank) {
        // Out-of-range ranks fall back to index 0, as in getRankColor.
        if (rank >= 0 && rank < RANK_NAMES.length) {
            return RANK_NAMES[rank];
        }
        return RANK_NAMES[0];
    }
    
    public static int getRankColor(int rank) {
        if (rank >= 0 && rank < RANK_COLORS.length) {
            return RANK_COLORS[rank];
        }
        return RANK_COLORS[0];
    }
    
    public static int getNextRankThreshold(int currentRank) {
        // At rank 4 there is no next rank, so the top threshold 900 comes back;
        // getProgressToNextRank relies on that to see current equal to next.
        if (currentRank + 1 >= RANK_THRESHOLDS.length) {
            return RANK_THRESHOLDS[RANK_THRESHOLDS.length - 1]; // Уже макс ранг
        }
        return RANK_THRESHOLDS[currentRank + 1];
    }
    
    public static int getProgressToNextRank(int points) {
        int rank = getRank(points);
        int current = RANK_THRESHOLDS[rank];
        int next = getNextRankThreshold(rank);
        if (next == current) return 100; // Уже макс ранг
        // Position within the current band in whole percent, truncated: 250 points is rank 2, band
        // 150 to 400, (100 / 250) * 100 = 40. Float division keeps the fraction until the final
        // cast.
        return (int)((float)(points - current) / (next - current) * 100);
    }
    
    /**
     * Полная матрица причин репутации
     */
    public enum ReputationSource {
        /**
         * Each constant carries a signed base amount, negative for losses; addPoints and
         * applyPenalty take their amount as a separate argument and use the constant only for its
         * name in history.
         */
        QUEST_COMPLETE(10),
        QUEST_REFUSE(-5), 
        QUEST_FAILED(-8),
        KILL_VILLAGER(-15),
        KILL_RAIDER(5),
        TRADE(2),
        VILLAGER_SAVED(8),
        VILLAGER_RESCUED(15),
        RAID_COMPLETED(25),
        INFRASTRUCTURE(5),
        THEFT(-10),
        VILLAGE_DESTRUCTION(-20),
        // Story caravan events
        CARAVAN_ESCORT(12),   // Escort caravan to safety
        // Contract events
        GATHER_CONTRACT(6);   // Complete gather resources contract
        
        private final int baseAmount;
        
        ReputationSource(int baseAmount) {
            this.baseAmount = baseAmount;
        }
        
        public int getBaseAmount() { return baseAmount; }
    }
    
    /**
     * Множители на основе ранга
     */
    private static float getMultiplier(int rank) {
        // Uses the same rank indexes as the arrays above; any other value gets 1.0.
        switch (rank) {
            case 0: return 1.0f;  // Незнакомец
            case 1: return 1.1f;  // Помощник
            case 2: return 1.25f; // Друг деревни
            case 3: return 1.5f;  // Защитник
            case 4: return 2.0f;  // Герой земель
            default: return 1.0f;
        }
    }
    
    public static void saveToPlayer(ServerPlayer player) {
        UUID playerId = player.m_20148_();
        Map<String, VillageData> villageMap = REPUTATION_DATA.get(playerId);
        
        // Reputation lives in a compound obtained from the persistent data under the player's UUID
        // string, and that compound is put back under the same key at the end.
        CompoundTag tag = player.getPersistentData().m_128469_(player.m_20148_().toString());
        
        // An absent or empty in-memory map writes no village list under WayoraReputationV2.
        if (villageMap == null || villageMap.isEmpty()) {
            tag.m_128473_("WayoraReputationV2");
        } else {
            ListTag villageList = new ListTag();
            // One compound per village: its key, points, rank, last update time and the whole
            // history list, each action with source name, amount and time.
            for (var entry : villageMap.entrySet()) {
                CompoundTag vTag = new CompoundTag();
                vTag.m_128359_("Key", entry.getKey());
                VillageData data = entry.getValue();
                vTag.m_128405_("Points", data.points);
                vTag.m_128405_("Rank", data.rank);
                vTag.m_128356_("LastUpdate", data.lastUpdate);
                
                // Save reputation history
                ListTag histList = new ListTag();
                for (RepAction action : data.history) {
                    CompoundTag hTag = new CompoundTag();
                    hTag.m_128359_("Source", action.source);
                    hTag.m_128405_("Amount", action.amount);
                    hTag.m_128356_("Time", action.time);
                    histList.add(hTag);
                }
                vTag.m_128365_("History", histList);
                
                villageList.add(vTag);
            }
            tag.m_128365_("WayoraReputationV2", villageList);
        }
        
        player.getPersistentData().m_128365_(player.m_20148_().toString(), tag);
    }
    
    public static void loadFromPlayer(ServerPlayer player) {
        UUID playerId = player.m_20148_();
        CompoundTag tag = player.getPersistentData().m_128469_(player.m_20148_().toString());
        
        // Without the V2 list, loading goes to loadLegacy and returns, so the two formats are
        // never merged in one load.
        if (!tag.m_128441_("WayoraReputationV2")) {
            loadLegacy(player);
            return;
        }
        
        Map<String, VillageData> villageMap = new HashMap<>();
        // Fills the player's map only when none is in memory (the first load after a start): a
        // reload in play keeps what was gained since the last save. Rank is taken as saved, not
        // recomputed from points.
        ListTag villageList = tag.m_128437_("WayoraReputationV2", 10);
        for (int i = 0; i < villageList.size(); i++) {
            CompoundTag vTag = villageList.m_128728_(i);
            VillageData data = new VillageData();
            data.points = vTag.m_128451_("Points");
            data.rank = vTag.m_128451_("Rank");
            data.lastUpdate = vTag.m_128454_("LastUpdate");
            
            // Load reputation history
            ListTag histList = vTag.m_128437_("History", 10);
            for (int j = 0; j < histList.size(); j++) {
                CompoundTag hTag = histList.m_128728_(j);
                // History entries come back in saved order, oldest first, so the 50-entry trimming
                // in addPoints and applyPenalty keeps removing the oldest.
                data.history.add(new RepAction(hTag.m_128461_("Source"), 
                        hTag.m_128451_("Amount"), hTag.m_128454_("Time")));
            }
            
            // Two entries with the same key overwrite each other, the later one winning.
            villageMap.put(vTag.m_128461_("Key"), data);
        }
        
        REPUTATION_DATA.putIfAbsent(playerId, villageMap);
    }
    
    /**
     * Reads the older format, which holds one int of points per village key and no rank, history
     * or times.
     */
    private static void loadLegacy(ServerPlayer player) {
        // VillageReputation saved at the top level of the player's data, not under the UUID.
        CompoundTag tag = player.getPersistentData();
        CompoundTag forgeData = tag.m_128469_("PlayerGameProfile");
        // Without legacy data, anything already in memory for the player is left untouched; with
        // it, too, as in loadFromPlayer, so a reload in play keeps what was gained since.
        if (!forgeData.m_128441_("WayoraReputation")) return;
        
        CompoundTag repTag = forgeData.m_128469_("WayoraReputation");
        Map<String, VillageData> villageMap = new HashMap<>();
        // Every key in the legacy compound is taken as a village key; rank is recomputed because
        // only points are read, lastUpdate becomes the load time and history starts empty.
        for (String key : repTag.m_128431_()) {
            VillageData data = new VillageData();
            data.points = repTag.m_128451_(key);
            data.rank = getRank(data.points);
            villageMap.put(key, data);
        }
        REPUTATION_DATA.putIfAbsent(player.m_20148_(), villageMap);
    }
    
    /**
     * Arithmetic shift by 4 floors each coordinate to a 16-block cell, negatives included: x = 35,
     * z = -1 give 2 and -1, key village_2_-1; every position in one 16 by 16 cell maps to the same
     * key.
     */
    public static String villageKeyFromPos(int x, int z) {
        return "village_" + (x >> 4) + "_" + (z >> 4);
    }
    
    public static String villageKeyFromPos(BlockPos pos) {
        return villageKeyFromPos(pos.m_123341_(), pos.m_123343_());
    }
}
