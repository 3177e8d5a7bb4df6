/*
 * Checks quest rules two ways: directly on QuestGenerator, PlayerQuestData.ActiveQuest and the two
 * reputation stores, and end to end through a Game built on a temporary run directory. In the
 * end-to-end case, console commands accept, turn in and refuse villager quests. Quest and settings
 * files are written before the Game starts, and the structure property is set only while it is
 * built.
 */
package com.example.mymod.quest;

import static com.example.mymod.quest.QuestJobsTest.quest;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.mymod.Game;
import com.example.mymod.generation.QuestGenerator;
import com.example.mymod.providers.BiomeProvider.BiomeCategory;
import com.example.mymod.reputation.ExtendedReputation;
import com.mojang.authlib.GameProfile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules the quest jobs rest on. */
class QuestRulesTest {

    @Test
    void aGeneratedOfferFitsTheTradeLevelAndTheBiome() {
        // Generation is random, so each case draws 100 quests and collects the titles seen. The
        // ARID level-1 pool must yield exactly these two titles across the draws.
        Set<String> titles = new HashSet<>();
        for (int i = 0; i < 100; i++) {
            QuestDefinition q = QuestGenerator.generateQuest("cartographer", 1, 1, BiomeCategory.ARID);
            assertEquals(1, q.getDifficulty());
            titles.add(q.getTitle());
        }
        assertEquals(Set.of("Исследование биома", "Карта пустыни"), titles);
        titles.clear();
        for (int i = 0; i < 100; i++) {
            // At trade level 3 over WATER the difficulty may be anything up to 3. The ruin and sea
            // maps must both appear, and the maps tied to other biomes, the Nether and the
            // fortress must not.
            QuestDefinition q = QuestGenerator.generateQuest("cartographer", 3, 3, BiomeCategory.WATER);
            assertTrue(q.getDifficulty() <= 3, q.getTitle());
            titles.add(q.getTitle());
        }
        assertTrue(titles.contains("Морская карта") && titles.contains("Карта руин"), titles.toString());
        for (String other : List.of("Карта пустыни", "Горная карта", "Карта ледников", "Карта Незера", "Экспедиция к крепости")) {
            assertFalse(titles.contains(other), other);
        }
    }

    @Test
    void aQuestExpiresWhenItsTimeLimitHasPassed() {
        // Limits are checked at one-minute margins around a day. "День" expires exactly one day
        // after acceptance. "1-2 дня" is measured by its upper bound, so it is still live a minute
        // past one day and expired at two.
        long now = System.currentTimeMillis(), day = 24L * 60 * 60 * 1000;
        assertTrue(active("День", now - day).isExpired());
        assertFalse(active("День", now - day + 60_000).isExpired());
        assertFalse(active("1-2 дня", now - day - 60_000).isExpired());
        assertTrue(active("1-2 дня", now - 2 * day).isExpired());
        // An empty time limit never expires, even for a quest accepted 1 ms after the epoch.
        assertFalse(active("", 1).isExpired());
    }

    /**
     * Builds an accepted GATHER quest in which only the time-limit text and the acceptance time in
     * milliseconds vary.
     */
    private static PlayerQuestData.ActiveQuest active(String time, long acceptedAt) {
        QuestDefinition def = new QuestDefinition("t", "T", "", QuestType.GATHER, "carrot", 1, "", time, "farmer", 1);
        return new PlayerQuestData.ActiveQuest("t", 1, def, acceptedAt);
    }

    @Test
    void reputationSavedByTheOldVillageReputationIsLoaded() {
        ServerPlayer player = new ServerPlayer(null, null, new GameProfile(UUID.randomUUID(), "Old"));
        VillageReputation.addReputation(player.m_20148_(), "village_0_0", 200);
        // Reputation is saved by the old VillageReputation and read by ExtendedReputation, so the
        // 200 points must carry across.
        VillageReputation.saveToPlayer(player);
        ExtendedReputation.loadFromPlayer(player);
        assertEquals(200, ExtendedReputation.getPoints(player.m_20148_(), "village_0_0"));
    }

    @Test
    void eachQuestTypeChecksItsGoalOnTurnInAndTheRewardTextIsPaid(@TempDir Path run) throws Exception {
        String[][] types = {
            {"armorer", "CLEAR", "Вы не были у цели! Подойдите ближе к структуре.", "0 64 -300"},
            {"cartographer", "EXPLORE", "Вы не были у цели! Подойдите ближе к деревне.", "300 64 0"},
            {"cleric", "ESCORT", "Вы небыли у цели! Подойдите к точке назначения.", "300 64 0"},
            {"librarian", "INVESTIGATION", "Вы не исследовали место! Подойдите ближе к цели.", "0 64 -300"},
            {"mason", "DELIVERY", "Для доставки нужно: ", null},
            {"shepherd", "CONSTRUCTION", "Для строительства нужно: ", null},
        };
        // Every type gets one quest for its profession that asks for 2 brick and pays one emerald.
        // The fisherman's DIALOGUE quest pays the combined reward checked at the end.
        for (String[] t : types) quest(run, t[1], t[0], t[1], "brick", 2, "1 изумруд", "");
        quest(run, "talk", "fisherman", "DIALOGUE", "npc", 1, "зачарованная книга + 2 железных слитка + 3 опыта", "");
        Files.writeString(run.resolve("config/wayora/settings.json"), "{\"villagerCooldownSeconds\": 0}");
        // Structures come from this property: a village at 300,0 and an outpost at 0,-300. It is
        // cleared in finally right after construction so it does not reach later Games.
        System.setProperty("host.structures", "village@300,0;pillager_outpost@0,-300");
        Game started;
        try {
            started = new Game(run);
        } finally {
            System.clearProperty("host.structures");
        }
        try (Game game = started) {
            for (String[] t : types) {
                int v = game.offering("villager " + t[0] + " 1");
                quest(game, v, "Принять");
                // A turn-in straight after accepting must fail with the type's own message and no
                // completion.
                String out = quest(game, v, "Сдать");
                assertTrue(out.contains("[chat] " + t[2]) && !out.contains("завершил"), t[1] + ": " + out);
                if (t[3] == null) {
                    // Item quests are refused here so that the next villager's accept is not
                    // blocked by an active quest.
                    quest(game, v, "Отказаться");
                    continue;
                }
                // A place quest's target is the nearest structure of its kind, written in the book.
                String[] at = t[3].split(" ");
                // CLEAR and INVESTIGATION point at the outpost (0 64 -300), and EXPLORE and ESCORT
                // point at the village (300 64 0).
                String inv = game.play("inv");
                assertTrue(inv.contains("X: " + at[0] + "  Y: 64  Z: " + at[2] + "\"}']}"), t[1] + ": " + inv);
                // The visit is recorded during the ticks at the target, and the turn-in then
                // succeeds back at the start.
                game.play("tp " + t[3], "tick 20", "tp 0.5 64 0.5");
                assertTrue(quest(game, v, "Сдать").contains("завершил задание"), t[1]);
            }
            int v = game.offering("villager fisherman 1");
            quest(game, v, "Принять");
            // A second accept while a quest is active is refused.
            Class.forName("com.example.mymod.network.QuestNetwork", true, Thread.currentThread().getContextClassLoader())
                    .getMethod("acceptQuest", int.class).invoke(null, v);
            // The refusal shows on the action bar at the next tick. The first quest stays active
            // and can still be turned in.
            assertTrue(game.play("tick").contains("[actionbar] Вы уже выполняете задание!"));
            assertTrue(quest(game, v, "Сдать").contains("завершил задание"));
            String inv = game.play("inv");
            // The reward text "зачарованная книга + 2 железных слитка + 3 опыта" arrives as one
            // enchanted book and two iron ingots.
            assertTrue(inv.contains("1 minecraft:enchanted_book") && inv.contains("2 minecraft:iron_ingot"), inv);
            // With no villager cooldown the offer is back at the next right-click.
            assertTrue(game.play("use " + v, "screen").contains("Есть работа?"));
        }
    }
}
