/*
 * Plays the guild and party features end to end on a Game console. The main player clicks
 * GuildScreen and types commands, while extra players added with join act through "as" commands,
 * and each step's printed chat and screen lines are matched. Three helpers set up a guild with
 * Bob, a party with Bob and an accepted gather quest; the party helper needs Bob to have joined
 * already. Each test runs in its own temporary directory, and the last one starts a second Game on
 * the same directory to check what was saved.
 */
package com.example.mymod.guild;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.mymod.Game;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The guild and party jobs played from the console, a second player through join/as. */
class GuildPartyJobsTest {

    /** Player pays 256 emeralds for the guild Knights on GuildScreen (key J); Bob joins it. */
    static void guildWithBob(Game game) throws Exception {
        // Four stacks of 64 give exactly the 256 emeralds the guild costs; "join Bob" adds the
        // second player, who accepts with his own command.
        game.play("give emerald 64", "give emerald 64", "give emerald 64", "give emerald 64", "join Bob", "key 74",
                "click Введите название...", "type Knights", "click ✔ Создать гильдию",
                "click Участники", "click Имя...", "type Bob", "click Пригласить", "as Bob /guild accept", "press 256");
    }

    /** Player makes a party on the party tab of GuildScreen and Bob accepts the invite. */
    static void partyWithBob(Game game) throws Exception {
        // Needs Bob already joined, by guildWithBob or a direct join; the party is made on
        // GuildScreen's party tab and Bob accepts by command.
        game.play("key 74", "click Группа", "click ✔ Создать группу", "click Имя...", "type Bob", "click Пригласить",
                "as Bob /wayora party accept", "press 256");
    }

    /** Spawns farmers until one offers a gather quest ("Заготовка"), accepts it and returns the line that opens its giver. */
    static String acceptGatherQuest(Game game) throws Exception {
        // Gives 64 of each of four crops first, so the quest accepted below can be turned in if it
        // asks for any of them.
        for (String item : new String[] {"wheat", "pumpkin", "melon_slice", "sugar_cane"}) game.play("give " + item + " 64");
        // Up to 20 farmers are tried; a screen whose offer lacks either text is closed with press
        // 256 before the next spawn.
        for (int tries = 0; tries < 20; tries++) {
            int villager = game.offering("villager farmer 2");
            game.play("use " + villager, "click Есть работа?");
            String offer = game.play("screen");
            if (offer.contains("Заготовка") && offer.contains("Собрать и принести")) {
                game.play("click Принять");
                // Returns the command that reopens the giver, so a caller can put it before the
                // turn-in clicks.
                return "use " + villager;
            }
            game.play("press 256");
        }
        // Twenty farmers without a matching offer fail the test here.
        throw new AssertionError("no gather quest offered");
    }

    @Test
    void guildScreenCreatesInvitesRevokesKicksRenamesAndDisbands(@TempDir Path run) throws Exception {
        try (Game game = new Game(run)) {
            // 3 × 64 + 63 is 255 emeralds, one short of the 256 price, so the first create is
            // refused.
            game.play("give emerald 64", "give emerald 64", "give emerald 64", "give emerald 63", "join Bob", "join Cat",
                    "key 74", "click Введите название...", "type Knights");
            assertTrue(game.play("click ✔ Создать гильдию").contains("[chat] Недостаточно изумрудов! Нужно: 256"));
            // One more emerald makes 256; the name is typed again before the second try.
            game.play("give emerald 1", "click Введите название...", "type Knights");
            assertTrue(game.play("click ✔ Создать гильдию").contains("[chat] Гильдия «Knights» создана!"));
            // All 256 emeralds are spent, none are left in the inventory.
            assertFalse(game.play("inv").contains("emerald"));

            game.play("click Участники", "click Имя...", "type Cat", "click Пригласить");
            String screen = game.play("screen");
            // A pending invite shows in its own list with a revoke button until it is answered.
            assertTrue(screen.contains("Ожидающие:") && screen.contains("  [Отозвать]"), screen);
            assertTrue(game.play("as Cat /guild decline").contains("[chat Cat] Приглашение отклонено."));
            assertFalse(game.play("screen").contains("Ожидающие:"));
            game.play("click Имя...", "type Bob", "click Пригласить");
            // Revoking Bob's invite means his accept finds none; he is invited again and then
            // joins.
            assertTrue(game.play("click Отозвать").contains("[chat] Приглашение отозвано."));
            assertTrue(game.play("as Bob /guild accept").contains("[chat Bob] Приглашение не найдено."));
            game.play("click Имя...", "type Bob", "click Пригласить");
            assertTrue(game.play("as Bob /guild accept").contains("[chat Bob] Вы вступили в гильдию «Knights»!"));
            game.play("click Имя...", "type Cat", "click Пригласить", "as Cat /guild accept");
            String members = game.play("screen");
            // Three members, the owner marked with a star and the others indented.
            assertTrue(members.contains("Участники (3)") && members.contains("★ Player") && members.contains("    Bob"), members);

            game.play("click Имя...", "click Имя...", "type Cat");
            // The kicked player is told the guild's name; Bob then leaves by command, leaving the
            // owner alone.
            assertTrue(game.play("click Кикнуть").contains("[chat Cat] Вы были исключены из гильдии «Knights»."));
            assertTrue(game.play("as Bob /guild leave").contains("[chat Bob] Вы покинули гильдию «Knights»."));
            assertTrue(game.play("screen").contains("Участники (1)"));

            // The rename starts by clicking the field that shows the current name, Knights.
            game.play("click Управление", "click Knights", "type Lions");
            assertTrue(game.play("click Переименовать").contains("[chat] Гильдия переименована в: Lions"));
            game.play("click Инфо");
            assertTrue(game.play("screen").contains("⚔ Lions"));
            game.play("click Управление");
            assertTrue(game.play("click Распустить гильдию").contains("[chat] Гильдия «Lions» распущена владельцем."));
            // After disbanding, the screen is back at its create view.
            assertTrue(game.play("screen").contains("✉ Создать"));
        }
    }

    @Test
    void guildCommandsAndGuildChat(@TempDir Path run) throws Exception {
        try (Game game = new Game(run)) {
            game.play("join Cat");
            guildWithBob(game);
            // Guild chat reaches both members, the sender included, and not Cat, who is on the
            // server but in no guild.
            String chat = game.play("as Bob /g hello");
            assertTrue(chat.contains("[chat] [Гильдия] Bob: hello") && chat.contains("[chat Bob] [Гильдия] Bob: hello"), chat);
            assertFalse(chat.contains("[chat Cat]"), chat);
            // /guild chat sends the same guild chat as /g.
            assertTrue(game.play("/guild chat hi").contains("[chat Bob] [Гильдия] Player: hi"));
            assertTrue(game.play("as Cat /g hi").contains("[chat Cat] Вы не в гильдии!"));
            assertTrue(game.play("as Cat /guild accept").contains("[chat Cat] Приглашение не найдено."));
            // The owner cannot leave; only disbanding ends the guild for the owner.
            assertTrue(game.play("/guild leave").contains("[chat] Владелец не может покинуть гильдию! Распустите её."));
            assertTrue(game.play("as Bob /guild leave").contains("[chat Bob] Вы покинули гильдию «Knights»."));
            // A second leave fails since Bob is no longer in a guild.
            assertTrue(game.play("as Bob /guild leave").contains("[chat Bob] Вы не в гильдии!"));
        }
    }

    @Test
    void partyTabInvitesRenamesChatsKicksAndDisbands(@TempDir Path run) throws Exception {
        try (Game game = new Game(run)) {
            game.play("join Bob", "join Cat");
            // Accepting with no invite fails.
            assertTrue(game.play("as Bob /wayora party accept").contains("[chat Bob] Не удалось присоединиться к группе."));
            partyWithBob(game);
            game.play("key 74", "click Группа", "click Имя...", "type Cat");
            // The invite names the party "Party", the name it has when made on the tab without
            // typing one.
            assertTrue(game.play("click Пригласить").contains(
                    "[chat Cat] Вас пригласили в группу Party. Нажмите /wayora party accept или /wayora party reject"));
            assertTrue(game.play("as Cat /wayora party reject").contains("[chat Cat] Приглашение отклонено."));
            // A rejected invite is gone, so a later accept fails.
            assertTrue(game.play("as Cat /wayora party accept").contains("[chat Cat] Не удалось присоединиться к группе."));
            game.play("click Имя...", "type Bob");
            // A current member cannot be invited again.
            assertTrue(game.play("click Пригласить").contains("[chat] Этот игрок уже в группе!"));

            game.play("click Party", "type Crew");
            assertTrue(game.play("click Переименовать").contains("[chat] Группа переименована в: Crew"));
            String crew = game.play("screen");
            assertTrue(crew.contains("Группа: Crew") && crew.contains("★ Player") && crew.contains("    Bob"), crew);
            String chat = game.play("/p hi", "as Bob /party chat yo");
            // /p and /party chat reach the other member, while Cat, outside the party, gets
            // nothing.
            assertTrue(chat.contains("[chat Bob] [Группа] Player: hi") && chat.contains("[chat] [Группа] Bob: yo"), chat);
            assertFalse(chat.contains("[chat Cat]"), chat);
            assertTrue(game.play("as Cat /p hi").contains("[chat Cat] Вы не в группе!"));

            game.play("click Имя...", "click Имя...", "type Bob");
            // After the kick Bob's /p fails; the leader then disbands and the tab shows no party.
            assertTrue(game.play("click Кикнуть").contains("[chat Bob] Вы были исключены из группы."));
            assertTrue(game.play("as Bob /p hi").contains("[chat Bob] Вы не в группе!"));
            assertTrue(game.play("click ✖ Распустить").contains("[chat] Группа распущена лидером."));
            assertTrue(game.play("screen").contains("Вы не в группе."));
        }
    }

    @Test
    void aPartySharesTheQuestItsMemberAcceptsAndTurnsIn(@TempDir Path run) throws Exception {
        try (Game game = new Game(run)) {
            game.play("join Bob");
            partyWithBob(game);
            // The returned use command reopens the giver, and "Есть работа?" brings up the quest
            // screen whose "Сдать" turns the quest in.
            game.play(acceptGatherQuest(game), "click Есть работа?");
            // Bob, the other party member, is told of the completion.
            assertTrue(game.play("click Сдать").contains("[chat Bob] ✨ Player завершил задание!"));
            String hud = game.play("screen");
            // The HUD shows the party's shared quest at 1 of 2 after this one turn-in.
            assertTrue(hud.contains("[Группа]") && hud.contains("1 / 2"), hud);
        }
    }

    @Test
    void chatLinesShowThePartyAndGuildTags(@TempDir Path run, @TempDir Path plain) throws Exception {
        try (Game game = new Game(run)) {
            game.play("join Cat");
            guildWithBob(game);
            partyWithBob(game);
            String chat = game.play("as Bob say hi");
            // Bob is in both the party and the guild, so his chat carries both tags; Cat, in
            // neither, gets plain chat.
            assertTrue(chat.contains("[chat Cat] [Группа:Party] [Гильдия:Knights] Bob: hi"), chat);
            assertTrue(game.play("as Cat say yo").contains("[chat] Cat: yo"));
        }
        // A second Game on another directory gets a settings file turning chat prefixes off, and
        // chat comes out in the usual "<name> text" form.
        Files.createDirectories(plain.resolve("config/wayora"));
        Files.writeString(plain.resolve("config/wayora/settings.json"), "{\"showChatPrefixes\": false}");
        try (Game game = new Game(plain)) {
            assertTrue(game.play("say hi").contains("[chat] <Player> hi"));
        }
    }

    @Test
    void guildsAndPartiesAreThereAfterANewStart(@TempDir Path run) throws Exception {
        try (Game game = new Game(run)) {
            guildWithBob(game);
            partyWithBob(game);
            // The accepted quest is in play along with the guild and the party when the quit saves
            // them.
            acceptGatherQuest(game);
            game.quit();
        }
        try (Game game = new Game(run)) {
            // The journal opened with key 85 must show Bob and no "?" character.
            String journal = game.play("key 85", "screen", "press 256");
            assertTrue(journal.contains("Bob") && !journal.contains("?"), journal);
            // Bob joins again after the start; the tags and party chat show that both groups came
            // back.
            game.play("join Bob");
            assertTrue(game.play("say hi").contains("[chat Bob] [Группа:Party] [Гильдия:Knights] Player: hi"));
            assertTrue(game.play("as Bob /p yo").contains("[chat] [Группа] Bob: yo"));
            String screen = game.play("key 74", "screen");
            // The guild screen shows the guild, two members and Player as owner, and the emeralds
            // paid before the quit are not returned.
            assertTrue(screen.contains("⚔ Knights") && screen.contains("Участников: 2") && screen.contains("Владелец: Player"), screen);
            assertFalse(game.play("inv").contains("emerald"));
        }
    }
}
