/*
 * Tests stories end to end and in StoryProgression. A creative player builds stories and chapters
 * in the menu tab, and they survive a restart. Runnables run through game.run send saves and
 * start, advance and complete actions through QuestNetwork. The screen opened by key 72 groups the
 * stories as active, available and completed. A direct test checks the per-player chapter and
 * completion rules.
 */
package com.example.mymod.story;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.mymod.Game;
import com.example.mymod.network.QuestNetwork;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StoryJobsTest {

    @Test
    void storiesAndChaptersMadeInTheMenuReachTheServerAndStayInTheWorld(@TempDir Path run) throws Exception {
        // The first Game edits and quits, and the second opens the same run directory, so what it
        // shows must have been saved with the world.
        try (Game game = new Game(run)) {
            game.play("gamemode creative", "key 75", "click Сюжеты");
            // Each story is entered as an id and then a name; "tmp" is the one deleted next.
            for (String story : new String[] {"ring Кольцо", "tmp Черновик"}) {
                game.play("click + Создать сюжет", "type " + story.split(" ")[0], "press 257",
                        "type " + story.split(" ")[1], "press 257", "press 257");
            }
            // With two stories listed, the second X belongs to Черновик and removes it. Three
            // chapters are added to Кольцо, and Глава 2 is bound to farmer_dialogue. Then come as
            // many presses of 259 as "Глава 2" has characters, and it is renamed Встреча with text
            // У колодца. The fourth X counts the story row and two chapter rows before it, so it
            // removes Глава 3 and leaves two chapters.
            String tab = game.play("click X #2", "click + Глава", "click + Глава", "click + Глава", "click Глава 2",
                    "click farmer_dialogue", "click Глава 2 #3", "press 259", "press 259", "press 259", "press 259",
                    "press 259", "press 259", "press 259", "type Встреча", "press 257", "type У колодца", "press 257",
                    "click X #4", "screen");
            assertTrue(tab.contains("Кольцо | [2 гл.]") && !tab.contains("Черновик") && !tab.contains("Глава 3"), tab);
            assertTrue(tab.contains("Глава 1 | X") && tab.contains("Встреча [диалог: farmer_dialogue] | X"), tab);
            assertTrue(game.play("click ✉ Редактор").contains("[screen] open DialogueEditorScreen"));
            // After reopening, the second X belongs to Глава 1, so the story reaches the restart
            // with one chapter, Встреча.
            game.play("press 256", "key 75", "click Сюжеты", "click X #2");
            game.quit();
        }
        try (Game game = new Game(run)) {
            String tab = game.play("gamemode creative", "key 75", "click Сюжеты", "screen");
            assertTrue(tab.contains("Кольцо | [1 гл.]") && tab.contains("Встреча [диалог: farmer_dialogue] | X")
                    && !tab.contains("Черновик"), tab);
        }
    }

    /** Stories saved as the editor does (in creative mode), then started, advanced and completed as dialogue actions do. */
    static class PlayStories implements Runnable {
        @Override
        public void run() {
            // Each story gets two chapters, so ring after one advance shows 2/2. Ring ends active,
            // bell completed, and well untouched and therefore available.
            for (String id : List.of("ring", "bell", "well")) {
                StoryDefinition story = new StoryDefinition(id, "Сюжет " + id, "Описание " + id);
                story.addChapter("", "Начало", "", -1);
                story.addChapter("", "Конец", "", -1);
                QuestNetwork.saveStory(story.save());
            }
            QuestNetwork.sendStoryAction("start", "ring", 0);
            QuestNetwork.sendStoryAction("advance", "ring", 0);
            QuestNetwork.sendStoryAction("start", "bell", 0);
            QuestNetwork.sendStoryAction("complete", "bell", 0);
        }
    }

    @Test
    void keyHShowsActiveAvailableAndCompletedStoriesWithTheirDetails(@TempDir Path run) throws Exception {
        try (Game game = new Game(run)) {
            // Out of creative mode the server takes no story from the editor.
            game.run(PlayStories.class);
            // With nothing saved, the screen reports no stories, and the second key 72 closes it
            // before the retry in creative mode.
            String none = game.play("key 72", "screen", "key 72");
            assertTrue(none.contains("Нет доступных сюжетов."), none);
            game.play("gamemode creative");
            game.run(PlayStories.class);
            String screen = game.play("key 72", "screen");
            assertTrue(screen.contains("[screen] StoryScreen"), screen);
            // Each story must appear below its own group's header.
            assertTrue(screen.indexOf("Активные:") < screen.indexOf("Сюжет ring | 2/2"), screen);
            assertTrue(screen.indexOf("Доступные:") < screen.indexOf("Сюжет well"), screen);
            assertTrue(screen.indexOf("Завершённые:") < screen.indexOf("Сюжет bell"), screen);
            screen = game.play("click Сюжет well", "screen");
            // The ▶l marker shows the selected row.
            assertTrue(screen.contains("▶l Сюжет well"), screen);
            // Scrolling by -1 moves the Активные header out of view.
            assertFalse(game.play("scroll -1", "screen").contains("Активные:"));
            assertTrue(game.play("key 72").contains("[screen] closed StoryScreen"));
        }
    }

    /** Nine available stories (one more than a group shows) and one completed. */
    static class TenStories implements Runnable {
        @Override
        public void run() {
            // Ten stories with no chapters are saved. s10 is started and completed at once, which
            // leaves nine available, one more than a group shows.
            for (int i = 1; i <= 10; i++) QuestNetwork.saveStory(new StoryDefinition("s" + i, "История " + i, "").save());
            QuestNetwork.sendStoryAction("start", "s10", 0);
            QuestNetwork.sendStoryAction("complete", "s10", 0);
        }
    }

    @Test
    void aClickPicksTheStoryDrawnUnderItAfterAFullGroup(@TempDir Path run) throws Exception {
        try (Game game = new Game(run)) {
            game.play("gamemode creative");
            game.run(TenStories.class);
            // Scrolling by 4 carries the list past the full group of available stories. The click
            // must then pick the completed История 10 where it is drawn.
            String screen = game.play("key 72", "scroll -4", "click История 10", "screen");
            assertTrue(screen.contains("▶l История 10"), screen);
            // Rows scrolled up under the title take no click there.
            screen = game.play("click ▶l Сюжеты", "screen");
            assertFalse(screen.contains("▶l История"), screen);
        }
    }

    @Test
    void storiesAdvanceAndCompleteByTheirRules() {
        UUID player = UUID.randomUUID();
        // An unstarted story reports -1, and advancing it does nothing.
        assertEquals(-1, StoryProgression.getChapter(player, "a"));
        StoryProgression.advanceStory(player, "a");
        assertEquals(-1, StoryProgression.getChapter(player, "a"));
        StoryProgression.startStory(player, "a");
        // Starting sets chapter 0, one advance moves to 1, and the three-argument form then sets
        // chapter 7 directly.
        StoryProgression.advanceStory(player, "a");
        assertEquals(1, StoryProgression.getChapter(player, "a"));
        StoryProgression.advanceStory(player, "a", 7);
        assertEquals(List.of("a"), StoryProgression.getActiveStoryIds(player));
        StoryProgression.completeStory(player, "a");
        // A completed story ignores advances and keeps 7. It also moves from the active list to
        // the completed one.
        StoryProgression.advanceStory(player, "a");
        assertEquals(7, StoryProgression.getChapter(player, "a"));
        assertTrue(StoryProgression.isComplete(player, "a") && StoryProgression.getActiveStoryIds(player).isEmpty());
        assertEquals(List.of("a"), StoryProgression.getCompletedStoryIds(player));
        // Starting again resets to chapter 0 and clears completion.
        StoryProgression.startStory(player, "a");
        assertEquals(0, StoryProgression.getChapter(player, "a"));
        assertFalse(StoryProgression.isComplete(player, "a"));
    }
}
