/*
 * Plays the villager dialog and quest flows on a Game console, each test named by the jobs it
 * covers. Quests are written as JSON files into the run directory before a Game starts. Villagers
 * spawned by game.offering offer them, and they are accepted and turned in through the quest
 * screen, then checked against chat, HUD, journal, inventory and the frozen-villager count.
 * Several tests quit and start again on the same directory, and one edits the saved player file in
 * between to move a quest's accept time.
 */
package com.example.mymod.quest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.mymod.Game;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The villager dialog and quest jobs, played on the console. */
class QuestJobsTest {

    /** Writes a custom quest (config/wayora/quests) offered to the profession. */
    static void quest(Path run, String id, String profession, String type, String target, int count,
            String reward, String extra) throws Exception {
        // The JSON is joined as a string with extra placed just before the closing brace, so extra
        // must be empty or start with a comma; the title is "Q " plus the id, which the tests
        // search for.
        Files.createDirectories(run.resolve("config/wayora/quests"));
        Files.writeString(run.resolve("config/wayora/quests/" + id + ".json"), "{\"id\":\"" + id
                + "\",\"profession\":\"" + profession + "\",\"title\":\"Q " + id + "\",\"type\":\"" + type
                + "\",\"target\":\"" + target + "\",\"count\":" + count + ",\"reward\":\"" + reward
                + "\",\"time\":\"День\",\"difficulty\":1" + extra + "}");
    }

    /** Right-clicks the villager, asks for work and clicks the quest screen's button. */
    static String quest(Game game, int villager, String button) throws Exception {
        // Opens the villager's dialog, then the work option, then the named button, and returns
        // everything printed.
        return game.play("use " + villager, "click Есть работа?", "click " + button);
    }

    @Test
    void job1TheDialogShowsTheRankAndInfoAndEndsOnLeaveOrEscAndTradeLetsTheClickThrough(@TempDir Path run) throws Exception {
        try (Game game = new Game(run)) {
            int v = game.spawn("villager farmer 2");
            String screen = game.play("use " + v, "screen");
            // A new villager shows the lowest rank, and while its dialog is open exactly one
            // villager is frozen.
            assertTrue(screen.contains("Репутация: Незнакомец") && screen.contains("Уйти"), screen);
            assertEquals(1, game.frozen());
            screen = game.play("click Кто ты такой?", "screen");
            // The info screen has its own farewell button, which closes it and frees the villager.
            assertTrue(screen.contains("[screen] InfoDialogueScreen") && screen.contains("Прощай"), screen);
            game.play("click Прощай");
            assertEquals(0, game.frozen());
            // Leaving a dialog option with press 256 also frees the villager.
            game.play("use " + v, "click Расскажи о деревне", "press 256");
            assertEquals(0, game.frozen());
            assertTrue(game.play("use " + v, "click Уйти").contains("[screen] closed VillagerDialogScreen"));
            assertEquals(0, game.frozen());
            // Trade prints the trade line, and a later right-click opens the dialog again rather
            // than trade.
            assertTrue(game.play("use " + v, "click Торговля").contains("[trade] " + v));
            assertTrue(game.play("use " + v).contains("[screen] open VillagerDialogScreen"));
        }
    }

    @Test
    void job2AVillagerWithAnOfferShowsTheMarkAndOffersTheQuest(@TempDir Path run) throws Exception {
        quest(run, "offer", "shepherd", "GATHER", "white_wool", 5, "1 изумруд", "");
        try (Game game = new Game(run)) {
            // The player quits 300 blocks away, so after the next start the mark can only show
            // once the player comes back.
            game.offering("villager shepherd 1");
            game.play("tp 300 64 0");
            game.quit();
        }
        try (Game game = new Game(run)) {
            // The saved offer's mark comes once the player is back within tracking range of its villager.
            Matcher mark = Pattern.compile("\\[mark] minecraft:villager (\\d+): !").matcher(game.play("tp 0.5 64 0.5", "screen"));
            assertTrue(mark.find());
            int v = Integer.parseInt(mark.group(1));
            String screen = game.play("use " + v, "click Есть работа?", "screen");
            // Title, difficulty 1 shown as "[Легко]", the gather line with count 5, and both
            // buttons.
            assertTrue(screen.contains("[screen] VillagerQuestScreen") && screen.contains("Q offer [Легко]")
                    && screen.contains("Собрать и принести 5") && screen.contains("Принять | Отказаться"), screen);
        }
    }

    @Test
    void job2TheScreenOfAQuestDeletedInTheMenuClosesAndFreesTheVillager(@TempDir Path run) throws Exception {
        quest(run, "custom_7", "shepherd", "GATHER", "white_wool", 5, "1 изумруд", "");
        try (Game game = new Game(run)) {
            int v = game.offering("villager shepherd 1");
            quest(game, v, "Принять");
            // The quest is deleted in creative through the menu opened with key 75.
            game.play("gamemode creative", "key 75", "click Квесты", "click Удал.", "key 75");
            // With the quest gone, asking for work closes the quest screen at once and no villager
            // stays frozen.
            assertTrue(game.play("use " + v, "click Есть работа?", "screen").contains("[screen] closed VillagerQuestScreen"));
            assertEquals(0, game.frozen());
        }
    }

    @Test
    void jobs3to5and7AGatherQuestFromAcceptToRewardAndTheFirstMilestone(@TempDir Path run) throws Exception {
        // The extra part adds a RARE rarity and four arrows as reward items.
        quest(run, "carrots", "farmer", "GATHER", "carrot", 3, "2 изумруда + 1 алмаз + 5 опыта",
                ",\"rarity\":\"RARE\",\"reward_items\":[{\"item\":\"arrow\",\"count\":4}]");
        try (Game game = new Game(run)) {
            int v = game.offering("villager farmer 1");
            quest(game, v, "Принять");
            // Accepting gives a written book, and the filled map is the player's own so the two
            // can be told apart when items are taken back; 2 carrots and 20 ticks bring the HUD to
            // 2 / 3.
            String shown = game.play("give filled_map", "inv", "give carrot 2", "tick 20", "screen");
            assertTrue(shown.contains("minecraft:written_book") && shown.contains("✦ Q carrots")
                    && shown.contains("2 / 3"), shown);
            // A turn-in with 2 of 3 is refused and names the needed and held counts.
            assertTrue(quest(game, v, "Сдать").contains("[chat] Недостаточно ресурсов! Нужно: Морковь x3, есть: 2"));
            game.play("give carrot 2", "tick 20");
            String done = quest(game, v, "Сдать");
            // The first completion also grants the first_quest advancement, and the rare quest is
            // announced.
            assertTrue(done.contains("[advancement] wayora:first_quest") && done.contains("[chat] ✨ Player завершил задание!")
                    && done.contains("Редкий квест!"), done);
            // The book is taken back, the player's own map stays.
            String inv = game.play("inv");
            // Worked reward: the text's 2 emeralds and 1 diamond arrive as 4 and 2 for this RARE
            // quest, the arrows as 4, and 4 − 3 carrots leaves 1.
            assertTrue(inv.contains("4 minecraft:emerald") && inv.contains("2 minecraft:diamond")
                    && inv.contains("4 minecraft:arrow") && inv.contains("1 minecraft:carrot")
                    && !inv.contains("written_book") && inv.contains("1 minecraft:filled_map"), inv);
            // The villager rests: no offer until its cooldown has passed.
            assertFalse(game.play("use " + v, "screen").contains("Есть работа?"));
        }
    }

    @Test
    void job5WhatDoesNotFitAFullInventoryIsDroppedAtThePlayer(@TempDir Path run) throws Exception {
        quest(run, "talk", "fisherman", "DIALOGUE", "npc", 1, "2 изумруда", "");
        try (Game game = new Game(run)) {
            int v = game.offering("villager fisherman 1");
            // 2304 stone is 36 stacks of 64, enough to fill the main inventory's 36 slots, so the
            // book and then the 2 emeralds cannot fit and are dropped.
            game.play("give stone 2304");
            assertTrue(quest(game, v, "Принять").contains("[dropped] 1 minecraft:written_book"));
            String done = quest(game, v, "Сдать");
            assertTrue(done.contains("завершил задание") && done.contains("[dropped] 2 minecraft:emerald"), done);
        }
    }

    @Test
    void jobs4and5AKillQuestCountsKillsOfTheTargetAndGivesItsModdedDrop(@TempDir Path run) throws Exception {
        quest(run, "myrmex", "farmer", "KILL", "myrmex", 2, "3 изумруда", "");
        // The second constructor argument starts the game with an extra mod, which provides the
        // myrmex target and its stinger drop.
        try (Game game = new Game(run, "iceandfire")) {
            int v = game.offering("villager farmer 1");
            quest(game, v, "Принять");
            int zombie = game.spawn("summon zombie");
            int a = game.spawn("summon iceandfire:myrmex");
            int b = game.spawn("summon iceandfire:myrmex");
            // The zombie kill does not count; the two myrmex kills reach 2 / 2 and drop two
            // stingers.
            String shown = game.play("kill " + zombie, "kill " + a, "kill " + b, "inv", "screen");
            assertTrue(shown.contains("2 iceandfire:myrmex_stinger") && shown.contains("2 / 2"), shown);
            assertTrue(quest(game, v, "Сдать").contains("завершил задание"));
            String inv = game.play("inv");
            // The turn-in pays 3 emeralds and leaves no stinger in the inventory.
            assertTrue(inv.contains("3 minecraft:emerald") && !inv.contains("myrmex_stinger"), inv);
        }
    }

    @Test
    void job4AHuntTargetIsReachedWithinAHundredBlocksThenKilled(@TempDir Path run) throws Exception {
        quest(run, "hunt", "toolsmith", "HUNT", "zombie", 1, "1 изумруд", "");
        try (Game game = new Game(run)) {
            // The zombie, the hunt's target, is spawned before the giver.
            int zombie = game.spawn("summon zombie");
            int v = game.offering("villager toolsmith 1");
            quest(game, v, "Принять");
            // A hunt quest hands out a filled map, which the turn-in takes back.
            assertTrue(game.play("inv").contains("minecraft:filled_map"));
            // Before any tick the visit near the target is not counted; 20 ticks record it, and
            // then the kill count is checked.
            assertTrue(quest(game, v, "Сдать").contains("[chat] Вы не были у логова! Подойдите ближе к цели."));
            game.play("tick 20");
            assertTrue(quest(game, v, "Сдать").contains("[chat] Нужно убить 1 целей! Убито: 0"));
            game.play("kill " + zombie);
            String done = quest(game, v, "Сдать");
            assertTrue(done.contains("завершил задание"), done);
            String inv = game.play("inv");
            assertTrue(inv.contains("1 minecraft:emerald") && !inv.contains("filled_map"), inv);
        }
    }

    @Test
    void job6TheQuestEndsWhenItsVillagerDiesAndWhenItsTimeRunsOut(@TempDir Path run) throws Exception {
        quest(run, "wool", "shepherd", "GATHER", "white_wool", 5, "1 изумруд", "");
        int v;
        try (Game game = new Game(run)) {
            // This first shepherd's quest is completed for the 3 reputation points that the death
            // below takes away.
            v = game.offering("villager shepherd 1");
            quest(game, v, "Принять");
            game.play("give white_wool 5", "tick 20");
            quest(game, v, "Сдать");
            v = game.offering("villager shepherd 1");
            quest(game, v, "Принять");
            // The journal follows: no quest, and the 3 reputation points of the quest done are taken.
            String died = game.play("kill " + v, "screen", "key 85", "screen", "press 256");
            assertTrue(died.contains("[actionbar] Житель, давший задание, погиб. Задание отменено.")
                    && died.contains("[chat] Вы убили жителя! Репутация в деревне снижена.")
                    && !died.contains("✦ Q wool") && died.contains("Нет активных заданий.") && died.contains("0 / 50"), died);
            v = game.offering("villager shepherd 1");
            quest(game, v, "Принять");
            // Killed by another player: the journal follows all the same.
            died = game.play("join Bob", "as Bob kill " + v, "key 85", "screen", "press 256");
            assertTrue(died.contains("Житель, давший задание, погиб.") && died.contains("Нет активных заданий."), died);
            v = game.offering("villager shepherd 1");
            quest(game, v, "Принять");
            // Enough villagers after the giver that one of them has its id at the next start.
            for (int i = 0; i < v; i++) game.spawn("villager farmer 1");
            game.quit();
        }
        // Saved as accepted a day less three seconds ago: the day's limit runs out in play.
        Path file = run.resolve("world/playerdata/"
                + UUID.nameUUIDFromBytes("OfflinePlayer:Player".getBytes(StandardCharsets.UTF_8)) + ".dat");
        CompoundTag root;
        try (InputStream in = Files.newInputStream(file)) {
            root = NbtIo.m_128939_(in);
        }
        // Each entry under ForgeData whose ActiveQuest has AcceptedAt gets its accept time moved;
        // entries without it are left as they are.
        CompoundTag forge = root.m_128469_("ForgeData");
        // AcceptedAt becomes expires − 86,400,000 ms, a day before a point 3 s ahead, so the
        // one-day limit ends 3 s after this edit.
        long expires = System.currentTimeMillis() + 3000;
        for (String key : forge.m_128431_()) {
            CompoundTag active = forge.m_128469_(key).m_128469_("ActiveQuest");
            if (active.m_128441_("AcceptedAt")) active.m_128356_("AcceptedAt", expires - 24L * 60 * 60 * 1000);
        }
        try (OutputStream out = Files.newOutputStream(file)) {
            // The edited root is written back before the next start reads the file.
            NbtIo.m_128947_(root, out);
        }
        try (Game game = new Game(run)) {
            // The ids are given anew at a start: the villager with the giver's old id is not the giver.
            String other = game.play("use " + v, "screen", "press 256", "kill " + v, "screen");
            assertTrue(!other.contains("справился с моим заданием") && other.contains("✦ Q wool"), other);
            // The quest's screen is open at a marked villager when the time runs out: it closes and frees the villager.
            Matcher mark = Pattern.compile("\\[mark] minecraft:villager (\\d+)").matcher(other.substring(other.indexOf("> kill")));
            assertTrue(mark.find());
            game.play("use " + mark.group(1), "click Есть работа?");
            // Sleeps until 100 ms past expiry; Math.max keeps the argument non-negative if the
            // time has already passed, since Thread.sleep rejects negative values.
            Thread.sleep(Math.max(0, expires - System.currentTimeMillis()) + 100);
            // The next 20 ticks see the expiry: the quest ends, its screen closes, and the
            // villager is freed.
            String expired = game.play("tick 20", "key 85", "screen");
            assertTrue(expired.contains("[actionbar] Время на задание истекло!") && !expired.contains("✦ Q wool")
                    && expired.contains("[screen] closed VillagerQuestScreen") && expired.contains("Нет активных заданий."), expired);
            assertEquals(0, game.frozen());
        }
    }

    @Test
    void job8TheJournalOpensOnUAndShowsTheQuestAndAbandonsIt(@TempDir Path run) throws Exception {
        quest(run, "wool", "shepherd", "GATHER", "white_wool", 5, "1 изумруд", "");
        try (Game game = new Game(run)) {
            int v = game.offering("villager shepherd 1");
            quest(game, v, "Принять");
            String journal = game.play("key 85", "screen");
            // The journal shows the rank, the active quest marked with ★, and its type.
            assertTrue(journal.contains("[screen] open QuestJournalScreen") && journal.contains("Репутация: Незнакомец")
                    && journal.contains("★ Q wool") && journal.contains("Тип: Сбор"), journal);
            // split with limit -1 keeps a trailing empty piece, so pieces − 1 counts every abandon
            // button even at the end of the output: exactly one.
            assertEquals(1, journal.split("\\[✖ Отказаться]", -1).length - 1, journal);
            // The chat message, the HUD and the journal reopened after abandoning all show no
            // quest.
            String abandoned = game.play("click ✖ Отказаться", "screen", "press 256", "screen");
            assertTrue(abandoned.contains("[chat] Вы отказались от задания.") && !abandoned.contains("✦ Q wool")
                    && !abandoned.contains("[✖ Отказаться]"), abandoned);
        }
    }

    @Test
    void job9TheQuestReputationAndHistoryComeBackAfterAQuitAndStart(@TempDir Path run) throws Exception {
        // A one-carrot quest, done for the 3 reputation points seen as "3 / 50" after the restart.
        quest(run, "carrot", "farmer", "GATHER", "carrot", 1, "1 изумруд", "");
        String title;
        try (Game game = new Game(run)) {
            int v = game.offering("villager farmer 1");
            quest(game, v, "Принять");
            game.play("give carrot 1", "tick 20");
            quest(game, v, "Сдать");
            // A right-click reloads the saved data in play; the reward's reputation stays.
            game.play("use " + game.offering("villager farmer 1"), "press 256");
            // A toolsmith's quests are all generated (iron, coal or sticks).
            quest(game, game.offering("villager toolsmith 1"), "Принять");
            // The generated quest's title is not known in advance, so it is read from the HUD
            // line.
            Matcher hud = Pattern.compile("✦ (.+)").matcher(game.play("screen"));
            assertTrue(hud.find());
            title = hud.group(1);
            game.quit();
        }
        try (Game game = new Game(run)) {
            // The HUD, the journal entry, the reputation and the history with the carrot quest all
            // return after the start.
            String journal = game.play("screen", "key 85", "click История (1)", "screen");
            assertTrue(journal.contains("✦ " + title) && journal.contains("★ " + title) && journal.contains("3 / 50")
                    && journal.contains("✔ Q carrot"), journal);
            // The giver was spawned last: its id is the last one loaded. Its quest screen finds the rebuilt quest.
            Matcher loaded = Pattern.compile("\\[loaded] minecraft:villager (\\d+)").matcher(game.started);
            int giver = 0;
            while (loaded.find()) giver = Integer.parseInt(loaded.group(1));
            // 32 each of iron, coal and sticks covers whichever generated quest was accepted.
            game.play("press 256", "give iron_ingot 32", "give coal 32", "give stick 32");
            assertTrue(quest(game, giver, "Сдать").contains("завершил задание"));
        }
    }
}
