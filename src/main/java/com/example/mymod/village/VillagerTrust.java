package com.example.mymod.village;

import com.example.mymod.config.WayoraConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

/**
 * Хранит уровень доверия к жителям деревни.
 * 100 XP = 1 уровень, разблокировка навыка на уровне 5 (500 XP).
 * Макс. 1000 XP.
 */
public class VillagerTrust {

    public static final int MAX_TRUST = 1000;
    public static final int TRUST_PER_LEVEL = 100;
    public static final int SKILL_UNLOCK_LEVEL = 5;

    // villageKey → (villagerUUID → trust value)
    private static final Map<String, Map<UUID, Integer>> TRUST_MAP = new ConcurrentHashMap<>();
    // Клиентский кэш: villageKey → trust value
    private static final Map<String, Integer> CLIENT_TRUST = new ConcurrentHashMap<>();

    public static void setClientTrust(String villageKey, int trust) {
        CLIENT_TRUST.put(villageKey, trust);
    }

    /**
     * Returns null when no value has been set for that village.
     */
    public static Integer getClientTrust(String villageKey) {
        return CLIENT_TRUST.get(villageKey);
    }

    public static void clearClientTrust() {
        CLIENT_TRUST.clear();
    }

    /**
     * A read also creates an empty map for the village, so the village gets saved even when it has
     * no entries.
     */
    public static int getTrust(String villageKey, UUID villagerUUID) {
        return TRUST_MAP.computeIfAbsent(villageKey, k -> new ConcurrentHashMap<>())
                .getOrDefault(villagerUUID, 0);
    }

    public static int getLevel(String villageKey, UUID villagerUUID) {
        // 100 trust is one level. The cap of 10 only applies to stored values above 1000: loaded
        // ones, or ones addTrust allows under a maxTrust setting above 1000.
        return Math.min(10, getTrust(villageKey, villagerUUID) / TRUST_PER_LEVEL);
    }

    public static boolean isSkillUnlocked(String villageKey, UUID villagerUUID) {
        // Needs the skill level setting's worth of trust: 500 by default, since 500 / 100 = 5.
        return getLevel(villageKey, villagerUUID) >= WayoraConfig.skillUnlockLevel;
    }

    /**
     * Only the top is clamped, at the maxTrust setting (1000 by default). For example, 950 plus 80
     * stores 1000, while negative amounts can push trust below 0.
     */
    public static void addTrust(String villageKey, UUID villagerUUID, int amount) {
        Map<UUID, Integer> village = TRUST_MAP.computeIfAbsent(villageKey, k -> new ConcurrentHashMap<>());
        int current = village.getOrDefault(villagerUUID, 0);
        village.put(villagerUUID, Math.min(WayoraConfig.maxTrust, current + amount));
    }

    public static boolean hasMaxTrust(String villageKey, UUID villagerUUID) {
        return getTrust(villageKey, villagerUUID) >= WayoraConfig.maxTrust;
    }

    public static int getMaxTrust() {
        return WayoraConfig.maxTrust;
    }

    public static void saveAll(CompoundTag root) {
        ListTag list = new ListTag();
        for (Map.Entry<String, Map<UUID, Integer>> entry : TRUST_MAP.entrySet()) {
            CompoundTag vTag = new CompoundTag();
            vTag.m_128359_("VillageKey", entry.getKey());
            ListTag trustList = new ListTag();
            for (Map.Entry<UUID, Integer> trustEntry : entry.getValue().entrySet()) {
                CompoundTag tTag = new CompoundTag();
                tTag.m_128359_("UUID", trustEntry.getKey().toString());
                tTag.m_128405_("Trust", trustEntry.getValue());
                trustList.add(tTag);
            }
            vTag.m_128365_("TrustEntries", trustList);
            list.add(vTag);
        }
        root.m_128365_("VillagerTrust", list);
    }

    /**
     * Loaded values are not clamped to MAX_TRUST. A malformed UUID string makes UUID.fromString
     * throw and stops the load.
     */
    public static void loadAll(CompoundTag root) {
        TRUST_MAP.clear();
        ListTag list = root.m_128437_("VillagerTrust", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag vTag = list.m_128728_(i);
            String villageKey = vTag.m_128461_("VillageKey");
            Map<UUID, Integer> village = new HashMap<>();
            ListTag trustList = vTag.m_128437_("TrustEntries", 10);
            for (int j = 0; j < trustList.size(); j++) {
                CompoundTag tTag = trustList.m_128728_(j);
                village.put(UUID.fromString(tTag.m_128461_("UUID")), tTag.m_128451_("Trust"));
            }
            TRUST_MAP.put(villageKey, village);
        }
    }
}
