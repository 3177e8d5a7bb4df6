/*
 * Keeps each player's integer reputation per village in a static in-memory map keyed by UUID and
 * then by village key. villageKeyFromPos builds the village key from a block position.
 * saveToPlayer and loadFromPlayer copy one player's map to and from the player's persistent data.
 */
package com.example.mymod.quest;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

public final class VillageReputation {

    private static final Map<UUID, Map<String, Integer>> REPUTATION_DATA = new HashMap<>();

    private VillageReputation() {}

    private static Map<String, Integer> getPlayerData(UUID playerId) {
        return REPUTATION_DATA.computeIfAbsent(playerId, k -> new HashMap<>());
    }

    /**
     * A new village starts from 0, so adding 5 and then -2 gives 3; no bounds are applied.
     */
    public static void addReputation(UUID playerId, String villageKey, int amount) {
        Map<String, Integer> data = getPlayerData(playerId);
        int current = data.getOrDefault(villageKey, 0);
        data.put(villageKey, current + amount);
    }

    /**
     * Only levels 1–5 have distinct names; any other value, such as 0 or 6, gets the level-1 name.
     */
    public static String getRepLevelName(int level) {
        return switch (level) {
            case 1 -> "Незнакомец";
            case 2 -> "Приятель";
            case 3 -> "Друг";
            case 4 -> "Близкий друг";
            case 5 -> "Легенда деревни";
            default -> "Незнакомец";
        };
    }

    public static String villageKeyFromPos(BlockPos pos) {
        // Java integer division truncates toward zero, so m_123341_() = 35 and m_123343_() = -20
        // give "village_2_-1", and both -15 and 15 map to 0.
        return "village_" + (pos.m_123341_() / 16) + "_" + (pos.m_123343_() / 16);
    }

    /**
     * Builds a fresh tag from the whole in-memory map and stores it under "WayoraReputation",
     * replacing any earlier one. It then puts the container back under forgeDataKey().
     */
    public static void saveToPlayer(ServerPlayer player) {
        var playerData = player.getPersistentData();
        var forgeData = playerData.m_128469_(forgeDataKey());
        var repTag = new CompoundTag();
        Map<String, Integer> playerReps = getPlayerData(player.m_20148_());
        for (Map.Entry<String, Integer> entry : playerReps.entrySet()) {
            repTag.m_128405_(entry.getKey(), entry.getValue());
        }
        forgeData.m_128365_("WayoraReputation", repTag);
        playerData.m_128365_(forgeDataKey(), forgeData);
    }

    /**
     * The stored values are merged into the in-memory map, so villages held in memory but absent
     * from the tag keep their values.
     */
    public static void loadFromPlayer(ServerPlayer player) {
        var playerData = player.getPersistentData();
        var forgeData = playerData.m_128469_(forgeDataKey());
        if (!forgeData.m_128441_("WayoraReputation")) return;
        var repTag = forgeData.m_128469_("WayoraReputation");
        Map<String, Integer> playerReps = getPlayerData(player.m_20148_());
        for (String key : repTag.m_128431_()) {
            playerReps.put(key, repTag.m_128451_(key));
        }
    }

    private static String forgeDataKey() {
        return "PlayerGameProfile";
    }
}
