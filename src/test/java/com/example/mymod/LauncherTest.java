/*
 * Plays whole games through Game and checks what outlasts a quit and a fresh start on the same run
 * directory: a villager's dialog name after trust, a refused command and chat, and a data file
 * that fails to load. Each Game reads its world from the temporary directory, so a second Game on
 * it sees only what the first one saved.
 */
package com.example.mymod;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LauncherTest {

    @Test
    void aVillagerDialogTrustAndChatAreSavedAndReadBack(@TempDir Path run) throws Exception {
        String name;
        try (Game game = new Game(run)) {
            int villager = game.spawn("villager farmer 2");
            game.play("use " + villager);
            String screen = game.play("screen");
            assertTrue(screen.contains("[screen] VillagerDialogScreen") && screen.contains("Уйти"), screen);
            // The speaker line is indented two spaces and ends with a colon; its two words are
            // kept to find the same villager's name after the restart.
            Matcher named = Pattern.compile("\\n  (\\S+ \\S+):\\n").matcher(screen);
            assertTrue(named.find(), screen);
            name = named.group(1);
            assertTrue(game.play("/wayora trust 5").contains("[chat] ✔ Доверие +5 у 1 жителей!"));
            // Only an operator (the owner, cheats on) sets trust; a player who joined is refused.
            String refused = game.play("join Bob", "as Bob /wayora trust 5");
            // The second player is refused before the command runs, so no trust message may appear
            // for Bob.
            assertTrue(refused.contains("[error Bob] Incorrect argument for command") && !refused.contains("Доверие"), refused);
            assertTrue(game.play("say hello").contains("[chat] Player: hello"));
            game.play("save");
            game.quit();
        }
        assertTrue(Files.exists(run.resolve("world/wayora_data.dat")));
        try (Game game = new Game(run)) {
            // The id used after the restart is the one this start printed while loading, not the
            // one spawn returned in the first game.
            Matcher loaded = Pattern.compile("\\[loaded] minecraft:villager (\\d+)").matcher(game.started);
            assertTrue(loaded.find(), game.started);
            game.play("use " + loaded.group(1));
            String screen = game.play("screen");
            assertTrue(screen.contains(name + ":"), screen);
        }
    }

    @Test
    void aDataFileThatFailsToLoadIsNotOverwritten(@TempDir Path run) throws Exception {
        Path data = run.resolve("world/wayora_data.dat");
        try (Game game = new Game(run)) {
            game.play("villager farmer 2", "/wayora trust 5");
            game.quit();
        }
        // Cut off as by a write that was stopped half way.
        byte[] cut = Arrays.copyOf(Files.readAllBytes(data), 40);
        Files.write(data, cut);
        try (Game game = new Game(run)) {
            game.play("save");
            game.quit();
        }
        assertArrayEquals(cut, Files.readAllBytes(data));
    }
}
