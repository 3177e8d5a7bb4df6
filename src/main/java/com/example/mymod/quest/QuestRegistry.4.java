package com.example.mymod.quest;

import com.example.mymod.generation.QuestGenerator;
import com.example.mymod.providers.BiomeProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

public class QuestRegistry {

    private static final Map<String, List<QuestDefinition>> BY_PROFESSION = new HashMap<>();
    private static final Map<String, QuestDefinition> GENERATED_CACHE = new HashMap<>();

    private static void reg(String prof, String id, String title, String desc,
                            QuestType type, String target, int count, String reward, String time, int difficulty) {
        reg(prof, id, title, desc, type, target, count, reward, time, difficulty,
            QuestRarity.COMMON, null, 0);
    }

    private static void reg(String prof, String id, String title, String desc,
                            QuestType type, String target, int count, String reward, String time, int difficulty,
                            QuestRarity rarity, String chainId, int chainStep) {
        QuestDefinition def = new QuestDefinition(id, title, desc, type, target, count, reward, time, prof, difficulty,
            rarity, chainId, chainStep);
        BY_PROFESSION.computeIfAbsent(prof, k -> new ArrayList<>()).add(def);
    }

    public static QuestDefinition getForVillager(String profession, int villagerId, int tradeLevel) {
        return getForVillager(profession, villagerId, tradeLevel, null);
    }

    /**
     * Tries in order: enabled quests within the trade level, any enabled quest, a generated quest,
     * built-in nitwit quests, a generated nitwit quest; returns null only if all come up empty.
     */
    public static QuestDefinition getForVillager(String profession, int villagerId, int tradeLevel,
                                                   BiomeProvider.BiomeCategory biomeCategory) {
        List<QuestDefinition> available = new ArrayList<>();
        for (QuestDefinition q : getAllEnabledQuests(profession)) {
            // Keeps only quests whose difficulty is at most the trade level; level 2 keeps
            // difficulties 1 and 2.
            if (q.getDifficulty() <= tradeLevel) {
                available.add(q);
            }
        }

        // No quest within the level, so any enabled quest of the profession is offered regardless
        // of difficulty.
        if (available.isEmpty()) {
            available = new ArrayList<>(getAllEnabledQuests(profession));
        }

        if (available.isEmpty() && biomeCategory != null) {
            // The third argument is at least 1, so a trade level of 0 or below still passes 1.
            QuestDefinition generated = QuestGenerator.generateQuest(profession, tradeLevel, Math.max(1, tradeLevel), biomeCategory);
            if (generated != null) {
                // Cached by id so getById can resolve this quest later.
                GENERATED_CACHE.put(generated.getId(), generated);
                return generated;
            }
        } else if (available.isEmpty()) {
            QuestDefinition generated = QuestGenerator.generateQuest(profession, tradeLevel, Math.max(1, tradeLevel));
            if (generated != null) {
                GENERATED_CACHE.put(generated.getId(), generated);
                return generated;
            }
        }

        // Fall back to the nitwit quests, then to a generated nitwit quest
        if (available.isEmpty()) {
            // Uses the built-in nitwit list as stored, so disabled ids and difficulty are not
            // filtered here.
            available = BY_PROFESSION.getOrDefault("nitwit", Collections.emptyList());
        }

        if (available.isEmpty()) {
            QuestDefinition generated = QuestGenerator.generateQuest("nitwit", tradeLevel, Math.max(1, tradeLevel), biomeCategory);
            if (generated != null) {
                GENERATED_CACHE.put(generated.getId(), generated);
                return generated;
            }
        }

        if (available.isEmpty()) return null;
        // Uniform random pick; the list is non-empty here.
        return available.get(ThreadLocalRandom.current().nextInt(available.size()));
    }

    /**
     * Built-in quests first, then custom quests whose profession matches exactly; disabled ids are
     * skipped in both.
     */
    private static List<QuestDefinition> getAllEnabledQuests(String profession) {
        List<QuestDefinition> result = new ArrayList<>();
        for (QuestDefinition q : BY_PROFESSION.getOrDefault(profession, Collections.emptyList())) {
            if (!QuestConfig.isQuestDisabled(q.getId())) {
                result.add(q);
            }
        }
        for (QuestDefinition q : QuestConfig.getCustomQuests()) {
            if (q.getProfession().equals(profession) && !QuestConfig.isQuestDisabled(q.getId())) {
                result.add(q);
            }
        }
        return result;
    }

    /**
     * Returns the registry's own list, not a copy.
     */
    public static List<QuestDefinition> getAllForProfession(String profession) {
        return BY_PROFESSION.getOrDefault(profession, Collections.emptyList());
    }

    public static List<QuestDefinition> getAllBuiltinQuests() {
        List<QuestDefinition> all = new ArrayList<>();
        for (List<QuestDefinition> quests : BY_PROFESSION.values()) {
            all.addAll(quests);
        }
        return all;
    }

    /**
     * Built-in ids are checked before custom ones, and generated quests last, so an earlier match
     * shadows a later one with the same id.
     */
    public static QuestDefinition getById(String questId) {
        for (List<QuestDefinition> quests : BY_PROFESSION.values()) {
            for (QuestDefinition q : quests) {
                if (q.getId().equals(questId)) return q;
            }
        }
        for (QuestDefinition q : QuestConfig.getCustomQuests()) {
            if (q.getId().equals(questId)) return q;
        }
        QuestDefinition cached = GENERATED_CACHE.get(questId);
        if (cached != null) return cached;
        return null;
    }
}
