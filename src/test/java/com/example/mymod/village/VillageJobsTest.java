/*
 * Plays village features on a Game console in a temporary run directory. Quest turn-ins raise
 * village progress, and the /wayora village screen levels up with reputation and sells upgrades. A
 * mason builds the level's house from materials put in containers, and trust is changed by
 * commands and by WayoraIntegrationAPI. Static Runnables run through game.run, sending packets as
 * the client or calling server-side APIs as another mod would. The last test quits and starts a
 * second Game on the same directory to check what persists.
 */
package com.example.mymod.village;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.mymod.Game;
import com.example.mymod.api.WayoraIntegrationAPI;
import com.example.mymod.network.QuestNetwork;
import com.example.mymod.network.VillageNetwork;
import com.example.mymod.reputation.ExtendedReputation;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.server.Console;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.server.ServerLifecycleHooks;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The village jobs, played on the console: the player stands at 0 64 0, in village_0_0. */
class VillageJobsTest {

    /** The wooden house's materials, last plank last, for its chest (6 64 0) and barrel (8 64 -2) at 8 63 0. */
    private static final String[] HOUSE = {"give oak_planks 24", "give oak_log 12", "give oak_door",
            "give glass_pane 2", "give crafting_table", "give chest", "give torch",
            "put 6 64 0 oak_planks 23", "put 6 64 0 oak_log 12", "put 8 64 -2 oak_door",
            "put 8 64 -2 glass_pane 2", "put 8 64 -2 crafting_table", "put 8 64 -2 chest", "put 8 64 -2 torch",
            "put 6 64 0 oak_planks"};

    @Test
    void aQuestTurnInAddsToTheVillagesContribution(@TempDir Path run) throws Exception {
        try (Game game = new Game(run)) {
            String marks = "";
            // Quest marks are random, so farmers are spawned up to 40 times until the screen shows
            // a villager marked with "!".
            for (int i = 0; i < 40 && !marks.contains(": !"); i++) {
                game.spawn("villager farmer 1");
                marks = game.play("screen");
            }
            // The captured group is that villager's entity id, which the use command needs.
            Matcher marked = Pattern.compile("\\[mark] minecraft:villager (\\d+): !").matcher(marks);
            assertTrue(marked.find(), marks);
            String use = "use " + marked.group(1);
            assertTrue(game.play("/wayora village", "screen", "press 256").contains("Прогресс: 0 ("));
            // Stacks of 64 of eight different crops are given so that the quest's gather goal can
            // be met from them.
            game.play(use, "click Есть работа?", "click Принять", "give wheat 64", "give potato 64",
                    "give carrot 64", "give beetroot 64", "give cocoa_beans 64", "give cactus 64",
                    "give dead_bush 64", "give sugar_cane 64");
            String out = game.play(use, "click Есть работа?", "click Сдать");
            assertTrue(out.contains("завершил задание!"), out);
            out = game.play("/wayora village", "screen");
            // Progress moves from 0 to 3 after a single turn-in.
            assertTrue(out.contains("Прогресс: 3 ("), out);
        }
    }

    @Test
    void theVillageScreenShowsTheVillageAndBuysUpgrades(@TempDir Path run) throws Exception {
        try (Game game = new Game(run)) {
            String out = game.play("/wayora village", "screen");
            // A new village is level 0 of 10 with nothing for sale, and the first level-up needs
            // no reputation.
            assertTrue(out.contains("Деревня: village_0_0") && out.contains("Уровень: 0/10")
                    && out.contains("Нет доступных улучшений") && out.contains("[Повысить уровень]"), out);
            out = game.play("click Повысить уровень", "screen");
            assertTrue(out.contains("Уровень: 1/10") && out.contains("Прогресс: 0 (0%)")
                    && out.contains("Кузница") && out.contains("Стоимость: 15 изумрудов"), out);
            // Buying Кузница installs it and marks it with ✓.
            out = game.play("click Кузница", "screen");
            assertTrue(out.contains("[chat] Улучшение Кузница установлено!") && out.contains("✓ Кузница"), out);
            // The replies to the three packets of Purchases are read from the output of "tick 0".
            game.run(Purchases.class);
            out = game.play("tick 0");
            assertTrue(out.contains("[chat] Неизвестное улучшение!")
                    && out.contains("[chat] Деревня недостаточно высокого уровня! Нужен ур. 5")
                    && out.contains("[chat] Это улучшение уже куплено!"), out);
            // The 650 turn-in points allow four more level-ups to 5. Three upgrades are bought,
            // then the list is scrolled to Зал героев, a level-5 upgrade costing 50 diamonds.
            game.run(TurnInReputation.class);
            out = game.play("click Повысить уровень", "click Повысить уровень", "click Повысить уровень",
                    "click Повысить уровень", "click Библиотека", "click Рынок", "click Стены деревни",
                    "scroll -10", "screen");
            assertTrue(out.contains("Уровень: 5/10") && out.contains("Стоимость: 50 алмазов"), out);
            assertTrue(game.play("click Зал героев").contains("[chat] Улучшение Зал героев установлено!"));
            assertTrue(game.play("click Закрыть").contains("[screen] closed VillageScreen"));
        }
    }

    /** The client asks for an unknown upgrade, one of level 5 and one already bought. */
    static class Purchases implements Runnable {
        /**
         * Each id is sent as its own PurchaseUpgradePacket for village_0_0 on the quest channel.
         * The server's three chat replies are asserted by the calling test.
         */
        public void run() {
            for (String id : new String[] {"nope", "hero_hall", "blacksmith"}) {
                QuestNetwork.CHANNEL.sendToServer(new VillageNetwork.PurchaseUpgradePacket("village_0_0", id));
            }
        }
    }

    @Test
    void closeUnderAFullUpgradeListClosesAndBuysNothing(@TempDir Path run) throws Exception {
        // A window of 1920x1080 at GUI scale 4, where the close button lies over the hidden rows.
        System.setProperty("host.gui", "480x270");
        try (Game game = new Game(run)) {
            game.play("/wayora village", "click Повысить уровень");
            game.run(TurnInReputation.class);
            // With reputation added, level 2 lists Рынок and fills the upgrade list so that rows
            // lie under the close button.
            String out = game.play("click Повысить уровень", "screen");
            assertTrue(out.contains("Уровень: 2/10") && out.contains("Рынок"), out);
            out = game.play("click Закрыть");
            // The click must reach the close button and not an upgrade row under it, so nothing is
            // installed.
            assertTrue(out.contains("[screen] closed VillageScreen") && !out.contains("установлено"), out);
        } finally {
            // Cleared even on failure so that later Games are not built with this window size.
            System.clearProperty("host.gui");
        }
    }

    /** The reputation of turn-ins (ExtendedReputation.addPoints), enough for level 5. */
    static class TurnInReputation implements Runnable {
        public void run() {
            // Adds 650 QUEST_COMPLETE points for village_0_0 to the id of the first entry of
            // server.m_6846_().m_11314_().
            MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
            ExtendedReputation.addPoints(server.m_6846_().m_11314_().get(0).m_20148_(), "village_0_0",
                    ExtendedReputation.ReputationSource.QUEST_COMPLETE, 650);
        }
    }

    @Test
    void aLevelUpNeedsReputation(@TempDir Path run) throws Exception {
        try (Game game = new Game(run)) {
            // Level 1 announces its tier on the action bar. Level 2 without reputation is refused,
            // and the level stays 1.
            String out = game.play("/wayora village", "click Повысить уровень", "screen");
            assertTrue(out.contains("[actionbar] ⬆ Деревня улучшена до уровня 1 — Поселение")
                    && out.contains("Уровень: 1/10"), out);
            out = game.play("click Повысить уровень", "screen");
            assertTrue(out.contains("[chat] Недостаточно репутации!") && out.contains("Уровень: 1/10"), out);
        }
    }

    @Test
    void aMasonBuildsTheLevelsHouseFromTheMaterialsInItsStorage(@TempDir Path run) throws Exception {
        try (Game game = new Game(run)) {
            game.spawn("villager mason 1");
            game.play("/wayora village", "click Повысить уровень", "press 256");
            // A thousand ticks let the mason ask for the materials, listed with their counts.
            String out = game.play("tick 1000");
            assertTrue(out.contains("[chat] [Житель] нужно положить ресурсы в сундук") && out.contains("Oak Planks x24")
                    && out.contains("Oak Log x12") && out.contains("Oak Door x1"), out);
            // Everything but the last plank goes in, and with one plank short nothing is built.
            out = game.play(Arrays.copyOf(HOUSE, HOUSE.length - 1));
            assertFalse(out.contains("[error]"), out);
            assertFalse(game.play("tick 1000").contains("Построено"));
            // The last plank completes the 24 and the house is built.
            out = game.play(HOUSE[HOUSE.length - 1], "tick 1000");
            assertTrue(out.contains("[actionbar] ✓ Построено: Деревянный дом"), out);
            // Once the house is built, 6 64 0 no longer holds a container, so the put fails.
            assertTrue(game.play("put 6 64 0 oak_log").contains("[error] no chest or barrel at 6 64 0"));
        }
    }

    @Test
    void aMasonWalksToTheBlockItPlacesAndAsksThereForWhatIsMissing(@TempDir Path run) throws Exception {
        try (Game game = new Game(run)) {
            game.spawn("villager mason 1");
            game.play("/wayora village", "click Повысить уровень", "press 256", "tick");
            // The fourth floor plank lies at 8 62 3, three blocks from the origin.
            game.play("give oak_planks 3", "put 6 64 0 oak_planks 3");
            // The mason places the three planks and needs a fourth, so it asks for the 21 planks
            // still missing (24 minus 3).
            String out = game.play("tick 1000");
            assertTrue(out.contains("[chat] [Житель] нужно положить в сундук: ") && out.contains("Oak Planks x21"), out);
        }
    }

    @Test
    void trustCommandsAndOtherModsChangeTrustThatTheDialogShows(@TempDir Path run) throws Exception {
        try (Game game = new Game(run)) {
            // Two farmers stand at the origin and a third at 300 64 0; only the first one's id is
            // kept.
            int villager = game.spawn("villager farmer 1");
            game.spawn("villager farmer 1");
            game.play("tp 300 64 0");
            game.spawn("villager farmer 1");
            // The command reaches the villagers near the player: the one at 300, then the two at
            // the origin.
            assertTrue(game.play("/wayora trust 5").contains("[chat] ✔ Доверие +5 у 1 жителей!"));
            game.play("tp 0 64 0");
            assertTrue(game.play("/wayora trust 250").contains("[chat] ✔ Доверие +250 у 2 жителей!"));
            String shown = "use " + villager;
            // 250 points show as trust level 2.
            assertTrue(game.play(shown, "click Кто ты такой?", "screen").contains("Доверие: 2"));
            // Api prints points, level and skill flag for each villager its filter keeps. The 300
            // added by ApiAdds raise this to 550, level 5, with the skill unlocked.
            assertTrue(game.run(Api.class).contains("[api] 250 2 false"));
            game.run(ApiAdds.class);
            assertTrue(game.run(Api.class).contains("[api] 550 5 true"));
            assertTrue(game.play("click Прощай", shown, "click Кто ты такой?", "screen").contains("Доверие: 5"));
            // The reset covers the two near villagers and leaves them at 0, with no negative value
            // printed.
            assertTrue(game.play("/wayora trustreset").contains("[chat] ✖ Доверие сброшено у 2 жителей!"));
            String api = game.run(Api.class);
            assertTrue(api.contains("[api] 0 0 false") && !api.contains("-"), api);
        }
    }

    /** Another mod reads each villager's trust through the API. */
    static class Api implements Runnable {
        public void run() {
            for (ServerLevel level : ServerLifecycleHooks.getCurrentServer().m_129785_()) {
                // The level's key text and the villager's id together address the villager's trust
                // in the API.
                String key = level.m_46472_().m_135782_().toString();
                for (Entity e : level.m_8583_()) {
                    if (e instanceof Villager v && v.m_20185_() < 100) {
                        Console.print("[api] " + WayoraIntegrationAPI.getTrust(key, v.m_20148_()) + " "
                                + WayoraIntegrationAPI.getTrustLevel(key, v.m_20148_()) + " "
                                + WayoraIntegrationAPI.isSkillUnlocked(key, v.m_20148_()));
                    }
                }
            }
        }
    }

    /** Another mod adds 300 trust to each villager near the start. */
    static class ApiAdds implements Runnable {
        public void run() {
            for (ServerLevel level : ServerLifecycleHooks.getCurrentServer().m_129785_()) {
                for (Entity e : level.m_8583_()) {
                    if (e instanceof Villager v && v.m_20185_() < 100) {
                        // Uses the same level key and filter as Api, so Api then reads back
                        // exactly the villagers changed here.
                        WayoraIntegrationAPI.addTrust(level.m_46472_().m_135782_().toString(), v.m_20148_(), 300);
                    }
                }
            }
        }
    }

    @Test
    void villageDataBuildingTasksAndTrustOutliveARestart(@TempDir Path run) throws Exception {
        try (Game game = new Game(run)) {
            game.spawn("villager farmer 1");
            game.spawn("villager mason 1");
            // Level 1, the Кузница upgrade, the mason's building task and 250 trust are all set up
            // before quitting.
            game.play("/wayora village", "click Повысить уровень", "click Кузница", "press 256", "/wayora trust 250");
            assertTrue(game.play("tick").contains("нужно положить ресурсы"));
            game.quit();
        }
        try (Game game = new Game(run)) {
            // game.started holds the output of starting the second Game, and the first loaded
            // villager's id is used for the dialogue.
            Matcher loaded = Pattern.compile("\\[loaded] minecraft:villager (\\d+)").matcher(game.started);
            assertTrue(loaded.find(), game.started);
            String out = game.play("/wayora village", "screen", "press 256");
            assertTrue(out.contains("Уровень: 1/10") && out.contains("✓ Кузница"), out);
            out = game.play("use " + loaded.group(1), "click Кто ты такой?", "screen", "click Прощай");
            // Trust 2 after the restart shows that the 250 points were saved; both villagers had
            // received them.
            assertTrue(out.contains("Доверие: 2"), out);
            out = game.play(HOUSE);
            assertFalse(out.contains("[error]"), out);
            // The HOUSE materials complete the build, so the building task carried over the
            // restart.
            assertTrue(game.play("tick 1000").contains("[actionbar] ✓ Построено: Деревянный дом"));
        }
    }
}
