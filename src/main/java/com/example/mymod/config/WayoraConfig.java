/*
 * Holds the mod's tunable settings as public static fields with built-in defaults, mirrored to a
 * pretty-printed JSON file under the Forge config directory. init only calls load, which
 * overwrites just the fields whose keys appear in the file. save writes every field back. init
 * never writes the file, so it exists only once something calls save, and until then the defaults
 * stay in force.
 */
package com.example.mymod.config;

import com.example.mymod.MyMod;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraftforge.fml.loading.FMLPaths;

public class WayoraConfig {
    /**
     * Resolved once when the class is loaded, giving <config dir>/wayora/settings.json. save
     * creates the wayora folder when it is missing.
     */
    private static final Path CONFIG_FILE = FMLPaths.CONFIGDIR.get()
        .resolve("wayora").resolve("settings.json");

    // === ГИЛЬДИИ ===
    public static int maxPartySize = 4;
    public static int guildCreateCost = 256;

    // === ЖИТЕЛИ ===
    // Количество секунд перезарядки (по умолчанию 5 минут)
    public static int villagerCooldownSeconds = 300;

    // === КВЕСТЫ ===
    public static int questTimeLimitDays = 0;

    // === УВЕДОМЛЕНИЯ ===
    public static boolean playSounds = true;
    public static boolean showParticles = true;
    public static boolean showChatPrefixes = true;
    public static boolean showQuestHUD = true;

    // === РЕПУТАЦИЯ ===
    public static int[] reputationPerDifficulty = {3, 6, 10, 15, 25};
    public static int trustPerQuest = 20;
    public static int trustPerSkill = 10;
    public static int skillUnlockLevel = 5;
    public static int maxTrust = 1000;

    public static void init() {
        load();
    }

    public static void save() {
        JsonObject json = new JsonObject();
        json.addProperty("maxPartySize", maxPartySize);
        json.addProperty("guildCreateCost", guildCreateCost);
        json.addProperty("villagerCooldownSeconds", villagerCooldownSeconds);
        json.addProperty("questTimeLimitDays", questTimeLimitDays);
        json.addProperty("playSounds", playSounds);
        json.addProperty("showParticles", showParticles);
        json.addProperty("showChatPrefixes", showChatPrefixes);
        json.addProperty("showQuestHUD", showQuestHUD);

        JsonArray repArr = new JsonArray();
        // Writes the array at whatever length it currently has. load never resizes it, so it stays
        // at five entries unless other code replaces the array.
        for (int r : reputationPerDifficulty) repArr.add(r);
        json.add("reputationPerDifficulty", repArr);

        json.addProperty("trustPerQuest", trustPerQuest);
        json.addProperty("trustPerSkill", trustPerSkill);
        json.addProperty("skillUnlockLevel", skillUnlockLevel);
        json.addProperty("maxTrust", maxTrust);

        try {
            // The parent folder must exist before writeString, which would otherwise fail on a
            // first save.
            Files.createDirectories(CONFIG_FILE.getParent());
            Files.writeString(CONFIG_FILE, new GsonBuilder().setPrettyPrinting().create().toJson(json));
        } catch (IOException e) {
            MyMod.LOGGER.error("Failed to save Wayora config", e);
        }
    }

    public static void load() {
        // With no file present, every field keeps its current value and nothing is written.
        if (!Files.exists(CONFIG_FILE)) return;
        try {
            String content = Files.readString(CONFIG_FILE);
            JsonObject json = JsonParser.parseString(content).getAsJsonObject();

            // Each key is optional. An absent key leaves its field unchanged, so a partial file
            // overrides only the settings it names.
            if (json.has("maxPartySize")) maxPartySize = json.get("maxPartySize").getAsInt();
            if (json.has("guildCreateCost")) guildCreateCost = json.get("guildCreateCost").getAsInt();
            if (json.has("villagerCooldownSeconds")) villagerCooldownSeconds = json.get("villagerCooldownSeconds").getAsInt();
            if (json.has("questTimeLimitDays")) questTimeLimitDays = json.get("questTimeLimitDays").getAsInt();
            if (json.has("playSounds")) playSounds = json.get("playSounds").getAsBoolean();
            if (json.has("showParticles")) showParticles = json.get("showParticles").getAsBoolean();
            if (json.has("showChatPrefixes")) showChatPrefixes = json.get("showChatPrefixes").getAsBoolean();
            if (json.has("showQuestHUD")) showQuestHUD = json.get("showQuestHUD").getAsBoolean();

            if (json.has("reputationPerDifficulty")) {
                JsonArray arr = json.getAsJsonArray("reputationPerDifficulty");
                // Only the first five slots are replaced. With the defaults, a file array [1, 2]
                // yields {1, 2, 10, 15, 25}, and any elements past the fifth are ignored.
                for (int i = 0; i < Math.min(5, arr.size()); i++) reputationPerDifficulty[i] = arr.get(i).getAsInt();
            }
            if (json.has("trustPerQuest")) trustPerQuest = json.get("trustPerQuest").getAsInt();
            if (json.has("trustPerSkill")) trustPerSkill = json.get("trustPerSkill").getAsInt();
            if (json.has("skillUnlockLevel")) skillUnlockLevel = json.get("skillUnlockLevel").getAsInt();
            if (json.has("maxTrust")) maxTrust = json.get("maxTrust").getAsInt();
        } catch (Exception e) {
            // Reached on malformed JSON, a non-object root, or a value of the wrong type. The rest
            // of the load is skipped, but fields assigned before the failing key keep their new
            // values.
            MyMod.LOGGER.error("Failed to load Wayora config", e);
        }
    }
}
