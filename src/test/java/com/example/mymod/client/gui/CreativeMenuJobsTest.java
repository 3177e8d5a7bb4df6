/*
 * Drives the creative menu and villager quest screens through Game console lines, then checks both
 * the printed screens and the files under config/wayora: quest files, the disabled list and
 * settings.json. Some tests call QuestConfig, WayoraConfig and VillagerTrust directly in the
 * test's own class loader. OtherMod and ShowOtherMod run through Game.run, so they touch the
 * game's copy of their static fields, not the test's copy.
 */
package com.example.mymod.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.mymod.Game;
import com.example.mymod.api.WayoraConfigAPI;
import com.example.mymod.config.WayoraConfig;
import com.example.mymod.quest.QuestConfig;
import com.example.mymod.quest.QuestDefinition;
import com.example.mymod.village.VillagerTrust;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import net.minecraft.server.Console;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CreativeMenuJobsTest {

    /**
     * A valid quest file; the file-based tests write it as is, and each bad-field case below
     * changes one piece of this text.
     */
    private static final String FISHING = "{\"id\":\"custom_7\",\"profession\":\"fisherman\",\"title\":\"Тестовый улов\","
            + "\"type\":\"gather\",\"target\":\"cod\",\"count\":3,\"reward\":\"2 изумруда\",\"time\":\"\",\"difficulty\":1}";

    /**
     * Opens the villager's dialog, asks for work, prints the screen and then presses 256 (Esc), so
     * the next call starts from a closed screen.
     */
    static String askForWork(Game game, int villager) throws Exception {
        return game.play("use " + villager, "click Есть работа?", "screen", "press 256");
    }

    static void write(Path file, String text) throws Exception {
        // Creates the parent folders first, because a fresh run directory has no config/wayora
        // tree yet.
        Files.createDirectories(file.getParent());
        Files.writeString(file, text);
    }

    @Test
    void keyKOpensTheMenuInCreativeOnlyAndKOrEscClosesIt(@TempDir Path run) throws Exception {
        try (Game game = new Game(run)) {
            assertFalse(game.play("key 75").contains("[screen] open"));
            assertTrue(game.play("gamemode creative", "key 75").contains("[screen] open CreativeMenuScreen"));
            assertTrue(game.play("key 75").contains("[screen] closed CreativeMenuScreen"));
            // Once reopened, 256 (Esc) closes the menu just as K does.
            assertTrue(game.play("key 75", "press 256").contains("[screen] closed CreativeMenuScreen"));
        }
    }

    @Test
    void aQuestMadeInTheMenuIsWrittenAndOfferedByAVillagerOfItsProfession(@TempDir Path run) throws Exception {
        try (Game game = new Game(run)) {
            // Values are typed key by key: backspace (259) removes the title's extra letter,
            // leaving Рыбалка; the count field's 10 loses a digit and gains 3, giving 13; and the
            // reward field gets 5 and then 0, giving 50.
            String made = game.play("gamemode creative", "key 75", "click 10", "click Введите...", "type Рыбалкаа",
                    "press 259", "click + #3",
                    "click Название...", "type алм", "click Алм. меч", "click + #3", "click Название...", "type бир",
                    "click Бирка", "click Рыбак", "click Убийство", "click Крипер", "click 10", "press 259", "type 3",
                    "press 257", "click ★ #4", "click 5", "type 0", "press 257", "click - #4",
                    "click ✔ Создать");
            assertTrue(made.contains("[actionbar] Квест создан: Рыбалка"), made);
            Path file;
            // Files.list must be closed, hence the try; the run directory starts empty, so the
            // first file found is the quest the menu wrote.
            try (var files = Files.list(run.resolve("config/wayora/quests"))) {
                file = files.findFirst().orElseThrow();
            }
            JsonObject quest = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
            assertEquals("Рыбалка", quest.get("title").getAsString());
            assertEquals("fisherman", quest.get("profession").getAsString());
            assertEquals("KILL", quest.get("type").getAsString());
            assertEquals("creeper", quest.get("target").getAsString());
            assertEquals(13, quest.get("count").getAsInt());
            assertEquals(4, quest.get("difficulty").getAsInt());
            assertEquals("50 изумрудов", quest.get("reward").getAsString());
            assertEquals("[{\"item\":\"diamond_sword\",\"count\":1}]", quest.get("reward_items").toString());

            // The new quest must be among what an offering fisherman proposes.
            String offer = askForWork(game, game.offering("villager fisherman"));
            assertTrue(offer.contains("[screen] VillagerQuestScreen") && offer.contains("Рыбалка"), offer);
        }
    }

    @Test
    void theQuestListSearchesShowsTogglesCollapsesAndDeletes(@TempDir Path run) throws Exception {
        Path quests = run.resolve("config/wayora/quests");
        // The two quests differ only in id and title, so search, toggle and delete can be told
        // apart by title.
        write(quests.resolve("custom_7.json"), FISHING);
        write(quests.resolve("custom_8.json"), FISHING.replace("custom_7", "custom_8").replace("Тестовый улов", "Уголь"));
        try (Game game = new Game(run)) {
            String list = game.play("gamemode creative", "key 75", "click Квесты", "screen");
            // The counts read enabled over shown quests: the search leaves one quest, so turning
            // it off gives 0/1 and turning it on again gives 1/1.
            assertTrue(list.contains("custom (2/2)") && list.contains("Уголь"), list);
            list = game.play("click Имя квеста...", "type улов", "press 256", "click Тестовый улов", "screen");
            assertFalse(list.contains("Уголь"), list);
            assertTrue(list.contains("Награда: 2 изумруда") && list.contains("Цель: "), list);

            assertTrue(game.play("click Вкл", "screen").contains("custom (0/1)"));
            // Turning a quest off writes its id to disabled_quests.json at once; whitespace is
            // stripped so that only the JSON content is compared.
            assertEquals("[\"custom_7\"]", Files.readString(run.resolve("config/wayora/disabled_quests.json")).replaceAll("\\s", ""));
            assertTrue(game.play("click Вкл 0", "screen").contains("custom (1/1)"));
            list = game.play("click custom", "screen");
            // A click on the group header collapses it (▶) and hides its rows with their delete
            // buttons; the next click opens it again before the delete.
            assertTrue(list.contains("▶ custom") && !list.contains("Удал."), list);
            list = game.play("click custom", "click Удал.", "screen");
            assertFalse(list.contains("Тестовый улов"), list);
            assertFalse(Files.exists(quests.resolve("custom_7.json")));
            assertTrue(Files.exists(quests.resolve("custom_8.json")));
        }
    }

    @Test
    void closeOnTheStoriesTabClosesTheMenuWithManyChapters(@TempDir Path run) throws Exception {
        try (Game game = new Game(run)) {
            game.play("gamemode creative", "key 75", "click Сюжеты", "click + Создать сюжет", "type saga", "press 257",
                    "type Сага", "press 257", "press 257");
            // Sixteen added chapters give the stories tab many rows, and Закрыть must still close
            // the menu.
            for (int i = 0; i < 16; i++) game.play("click + Глава");
            String closed = game.play("click Закрыть");
            assertTrue(closed.contains("[screen] closed CreativeMenuScreen"), closed);
        }
    }

    @Test
    void aDisabledQuestIsNotOfferedUntilItIsTurnedOnAgain(@TempDir Path run) throws Exception {
        write(run.resolve("config/wayora/quests/custom_7.json"), FISHING);
        write(run.resolve("config/wayora/disabled_quests.json"), "[\"custom_7\"]");
        try (Game game = new Game(run)) {
            int villager = game.offering("villager fisherman");
            String offer = askForWork(game, villager);
            // While the quest is off, the villager still opens its quest screen, just without this
            // quest; once Выкл turns it back on, the quest is offered.
            assertTrue(offer.contains("[screen] VillagerQuestScreen") && !offer.contains("Тестовый улов"), offer);
            game.play("gamemode creative", "key 75", "click Квесты", "click Выкл", "key 75");
            assertTrue(askForWork(game, villager).contains("Тестовый улов"));
        }
    }

    @Test
    void questFilesWithBadFieldsAreRejectedOrMended() {
        // Each of these is rejected with null: a missing time field, an unknown type, an empty id,
        // and a rarity field holding shiny.
        assertNull(QuestConfig.parseQuest(json(FISHING.replace(",\"time\":\"\"", ""))));
        assertNull(QuestConfig.parseQuest(json(FISHING.replace("\"gather\"", "\"fly\""))));
        assertNull(QuestConfig.parseQuest(json(FISHING.replace("\"custom_7\"", "\"\""))));
        assertNull(QuestConfig.parseQuest(json(FISHING.replace("}", ",\"rarity\":\"shiny\"}"))));
        // Bad numbers here are mended rather than rejected: count 0 becomes 1, difficulty 7
        // becomes 1, a reward item without a count gets 1, and the missing description reads as
        // empty.
        QuestDefinition mended = QuestConfig.parseQuest(json(FISHING.replace("\"count\":3", "\"count\":0")
                .replace("\"difficulty\":1", "\"difficulty\":7").replace("}", ",\"reward_items\":[{\"item\":\"bread\"}]}")));
        assertEquals(1, mended.getTargetCount());
        assertEquals(1, mended.getDifficulty());
        assertEquals("", mended.getDescription());
        assertEquals(1, mended.getRewardItems().get(0).getCount());
    }

    private static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    /** Another mod's settings, registered through WayoraConfigAPI inside the game. */
    static class OtherMod implements Runnable {
        /**
         * These fields exist once in the test's class loader and once in each game's loader; the
         * defaults 5 and false match those passed to the API below.
         */
        static int miners = 5;
        static boolean night;

        @Override
        public void run() {
            // The int is limited to 1 through 20; the string entry is registered too, but the
            // settings tab must not list it.
            WayoraConfigAPI.registerInt("othermod.miners", "Шахтёры:", 5, () -> miners, v -> miners = v, 1, 20);
            WayoraConfigAPI.registerBool("othermod.night", "Ночной режим:", false, () -> night, v -> night = v);
            WayoraConfigAPI.registerString("othermod.name", "Имя:", "x", () -> "x", v -> { });
        }
    }

    static class ShowOtherMod implements Runnable {
        @Override
        public void run() {
            // Loaded through Game.run, this reads the game's copies of the OtherMod fields, which
            // the settings tab changed; the test's own copies keep their defaults.
            Console.print("[othermod] miners " + OtherMod.miners + ", night " + OtherMod.night);
        }
    }

    @Test
    void settingsAreSavedAndReadByTheGameWithOtherModsEntries(@TempDir Path run) throws Exception {
        try (Game game = new Game(run)) {
            game.run(OtherMod.class);
            game.play("gamemode creative", "key 75", "click Настройки", "click + #1", "click Вкл #3");
            String tab = game.play("screen");
            assertTrue(tab.contains("Шахтёры: | 5") && tab.contains("Ночной режим:") && !tab.contains("Имя:"), tab);
            game.play("click + #5", "click - #7", "click + #8", "click + #9", "click Выкл #2", "key 75");
            assertTrue(game.run(ShowOtherMod.class).contains("[othermod] miners 6, night true"));
            // The plain <Player> form goes with showChatPrefixes saved as false below, and it is
            // checked again after the restart.
            assertTrue(game.play("say hello").contains("[chat] <Player> hello"));
            JsonObject saved = JsonParser.parseString(Files.readString(run.resolve("config/wayora/settings.json"))).getAsJsonObject();
            assertEquals(5, saved.get("maxPartySize").getAsInt());
            assertFalse(saved.get("showChatPrefixes").getAsBoolean());
            assertEquals(21, saved.get("trustPerQuest").getAsInt());
            assertEquals(4, saved.get("skillUnlockLevel").getAsInt());
            assertEquals(1050, saved.get("maxTrust").getAsInt());
            game.quit();
        }
        // A second Game on the same directory reads settings.json back, so the tab must show the
        // changed values.
        try (Game game = new Game(run)) {
            assertTrue(game.play("say hello").contains("[chat] <Player> hello"));
            String tab = game.play("gamemode creative", "key 75", "click Настройки", "screen");
            assertTrue(tab.contains("Доверие/квест: | 21") && tab.contains("Макс. доверие: | 1050"), tab);
        }
    }

    @Test
    void aBadValueInTheSettingsFileStopsTheReadThere(@TempDir Path run) throws Exception {
        write(run.resolve("config/wayora/settings.json"),
                "{\"maxPartySize\": 6, \"guildCreateCost\": \"many\", \"villagerCooldownSeconds\": 60}");
        try (Game game = new Game(run)) {
            String tab = game.play("gamemode creative", "key 75", "click Настройки", "screen");
            // The value before the bad one is applied (6), while the bad value and the one after
            // it show 256 and 300 rather than the file's 60.
            assertTrue(tab.contains("Группа: | 6") && tab.contains("Гильдия: | 256") && tab.contains("Кулдаун: | 300"), tab);
        }
    }

    @Test
    void villagerTrustFollowsTheMaximumAndSkillLevelSettings() {
        // Runs in the test's own class loader, not in a Game, so it writes the shared static
        // settings directly and must restore them in finally for later tests.
        int max = WayoraConfig.maxTrust, skill = WayoraConfig.skillUnlockLevel;
        try {
            WayoraConfig.maxTrust = 300;
            WayoraConfig.skillUnlockLevel = 2;
            UUID villager = UUID.randomUUID();
            VillagerTrust.addTrust("test", villager, 150);
            // With a maximum of 300, 150 trust does not yet unlock the skill at level 2.
            assertFalse(VillagerTrust.isSkillUnlocked("test", villager));
            VillagerTrust.addTrust("test", villager, 500);
            // 150 plus 500 is capped at the maximum of 300, which both counts as maximum trust and
            // unlocks the skill.
            assertEquals(300, VillagerTrust.getTrust("test", villager));
            assertTrue(VillagerTrust.hasMaxTrust("test", villager) && VillagerTrust.isSkillUnlocked("test", villager));
        } finally {
            WayoraConfig.maxTrust = max;
            WayoraConfig.skillUnlockLevel = skill;
        }
    }
}
