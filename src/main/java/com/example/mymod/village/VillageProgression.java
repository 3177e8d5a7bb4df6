/*
 * Keeps each village's level, contribution and purchased upgrade ids in a static map keyed by
 * village key, with entries created on first lookup. Contributions build up through
 * addContribution. Once contribution reaches the threshold VillageLevelConfig gives for the next
 * level, levelUp raises the level by one and starts that level's BuildingManager tasks around the
 * given centre. Each upgrade can be bought once, after the village reaches its requiredLevel.
 * saveAll and loadAll copy the whole map to and from a CompoundTag, and loading replaces whatever
 * is in memory.
 */
package com.example.mymod.village;

import com.example.mymod.village.building.BuildingManager;
import com.example.mymod.village.building.VillageLevelConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.level.ServerLevel;

public class VillageProgression {

    /**
     * Shared by all callers with no locking. Every entry comes from getData, so even a read of an
     * unknown key adds an empty entry, which saveAll then writes.
     */
    private static final Map<String, VillageData> VILLAGES = new HashMap<>();

    public static int getMaxLevel() {
        return VillageLevelConfig.MAX_LEVEL;
    }

    public static VillageData getData(String villageKey) {
        return VILLAGES.computeIfAbsent(villageKey, k -> new VillageData());
    }

    public static int getVillageLevel(String villageKey) {
        return getData(villageKey).level;
    }

    public static void addContribution(String villageKey, int amount) {
        VillageData data = getData(villageKey);
        // Floors at 0: contribution 30 with amount -50 stores 0, not -20.
        data.contribution = Math.max(0, data.contribution + amount);
        data.dirty = true;
    }

    /**
     * Makes the same two checks as levelUp without changing anything, so a caller can test before
     * acting.
     */
    public static boolean canLevelUp(String villageKey) {
        VillageData data = getData(villageKey);
        if (data.level >= VillageLevelConfig.MAX_LEVEL) return false;
        int required = VillageLevelConfig.getReputationForNextLevel(data.level);
        return data.contribution >= required;
    }

    public static int levelUp(String villageKey, ServerLevel world, BlockPos villageCenter) {
        VillageData data = getData(villageKey);
        if (data.level >= VillageLevelConfig.MAX_LEVEL) return -1;
        int required = VillageLevelConfig.getReputationForNextLevel(data.level);
        // Contribution is not deducted on a level up. The same total is then compared against the
        // following level's threshold.
        if (data.contribution < required) return -1;
        data.level++;
        data.dirty = true;
        // Tasks are filed under the level's dimension id, the key BuildingManager.tick and
        // VillagerBuilderGoal look them up by.
        BuildingManager.startAllForLevel(world.m_46472_().m_135782_().toString(), data.level, villageCenter, world);
        return data.level;
    }

    public static boolean purchaseUpgrade(String villageKey, String upgradeId) {
        VillageData data = getData(villageKey);
        VillageUpgrade upgrade = VillageUpgrade.getById(upgradeId);
        if (upgrade == null) return false;
        // A village whose level equals requiredLevel may buy. Unknown ids and repeat purchases
        // return false and leave state unchanged.
        if (data.level < upgrade.requiredLevel) return false;
        if (data.purchasedUpgrades.contains(upgradeId)) return false;
        data.purchasedUpgrades.add(upgradeId);
        data.dirty = true;
        return true;
    }

    public static boolean hasUpgrade(String villageKey, String upgradeId) {
        return getData(villageKey).purchasedUpgrades.contains(upgradeId);
    }

    public static Set<String> getPurchasedUpgrades(String villageKey) {
        // Read-only view over the live set, so it reflects purchases made later.
        return Collections.unmodifiableSet(getData(villageKey).purchasedUpgrades);
    }

    public static List<VillageUpgrade> getAvailableUpgrades(String villageKey) {
        int level = getVillageLevel(villageKey);
        Set<String> purchased = getData(villageKey).purchasedUpgrades;
        List<VillageUpgrade> available = new ArrayList<>();
        // Walks values(), so the result keeps the enum's declaration order.
        for (VillageUpgrade upgrade : VillageUpgrade.values()) {
            if (upgrade.requiredLevel <= level && !purchased.contains(upgrade.id)) {
                available.add(upgrade);
            }
        }
        return available;
    }

    public static int getProgressToNextLevel(String villageKey) {
        VillageData data = getData(villageKey);
        if (data.level >= VillageLevelConfig.MAX_LEVEL) return 100;
        int current = VillageLevelConfig.getRequiredReputation(data.level);
        int next = VillageLevelConfig.getReputationForNextLevel(data.level);
        // Keeps the division below from running on a zero or negative span.
        if (next <= current) return 100;
        // With current 100, next 300 and contribution 200, (200 - 100) / (300 - 100) * 100 gives
        // 50. Only the top is capped, so a contribution below current yields a value under 0.
        return Math.min(100, (int)(((float)(data.contribution - current) / (next - current)) * 100));
    }

    public static void saveAll(CompoundTag root) {
        ListTag villageList = new ListTag();
        for (Map.Entry<String, VillageData> entry : VILLAGES.entrySet()) {
            CompoundTag vTag = new CompoundTag();
            vTag.m_128359_("Key", entry.getKey());
            VillageData data = entry.getValue();
            vTag.m_128405_("Level", data.level);
            vTag.m_128405_("Contribution", data.contribution);
            ListTag upgradeList = new ListTag();
            for (String up : data.purchasedUpgrades) {
                upgradeList.add(StringTag.m_129297_(up));
            }
            vTag.m_128365_("Upgrades", upgradeList);
            villageList.add(vTag);
        }
        // Each village becomes one compound holding Key, Level, Contribution and an Upgrades list
        // of id strings. The dirty flag is not written, so loaded entries start with it false.
        root.m_128365_("VillageProgression", villageList);
    }

    public static void loadAll(CompoundTag root) {
        // Cleared first, so loading replaces entries left from an earlier world instead of merging
        // into them.
        VILLAGES.clear();
        ListTag villageList = root.m_128437_("VillageProgression", 10);
        for (int i = 0; i < villageList.size(); i++) {
            CompoundTag vTag = villageList.m_128728_(i);
            String key = vTag.m_128461_("Key");
            VillageData data = new VillageData();
            data.level = vTag.m_128451_("Level");
            data.contribution = vTag.m_128451_("Contribution");
            ListTag upgradeList = vTag.m_128437_("Upgrades", 8);
            for (int j = 0; j < upgradeList.size(); j++) {
                data.purchasedUpgrades.add(upgradeList.m_128778_(j));
            }
            VILLAGES.put(key, data);
        }
    }

    public static class VillageData {
        public int level = 0;
        public int contribution = 0;
        public boolean dirty = false;
        public Set<String> purchasedUpgrades = new HashSet<>();
    }
}
