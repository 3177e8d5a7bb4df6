/*
 * Loads and saves quest settings under a "wayora" folder in the Forge config directory. That
 * folder holds a JSON array of disabled quest ids and, in quests/, one JSON file per custom quest.
 * init must run first: it creates the folders and fills the two static collections from disk.
 * After that, each toggle, add or remove changes the in-memory state and writes it to disk at
 * once. getAllQuests joins the built-in quests from QuestRegistry with the custom ones, and
 * parseQuest turns a quest JSON object into a QuestDefinition, defaulting or correcting loose
 * values.
 */
package com.example.mymod.quest;

import com.example.mymod.MyMod;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraftforge.fml.loading.FMLPaths;

public class QuestConfig {

    /**
     * These paths are resolved once, when the class loads, from FMLPaths.CONFIGDIR.
     */
    private static final Path CONFIG_DIR = FMLPaths.CONFIGDIR.get().resolve("wayora");
    private static final Path QUESTS_DIR = CONFIG_DIR.resolve("quests");
    private static final Path DISABLED_FILE = CONFIG_DIR.resolve("disabled_quests.json");

    /**
     * Mirrors disabled_quests.json; as a HashSet it keeps no order, so the saved array's order can
     * differ between saves.
     */
    private static final Set<String> DISABLED_QUEST_IDS = new HashSet<>();
    /**
     * Holds the parsed custom quests in the order Files.list returned their files, followed by any
     * added at runtime.
     */
    private static final List<QuestDefinition> CUSTOM_QUESTS = new ArrayList<>();

    /**
     * Creating QUESTS_DIR also creates CONFIG_DIR; if that fails the error is logged and loading
     * still goes ahead. Both loaders clear their collection first, so a second call replaces the
     * in-memory state with what is on disk.
     */
    public static void init() {
        try {
            Files.createDirectories(QUESTS_DIR);
        } catch (IOException e) {
            MyMod.LOGGER.error("Failed to create config directory", e);
        }
        loadDisabled();
        loadCustomQuests();
    }

    public static boolean isQuestDisabled(String questId) {
        return DISABLED_QUEST_IDS.contains(questId);
    }

    /**
     * A read-only view, not a copy, so later adds and removes show through it.
     */
    public static List<QuestDefinition> getCustomQuests() {
        return Collections.unmodifiableList(CUSTOM_QUESTS);
    }

    /**
     * Flips membership and rewrites the whole file on every call: toggling "a" once disables it,
     * and toggling it again enables it.
     */
    public static void toggleQuest(String questId) {
        if (DISABLED_QUEST_IDS.contains(questId)) {
            DISABLED_QUEST_IDS.remove(questId);
        } else {
            DISABLED_QUEST_IDS.add(questId);
        }
        saveDisabled();
    }

    /**
     * The id is not checked, so adding a second quest with the same id appends it to the list
     * while its file overwrites the first one's.
     */
    public static void addCustomQuest(QuestDefinition quest) {
        CUSTOM_QUESTS.add(quest);
        saveCustomQuest(quest);
    }

    /**
     * Removes every list entry with this id, then deletes the id + ".json" file that
     * saveCustomQuest wrote; I/O errors during the delete are ignored.
     */
    public static void removeCustomQuest(String questId) {
        CUSTOM_QUESTS.removeIf(q -> q.getId().equals(questId));
        Path file = QUESTS_DIR.resolve(questId + ".json");
        try {
            Files.deleteIfExists(file);
        } catch (IOException ignored) {}
    }

    /**
     * Returns a new mutable list with built-in quests first and custom ones after; disabled quests
     * are not filtered out here.
     */
    public static List<QuestDefinition> getAllQuests() {
        List<QuestDefinition> all = new ArrayList<>(QuestRegistry.getAllBuiltinQuests());
        all.addAll(CUSTOM_QUESTS);
        return all;
    }

    /**
     * Clearing first means a missing file leaves no quest disabled. On a parse error, such as a
     * non-array root or an element that cannot be read as a string, the error is logged and ids
     * added before it stay in the set.
     */
    private static void loadDisabled() {
        DISABLED_QUEST_IDS.clear();
        if (!Files.exists(DISABLED_FILE)) return;
        try {
            String json = Files.readString(DISABLED_FILE);
            JsonArray arr = JsonParser.parseString(json).getAsJsonArray();
            for (JsonElement el : arr) {
                DISABLED_QUEST_IDS.add(el.getAsString());
            }
        } catch (Exception e) {
            MyMod.LOGGER.error("Failed to load disabled quests", e);
        }
    }

    /**
     * Overwrites the file with a pretty-printed array, writing "[]" when nothing is disabled.
     */
    private static void saveDisabled() {
        JsonArray arr = new JsonArray();
        for (String id : DISABLED_QUEST_IDS) {
            arr.add(id);
        }
        try {
            Files.writeString(DISABLED_FILE, new GsonBuilder().setPrettyPrinting().create().toJson(arr));
        } catch (IOException e) {
            MyMod.LOGGER.error("Failed to save disabled quests", e);
        }
    }

    /**
     * Each file has its own try, so a bad file is logged and skipped while the rest still load.
     * Files that parseQuest rejects are dropped. A failure to list the folder goes to stderr, not
     * the logger.
     */
    private static void loadCustomQuests() {
        CUSTOM_QUESTS.clear();
        if (!Files.exists(QUESTS_DIR)) return;
        try (Stream<Path> paths = Files.list(QUESTS_DIR)) {
            paths.filter(p -> p.toString().endsWith(".json")).forEach(path -> {
                try {
                    String json = Files.readString(path);
                    JsonObject obj = JsonParser.parseString(json).getAsJsonObject();
                    QuestDefinition quest = parseQuest(obj);
                    if (quest != null) {
                        CUSTOM_QUESTS.add(quest);
                    }
                } catch (Exception e) {
                    MyMod.LOGGER.error("Failed to load quest: {}", path, e);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The keys written here are the ones parseQuest reads, so a saved quest loads back. chain_step
     * is written only with a non-null chain id, and reward_items only when non-empty; parseQuest
     * reads their absence as step 0 and no items.
     */
    private static void saveCustomQuest(QuestDefinition quest) {
        JsonObject obj = new JsonObject();
        obj.addProperty("id", quest.getId());
        obj.addProperty("profession", quest.getProfession());
        obj.addProperty("title", quest.getTitle());
        obj.addProperty("description", quest.getDescription());
        obj.addProperty("type", quest.getType().name());
        obj.addProperty("target", quest.getTargetId());
        obj.addProperty("count", quest.getTargetCount());
        obj.addProperty("reward", quest.getRewardText());
        obj.addProperty("time", quest.getTimeLimit());
        obj.addProperty("difficulty", quest.getDifficulty());
        obj.addProperty("rarity", quest.getRarity().name());
        if (quest.getChainId() != null) {
            obj.addProperty("chain_id", quest.getChainId());
            obj.addProperty("chain_step", quest.getChainStep());
        }
        if (quest.getRewardItems() != null && !quest.getRewardItems().isEmpty()) {
            JsonArray arr = new JsonArray();
            for (ItemReward ir : quest.getRewardItems()) {
                JsonObject ri = new JsonObject();
                ri.addProperty("item", ir.getItemId());
                ri.addProperty("count", ir.getCount());
                arr.add(ri);
            }
            obj.add("reward_items", arr);
        }

        try {
            Path file = QUESTS_DIR.resolve(quest.getId() + ".json");
            Files.writeString(file, new GsonBuilder().setPrettyPrinting().create().toJson(obj));
        } catch (IOException e) {
            MyMod.LOGGER.error("Failed to save custom quest: {}", quest.getId(), e);
        }
    }

    /**
     * Returns null instead of throwing on any problem. Nine keys are required, while description,
     * rarity, chain_id, chain_step and reward_items are optional.
     */
    public static QuestDefinition parseQuest(JsonObject obj) {
        try {
            if (!obj.has("id") || !obj.has("profession") || !obj.has("title")
                    || !obj.has("type") || !obj.has("target") || !obj.has("count")
                    || !obj.has("reward") || !obj.has("time") || !obj.has("difficulty")) {
                MyMod.LOGGER.error("Missing required fields in quest JSON");
                return null;
            }

            String id = obj.get("id").getAsString();
            if (id.isEmpty()) {
                MyMod.LOGGER.error("Empty quest id");
                return null;
            }

            String profession = obj.get("profession").getAsString();
            String title = obj.get("title").getAsString();
            String description = obj.has("description") ? obj.get("description").getAsString() : "";

            QuestType type;
            try {
                // toUpperCase makes the match case-insensitive, so "gather" gives GATHER.
                type = QuestType.valueOf(obj.get("type").getAsString().toUpperCase());
            } catch (IllegalArgumentException e) {
                MyMod.LOGGER.error("Invalid quest type: {}", obj.get("type").getAsString());
                return null;
            }

            String target = obj.get("target").getAsString();
            int count = obj.get("count").getAsInt();
            // A count of zero or below becomes 1, for example -3 → 1.
            if (count <= 0) count = 1;

            String reward = obj.get("reward").getAsString();
            String time = obj.get("time").getAsString();
            int difficulty = obj.get("difficulty").getAsInt();
            // A difficulty outside 1–5 is reset to 1 rather than clamped, so 7 → 1 and 0 → 1.
            if (difficulty < 1 || difficulty > 5) difficulty = 1;

            // An unknown rarity name throws IllegalArgumentException here, which the outer catch
            // logs before returning null.
            QuestRarity rarity = obj.has("rarity")
                    ? QuestRarity.valueOf(obj.get("rarity").getAsString().toUpperCase())
                    : QuestRarity.COMMON;

            // An explicit JSON null for chain_id counts as no chain.
            String chainId = obj.has("chain_id") && !obj.get("chain_id").isJsonNull()
                    ? obj.get("chain_id").getAsString() : null;
            int chainStep = obj.has("chain_step") ? obj.get("chain_step").getAsInt() : 0;

            List<ItemReward> rewardItems = new ArrayList<>();
            if (obj.has("reward_items") && obj.get("reward_items").isJsonArray()) {
                JsonArray rArr = obj.getAsJsonArray("reward_items");
                for (JsonElement el : rArr) {
                    // Every element must be an object with an "item" key, or the whole quest
                    // fails. A missing count becomes 1, but other counts are kept as they are.
                    JsonObject ri = el.getAsJsonObject();
                    String itemId = ri.get("item").getAsString();
                    int itemCount = ri.has("count") ? ri.get("count").getAsInt() : 1;
                    rewardItems.add(new ItemReward(itemId, itemCount));
                }
            }

            // The constructor takes title before profession, unlike the JSON key order, so keep
            // the argument positions in step with QuestDefinition.
            return new QuestDefinition(id, title, description, type, target, count,
                    reward, time, profession, difficulty, rarity,
                    chainId, chainStep, rewardItems);
        } catch (Exception e) {
            MyMod.LOGGER.error("Failed to parse quest JSON", e);
            return null;
        }
    }
}
