/*
 * Builds a story journal screen that, on every frame, sorts all registered stories into active,
 * available and completed groups using the client-side progression map, draws them as one
 * scrolling list, and shows a details panel to the right for the selected row. The click handler
 * repeats the same sorting and row arithmetic as the render pass, turning a mouse position into an
 * index in the combined active, then available, then completed order. The render pass then uses
 * that index to pick the entry for the details panel. Scroll offset and selection are the only
 * state kept between frames; everything else is rebuilt from the registry and progression map each
 * time.
 */
package com.example.mymod.client.gui;

import com.example.mymod.story.StoryDefinition;
import com.example.mymod.story.StoryProgression;
import com.example.mymod.story.StoryRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/**
 * Экран сюжетов: список активных, доступных и завершённых сюжетов
 * с панелью подробностей выбранного сюжета.
 */
public class StoryScreen extends Screen {

    /**
     * Pixels the list is shifted up; the render and click passes both subtract it from the first
     * row's y, so they stay in step.
     */
    private int scrollOffset = 0;
    /**
     * Index into the combined active, available, completed order; -1 means nothing selected, and a
     * value past the current entry count just hides the details panel.
     */
    private int selectedStoryIndex = -1;
    
    private static final int BG = 0xCC0A0A0A;
    private static final int BORDER = 0xFF555555;

    public StoryScreen() {
        super(Component.m_237113_("Сюжеты"));
    }

    /**
     * The list panel is centred, at most 380 px wide and at least 20 px clear of each side,
     * spanning the height minus 24 px top and bottom; a 300 px wide screen gives a 260 px panel
     * starting at x 20.
     */
    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        super.m_88315_(g, mx, my, pt);
        int sw = this.f_96543_, sh = this.f_96544_;
        int panelW = Math.min(380, sw - 40);
        int panelX = (sw - panelW) / 2;
        int panelY = 24;
        int panelH = sh - 48;
        
        // Фон
        g.m_280509_(panelX, panelY, panelX + panelW, panelY + panelH, BG);
        // Four one-pixel strips along the edges form the border over the filled background.
        g.m_280509_(panelX, panelY, panelX + panelW, panelY + 1, BORDER);
        g.m_280509_(panelX, panelY + panelH - 1, panelX + panelW, panelY + panelH, BORDER);
        g.m_280509_(panelX, panelY, panelX + 1, panelY + panelH, BORDER);
        g.m_280509_(panelX + panelW - 1, panelY, panelX + panelW, panelY + panelH, BORDER);
        
        g.m_280137_(this.f_96547_, "§6▶l Сюжеты", sw / 2, panelY + 6, 0xFFFFFF);
        
        // Разделяем сюжеты
        List<StoryDefinition> allStories = new ArrayList<>(StoryRegistry.get().getAll());
        Map<String, StoryProgression.StoryState> clientStories = StoryProgression.getAllClientStories();
        
        List<StoryDefinition> activeStories = new ArrayList<>();
        List<StoryDefinition> availableStories = new ArrayList<>();
        List<StoryDefinition> completedStories = new ArrayList<>();
        
        for (StoryDefinition story : allStories) {
            // No progression entry means available, an entry not yet completed means active, and a
            // completed entry means completed, so each story lands in exactly one group.
            StoryProgression.StoryState state = clientStories.get(story.getId());
            if (state != null && !state.completed)
                activeStories.add(story);
            else if (state == null)
                availableStories.add(story);
            else if (state.completed)
                completedStories.add(story);
        }
        
        // Создаём список отображаемых элементов (с индексами для кликов)
        List<StoryDisplayEntry> entries = new ArrayList<>();
        // Entries follow the drawn group order, so a row's position equals its index here; active
        // rows carry their chapter, others -1, which makes the details panel mark no chapter as
        // done or current.
        for (StoryDefinition s : activeStories)
            entries.add(new StoryDisplayEntry(s, clientStories.get(s.getId()) != null ? clientStories.get(s.getId()).currentChapter : 0, false));
        for (StoryDefinition s : availableStories)
            entries.add(new StoryDisplayEntry(s, -1, false));
        for (StoryDefinition s : completedStories)
            entries.add(new StoryDisplayEntry(s, -1, true));
        
        // ry is where the next header or row is drawn, moved up by the scroll offset, while
        // listTop and listBottom bound the band where rows may appear.
        int ry = panelY + 20 - scrollOffset;
        int listTop = panelY + 20;
        int listBottom = panelY + panelH - 4;
        
        // Drawing is clipped to the list band so scrolled rows are cut at its edges; the clip is
        // ended after the groups, before the details panel is drawn.
        g.m_280588_(panelX, listTop, panelX + panelW, listBottom);
        
        if (!activeStories.isEmpty()) {
            g.m_280056_(this.f_96547_, "§a▶ Активные:", panelX + 8, ry, 0xFFFFFF, true);
            // Each group header takes 14 px, and 6 px separate a group's last row from the next
            // header; the click handler relies on these same amounts.
            ry += 14;
            ry = renderStoryList(g, panelX, panelW, ry, mx, my, activeStories, clientStories, false);
            ry += 6;
        }
        if (!availableStories.isEmpty()) {
            g.m_280056_(this.f_96547_, "§e▶ Доступные:", panelX + 8, ry, 0xFFFFFF, true);
            ry += 14;
            ry = renderStoryList(g, panelX, panelW, ry, mx, my, availableStories, clientStories, false);
            ry += 6;
        }
        if (!completedStories.isEmpty()) {
            g.m_280056_(this.f_96547_, "§7▶ Завершённые:", panelX + 8, ry, 0xFFFFFF, true);
            ry += 14;
            // The returned y isn't needed after the last group.
            renderStoryList(g, panelX, panelW, ry, mx, my, completedStories, clientStories, true);
        }
        
        // Since every story falls into one group, this shows only when the registry holds no
        // stories, centred in the list band.
        if (activeStories.isEmpty() && availableStories.isEmpty() && completedStories.isEmpty()) {
            g.m_280137_(this.f_96547_, "§7Нет доступных сюжетов.",
                sw / 2, (listTop + listBottom) / 2, 0x888888);
        }
        
        g.m_280618_();
        
        // Левая панель - список, правая - детали
        if (selectedStoryIndex >= 0 && selectedStoryIndex < entries.size()) {
            // The details panel fills the space right of the list panel with 6 px margins; on a
            // 1000 px screen the list sits at x 310, 380 wide, so details start at 696 and are 298
            // px wide.
            renderStoryDetails(g, panelX + panelW + 6, panelY, sw - panelX - panelW - 12, panelH, entries.get(selectedStoryIndex));
        }
    }

    /**
     * Draws one group's rows from startY and returns the y just past the last drawn row, so the
     * caller can place the next header below it.
     */
    private int renderStoryList(GuiGraphics g, int panelX, int panelW, int startY, int mx, int my,
            List<StoryDefinition> stories, Map<String, StoryProgression.StoryState> clientStories, boolean completed) {
        int itemH = 22;
        int ry = startY;

        for (int i = 0; i < stories.size(); i++) {
            StoryDefinition story = stories.get(i);
            // Rows step by 24 px, so row 8 would end at startY + 214 and the loop stops after rows
            // 0 to 7; the click handler counts the skipped rows to keep indices aligned.
            if (ry + itemH > startY + 200) break; // Упрощённый клиппинг

            StoryProgression.StoryState state = clientStories.get(story.getId());
            boolean active = state != null && !state.completed;
            boolean done = state != null && state.completed;
            boolean hov = mx >= panelX + 4 && mx <= panelX + panelW - 4 && my >= ry && my <= ry + itemH;

            // Completed and active colours take priority, so the hover highlight appears only on
            // available rows.
            int bg = done ? 0xFF152015 : (active ? 0xFF1A2A1A : (hov ? 0xFF1A2030 : 0xFF151520));
            g.m_280509_(panelX + 4, ry, panelX + panelW - 4, ry + itemH, bg);

            String icon = done ? "§a✔" : (active ? "§e▶" : "§7○");
            g.m_280488_(this.f_96547_, icon, panelX + 8, ry + 4, 0xFFFFFF);

            String title = story.getTitle();
            // Titles wider than the panel minus 40 px are cut by the font to 44 px less than the
            // panel width, leaving room for the icon on the left and the progress text on the
            // right.
            if (this.f_96547_.m_92895_(title) > panelW - 40)
                title = this.f_96547_.m_92837_(title, panelW - 44, true);
            g.m_280488_(this.f_96547_, (active ? "§e" : (done ? "§a" : "§7")) + title, panelX + 20, ry + 4, 0xFFFFFF);

            if (active && state != null) {
                int chapters = story.getChapterCount();
                // Chapters are shown one-based: currentChapter 2 in a five-chapter story reads
                // 3/5.
                String progress = "§7" + (state.currentChapter + 1) + "/" + chapters;
                g.m_280488_(this.f_96547_, progress, panelX + panelW - 40, ry + 4, 0xAAAAAA);
            }

            // Описание
            String desc = story.getDescription();
            if (desc != null && !desc.isEmpty()) {
                if (this.f_96547_.m_92895_(desc) > panelW - 28)
                    desc = this.f_96547_.m_92837_(desc, panelW - 32, true);
                g.m_280488_(this.f_96547_, "§7" + desc, panelX + 20, ry + 13, 0x666666);
            }

            // A 22 px row plus a 2 px gap gives the 24 px step the click handler also uses.
            ry += itemH + 2;
        }
        return ry;
    }

    /**
     * Draws the entry in its own bordered panel, clipped one pixel inside the border, stacking
     * title, wrapped description, author, a divider and the chapter list downward from y + 8.
     */
    private void renderStoryDetails(GuiGraphics g, int x, int y, int w, int h, StoryDisplayEntry entry) {
        g.m_280509_(x, y, x + w, y + h, BG);
        g.m_280509_(x, y, x + w, y + 1, BORDER);
        g.m_280509_(x, y + h - 1, x + w, y + h, BORDER);
        g.m_280509_(x, y, x + 1, y + h, BORDER);
        g.m_280509_(x + w - 1, y, x + w, y + h, BORDER);

        g.m_280588_(x, y + 1, x + w, y + h - 1);
        int ry = y + 8;

        // Заголовок сюжета
        g.m_280056_(this.f_96547_, "§6▶l " + entry.story.getTitle(), x + 8, ry, 0xFFFFFF, true);
        ry += 16;

        // Описание
        String desc = entry.story.getDescription();
        if (desc != null && !desc.isEmpty()) {
            List<String> lines = wrapText(desc, w - 16);
            for (String line : lines) {
                g.m_280488_(this.f_96547_, "§7" + line, x + 8, ry, 0xCCCCCC);
                ry += 11;
            }
        }
        ry += 4;

        // Автор
        String author = entry.story.getAuthor();
        if (author != null && !author.isEmpty()) {
            g.m_280488_(this.f_96547_, "§7Автор: " + author, x + 8, ry, 0x888888);
            ry += 12;
        }

        // Разделитель
        g.m_280509_(x + 8, ry, x + w - 8, ry + 1, 0xFF3A3A55);
        ry += 6;

        // Заголовок глав
        g.m_280488_(this.f_96547_, "§eГлавы:", x + 8, ry, 0xFFFFFF);
        ry += 13;

        // Главы
        List<StoryDefinition.ChapterEntry> chapters = entry.story.getChapters();
        for (int i = 0; i < chapters.size(); i++) {
            StoryDefinition.ChapterEntry chapter = chapters.get(i);
            // Chapters stop once a 20 px row would reach within 8 px of the panel bottom; any
            // further chapters aren't listed.
            if (ry + 20 > y + h - 8) break;

            // Chapters before currentChapter count as done and the one at it as current; with
            // currentChapter -1, every chapter shows as neither.
            boolean isCurrent = (entry.currentChapter == i);
            boolean isDone = (entry.currentChapter > i);
            String status = isDone ? "§a✔ " : (isCurrent ? "§e▶ " : "§7○ ");

            // Номер + название
            String title = chapter.title;
            // Untitled chapters get a one-based fallback name.
            if (title == null || title.isEmpty()) title = "Глава " + (i + 1);
            if (this.f_96547_.m_92895_(title) > w - 32)
                title = this.f_96547_.m_92837_(title, w - 36, true);
            g.m_280488_(this.f_96547_, status + (isCurrent ? "§f" : "§7") + title,
                x + 12, ry + 2, 0xFFFFFF);

            // Описание главы (если есть)
            if (chapter.description != null && !chapter.description.isEmpty()) {
                String chDesc = chapter.description;
                if (this.f_96547_.m_92895_(chDesc) > w - 36)
                    chDesc = this.f_96547_.m_92837_(chDesc, w - 40, true);
                g.m_280488_(this.f_96547_, "§7" + chDesc, x + 24, ry + 12, 0x666666);
            }

            ry += 18;
        }

        g.m_280618_();
    }

    /**
     * Greedy wrap on single spaces: words are appended while the line stays within maxWidth. If
     * "aa bb" fits but "aa bb cc" doesn't, the result is ["aa bb", "cc"].
     */
    private List<String> wrapText(String text, int maxWidth) {
        List<String> lines = new ArrayList<>();
        String[] words = text.split(" ");
        StringBuilder current = new StringBuilder();
        for (String word : words) {
            String test = current.length() == 0 ? word : current + " " + word;
            // The non-empty check keeps an overlong first word on its own line instead of emitting
            // an empty line before it.
            if (this.f_96547_.m_92895_(test) > maxWidth && current.length() > 0) {
                lines.add(current.toString());
                current = new StringBuilder(word);
            } else {
                current = new StringBuilder(test);
            }
        }
        if (current.length() > 0) lines.add(current.toString());
        return lines;
    }

    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        // A wheel step of +1 subtracts 16 px, moving the list back toward its top; the offset is
        // floored at 0.
        scrollOffset -= (int) (delta * 16);
        scrollOffset = Math.max(0, scrollOffset);
        return true;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Escape or H closes the screen by clearing the current screen; other keys get the default
        // handling.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE || keyCode == GLFW.GLFW_KEY_H) {
            Minecraft.m_91087_().m_91152_(null);
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // Only the left button selects; other buttons go straight to the default handling.
        if (button != 0) return super.m_6375_(mx, my, button);
        int sw = this.f_96543_;
        int panelW = Math.min(380, sw - 40);
        int panelX = (sw - panelW) / 2;
        int panelY = 24;
        int panelH = this.f_96544_ - 48;

        // Вычисляем клики по элементам
        List<StoryDefinition> allStories = new ArrayList<>(StoryRegistry.get().getAll());
        Map<String, StoryProgression.StoryState> clientStories = StoryProgression.getAllClientStories();
        List<StoryDefinition> activeStories = new ArrayList<>();
        List<StoryDefinition> availableStories = new ArrayList<>();
        List<StoryDefinition> completedStories = new ArrayList<>();

        for (StoryDefinition story : allStories) {
            StoryProgression.StoryState state = clientStories.get(story.getId());
            if (state != null && !state.completed) activeStories.add(story);
            else if (state == null) availableStories.add(story);
            else if (state.completed) completedStories.add(story);
        }

        // These values must match the render pass: list start 20 px below the panel top shifted by
        // scrollOffset, 14 px headers, 24 px row steps and 6 px group gaps.
        int ry = panelY + 20 - scrollOffset;
        int itemH = 22;
        int globalIndex = 0;

        // Проверяем клики по списку
        for (List<StoryDefinition> list : List.of(activeStories, availableStories, completedStories)) {
            // Headers are counted only for non-empty groups, as only those are drawn.
            if (!list.isEmpty()) ry += 14; // заголовок
            int startY = ry;
            for (int i = 0; i < list.size(); i++) {
                // As in renderStoryList: at most 8 rows per group; the rows not drawn still count.
                if (ry + itemH > startY + 200) { globalIndex += list.size() - i; break; }
                // Only inside the list's clip band (listTop to listBottom in the render), where rows show.
                boolean hov = mx >= panelX + 4 && mx <= panelX + panelW - 4 && my >= ry && my <= ry + itemH
                        && my >= panelY + 20 && my <= panelY + panelH - 4;
                if (hov) {
                    // globalIndex counts rows across groups in the render pass's entry order, so
                    // it picks the same entry there.
                    selectedStoryIndex = globalIndex;
                    return true;
                }
                ry += itemH + 2;
                globalIndex++;
            }
            if (!list.isEmpty()) ry += 6; // отступ
        }

        // Клик вне элементов — сбрасываем выбор
        selectedStoryIndex = -1;
        return super.m_6375_(mx, my, button);
    }

    /**
     * Always false, so the game isn't paused while this screen is open.
     */
    @Override public boolean m_7043_() { return false; }

    // === Вспомогательный класс ===
    private static class StoryDisplayEntry {
        /**
         * The story, its zero-based current chapter or -1 when not active, and whether it sits in
         * the completed group.
         */
        final StoryDefinition story;
        final int currentChapter;
        final boolean completed;

        StoryDisplayEntry(StoryDefinition story, int currentChapter, boolean completed) {
            this.story = story;
            this.currentChapter = currentChapter;
            this.completed = completed;
        }
    }
}
