/*
 * Draws and drives a five-tab editor panel: a form that builds a custom quest, a grouped and
 * searchable list of every quest with enable, disable and delete controls, integer and on/off
 * settings written to WayoraConfig, a list of dialogue trees, and stories with their chapters.
 * Each frame m_88315_ recomputes the panel geometry from f_96543_ and f_96544_, and m_6375_
 * repeats the same arithmetic to hit-test clicks, so any change to a drawn position has to be made
 * in both places. Quests, dialogue trees and stories are read again from QuestConfig,
 * DialogueRegistry and StoryRegistry on every draw and click, and story changes are also passed to
 * QuestNetwork.saveStory. Typed input arrives through m_7933_ for control keys and m_5534_ for
 * characters, and each goes first to whichever modal dialog or text field has focus.
 */
package com.example.mymod.client.gui;

import com.example.mymod.api.WayoraConfigAPI;
import com.example.mymod.config.WayoraConfig;
import com.example.mymod.dialogue.DialogueBuilder;
import com.example.mymod.dialogue.DialogueRegistry;
import com.example.mymod.dialogue.DialogueTree;
import com.example.mymod.network.QuestNetwork;
import com.example.mymod.quest.ItemReward;
import com.example.mymod.quest.QuestConfig;
import com.example.mymod.quest.QuestDefinition;
import com.example.mymod.quest.QuestRarity;
import com.example.mymod.quest.QuestType;
import com.example.mymod.story.StoryDefinition;
import com.example.mymod.story.StoryRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/**
 * CreativeMenuScreen — quest creator, quest list, settings, dialogues and stories.
 * Minimal dark theme, tight layout, no excess padding.
 */
public class CreativeMenuScreen extends Screen {

    // Panel colors
    private static final int BG = 0xCC0A0A0A;
    /**
     * Colours are packed as ARGB with alpha in the top byte, the same layout the gradient code
     * builds by hand; the 0xE0 alpha here lets the gradient show slightly through the sidebar,
     * while the 0xFF colours below are opaque.
     */
    private static final int SIDEBAR_BG = 0xE0151520;
    private static final int TAB_BG = 0xFF1A1A1A;
    private static final int BORDER = 0xFF555555;
    private static final int SIDEBAR_LINE = 0xFF3A3A55;
    private static final int SELECTED = 0xFF55FF55;
    /**
     * Sidebar width in pixels. Draw code, click code and rebuildButtons all derive the content
     * column from it (px + TAB_W + 6 in the tabs, px + TAB_W + 4 for the buttons), so changing it
     * moves every hit box along with the drawing.
     */
    private static final int TAB_W = 90;
    /**
     * Keyed by the quest-id prefix that the quest list groups by; true means collapsed and a
     * missing key reads as expanded. It is static, so the state outlives this screen object, and
     * both the draw and the click pass read it so their row positions agree.
     */
    private static final Map<String, Boolean> collapsedGroups = new HashMap<>();

    /**
     * Profession key to display label for quest group headers, the quest info panel and dialogue
     * rows. Every lookup uses getOrDefault with the key itself, so a prefix with no entry here,
     * such as custom or other, is shown as the raw key.
     */
    private static final Map<String, String> PROF_DISPLAY = new LinkedHashMap<>();
    static {
        PROF_DISPLAY.put("farmer", "Фермер");
        PROF_DISPLAY.put("librarian", "Библиотекарь");
        PROF_DISPLAY.put("weaponsmith", "Оружейник");
        PROF_DISPLAY.put("cleric", "Жрец");
        PROF_DISPLAY.put("armorer", "Бронник");
        PROF_DISPLAY.put("butcher", "Мясник");
        PROF_DISPLAY.put("cartographer", "Картограф");
        PROF_DISPLAY.put("fisherman", "Рыбак");
        PROF_DISPLAY.put("fletcher", "Стрелочник");
        PROF_DISPLAY.put("leatherworker", "Кожевник");
        PROF_DISPLAY.put("mason", "Каменщик");
        PROF_DISPLAY.put("shepherd", "Пастух");
        PROF_DISPLAY.put("toolsmith", "Кузнец");
    }

    // Tab
    private int selectedTab = 0;
    /**
     * selectedTab indexes TABS and picks the renderer in m_88315_. scrollOffset is the pixel
     * scroll of the quest list only; sidebar clicks reset it to 0 and m_6050_ keeps it at 0 or
     * above, while the dialogue, story and picker lists keep their own offsets.
     */
    private int scrollOffset = 0;
    /**
     * Incremented once per m_86600_ call. Text cursors show while cursorBlink % 30 < 15 (or % 20 <
     * 10 in the modal dialogs), and every focus change or keystroke sets it to 0 so the cursor
     * appears at once.
     */
    private int cursorBlink = 0;

    // Quest list search
    private String questSearch = "";
    /**
     * questSearch filters the quest list by title or id, and is not cleared when leaving the tab.
     * While questSearchFocused is true the key handler does not treat Escape or K as closing the
     * screen.
     */
    private boolean questSearchFocused = false;
    /**
     * Quest whose info panel is open under the list. Rows are compared to it with ==, so a row is
     * marked only when QuestConfig.getAllQuests() returns that same object; clicking the marked
     * row again clears it, and deleting that quest clears it too.
     */
    private QuestDefinition selectedQuestForInfo = null;

    /**
     * Sidebar order; the index is selectedTab, so the order must match the switch in m_88315_ and
     * the selectedTab checks in m_6375_, m_6050_, m_7933_ and m_5534_. TAB_ICONS below is read
     * with the same index.
     */
    private static final String[] TABS = {"Создать квест", "Квесты", "Настройки", "Диалоги", "Сюжеты"};
    private static final String[] TAB_ICONS = {"✦ ", "📜 ", "⚙ ", "✉ ", "☆ "};

    // Create quest fields
    private String createName = "";
    private String createDesc = "";
    /**
     * -1 when neither create-tab text field is focused, 0 for the name and 1 for the description.
     * Focusing a text field sets numField to -1, and focusing a number box sets this to -1, so
     * only one field takes typed characters.
     */
    private int createField = -1;
    /**
     * -1, or 0 while the count box is being typed into and 1 for the emerald box. While set,
     * numBuffer is shown instead of the stored value and is only written back by applyNumField
     * when Enter is pressed.
     */
    private int numField = -1;
    private String numBuffer = "";
    /**
     * Index into PROFS and PROF_NAMES. createType indexes TYPES and TYPE_COLORS.
     */
    private int createProf = 0;
    private int createType = 0;
    /**
     * Index into KILL_IDS for KILL and HUNT quests and into GATHER_IDS for every other type. A
     * type click resets it to 0 because the two arrays differ in length (10 and 12), and the
     * preview and saveQuest still clamp it with Math.min.
     */
    private int createTarget = 0;
    private int createCount = 10;
    /**
     * Difficulty from 1 to 5, set only by the star buttons; getDiffColor maps it to a colour.
     * createEmeralds starts at 5 and the minus button and applyNumField keep it at 0 or above.
     */
    private int createDiff = 1;
    private int createEmeralds = 5;
    /**
     * Extra item rewards, each added from the picker with count 1. saveQuest hands the new quest a
     * new ArrayList holding these entries, so later edits to this list do not change that quest's
     * list; the list is not cleared after saving.
     */
    private final List<ItemReward> createRewardItems = new ArrayList<>();
    /**
     * True while the item picker modal is shown. It only draws and takes clicks while selectedTab
     * is 0, but the flag is not cleared when another tab is chosen.
     */
    private boolean showItemPicker = false;
    private String itemPickerSearch = "";
    private boolean itemPickerSearchFocused = false;
    /**
     * Pixel scroll of the picker list, changed 14 px per unit in m_6050_ and reset to 0 when the
     * picker opens or its search text changes.
     */
    private int itemPickerScroll = 0;

    // Dialogue tab
    private int dialogueTreeIndex = -1;
    /**
     * dialogueTreeIndex above is a position in the list built from
     * DialogueRegistry.get().getAllTrees().values(), not a tree id; renderDialogueTab resets an
     * out-of-range value to 0 when any tree exists. dialogueScroll is that list's pixel scroll.
     */
    private int dialogueScroll = 0;
    private boolean showNewDialogueDialog = false;
    private String newDialogueId = "";
    private String newDialogueProf = "";
    /**
     * -1, 0 for the id field or 1 for the profession field. The add button opens the dialog with
     * 0, so typed keys go to it at once.
     */
    private int newDialogueField = -1;

    // Stories tab
    private int selectedStoryIndex = -1;
    /**
     * selectedStoryIndex above is a position in the list built from StoryRegistry.get().getAll();
     * renderStoriesTab resets an out-of-range value to 0 when any story exists. storyScroll is
     * that list's pixel scroll.
     */
    private int storyScroll = 0;
    private boolean showNewStoryDialog = false;
    private String newStoryId = "";
    private String newStoryTitle = "";
    private String newStoryDesc = "";
    /**
     * -1, or 0 for id, 1 for title and 2 for description; Enter steps 0 to 1 to 2 and then creates
     * the story.
     */
    private int newStoryField = -1;
    /**
     * Chapter of the selected story being edited, or -1. Selecting another story resets it to -1,
     * and deleting a chapter resets it when it no longer points at one.
     */
    private int selectedChapterIndex = -1;
    private boolean showEditChapterDialog = false;
    private String editChapterTreeId = "";
    private String editChapterTitle = "";
    private String editChapterDesc = "";
    /**
     * The edit-chapter dialog opens with this at -1, so no field takes keys until one is clicked.
     * The three edit strings are copied from the chapter on opening and written back only on save.
     */
    private int editChapterField = -1;

    /**
     * PROFS and PROF_NAMES are parallel arrays of 13 entries indexed by createProf: the stored
     * profession comes from PROFS and the button label from PROF_NAMES, so both must keep the same
     * length and order.
     */
    private static final String[] PROFS = {"farmer","librarian","weaponsmith","cleric","armorer","butcher","cartographer","fisherman","fletcher","leatherworker","mason","shepherd","toolsmith"};
    private static final String[] PROF_NAMES = {"Фермер","Библиотекарь","Оружейник","Жрец","Бронник","Мясник","Картограф","Рыбак","Стрелочник","Кожевник","Каменщик","Пастух","Кузнец"};
    /**
     * Each pair is an enum constant name and a short label. The name goes through
     * QuestType.valueOf, which throws IllegalArgumentException for a name that is not a QuestType
     * constant; TYPE_COLORS below is indexed in parallel for the type swatch and the quest row
     * stripe.
     */
    private static final String[][] TYPES = {{"GATHER","Сбор"},{"KILL","Убийство"},{"CLEAR","Зачистка"},{"EXPLORE","Исслед."},{"HUNT","Охота"}};
    private static final int[] TYPE_COLORS = {0xFF55FF55, 0xFFFF5555, 0xFFFFAA00, 0xFF55AAFF, 0xFFAA55FF};

    /**
     * GATHER_IDS and GATHER_NAMES are parallel (12 entries), as are KILL_IDS and KILL_NAMES (10
     * entries); the id goes into the saved quest and the name onto the target button.
     */
    private static final String[] GATHER_IDS = {"wheat","potato","carrot","beetroot","sugar_cane","paper","book","coal","raw_iron","raw_gold","diamond","cobblestone"};
    private static final String[] GATHER_NAMES = {"Пшеница","Картофель","Морковь","Свёкла","Тростник","Бумага","Книга","Уголь","Жел. руда","Зол. руда","Алмазы","Булыжник"};
    private static final String[] KILL_IDS = {"zombie","skeleton","creeper","spider","drowned","witch","pillager","vindicator","evoker","guardian"};
    private static final String[] KILL_NAMES = {"Зомби","Скелет","Крипер","Паук","Утопленник","Ведьма","Разбойник","Мститель","Вызыватель","Страж"};

    /**
     * Id and label pairs for the item picker. The id becomes the ItemReward id, and the reward
     * rows and preview look the label up again by id, falling back to the raw id when it is not in
     * this table.
     */
    private static final String[][] REWARD_ITEMS = {
        {"diamond","Алмаз"},{"emerald","Изумруд"},{"gold_ingot","Зол. слиток"},{"iron_ingot","Жел. слиток"},
        {"netherite_ingot","Незер. слиток"},{"netherite_scrap","Незер. лом"},{"coal","Уголь"},{"redstone","Редстоун"},
        {"lapis_lazuli","Лапис"},{"ender_pearl","Жемчуг"},{"blaze_rod","Блейз стержень"},{"nether_star","Адская звезда"},
        {"totem_of_undying","Тотем"},{"elytra","Элитра"},{"experience_bottle","Бут. опыта"},
        {"diamond_sword","Алм. меч"},{"diamond_pickaxe","Алм. кирка"},{"diamond_axe","Алм. топор"},{"diamond_shovel","Алм. лопата"},
        {"netherite_sword","Нез. меч"},{"netherite_pickaxe","Нез. кирка"},{"netherite_axe","Нез. топор"},
        {"iron_sword","Жел. меч"},{"iron_pickaxe","Жел. кирка"},{"iron_axe","Жел. топор"},
        {"enchanted_book","Зач. книга"},{"book","Книга"},{"name_tag","Бирка"},{"saddle","Седло"},{"lead","Поводок"},
        {"shield","Щит"},{"crossbow","Арбалет"},{"bow","Лук"},{"ender_chest","Эндер-чест"},{"shulker_box","Шалкер-ящик"},
        {"beacon","Маяк"},{"anvil","Наковальня"},{"crafting_table","Верстак"},{"furnace","Печь"},
        {"enchanting_table","Стол зачар."},{"bookshelf","Книжная полка"},{"cooked_beef","Стейк"},
        {"golden_apple","Зол. яблоко"},{"bread","Хлеб"},{"cooked_chicken","Жар. курица"},{"cooked_porkchop","Жар. свинина"}
    };

    public CreativeMenuScreen() { super(Component.m_237113_("Меню")); }

    /**
     * Runs the superclass version and then rebuildButtons, which places the bottom buttons for the
     * current selectedTab.
     */
    @Override protected void m_7856_() { super.m_7856_(); rebuildButtons(); }

    /**
     * Recreates the bottom buttons: on tab 0 a Create button that calls saveQuest and a Close
     * button, each about half of contentW, on other tabs one 80-wide Close button at the right.
     * Example with f_96543_ = 400: panelW = min(480, 380) = 380, px = 10, contentX = 104, contentW
     * = 282, so the Create button spans 139 px from x 104 and Close starts at 247.
     */
    private void rebuildButtons() {
        m_169413_();
        int panelW = Math.min(480, f_96543_ - 20);
        int px = (f_96543_ - panelW) / 2;
        int contentX = px + TAB_W + 4;
        int contentW = panelW - TAB_W - 8;
        // The buttons sit 24 px above the bottom edge; the story chapter rows stop before reaching
        // this line.
        int btnY = f_96544_ - 24;
        if (selectedTab == 0) {
            m_142416_(Button.m_253074_(Component.m_237113_("§a✔ Создать"), b -> saveQuest())
                .m_252794_(contentX, btnY).m_253046_(contentW / 2 - 2, 16).m_253136_());
            m_142416_(Button.m_253074_(Component.m_237113_("Закрыть"), b -> Minecraft.m_91087_().m_91152_(null))
                .m_252794_(contentX + contentW / 2 + 2, btnY).m_253046_(contentW / 2, 16).m_253136_());
        } else {
            m_142416_(Button.m_253074_(Component.m_237113_("Закрыть"), b -> Minecraft.m_91087_().m_91152_(null))
                .m_252794_(contentX + contentW - 80, btnY).m_253046_(80, 16).m_253136_());
        }
    }

    /**
     * Builds a rectangle with cut corners out of m_280509_ calls: a horizontal and a vertical bar
     * inset by r, then short one-pixel strips that step the corner outline. r is at most 3 and at
     * most half the smaller side, so w = 4, h = 20 gives r = min(3, min(2, 10)) = 2.
     */
    private void fillRounded(GuiGraphics g, int x, int y, int w, int h, int color) {
        int r = Math.min(3, Math.min(w/2, h/2));
        g.m_280509_(x+r, y, x+w-r, y+h, color); g.m_280509_(x, y+r, x+w, y+h-r, color);
        g.m_280509_(x+1, y+1, x+r, y+2, color); g.m_280509_(x+w-r, y+1, x+w-1, y+2, color);
        g.m_280509_(x+1, y+h-2, x+r, y+h-1, color); g.m_280509_(x+w-r, y+h-2, x+w-1, y+h-1, color);
        g.m_280509_(x+2, y, x+r, y+1, color); g.m_280509_(x+w-r-1, y, x+w-2, y+1, color);
        g.m_280509_(x+2, y+h-1, x+r, y+h, color); g.m_280509_(x+w-r-1, y+h-1, x+w-2, y+h, color);
        g.m_280509_(x, y+2, x+1, y+r, color); g.m_280509_(x, y+h-r-1, x+1, y+h-2, color);
        g.m_280509_(x+w-1, y+2, x+w, y+r, color); g.m_280509_(x+w-1, y+h-r-1, x+w, y+h-2, color);
    }

    /**
     * Draws one frame in a fixed order: shadow, gradient, sidebar and border, the tab list, the
     * selected tab's content inside m_280588_ bounds, then the widget buttons, and last any modal
     * for the current tab. Modals come after everything else so they are painted over the panel
     * and the list rows.
     */
    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        this.m_280273_(g);

        // ── Panel — compact, fills most of screen ──
        int panelW = Math.min(480, f_96543_ - 20);
        // The same panelW and px formulas appear in rebuildButtons, the picker and m_6375_: the
        // panel is at most 480 wide, with at least 10 px spare on each side, and the leftover
        // width is split evenly. Example f_96543_ = 300: panelW = 280, px = 10.
        int px = (f_96543_ - panelW) / 2;
        // topY = 4 is also hardcoded in m_6375_ for the tab and field hit tests, so moving the
        // panel top means changing both.
        int topY = 4;
        int botY = f_96544_ - 4;

        // Shadow + gradient background (single-pixel horizontal strips)
        g.m_280509_(px + 2, topY + 2, px + panelW + 2, botY + 2, 0x80000000);
        int panelH = botY - topY;
        // Blends linearly from (13, 13, 21) on the top row to (10, 10, 10) at the bottom, with
        // alpha 0xCC. Example halfway down, t = 0.5: r = (int) 11.5 = 11 and b = (int) 15.5 = 15.
        for (int i = 0; i < panelH; i++) {
            float t = (float) i / panelH;
            int r = (int)(13 * (1 - t) + 10 * t);
            int gr = (int)(13 * (1 - t) + 10 * t);
            int b = (int)(21 * (1 - t) + 10 * t);
            int stripColor = 0xCC000000 | (r << 16) | (gr << 8) | b;
            g.m_280509_(px, topY + i, px + panelW, topY + i + 1, stripColor);
        }
        // Sidebar
        g.m_280509_(px, topY, px + TAB_W + 2, botY, SIDEBAR_BG);
        // A 1 px divider just right of the sidebar, at px + TAB_W + 2, which is also where the
        // content bounds below begin.
        g.m_280509_(px + TAB_W + 2, topY, px + TAB_W + 3, botY, SIDEBAR_LINE);
        // Outer border
        g.m_280509_(px, topY, px + panelW, topY + 1, BORDER);
        g.m_280509_(px, botY - 1, px + panelW, botY, BORDER);
        g.m_280509_(px, topY, px + 1, botY, BORDER);
        g.m_280509_(px + panelW - 1, topY, px + panelW, botY, BORDER);

        // ── Sidebar tabs — tight spacing ──
        for (int i = 0; i < TABS.length; i++) {
            // Tab rows are 20 px apart and 18 px tall, leaving a 2 px gap; m_6375_ uses the same
            // formula, so tab 3 spans y 66 to 84 in both.
            int ty = topY + 2 + i * 20;
            boolean sel = i == selectedTab;
            boolean hov = mx >= px && mx <= px + TAB_W && my >= ty && my <= ty + 18;
            // A selected tab gets a green fill plus a 2 px bright bar at its right edge; an
            // unselected hovered tab keeps a grey fill and gets a 1 px cyan line along its bottom.
            g.m_280509_(px + 1, ty, px + TAB_W, ty + 18, sel ? 0xFF225522 : (hov ? 0xFF2A2A2A : TAB_BG));
            if (sel) g.m_280509_(px + TAB_W - 2, ty, px + TAB_W, ty + 18, SELECTED);
            if (hov && !sel) g.m_280509_(px + 1, ty + 17, px + TAB_W, ty + 18, 0xFF55DDFF);
            String icon = TAB_ICONS[i];
            String label = (sel ? "§a" : "§7") + icon + TABS[i];
            // The § code at the start of the label sets the text colour, so the selected tab reads
            // green and the others grey whatever the 0xFFFFFF argument says.
            g.m_280137_(f_96547_, label, px + TAB_W / 2, ty + 5, 0xFFFFFF);
        }

        // ── Content area ──
        g.m_280588_(px + TAB_W + 2, topY + 1, px + panelW - 1, botY - 1);

        // Each tab is drawn from 6 px right of the sidebar and 8 px below the panel top, with
        // width panelW - TAB_W - 12; m_6375_ uses contentX = px + TAB_W + 6, contentW = panelW -
        // TAB_W - 12 and topY + 8 to match.
        switch (selectedTab) {
            case 0 -> renderCreateTab(g, px + TAB_W + 6, topY + 8, panelW - TAB_W - 12, mx, my);
            case 1 -> renderQuestsTab(g, px + TAB_W + 6, topY + 8, panelW - TAB_W - 12, mx, my);
            case 2 -> renderSettingsTab(g, px + TAB_W + 6, topY + 8, panelW - TAB_W - 12, mx, my);
            case 3 -> renderDialogueTab(g, px + TAB_W + 6, topY + 8, panelW - TAB_W - 12, mx, my);
            case 4 -> renderStoriesTab(g, px + TAB_W + 6, topY + 8, panelW - TAB_W - 12, mx, my);
        }

        g.m_280618_();

        // Render buttons unless a modal overlay is showing
        boolean hasOverlay = (showItemPicker && selectedTab == 0) ||
                              (showNewDialogueDialog && selectedTab == 3) ||
                              (showNewStoryDialog && selectedTab == 4) ||
                              (showEditChapterDialog && selectedTab == 4);
        // A modal counts only on the tab that owns it, so a flag left true after switching tabs
        // neither hides the buttons nor draws there.
        if (!hasOverlay) {
            super.m_88315_(g, mx, my, pt);
        }

        // ── Modals ──
        if (hasOverlay) { g.m_280168_().m_85836_(); g.m_280168_().m_252880_(0, 0, 1000); }
        // The item picker belongs to tab 0, the new-dialogue dialog to tab 3, and the new-story
        // and edit-chapter dialogs to tab 4; each check matches a term of hasOverlay above.
        if (showItemPicker && selectedTab == 0) renderItemPickerOverlay(g, mx, my);
        if (showNewDialogueDialog && selectedTab == 3) renderNewDialogueDialog(g, mx, my);
        if (showNewStoryDialog && selectedTab == 4) renderNewStoryDialog(g, mx, my);
        if (showEditChapterDialog && selectedTab == 4) renderEditChapterDialog(g, mx, my);
        if (hasOverlay) g.m_280168_().m_85849_();
    }

    /**
     * Draws a 200 px tall picker over a screen-wide dark veil, at most 260 wide and centred on the
     * content column, with a search box, a filtered list and a close box. The picker branch of
     * m_6375_ rebuilds the same rectangles, so these numbers must change together. Example
     * contentW = 278: pickerW = 260 and pickerX = contentX + 9.
     */
    private void renderItemPickerOverlay(GuiGraphics g, int mx, int my) {
        int panelW = Math.min(480, f_96543_ - 20);
        int px = (f_96543_ - panelW) / 2;
        int contentX = px + TAB_W + 6;
        int contentW = panelW - TAB_W - 12;

        // Dim background
        g.m_280509_(0, 0, f_96543_, f_96544_, 0xAA000000);

        // pickerY centres the 200 px box vertically in f_96544_, independent of the panel's top.
        int pickerW = Math.min(260, contentW);
        int pickerH = 200;
        int pickerX = contentX + (contentW - pickerW) / 2;
        int pickerY = (f_96544_ - pickerH) / 2;

        g.m_280509_(pickerX - 2, pickerY - 2, pickerX + pickerW + 2, pickerY + pickerH + 2, 0xFF000000);
        g.m_280509_(pickerX, pickerY, pickerX + pickerW, pickerY + pickerH, 0xFF111122);
        g.m_280488_(f_96547_, "§eВыберите предмет:", pickerX + 4, pickerY + 4, 0xFFFFFF);

        // Search box
        int searchX = pickerX + 4, searchY = pickerY + 16;
        g.m_280509_(searchX, searchY, searchX + pickerW - 8, searchY + 12, itemPickerSearchFocused ? 0xFF333333 : 0xFF222222);
        // The grey placeholder shows only when the search is empty and unfocused; once focused an
        // empty box shows nothing but the blinking cursor.
        String searchText = itemPickerSearch.isEmpty() && !itemPickerSearchFocused ? "§7Название..." : itemPickerSearch;
        g.m_280488_(f_96547_, searchText, searchX + 4, searchY + 2, itemPickerSearch.isEmpty() && !itemPickerSearchFocused ? 0xFF666666 : 0xFFFFFF);
        if (itemPickerSearchFocused && cursorBlink % 30 < 15) {
            int cx = searchX + 4 + f_96547_.m_92895_(itemPickerSearch);
            g.m_280509_(cx, searchY + 1, cx + 1, searchY + 11, 0xFF00FF00);
        }

        // The list starts 16 px below the search box and is pickerH - 36 = 164 px tall, ending 4
        // px above the picker's bottom edge.
        int listY = searchY + 16;
        int listH = pickerH - 36;
        g.m_280588_(pickerX, listY, pickerX + pickerW, listY + listH);
        String searchLower = itemPickerSearch.toLowerCase();
        // py begins itemPickerScroll px above the list top and grows 14 px per matching item
        // whether or not that row is drawn, so an item's position depends only on how many matches
        // come before it; the click handler walks the same filter in the same order.
        int py = listY - itemPickerScroll;
        for (String[] item : REWARD_ITEMS) {
            String id = item[0], name = item[1];
            // An item matches when the lowercased search text occurs in its label or its id; an
            // empty search matches every item.
            if (!itemPickerSearch.isEmpty() && !name.toLowerCase().contains(searchLower) && !id.toLowerCase().contains(searchLower)) continue;
            // Rows are drawn only when they overlap the visible list, with 2 px of slack at each
            // edge.
            if (py + 14 >= listY - 2 && py <= listY + listH + 2) {
                boolean ihov = mx >= pickerX && mx <= pickerX + pickerW && my >= py && my <= py + 14;
                g.m_280509_(pickerX, py, pickerX + pickerW, py + 14, ihov ? 0xFF2A2A44 : 0xFF1A1A30);
                g.m_280488_(f_96547_, name, pickerX + 6, py + 3, 0xCCCCCC);
            }
            py += 14;
        }
        g.m_280618_();

        // The close box is 16 by 10 in the picker's top-right corner, and the picker branch of
        // m_6375_ tests it before anything else.
        int closePx = pickerX + pickerW - 20, closePy = pickerY + 4;
        boolean closeHov = mx >= closePx && mx <= closePx + 16 && my >= closePy && my <= closePy + 10;
        g.m_280509_(closePx, closePy, closePx + 16, closePy + 10, closeHov ? 0xFFCC3333 : 0xFF553333);
        g.m_280137_(f_96547_, "§cX", closePx + 8, closePy + 1, 0xFFFFFF);
    }

    // ── Tab 0: Create Quest — minimal layout ──

    private void renderCreateTab(GuiGraphics g, int x, int y, int w, int mx, int my) {
        // Rows are rh = 16 tall with gap 3, so row n starts at y + n * 19; m_6375_ walks the same
        // rows with the same rh and gap to decide which control a click hits.
        int row = 0; int rh = 16; int gap = 3;

        // Name
        g.m_280056_(f_96547_, "§eНазвание:", x, y + row * (rh + gap), 0xFFFFFF, true);
        // The name box starts 70 px right of the label and runs to the right edge of the content
        // width; the description box below reuses nfx.
        boolean nf = createField == 0;
        int nfx = x + 70;
        g.m_280509_(nfx, y + row * (rh + gap), nfx + w - 70, y + row * (rh + gap) + rh, nf ? 0xFF333333 : 0xFF222222);
        // Placeholder text appears only for an empty, unfocused field. Unlike the search boxes,
        // these two fields draw no cursor.
        String nd = createName.isEmpty() && !nf ? "§7Введите..." : createName;
        g.m_280488_(f_96547_, nd, nfx + 4, y + row * (rh + gap) + 3, createName.isEmpty() && !nf ? 0xFF666666 : 0xFFFFFF);
        row++;

        // Description
        g.m_280056_(f_96547_, "§eОписание:", x, y + row * (rh + gap), 0xFFFFFF, true);
        boolean df = createField == 1;
        g.m_280509_(nfx, y + row * (rh + gap), nfx + w - 70, y + row * (rh + gap) + rh, df ? 0xFF333333 : 0xFF222222);
        String dd = createDesc.isEmpty() && !df ? "§7Введите..." : createDesc;
        g.m_280488_(f_96547_, dd, nfx + 4, y + row * (rh + gap) + 3, createDesc.isEmpty() && !df ? 0xFF666666 : 0xFFFFFF);
        row++;

        // Profession — 4 per row, 4 rows
        g.m_280056_(f_96547_, "§eПроф:", x, y + row * (rh + gap) + 4, 0xFFFFFF, true);
        // Four equal columns after a 40 px label area with three 3 px gaps. Example w = 278: profW
        // = (278 - 40 - 9) / 4 = 57. Grid rows are rh - 2 = 14 px apart, tighter than the form's
        // 19 px rows.
        int profCols = 4, profGap = 3;
        int profW = (w - 40 - profGap * (profCols - 1)) / profCols;
        for (int i = 0; i < PROFS.length; i++) {
            int pr = i / profCols, pc = i % profCols;
            int bx = x + 40 + pc * (profW + profGap), by = y + row * (rh + gap) + pr * (rh - 2);
            boolean sel = i == createProf, hov = mx >= bx && mx <= bx + profW && my >= by && my <= by + rh - 2;
            g.m_280509_(bx, by, bx + profW, by + rh - 2, sel ? SELECTED : (hov ? 0xFF555555 : 0xFF333333));
            g.m_280137_(f_96547_, PROF_NAMES[i], bx + profW / 2, by + 3, 0xFFFFFF);
        }
        // The 13 professions take ceil(13 / 4) = 4 grid rows. row advances by that count at the 19
        // px form pitch although each grid row is only 14 px, which leaves spare space under the
        // grid; m_6375_ advances by the same count.
        row += (int) Math.ceil((double) PROFS.length / profCols);

        // Type
        g.m_280056_(f_96547_, "§eТип:", x, y + row * (rh + gap) + 4, 0xFFFFFF, true);
        // All five types share one row: with w = 278, tW = (278 - 40 - 12) / 5 = 45. The small
        // square at the left of each button uses that type's TYPE_COLORS entry.
        int tGap = 3;
        int tW = (w - 40 - tGap * (TYPES.length - 1)) / TYPES.length;
        for (int i = 0; i < TYPES.length; i++) {
            int bx = x + 40 + i * (tW + tGap), by = y + row * (rh + gap);
            boolean sel = i == createType, hov = mx >= bx && mx <= bx + tW && my >= by && my <= by + rh;
            g.m_280509_(bx, by, bx + tW, by + rh, sel ? SELECTED : (hov ? 0xFF555555 : 0xFF333333));
            g.m_280509_(bx + 2, by + 5, bx + 6, by + 9, TYPE_COLORS[i]);
            g.m_280137_(f_96547_, TYPES[i][1], bx + tW / 2, by + 3, 0xFFFFFF);
        }
        row++;

        // Target — 4 per row
        QuestType type = QuestType.valueOf(TYPES[createType][0]);
        // KILL and HUNT choose from the mob list; every other type, CLEAR and EXPLORE included,
        // offers the gather items.
        String[] tgtIds = (type == QuestType.KILL || type == QuestType.HUNT) ? KILL_IDS : GATHER_IDS;
        String[] tgtNames = (type == QuestType.KILL || type == QuestType.HUNT) ? KILL_NAMES : GATHER_NAMES;
        g.m_280056_(f_96547_, "§eЦель:", x, y + row * (rh + gap) + 4, 0xFFFFFF, true);
        int tCols = 4, tG = 3;
        int tCeW = (w - 40 - tG * (tCols - 1)) / tCols;
        for (int i = 0; i < tgtIds.length; i++) {
            int tr = i / tCols, tc = i % tCols;
            int bx = x + 40 + tc * (tCeW + tG), by = y + row * (rh + gap) + tr * (rh - 2);
            boolean sel = i == createTarget, hov = mx >= bx && mx <= bx + tCeW && my >= by && my <= by + rh - 2;
            g.m_280509_(bx, by, bx + tCeW, by + rh - 2, sel ? SELECTED : (hov ? 0xFF555555 : 0xFF333333));
            String dn = tgtNames[i];
            // Names longer than 10 characters are cut to their first 8 plus "..", so an
            // 11-character name is shown as 10 characters.
            if (dn.length() > 10) dn = dn.substring(0, 8) + "..";
            g.m_280137_(f_96547_, dn, bx + tCeW / 2, by + 3, 0xFFFFFF);
        }
        // Both target lists fill 3 grid rows (12 gather items and 10 mobs, 4 per row), so the rows
        // below stay in the same place when the type changes.
        row += (int) Math.ceil((double) tgtIds.length / tCols);

        // Count + Diff
        int btnY = y + row * (rh + gap);
        // Offsets in this row are fixed from x and mirrored against contentX in m_6375_: minus at
        // 60, the value box at 82 and 30 wide, plus at 82 + 30 + 2 = 114, and the first star at 82
        // + 30 + 72 = 184 with stars 20 px apart.
        g.m_280056_(f_96547_, "§eКол-во:", x, btnY + 4, 0xFFFFFF, true);
        drawBtn(g, x + 60, btnY, 18, "-", mx, my);
        boolean countF = numField == 0;
        // While the count box is focused it shows the raw digits in numBuffer, which may be empty,
        // rather than createCount.
        String countText = numField == 0 ? numBuffer : String.valueOf(createCount);
        int countW = 30;
        g.m_280509_(x + 82, btnY, x + 82 + countW, btnY + rh, countF ? 0xFF333333 : 0xFF222222);
        g.m_280137_(f_96547_, countText, x + 82 + countW / 2, btnY + 4, 0xFFFFFF);
        if (countF && cursorBlink % 30 < 15) {
            // The text is centred on the box, so the cursor goes half the text width right of the
            // centre, plus 1 px.
            int cx = x + 82 + countW / 2 + f_96547_.m_92895_(countText) / 2 + 1;
            g.m_280509_(cx, btnY + 2, cx + 1, btnY + 12, 0xFF00FF00);
        }
        drawBtn(g, x + 82 + countW + 2, btnY, 18, "+", mx, my);

        g.m_280056_(f_96547_, "§eСложн:", x + 82 + countW + 24, btnY + 4, 0xFFFFFF, true);
        for (int i = 1; i <= 5; i++) {
            int bx = x + 82 + countW + 72 + (i - 1) * 20;
            boolean sel = i == createDiff, hov = mx >= bx && mx <= bx + 18 && my >= btnY && my <= btnY + rh;
            // getDiffColor returns RGB without alpha, so 0xFF000000 is ORed in to make the
            // selected star's fill opaque; unselected stars use the grey button colours.
            int bgColor = sel ? (0xFF000000 | getDiffColor(i)) : (hov ? 0xFF555555 : 0xFF333333);
            g.m_280509_(bx, btnY, bx + 18, btnY + rh, bgColor);
            g.m_280137_(f_96547_, "★", bx + 9, btnY + 3, 0xFFFFFF);
        }
        row++;

        // Emeralds
        btnY = y + row * (rh + gap);
        // Emerald row offsets: minus at 76, value box at 98, plus at 98 + 30 + 2 = 130, matching
        // the emerald branch of m_6375_.
        g.m_280056_(f_96547_, "§eИзумруды:", x, btnY + 4, 0xFFFFFF, true);
        drawBtn(g, x + 76, btnY, 18, "-", mx, my);
        boolean emF = numField == 1;
        String emText = numField == 1 ? numBuffer : String.valueOf(createEmeralds);
        int emW = 30;
        g.m_280509_(x + 98, btnY, x + 98 + emW, btnY + rh, emF ? 0xFF333333 : 0xFF222222);
        g.m_280137_(f_96547_, emText, x + 98 + emW / 2, btnY + 4, 0xFFFFFF);
        if (emF && cursorBlink % 30 < 15) {
            int cx = x + 98 + emW / 2 + f_96547_.m_92895_(emText) / 2 + 1;
            g.m_280509_(cx, btnY + 2, cx + 1, btnY + 12, 0xFF00FF00);
        }
        drawBtn(g, x + 98 + emW + 2, btnY, 18, "+", mx, my);

        row++;
        // Extra rewards
        g.m_280056_(f_96547_, "§eДоп. награды:", x, y + row * (rh + gap), 0xFFFFFF, true);
        // The + button beside the label toggles the item picker; it sits on the label's row, and
        // the reward rows start one row lower.
        drawBtn(g, x + 84, y + row * (rh + gap), 18, "+", mx, my);
        row++;
        if (!createRewardItems.isEmpty()) {
            for (int ri = 0; ri < createRewardItems.size(); ri++) {
                ItemReward ir = createRewardItems.get(ri);
                String displayName = ir.getItemId();
                // Each reward's label is found by a linear scan of REWARD_ITEMS, falling back to
                // its raw id.
                for (String[] item : REWARD_ITEMS) if (item[0].equals(ir.getItemId())) { displayName = item[1]; break; }
                g.m_280488_(f_96547_, "§7" + displayName + " x" + ir.getCount(), x + 4, y + row * (rh + gap) + 3, 0xAAAAAA);
                // The remove box is 16 by 14 at 18 px from the right edge; m_6375_ tests the same
                // box per reward row and removes by position.
                int rmX = x + w - 18, rmY = y + row * (rh + gap);
                boolean rmHov = mx >= rmX && mx <= rmX + 16 && my >= rmY && my <= rmY + 14;
                g.m_280509_(rmX, rmY, rmX + 16, rmY + 14, rmHov ? 0xFFCC3333 : 0xFF553333);
                g.m_280137_(f_96547_, "§c-", rmX + 8, rmY + 3, 0xFFFFFF);
                row++;
            }
        }

        // Preview
        row++;
        // Two blank rows separate the reward list from the preview.
        row++;
        g.m_280056_(f_96547_, "§6Предпросмотр:", x, y + row * (rh + gap), 0xFFFFFF, true);
        row++;
        // createTarget is clamped to the current name list, so the preview cannot index past it.
        String tgtName = tgtNames[Math.min(createTarget, tgtNames.length - 1)];
        String profName = PROF_NAMES[createProf];
        String typeName = TYPES[createType][1];
        g.m_280488_(f_96547_, "§f" + (createName.isEmpty() ? "Без названия" : createName), x + 4, y + row * (rh + gap), 0xFFFFFF);
        row++;
        // One star character per difficulty level, so createDiff 3 gives three stars.
        String diffStars = "★".repeat(createDiff);
        g.m_280488_(f_96547_, "§7" + profName + " | " + typeName + " | " + tgtName + " x" + createCount + " | " + diffStars, x + 4, y + row * (rh + gap), 0xAAAAAA);
        row++;
        g.m_280488_(f_96547_, "§aНаграда: " + createEmeralds + " изумрудов", x + 4, y + row * (rh + gap), 0x55FF55);
        row++;
        // Extra rewards are joined with " + " into one line, each with its label and count.
        if (!createRewardItems.isEmpty()) {
            StringBuilder extras = new StringBuilder();
            for (int ri = 0; ri < createRewardItems.size(); ri++) {
                ItemReward ir = createRewardItems.get(ri);
                String dn = ir.getItemId();
                for (String[] item : REWARD_ITEMS) if (item[0].equals(ir.getItemId())) { dn = item[1]; break; }
                if (extras.length() > 0) extras.append(" + ");
                extras.append(dn).append(" x").append(ir.getCount());
            }
            g.m_280488_(f_96547_, "§a+ " + extras, x + 4, y + row * (rh + gap), 0x55FF55);
        }
    }

    // ── Tab 1: Quest List ──

    private void renderQuestsTab(GuiGraphics g, int x, int y, int w, int mx, int my) {
        // Search bar with label
        g.m_280056_(f_96547_, "§e⚙ Поиск:", x, y, 0xFFFFFF, true);
        // The search box starts 56 px right of the label; the quest branch of m_6375_ tests
        // contentX + 56 with the same width.
        int sfx = x + 56;
        boolean sf = questSearchFocused;
        g.m_280509_(sfx, y - 1, sfx + w - 56, y + 11, sf ? 0xFF333333 : 0xFF222222);
        String sd = questSearch.isEmpty() && !sf ? "§7Имя квеста..." : questSearch;
        g.m_280488_(f_96547_, sd, sfx + 4, y + 1, questSearch.isEmpty() && !sf ? 0xFF666666 : 0xFFFFFF);
        if (sf && cursorBlink % 30 < 15) { int cx = sfx + 4 + f_96547_.m_92895_(questSearch); g.m_280509_(cx, y, cx + 1, y + 10, 0xFF00FF00); }
        y += 14;

        // Separator
        g.m_280509_(x, y, x + w, y + 1, 0xFF444466);
        // The search row (14 px) and the separator (2 px) take 16 px in total, which is where the
        // click handler's searchY + 16 list top comes from.
        y += 2;

        // Build grouped quest list
        List<QuestDefinition> allQuests = QuestConfig.getAllQuests();
        // Quests are grouped by the text before the first underscore of their id, keeping the
        // order in which prefixes first appear. Example ids farmer_wheat and custom_4821 fall
        // under farmer and custom, and an id without an underscore goes to other. The click
        // handler rebuilds the same map with the same filter.
        String searchLower = questSearch.toLowerCase();
        LinkedHashMap<String, List<QuestDefinition>> groups = new LinkedHashMap<>();
        for (QuestDefinition q : allQuests) {
            String id = q.getId();
            if (!questSearch.isEmpty() && !q.getTitle().toLowerCase().contains(searchLower) && !id.toLowerCase().contains(searchLower)) continue;
            String prof = id.contains("_") ? id.substring(0, id.indexOf('_')) : "other";
            groups.computeIfAbsent(prof, k -> new ArrayList<>()).add(q);
        }

        // The info panel takes 60 px when a quest is selected and viewH shrinks by that much,
        // capped at 200. Example f_96544_ = 300 with a selection: viewH = min(200, 300 - 130 - 60)
        // = 110.
        int descH = selectedQuestForInfo != null ? 60 : 0;
        int viewH = Math.min(200, f_96544_ - 130 - descH);
        g.m_280588_(x, y, x + w, y + viewH);

        // cy starts at y - scrollOffset, so the stats line scrolls along with the groups and rows
        // below it.
        int cy = y - scrollOffset;
        int rowIndex = 0;
        // Stats line
        int totalEnabled = 0;
        // Enabled and disabled totals count every quest, not only those that pass the search
        // filter.
        for (QuestDefinition q : allQuests) if (!QuestConfig.isQuestDisabled(q.getId())) totalEnabled++;
        g.m_280488_(f_96547_, "§7Всего: " + allQuests.size() + " | Вкл: §a" + totalEnabled + " §7| Выкл: §c" + (allQuests.size() - totalEnabled), x, cy, 0xAAAAAA);
        cy += 12;

        for (Map.Entry<String, List<QuestDefinition>> entry : groups.entrySet()) {
            String prof = entry.getKey();
            List<QuestDefinition> quests = entry.getValue();
            // A group with no entry in collapsedGroups is drawn expanded.
            boolean collapsed = collapsedGroups.getOrDefault(prof, false);

            boolean grpHov = mx >= x && mx <= x + w && my >= cy && my <= cy + 16;
            g.m_280509_(x, cy, x + w, cy + 16, grpHov ? 0xFF2A2A35 : 0xFF1E1E2E);

            int en = 0;
            // Group headers count enabled quests against the group size, for example (3/5).
            for (QuestDefinition q : quests) if (!QuestConfig.isQuestDisabled(q.getId())) en++;
            String profName = PROF_DISPLAY.getOrDefault(prof, prof);
            String arrow = collapsed ? "▶" : "▼";
            g.m_280488_(f_96547_, arrow + " §b" + profName + " §7(" + en + "/" + quests.size() + ")", x + 4, cy + 4, 0xFFFFFF);
            // Toggle all button
            g.m_280509_(x + w - 56, cy + 2, x + w - 18, cy + 14, 0xFF22AA22);
            // The green group button spans x + w - 56 to x + w - 18 and its label shows the
            // enabled count; the click handler tests the same span to switch every quest in the
            // group.
            g.m_280137_(f_96547_, "§fВкл " + en, x + w - 37, cy + 4, 0xFFFFFF);
            // Headers take 18 px (16 drawn plus 2 gap) and quest rows 16 px (14 drawn plus 2); the
            // click handler steps cy by the same amounts.
            cy += 18;

            if (!collapsed) {
                for (QuestDefinition q : quests) {
                    // Rows wholly outside the visible band are skipped but still advance cy and
                    // rowIndex, so alternate shading follows a quest's place in the list rather
                    // than what is on screen.
                    if (cy + 16 <= y || cy >= y + viewH) { cy += 16; rowIndex++; continue; }
                    boolean disabled = QuestConfig.isQuestDisabled(q.getId());
                    boolean qHov = mx >= x && mx <= x + w && my >= cy && my <= cy + 14;
                    boolean selected = (selectedQuestForInfo == q);
                    int rowBg = selected ? 0xFF2A2A55 : (rowIndex % 2 == 0 ? 0xFF1A1A25 : 0xFF1E1E2B);
                    g.m_280509_(x, cy, x + w, cy + 14, qHov ? 0xFF303048 : rowBg);

                    // Find quest type for color
                    int questTypeColor = 0xFF555555;
                    // Quests whose type has no entry in TYPES, or that have no type, keep the grey
                    // stripe; the match is on the enum constant's name.
                    for (int t = 0; t < TYPES.length; t++) {
                        if (TYPES[t][0].equals(q.getType() != null ? q.getType().name() : "")) { questTypeColor = TYPE_COLORS[t]; break; }
                    }
                    g.m_280509_(x, cy, x + 2, cy + 14, questTypeColor);

                    String title = q.getTitle();
                    // Titles wider than w - 100 by m_92895_ go through m_92837_ with a limit of w
                    // - 104, which keeps them clear of the buttons at the right.
                    if (f_96547_.m_92895_(title) > w - 100) title = f_96547_.m_92837_(title, w - 104, true);
                    g.m_280488_(f_96547_, "§7" + title, x + 12, cy + 3, disabled ? 0xFF555555 : 0xCCCCCC);

                    // Delete/Toggle buttons on the right
                    boolean isCustom = q.getId().startsWith("custom_");
                    // Only ids starting with custom_, the prefix saveQuest uses, get a delete
                    // button, at x + w - 42; for those quests the toggle moves 40 px left to x + w
                    // - 82. The click handler uses the same two positions.
                    int toggleX = isCustom ? x + w - 82 : x + w - 42;
                    if (isCustom) {
                        int delBg = 0xFFAA3333; if (qHov && mx >= x + w - 42 && mx <= x + w - 4) delBg = 0xFFCC4444;
                        g.m_280509_(x + w - 42, cy + 1, x + w - 4, cy + 13, delBg);
                        g.m_280137_(f_96547_, "§cУдал.", x + w - 23, cy + 3, 0xFFFFFF);
                    }
                    int toggleBg = disabled ? 0xFFAA2222 : 0xFF22AA22;
                    if (qHov && mx >= toggleX && mx <= toggleX + 38) toggleBg = disabled ? 0xFFCC3333 : 0xFF33CC33;
                    g.m_280509_(toggleX, cy + 1, toggleX + 38, cy + 13, toggleBg);
                    g.m_280137_(f_96547_, disabled ? "Выкл" : "Вкл", toggleX + 19, cy + 3, 0xFFFFFF);

                    cy += 16; rowIndex++;
                }
            }
        }

        g.m_280618_();

        // Description panel below the list
        if (selectedQuestForInfo != null) {
            int descY = y + viewH + 4;
            g.m_280509_(x, descY, x + w, descY + descH, 0xFF151525);
            g.m_280509_(x, descY, x + w, descY + 1, 0xFF555555);
            // Title
            String title = selectedQuestForInfo.getTitle();
            // The info panel lines are 12 px apart from descY + 4, ending with the target line at
            // descY + 52 inside the 60 px panel.
            g.m_280488_(f_96547_, "§e" + title, x + 4, descY + 4, 0xFFFFFF);
            // Type & difficulty
            String prof = selectedQuestForInfo.getId().contains("_") ? selectedQuestForInfo.getId().substring(0, selectedQuestForInfo.getId().indexOf('_')) : "other";
            // The profession is taken from the id prefix, the same way the list groups quests, not
            // from a field of the quest.
            String profName = PROF_DISPLAY.getOrDefault(prof, prof);
            // A switch expression over the enum with no default has to name every QuestType
            // constant to compile, so a new constant needs a case here.
            String typeName = switch (selectedQuestForInfo.getType()) {
                case GATHER -> "Сбор"; case KILL -> "Убийство"; case CLEAR -> "Зачистка";
                case EXPLORE -> "Исследование"; case HUNT -> "Охота";
                case DELIVERY -> "Доставка"; case ESCORT -> "Сопровождение"; case CONSTRUCTION -> "Строительство";
                case INVESTIGATION -> "Исследование"; case DIALOGUE -> "Диалог";
            };
            // Stars are drawn one by one, 8 px apart, after the measured width of the meta line
            // plus " | ", at most five, in getDiffColor's colour; a difficulty outside 1 to 5
            // draws in white.
            int diff = selectedQuestForInfo.getDifficulty();
            int diffColor = getDiffColor(diff);
            String metaLine = "§7" + profName + " | " + typeName;
            g.m_280488_(f_96547_, metaLine, x + 4, descY + 16, 0xAAAAAA);
            int starsX = x + 4 + f_96547_.m_92895_(metaLine + " | ");
            for (int i = 0; i < Math.min(diff, 5); i++) g.m_280488_(f_96547_, "★", starsX + i * 8, descY + 16, diffColor);
            // Description text
            String desc = selectedQuestForInfo.getDescription();
            // The description is cut to fit one line, w - 12 wide, when wider than w - 8.
            if (f_96547_.m_92895_(desc) > w - 8) desc = f_96547_.m_92837_(desc, w - 12, true);
            g.m_280488_(f_96547_, "§7" + desc, x + 4, descY + 28, 0x888888);
            // Reward
            String reward = selectedQuestForInfo.getRewardText();
            g.m_280488_(f_96547_, "§aНаграда: " + reward, x + 4, descY + 40, 0x55FF55);
            // Target
            String target = selectedQuestForInfo.getTargetName() + " x" + selectedQuestForInfo.getTargetCount();
            g.m_280488_(f_96547_, "§7Цель: " + target, x + 4, descY + 52, 0xAAAAAA);
        }
    }

    // ── Tab 2: Settings ──

    private void renderSettingsTab(GuiGraphics g, int x, int y, int w, int mx, int my) {
        // Settings rows are 20 px apart (rh 16, gap 4), unlike the create tab's 19;
        // handleClickSettingsInt and handleClickSettingsToggle receive the same rh and gap from
        // m_6375_.
        int row = 0;
        int rh = 16, gap = 4;

        // General Settings section
        g.m_280509_(x, y + row * (rh + gap) - 2, x + w, y + row * (rh + gap) + rh + 2, 0xFF151520);
        // Each section header takes one row, with a dark band 2 px larger than the row above and
        // below.
        g.m_280056_(f_96547_, "§6⚙ §eНастройки сервера", x, y + row * (rh + gap), 0xFFFFFF, true);
        row++;
        // Each call draws one row and returns the next row index. m_6375_ must call the click
        // helpers in exactly this order with the same extra rows, giving header 0, integers 1 to
        // 4, blank 5, visual header 6, toggles 7 to 10, blank 11, trust header 12, integers 13 to
        // 16, and registered entries from 17.
        row = drawSettingInt(g, x, y, w, mx, my, row, "Группа:", "partySize", WayoraConfig.maxPartySize, 2, 16);
        row = drawSettingInt(g, x, y, w, mx, my, row, "Гильдия:", "guildCost", WayoraConfig.guildCreateCost, 32, 1024);
        row = drawSettingInt(g, x, y, w, mx, my, row, "Кулдаун:", "cooldown", WayoraConfig.villagerCooldownSeconds, 0, 3600);
        row = drawSettingInt(g, x, y, w, mx, my, row, "Время кв.:", "timeLimit", WayoraConfig.questTimeLimitDays, 0, 30);

        // Visual Settings section
        row++;
        // The row++ before each later header leaves one empty row between sections.
        g.m_280509_(x, y + row * (rh + gap) - 2, x + w, y + row * (rh + gap) + rh + 2, 0xFF151520);
        g.m_280056_(f_96547_, "§6✔ §eВизуал", x, y + row * (rh + gap), 0xFFFFFF, true);
        row++;
        // Toggle rows put a 40 px switch at x + 200 whatever the label length, so long labels can
        // run under it.
        row = drawSettingToggle(g, x, y, w, mx, my, row, "Звуки при завершении:", "sounds", WayoraConfig.playSounds);
        row = drawSettingToggle(g, x, y, w, mx, my, row, "Частицы при завершении:", "particles", WayoraConfig.showParticles);
        row = drawSettingToggle(g, x, y, w, mx, my, row, "Префиксы в чате:", "chatPrefix", WayoraConfig.showChatPrefixes);
        row = drawSettingToggle(g, x, y, w, mx, my, row, "HUD квеста на экране:", "hud", WayoraConfig.showQuestHUD);

        // Trust & Skills section
        row++;
        g.m_280509_(x, y + row * (rh + gap) - 2, x + w, y + row * (rh + gap) + rh + 2, 0xFF151520);
        g.m_280056_(f_96547_, "§6✔ §eСистема доверия", x, y + row * (rh + gap), 0xFFFFFF, true);
        row++;
        row = drawSettingInt(g, x, y, w, mx, my, row, "Доверие/квест:", "trustPerQuest", WayoraConfig.trustPerQuest, 1, 100);
        row = drawSettingInt(g, x, y, w, mx, my, row, "Доверие/навык:", "trustPerSkill", WayoraConfig.trustPerSkill, 1, 100);
        row = drawSettingInt(g, x, y, w, mx, my, row, "Уровень навыка:", "skillUnlockLevel", WayoraConfig.skillUnlockLevel, 1, 10);
        row = drawSettingInt(g, x, y, w, mx, my, row, "Макс. доверие:", "maxTrust", WayoraConfig.maxTrust, 100, 9999);
        // Entries other mods registered through WayoraConfigAPI, integers and booleans with the
        // controls above. The click handler walks the same list in the same order.
        for (WayoraConfigAPI.ConfigEntry<?> e : WayoraConfigAPI.getCustomEntries()) {
            // Entries whose default is neither Integer nor Boolean draw nothing and take no row,
            // and the click loop skips them the same way, so the row counts stay equal.
            if (e.defaultValue instanceof Integer) row = drawSettingInt(g, x, y, w, mx, my, row, e.displayName, e.key, (Integer) e.get(), (Integer) e.minValue, (Integer) e.maxValue);
            else if (e.defaultValue instanceof Boolean) row = drawSettingToggle(g, x, y, w, mx, my, row, e.displayName, e.key, (Boolean) e.get());
        }
    }

    // ── Tab 3: Dialogues ──

    private void renderDialogueTab(GuiGraphics g, int x, int y, int w, int mx, int my) {
        // The header band runs from 2 px above y to 16 px below it; the add button starts at y +
        // 18.
        g.m_280509_(x, y - 2, x + w, y + 16, 0xFF151520);
        g.m_280056_(f_96547_, "§6✉ §eДиалоги жителей", x, y, 0xFFFFFF, true);

        // Copied into a list so that row i and dialogueTreeIndex share one index; the click
        // handler builds the same list and uses its indexes the same way.
        List<DialogueTree> trees = new ArrayList<>(DialogueRegistry.get().getAllTrees().values());
        int ry = y + 18, rh = 16, gap = 2;
        // The list ends 60 px above the bottom edge, leaving room for the selected tree's id strip
        // at listBottom + 4 and the editor button at listBottom + 20, 18 tall.
        int listBottom = f_96544_ - 60;
        int viewH = listBottom - ry;

        // Add button
        int addBtnY = ry;
        // The add button spans the whole width; the click handler tests the same row at topY + 8 +
        // 18.
        boolean addHov = mx >= x && mx <= x + w && my >= addBtnY && my <= addBtnY + rh;
        g.m_280509_(x, addBtnY, x + w, addBtnY + rh, addHov ? 0xFF22AA22 : 0xFF155520);
        g.m_280137_(f_96547_, "§a+ Добавить диалог", x + w / 2, addBtnY + 4, 0xFFFFFF);
        // After the 16 px button the list starts 20 px lower (rh + gap + 2); the click handler's
        // listStart uses the same sum.
        ry += rh + gap + 2;

        g.m_280588_(x, ry, x + w, listBottom);
        if (trees.isEmpty()) {
            g.m_280488_(f_96547_, "§7Деревь диалогов не найдено.", x + 4, ry + 4, 0x888888);
            g.m_280618_();
            return;
        }

        // An out-of-range index is reset to 0 here while drawing, so a tree is always marked once
        // any exist.
        if (dialogueTreeIndex < 0 || dialogueTreeIndex >= trees.size()) dialogueTreeIndex = 0;
        int scrollY = ry - dialogueScroll;
        for (int i = 0; i < trees.size(); i++) {
            DialogueTree tree = trees.get(i);
            // Rows ending more than 4 px above the list top only advance scrollY, and the loop
            // stops at the first row starting more than 4 px below listBottom; the click handler
            // applies the same two tests.
            if (scrollY + rh < ry - 4) { scrollY += rh + gap; continue; }
            if (scrollY > listBottom + 4) break;
            boolean sel = (i == dialogueTreeIndex);
            boolean hov = mx >= x && mx <= x + w && my >= scrollY && my <= scrollY + rh;
            g.m_280509_(x, scrollY, x + w, scrollY + rh, sel ? 0xFF224422 : (hov ? 0xFF2A2A35 : 0xFF1A1A25));
            String profName = PROF_DISPLAY.getOrDefault(tree.getProfession(), tree.getProfession());
            int nodeCount = tree.getNodes().size();
            // Each row shows the profession label (raw when not in PROF_DISPLAY) and the tree's
            // node count, not its id; the id appears in the strip below.
            String displayName = (sel ? "§a" : "§7") + "▶ " + profName + " [" + nodeCount + " узлов]";
            g.m_280488_(f_96547_, displayName, x + 4, scrollY + 4, 0xFFFFFF);
            // Delete button
            boolean delHov = mx >= x + w - 20 && mx <= x + w - 4 && my >= scrollY + 1 && my <= scrollY + rh - 1;
            // The delete box is 16 px wide, from x + w - 20 to x + w - 4, inside the row; the
            // click handler tests this span before treating a click as a selection.
            g.m_280509_(x + w - 20, scrollY + 1, x + w - 4, scrollY + rh - 1, delHov ? 0xFFAA3333 : 0xFF552222);
            g.m_280137_(f_96547_, "§cX", x + w - 12, scrollY + 4, 0xFFFFFF);
            scrollY += rh + gap;
        }
        g.m_280618_();

        if (dialogueTreeIndex >= 0 && dialogueTreeIndex < trees.size()) {
            DialogueTree tree = trees.get(dialogueTreeIndex);
            // The id strip and the editor button lie below listBottom, so they are drawn after the
            // list's m_280618_ call.
            int infoY = listBottom + 4;
            g.m_280509_(x, infoY, x + w, infoY + 12, 0xFF151520);
            g.m_280056_(f_96547_, "§e" + tree.getId(), x + 4, infoY + 2, 0xFFFFFF, true);
            // Open in visual editor button
            int btnY = infoY + 16;
            // btnY = listBottom + 20, the same value the click handler uses for the editor button.
            boolean editHov = mx >= x && mx <= x + w && my >= btnY && my <= btnY + 18;
            g.m_280509_(x, btnY, x + w, btnY + 18, editHov ? 0xFF22AA22 : 0xFF155520);
            g.m_280509_(x, btnY, x + w, btnY + 1, editHov ? 0xFF55FF55 : 0xFF44AA44);
            g.m_280509_(x, btnY + 17, x + w, btnY + 18, editHov ? 0xFF55FF55 : 0xFF44AA44);
            g.m_280137_(f_96547_, "§a✉ Открыть редактор", x + w / 2, btnY + 5, 0xFFFFFF);
        }
    }

    /**
     * A fixed 260 by 100 dialog centred on the whole screen rather than the content column. The
     * dialogue branch of m_6375_ hardcodes the same offsets: id box dy + 20 to 34, profession box
     * dy + 40 to 54, buttons dy + 68 to 82.
     */
    private void renderNewDialogueDialog(GuiGraphics g, int mx, int my) {
        int dw = 260, dh = 100;
        int dx = (f_96543_ - dw) / 2, dy = (f_96544_ - dh) / 2;
        g.m_280509_(dx - 2, dy - 2, dx + dw + 2, dy + dh + 2, 0xFF000000);
        g.m_280509_(dx, dy, dx + dw, dy + dh, 0xFF111122);
        g.m_280488_(f_96547_, "§eНовый диалог", dx + 8, dy + 6, 0xFFFFFF);

        // ID field
        g.m_280488_(f_96547_, "ID:", dx + 8, dy + 24, 0xAAAAAA);
        boolean focused0 = (newDialogueField == 0);
        g.m_280509_(dx + 30, dy + 20, dx + dw - 8, dy + 34, focused0 ? 0xFF222244 : 0xFF1A1A2A);
        // An underscore is appended to the focused field on alternate blink phases of 10 counts
        // each.
        String d0 = newDialogueId + (cursorBlink % 20 < 10 && focused0 ? "_" : "");
        g.m_280488_(f_96547_, d0, dx + 34, dy + 24, 0xFFFFFF);

        // Profession field
        g.m_280488_(f_96547_, "Проф.:", dx + 8, dy + 44, 0xAAAAAA);
        boolean focused1 = (newDialogueField == 1);
        g.m_280509_(dx + 30, dy + 40, dx + dw - 8, dy + 54, focused1 ? 0xFF222244 : 0xFF1A1A2A);
        // An empty profession shows a placeholder, while the empty string itself is what
        // DialogueBuilder.create receives.
        String d1 = (newDialogueProf.isEmpty() ? "все" : newDialogueProf) + (cursorBlink % 20 < 10 && focused1 ? "_" : "");
        g.m_280488_(f_96547_, d1, dx + 34, dy + 44, 0xFFFFFF);

        // Buttons
        int btnW = (dw - 20) / 2;
        // btnW = (260 - 20) / 2 = 120, so Create spans dx + 8 to dx + 128 and Cancel dx + 132 to
        // dx + 252; the click handler splits the row the same way.
        boolean createHov = mx >= dx + 8 && mx <= dx + 8 + btnW && my >= dy + 68 && my <= dy + 82;
        g.m_280509_(dx + 8, dy + 68, dx + 8 + btnW, dy + 82, createHov ? 0xFF22AA22 : 0xFF155520);
        g.m_280137_(f_96547_, "§aСоздать", dx + 8 + btnW / 2, dy + 71, 0xFFFFFF);
        boolean cancelHov = mx >= dx + btnW + 12 && mx <= dx + dw - 8 && my >= dy + 68 && my <= dy + 82;
        g.m_280509_(dx + btnW + 12, dy + 68, dx + dw - 8, dy + 82, cancelHov ? 0xFFAA3333 : 0xFF553333);
        g.m_280137_(f_96547_, "§cОтмена", dx + btnW + 12 + (btnW - 8) / 2, dy + 71, 0xFFFFFF);
    }

    // ── Tab 4: Stories ──

    private void renderStoriesTab(GuiGraphics g, int x, int y, int w, int mx, int my) {
        // Same header, add button and scrolling pattern as the dialogue tab, but the list ends at
        // half the screen height so the detail panel and chapter rows fit below.
        g.m_280509_(x, y - 2, x + w, y + 16, 0xFF151520);
        g.m_280056_(f_96547_, "§6☆ §eСюжеты", x, y, 0xFFFFFF, true);

        List<StoryDefinition> stories = new ArrayList<>(StoryRegistry.get().getAll());
        int ry = y + 18, rh = 16, gap = 2;
        int listBottom = f_96544_ / 2; // half the screen, so the chapter rows below fit
        int viewH = listBottom - ry;

        // Add story button
        int addBtnY = ry;
        // The add button spans the full width at y + 18, tested in m_6375_ at topY + 8 + 18.
        boolean addHov = mx >= x && mx <= x + w && my >= addBtnY && my <= addBtnY + rh;
        g.m_280509_(x, addBtnY, x + w, addBtnY + rh, addHov ? 0xFF22AA22 : 0xFF155520);
        g.m_280137_(f_96547_, "§a+ Создать сюжет", x + w / 2, addBtnY + 4, 0xFFFFFF);
        ry += rh + gap + 2;

        g.m_280588_(x, ry, x + w, listBottom);
        if (stories.isEmpty()) {
            g.m_280488_(f_96547_, "§7Сюжетов нет.", x + 4, ry + 4, 0x888888);
            g.m_280618_();
            return;
        }

        // An out-of-range index is reset to 0 here while drawing, so a story is always selected
        // once any exist.
        if (selectedStoryIndex < 0 || selectedStoryIndex >= stories.size()) selectedStoryIndex = 0;
        int scrollY = ry - storyScroll;
        for (int i = 0; i < stories.size(); i++) {
            StoryDefinition story = stories.get(i);
            if (scrollY + rh < ry - 4) { scrollY += rh + gap; continue; }
            if (scrollY > listBottom + 4) break;
            boolean sel = (i == selectedStoryIndex);
            boolean hov = mx >= x && mx <= x + w && my >= scrollY && my <= scrollY + rh;
            g.m_280509_(x, scrollY, x + w, scrollY + rh, sel ? 0xFF224422 : (hov ? 0xFF2A2A35 : 0xFF1A1A25));

            String title = story.getTitle();
            // Titles are cut to leave 50 px at the right for the chapter count and the delete box.
            if (f_96547_.m_92895_(title) > w - 50) title = f_96547_.m_92837_(title, w - 54, true);
            g.m_280488_(f_96547_, (sel ? "§a" : "§7") + "▶ " + title, x + 4, scrollY + 4, 0xFFFFFF);
            int chCount = story.getChapterCount();
            g.m_280488_(f_96547_, "§7[" + chCount + " гл.]", x + w - 50, scrollY + 4, 0x666666);

            // Delete button
            boolean delHov = mx >= x + w - 20 && mx <= x + w - 4 && my >= scrollY + 1 && my <= scrollY + rh - 1;
            // The delete box is 16 px wide, from x + w - 20 to x + w - 4, tested first by the
            // click handler.
            g.m_280509_(x + w - 20, scrollY + 1, x + w - 4, scrollY + rh - 1, delHov ? 0xFFAA3333 : 0xFF552222);
            g.m_280137_(f_96547_, "§cX", x + w - 12, scrollY + 4, 0xFFFFFF);
            scrollY += rh + gap;
        }
        g.m_280618_();

        // Story detail panel
        if (selectedStoryIndex >= 0 && selectedStoryIndex < stories.size()) {
            StoryDefinition story = stories.get(selectedStoryIndex);
            int infoY = listBottom + 4;
            g.m_280509_(x, infoY, x + w, infoY + 12, 0xFF151520);
            g.m_280056_(f_96547_, "§e" + story.getId(), x + 4, infoY + 2, 0xFFFFFF, true);
            // An empty author is shown as a dash.
            g.m_280488_(f_96547_, "§7Автор: " + (story.getAuthor().isEmpty() ? "-" : story.getAuthor()), x + 4, infoY + 14, 0x888888);

            // Chapters list
            int chStartY = infoY + 28;
            // The chapter heading is at infoY + 28 = listBottom + 32, the chStartY the click
            // handler uses; rows start 12 px lower.
            g.m_280488_(f_96547_, "§eГлавы (" + story.getChapterCount() + "):", x + 4, chStartY, 0xFFFFFF);
            int chY = chStartY + 12;
            for (int ci = 0; ci < story.getChapterCount(); ci++) {
                StoryDefinition.ChapterEntry ch = story.getChapter(ci);
                // Rows stop above the Close button, which sits 24 px above the bottom edge.
                if (chY + 12 > f_96544_ - 24) break;
                boolean chSel = (ci == selectedChapterIndex);
                boolean chHov = mx >= x && mx <= x + w && my >= chY && my <= chY + 12;
                g.m_280509_(x + 2, chY, x + w - 2, chY + 12, chSel ? 0xFF223344 : (chHov ? 0xFF1A2A3A : 0xFF151520));
                // A chapter with a null or empty title is shown as its 1-based number, so the
                // third such chapter reads as chapter 3.
                String chTitle = ch.title != null && !ch.title.isEmpty() ? ch.title : "Глава " + (ci + 1);
                if (f_96547_.m_92895_(chTitle) > w - 80) chTitle = f_96547_.m_92837_(chTitle, w - 84, true);
                // The dialogue tree id is appended in grey only when set and non-empty.
                String treeLabel = (ch.treeId != null && !ch.treeId.isEmpty()) ? " §7[диалог: " + ch.treeId + "]" : "";
                g.m_280488_(f_96547_, (chSel ? "§f" : "§7") + chTitle + treeLabel, x + 6, chY + 2, 0xCCCCCC);
                // Delete chapter button
                boolean delChHov = mx >= x + w - 16 && mx <= x + w - 4 && my >= chY + 1 && my <= chY + 11;
                // The chapter delete box is 12 px wide, from x + w - 16 to x + w - 4, tested
                // before the row click that opens the edit dialog.
                g.m_280509_(x + w - 16, chY + 1, x + w - 4, chY + 11, delChHov ? 0xFFAA3333 : 0xFF552222);
                g.m_280137_(f_96547_, "§cX", x + w - 10, chY + 2, 0xFFFFFF);
                // Rows are 12 px tall with a 2 px gap, the same 14 px step the click handler uses.
                chY += 14;
            }

            // Add chapter buttons
            int btnY = listBottom - 16;
            // The add-chapter and editor buttons sit 16 px above listBottom and split the width
            // into halves at w / 2 - 2 and w / 2 + 2; the click handler uses the same halves.
            boolean addChHov = mx >= x && mx <= x + w/2 - 2 && my >= btnY && my <= btnY + 14;
            g.m_280509_(x, btnY, x + w/2 - 2, btnY + 14, addChHov ? 0xFF22AA22 : 0xFF155520);
            g.m_280137_(f_96547_, "§a+ Глава", x + (w/2 - 2)/2, btnY + 3, 0xFFFFFF);

            // Open dialogue editor button (opens visual editor for chapter dialogue)
            boolean openEditHov = mx >= x + w/2 + 2 && mx <= x + w && my >= btnY && my <= btnY + 14;
            g.m_280509_(x + w/2 + 2, btnY, x + w, btnY + 14, openEditHov ? 0xFF22AA22 : 0xFF155520);
            g.m_280137_(f_96547_, "§a✉ Редактор", x + w/2 + 2 + (w/2 - 2)/2, btnY + 3, 0xFFFFFF);
        }
    }

    /**
     * A fixed 260 by 140 dialog centred on the screen, with the id, title and description boxes at
     * dy + 32, 62 and 92 (14 tall) and buttons at dy + 114 to 128, all mirrored in m_6375_.
     */
    private void renderNewStoryDialog(GuiGraphics g, int mx, int my) {
        int dw = 260, dh = 140;
        int dx = (f_96543_ - dw) / 2, dy = (f_96544_ - dh) / 2;
        g.m_280509_(dx - 2, dy - 2, dx + dw + 2, dy + dh + 2, 0xFF000000);
        g.m_280509_(dx, dy, dx + dw, dy + dh, 0xFF111122);
        g.m_280488_(f_96547_, "§eНовый сюжет", dx + 8, dy + 6, 0xFFFFFF);

        // ID
        g.m_280488_(f_96547_, "§7ID:", dx + 8, dy + 22, 0xAAAAAA);
        boolean f0 = newStoryField == 0;
        g.m_280509_(dx + 8, dy + 32, dx + dw - 8, dy + 46, f0 ? 0xFF222244 : 0xFF1A1A2A);
        // The grey colour code goes with the placeholder and the white one with real text; the bar
        // cursor shows only in the focused field.
        String idDisp = newStoryId.isEmpty() && !f0 ? "§7" : "§f";
        g.m_280488_(f_96547_, idDisp + (newStoryId.isEmpty() && !f0 ? "введите ID..." : newStoryId) + (cursorBlink % 20 < 10 && f0 ? "|" : ""), dx + 12, dy + 36, 0xFFFFFF);

        // Title
        g.m_280488_(f_96547_, "§7Заголовок:", dx + 8, dy + 52, 0xAAAAAA);
        boolean f1 = newStoryField == 1;
        g.m_280509_(dx + 8, dy + 62, dx + dw - 8, dy + 76, f1 ? 0xFF222244 : 0xFF1A1A2A);
        String tDisp = newStoryTitle.isEmpty() && !f1 ? "§7" : "§f";
        g.m_280488_(f_96547_, tDisp + (newStoryTitle.isEmpty() && !f1 ? "введите заголовок..." : newStoryTitle) + (cursorBlink % 20 < 10 && f1 ? "|" : ""), dx + 12, dy + 66, 0xFFFFFF);

        // Description
        g.m_280488_(f_96547_, "§7Описание:", dx + 8, dy + 82, 0xAAAAAA);
        boolean f2 = newStoryField == 2;
        g.m_280509_(dx + 8, dy + 92, dx + dw - 8, dy + 106, f2 ? 0xFF222244 : 0xFF1A1A2A);
        String dDisp = newStoryDesc.isEmpty() && !f2 ? "§7" : "§f";
        g.m_280488_(f_96547_, dDisp + (newStoryDesc.isEmpty() && !f2 ? "необязательно" : newStoryDesc) + (cursorBlink % 20 < 10 && f2 ? "|" : ""), dx + 12, dy + 96, 0xFFFFFF);

        // Buttons
        int btnW = (dw - 20) / 2;
        boolean createHov = mx >= dx + 8 && mx <= dx + 8 + btnW && my >= dy + 114 && my <= dy + 128;
        g.m_280509_(dx + 8, dy + 114, dx + 8 + btnW, dy + 128, createHov ? 0xFF22AA22 : 0xFF155520);
        g.m_280137_(f_96547_, "§aСоздать", dx + 8 + btnW / 2, dy + 117, 0xFFFFFF);
        boolean cancelHov = mx >= dx + btnW + 12 && mx <= dx + dw - 8 && my >= dy + 114 && my <= dy + 128;
        g.m_280509_(dx + btnW + 12, dy + 114, dx + dw - 8, dy + 128, cancelHov ? 0xFFAA3333 : 0xFF553333);
        g.m_280137_(f_96547_, "§cОтмена", dx + btnW + 12 + (btnW - 8) / 2, dy + 117, 0xFFFFFF);
    }

    /**
     * Returns "" for null, the string unchanged when m_92895_ reports at most maxW, and otherwise
     * the result of m_92837_ with maxW.
     */
    private String truncStr(String s, int maxW) {
        if (s == null) return "";
        if (f_96547_.m_92895_(s) <= maxW) return s;
        return f_96547_.m_92837_(s, maxW, true);
    }

    /**
     * Draws nothing when selectedStoryIndex or selectedChapterIndex no longer points at an
     * existing story or chapter; showEditChapterDialog stays true in that case.
     */
    private void renderEditChapterDialog(GuiGraphics g, int mx, int my) {
        List<StoryDefinition> stories = new ArrayList<>(StoryRegistry.get().getAll());
        if (selectedStoryIndex < 0 || selectedStoryIndex >= stories.size()) return;
        StoryDefinition story = stories.get(selectedStoryIndex);
        if (selectedChapterIndex < 0 || selectedChapterIndex >= story.getChapterCount()) return;

        int dw = 280, dh = 160;
        int dx = (f_96543_ - dw) / 2, dy = (f_96544_ - dh) / 2;
        g.m_280509_(dx - 2, dy - 2, dx + dw + 2, dy + dh + 2, 0xFF000000);
        g.m_280509_(dx, dy, dx + dw, dy + dh, 0xFF111122);
        g.m_280488_(f_96547_, "§eГлава " + (selectedChapterIndex + 1), dx + 8, dy + 6, 0xFFFFFF);

        // Tree ID
        g.m_280488_(f_96547_, "§7Диалог:", dx + 8, dy + 22, 0xAAAAAA);
        // Field 0 is the tree id box; it can be typed into or filled by clicking one of the listed
        // ids.
        boolean f0 = editChapterField == 0;
        g.m_280509_(dx + 8, dy + 32, dx + dw - 8, dy + 46, f0 ? 0xFF222244 : 0xFF1A1A2A);
        g.m_280488_(f_96547_, (editChapterTreeId.isEmpty() && !f0 ? "§7ID диалога..." : "§f" + editChapterTreeId) + (cursorBlink % 20 < 10 && f0 ? "|" : ""), dx + 12, dy + 36, 0xFFFFFF);

        // Show available dialogue trees
        List<String> treeIds = new ArrayList<>(DialogueRegistry.get().getAllTrees().keySet());
        // Ids come from the registry's key set in its iteration order and only the first 6 are
        // listed; the click handler takes the same sublist, so the n-th row picks the n-th id.
        if (!treeIds.isEmpty()) {
            g.m_280488_(f_96547_, "§7Доступные:", dx + 8, dy + 52, 0x666666);
            int tx = dx + 8, ty = dy + 62;
            for (int ti = 0; ti < Math.min(treeIds.size(), 6); ti++) {
                String tid = treeIds.get(ti);
                if (f_96547_.m_92895_(tid) > dw - 20) tid = f_96547_.m_92837_(tid, dw - 24, true);
                boolean tHov = mx >= tx && mx <= tx + dw - 16 && my >= ty && my <= ty + 10;
                g.m_280509_(tx, ty, tx + dw - 16, ty + 10, tHov ? 0xFF2A3A25 : 0xFF151520);
                g.m_280488_(f_96547_, "§b" + tid, tx + 2, ty + 1, 0xCCCCCC);
                ty += 12;
            }
        }

        // Title
        int belowTrees = dy + 62 + Math.min(treeIds.size(), 6) * 12 + 4;
        // The title and description boxes move down 12 px per listed id. Example with 2 trees:
        // belowTrees = dy + 62 + 24 + 4 = dy + 90, the title box is at dy + 100, the description
        // box at dy + 130 and the buttons at dy + 150.
        g.m_280488_(f_96547_, "§7Заголовок:", dx + 8, belowTrees, 0xAAAAAA);
        boolean f1 = editChapterField == 1;
        g.m_280509_(dx + 8, belowTrees + 10, dx + dw - 8, belowTrees + 24, f1 ? 0xFF222244 : 0xFF1A1A2A);
        g.m_280488_(f_96547_, (editChapterTitle.isEmpty() && !f1 ? "§7название..." : "§f" + editChapterTitle) + (cursorBlink % 20 < 10 && f1 ? "|" : ""), dx + 12, belowTrees + 14, 0xFFFFFF);

        // Description
        g.m_280488_(f_96547_, "§7Описание:", dx + 8, belowTrees + 30, 0xAAAAAA);
        boolean f2 = editChapterField == 2;
        g.m_280509_(dx + 8, belowTrees + 40, dx + dw - 8, belowTrees + 54, f2 ? 0xFF222244 : 0xFF1A1A2A);
        g.m_280488_(f_96547_, (editChapterDesc.isEmpty() && !f2 ? "§7текст..." : "§f" + editChapterDesc) + (cursorBlink % 20 < 10 && f2 ? "|" : ""), dx + 12, belowTrees + 44, 0xFFFFFF);

        // Buttons
        int btnY = belowTrees + 60;
        // Save and Cancel are placed like the other dialogs' buttons, each 130 px wide here
        // because dw is 280.
        int btnW = (dw - 20) / 2;
        boolean saveHov = mx >= dx + 8 && mx <= dx + 8 + btnW && my >= btnY && my <= btnY + 14;
        g.m_280509_(dx + 8, btnY, dx + 8 + btnW, btnY + 14, saveHov ? 0xFF22AA22 : 0xFF155520);
        g.m_280137_(f_96547_, "§aСохранить", dx + 8 + btnW / 2, btnY + 3, 0xFFFFFF);
        boolean cancelHov = mx >= dx + btnW + 12 && mx <= dx + dw - 8 && my >= btnY && my <= btnY + 14;
        g.m_280509_(dx + btnW + 12, btnY, dx + dw - 8, btnY + 14, cancelHov ? 0xFFAA3333 : 0xFF553333);
        g.m_280137_(f_96547_, "§cОтмена", dx + btnW + 12 + (btnW - 8) / 2, btnY + 3, 0xFFFFFF);
    }

    /**
     * Draws the label, a minus button 62 px from the right edge, the value and a plus button 44 px
     * further right; handleClickSettingsInt tests the same x positions. Returns row + 1 so calls
     * can be chained.
     */
    private int drawSettingInt(GuiGraphics g, int x, int y, int w, int mx, int my, int row, String label, String key, int value, int min, int max) {
        int rh = 16, gap = 4;
        int fy = y + row * (rh + gap);
        g.m_280056_(f_96547_, "§e" + label, x, fy + 4, 0xFFFFFF, true);
        int btnX = x + w - 62;
        drawBtn(g, btnX, fy, 18, "-", mx, my);
        g.m_280488_(f_96547_, "§f" + value, btnX + 22, fy + 4, 0xFFFFFF);
        drawBtn(g, btnX + 44, fy, 18, "+", mx, my);
        return row + 1;
    }

    /**
     * The switch is 40 px wide at x + 200, green when on and red when off, brighter on hover;
     * handleClickSettingsToggle tests contentX + 200 to + 240. Returns row + 1 for chaining.
     */
    private int drawSettingToggle(GuiGraphics g, int x, int y, int w, int mx, int my, int row, String label, String key, boolean value) {
        int rh = 16, gap = 4;
        int fy = y + row * (rh + gap);
        g.m_280056_(f_96547_, "§e" + label, x, fy + 4, 0xFFFFFF, true);
        int bx = x + 200;
        boolean hov = mx >= bx && mx <= bx + 40 && my >= fy && my <= fy + rh;
        g.m_280509_(bx, fy, bx + 40, fy + rh, value ? (hov ? 0xFF33CC33 : 0xFF22AA22) : (hov ? 0xFFCC3333 : 0xFFAA2222));
        g.m_280137_(f_96547_, value ? "Вкл" : "Выкл", bx + 20, fy + 3, 0xFFFFFF);
        return row + 1;
    }

    /**
     * Handles left clicks only; other buttons go straight to super. Tests run in a fixed order:
     * sidebar tabs, then the open tab's modal, which takes every click while shown, then that
     * tab's controls. Most branches return true on a hit; a click that hits nothing, and every
     * settings click, reaches the super call at the end.
     */
    @Override
    public boolean m_6375_(double mx, double my, int button) {
        if (button != 0) return super.m_6375_(mx, my, button);
        int panelW = Math.min(480, f_96543_ - 20);
        int px = (f_96543_ - panelW) / 2;
        int topY = 4;

        // Sidebar tabs — tight 20px spacing
        for (int i = 0; i < TABS.length; i++) {
            // Same tab geometry as in drawing: 20 px apart and 18 px tall from topY + 2.
            int ty = topY + 2 + i * 20;
            if (mx >= px && mx <= px + TAB_W && my >= ty && my <= ty + 18) {
                // Switching tabs resets the quest list scroll and the create-tab text focus and
                // rebuilds the buttons, since tab 0 has its own pair. numField, the modal flags
                // and the selections keep their values.
                selectedTab = i; scrollOffset = 0; createField = -1; rebuildButtons(); return true;
            }
        }

        int contentX = px + TAB_W + 6;
        int contentW = panelW - TAB_W - 12;

        if (selectedTab == 0) {
            // The picker is modal, so its clicks are tested before the form beneath it.
            if (showItemPicker) {
                // The picker rectangles are rebuilt from contentW exactly as
                // renderItemPickerOverlay computes them.
                int pickerW = Math.min(260, contentW), pickerH = 200;
                int pickerX = contentX + (contentW - pickerW) / 2;
                int pickerY = (f_96544_ - pickerH) / 2;
                int closePx = pickerX + pickerW - 20, closePy = pickerY + 4;
                if (mx >= closePx && mx <= closePx + 16 && my >= closePy && my <= closePy + 10) { showItemPicker = false; return true; }
                int searchXp = pickerX + 4, searchYp = pickerY + 16;
                // Focusing the picker search unfocuses both create-tab fields and the number
                // boxes.
                if (my >= searchYp && my <= searchYp + 12 && mx >= searchXp && mx <= searchXp + pickerW - 8) {
                    itemPickerSearchFocused = true; createField = -1; numField = -1; cursorBlink = 0; return true;
                }
                // Any picker click that misses the search box unfocuses it, even when it then hits
                // nothing.
                itemPickerSearchFocused = false;
                int listYp = searchYp + 16, listHp = pickerH - 36;
                String searchLower = itemPickerSearch.toLowerCase();
                int py = listYp - itemPickerScroll;
                for (String[] item : REWARD_ITEMS) {
                    String id = item[0], name = item[1];
                    if (!itemPickerSearch.isEmpty() && !name.toLowerCase().contains(searchLower) && !id.toLowerCase().contains(searchLower)) continue;
                    // The extra listYp bounds keep rows scrolled outside the visible list from
                    // being picked; a hit adds the item with count 1 and closes the picker.
                    if (my >= py && my <= py + 14 && mx >= pickerX && mx <= pickerX + pickerW && my >= listYp && my <= listYp + listHp) {
                        createRewardItems.add(new ItemReward(id, 1)); showItemPicker = false; rebuildButtons(); return true;
                    }
                    py += 14;
                }
                // Returning true here means no click reaches the form or the buttons while the
                // picker is open.
                return true;
            }
            int cy = topY + 8; int rh = 16, gap = 3; int row = 0;
            // Text fields are matched on the row band only, with no x test, so a click anywhere
            // across the name or description row focuses that field and leaves number editing.
            if (my >= cy + row * (rh+gap) && my <= cy + row * (rh+gap) + rh) { createField = 0; numField = -1; cursorBlink = 0; rebuildButtons(); return true; }
            row++;
            if (my >= cy + row * (rh+gap) && my <= cy + row * (rh+gap) + rh) { createField = 1; numField = -1; cursorBlink = 0; rebuildButtons(); return true; }
            row++;
            // Profession buttons — 4 cols, 4 rows (spacing 14)
            int profCols = 4, profGap = 3;
            // Profession and target cells are recomputed from contentW exactly as renderCreateTab
            // computes them from w.
            int profW = (contentW - 40 - profGap * (profCols - 1)) / profCols;
            for (int i = 0; i < PROFS.length; i++) {
                int pr = i / profCols, pc = i % profCols;
                int bx = contentX + 40 + pc * (profW + profGap), by = cy + row * (rh+gap) + pr * (rh-2);
                if (mx >= bx && mx <= bx + profW && my >= by && my <= by + rh - 2) { createProf = i; rebuildButtons(); return true; }
            }
            row += (int) Math.ceil((double) PROFS.length / profCols);
            // Type buttons
            int tGap = 3; int tW = (contentW - 40 - tGap * (TYPES.length - 1)) / TYPES.length;
            for (int i = 0; i < TYPES.length; i++) {
                int bx = contentX + 40 + i * (tW + tGap), by = cy + row * (rh+gap);
                // A type change resets createTarget to 0 because the target list may switch
                // between mob and gather items.
                if (mx >= bx && mx <= bx + tW && my >= by && my <= by + rh) { createType = i; createTarget = 0; rebuildButtons(); return true; }
            }
            row++;
            // Target buttons — 4 per row
            QuestType type = QuestType.valueOf(TYPES[createType][0]);
            // The target list is chosen by the same KILL and HUNT rule as in drawing, so the cell
            // count matches what is shown.
            String[] tgtIds = (type == QuestType.KILL || type == QuestType.HUNT) ? KILL_IDS : GATHER_IDS;
            int tCols = 4, tG = 3;
            int tCeW = (contentW - 40 - tG * (tCols - 1)) / tCols;
            for (int i = 0; i < tgtIds.length; i++) {
                int tr = i / tCols, tc = i % tCols;
                int bx = contentX + 40 + tc * (tCeW + tG), by = cy + row * (rh+gap) + tr * (rh-2);
                if (mx >= bx && mx <= bx + tCeW && my >= by && my <= by + rh - 2) { createTarget = i; rebuildButtons(); return true; }
            }
            row += (int) Math.ceil((double) tgtIds.length / tCols);
            // Count
            int btnY = cy + row * (rh + gap);
            // The count row is hit-tested over 14 px, the height drawBtn uses for the minus and
            // plus buttons.
            if (my >= btnY && my <= btnY + 14) {
                if (mx >= contentX + 60 && mx <= contentX + 60 + 18) {
                    // Minus or plus while typing drops the typed digits and steps the last
                    // committed value. Example: createCount 10 with "25" typed, plus gives 11.
                    if (numField == 0) { numField = -1; numBuffer = ""; }
                    // The count stops at 1 on the way down; plus has no upper bound here, while
                    // typed values are capped at 9999 in applyNumField.
                    createCount = Math.max(1, createCount - 1); rebuildButtons(); return true;
                }
                if (mx >= contentX + 82 && mx <= contentX + 82 + 30) {
                    // Clicking the box starts editing with the current value already in the
                    // buffer.
                    numField = 0; createField = -1; numBuffer = String.valueOf(createCount); cursorBlink = 0; return true;
                }
                if (mx >= contentX + 114 && mx <= contentX + 114 + 18) {
                    if (numField == 0) { numField = -1; numBuffer = ""; }
                    createCount++; rebuildButtons(); return true;
                }
                // Diff stars
                for (int i = 1; i <= 5; i++) {
                    // Stars start at contentX + 184 and are 20 px apart, the same positions
                    // renderCreateTab draws.
                    int bx = contentX + 184 + (i - 1) * 20;
                    if (mx >= bx && mx <= bx + 18) { createDiff = i; rebuildButtons(); return true; }
                }
            }
            row++;
            // Emeralds
            btnY = cy + row * (rh + gap);
            if (my >= btnY && my <= btnY + 14) {
                if (mx >= contentX + 76 && mx <= contentX + 76 + 18) {
                    if (numField == 1) { numField = -1; numBuffer = ""; }
                    // Emeralds stop at 0 on the way down, and plus has no upper bound here.
                    createEmeralds = Math.max(0, createEmeralds - 1); rebuildButtons(); return true;
                }
                if (mx >= contentX + 98 && mx <= contentX + 98 + 30) {
                    numField = 1; createField = -1; numBuffer = String.valueOf(createEmeralds); cursorBlink = 0; return true;
                }
                if (mx >= contentX + 130 && mx <= contentX + 130 + 18) {
                    if (numField == 1) { numField = -1; numBuffer = ""; }
                    createEmeralds++; rebuildButtons(); return true;
                }
            }
            row++;
            // Extra items
            row++;
            int addBtnX = contentX + 84;
            // The add button is on the label row, one row above the first reward row, which is why
            // it uses row - 1.
            int addBtnY = cy + (row - 1) * (rh + gap);
            if (mx >= addBtnX && mx <= addBtnX + 18 && my >= addBtnY && my <= addBtnY + 14) {
                // The + button toggles the picker and clears its scroll and search text each time.
                showItemPicker = !showItemPicker; itemPickerScroll = 0; itemPickerSearch = ""; return true;
            }
            // Reward rows start one row below the add button, one row each, with the remove box 18
            // px from the right edge as drawn.
            int riRow = row;
            for (int ri = 0; ri < createRewardItems.size(); ri++) {
                int rmX = contentX + contentW - 18, rmY = cy + riRow * (rh + gap);
                if (mx >= rmX && mx <= rmX + 16 && my >= rmY && my <= rmY + 14) {
                    // The int index removes by position, so the row clicked is the entry removed.
                    createRewardItems.remove(ri); rebuildButtons(); return true;
                }
                riRow++;
            }
            row++;

        }

        // Tab 1: Quest list clicks
        if (selectedTab == 1) {
            int descH = selectedQuestForInfo != null ? 60 : 0;
            // viewH is computed with the same formula as renderQuestsTab so hidden rows react to
            // no clicks.
            int viewH = Math.min(200, f_96544_ - 130 - descH);

            // Check search bar click
            int searchY = topY + 8;
            // searchY is the same y the search bar is drawn at, and the bar is 12 px tall from
            // searchY - 1.
            int searchX = contentX + 56;

            // Click on search field
            if (my >= searchY - 1 && my <= searchY + 11 && mx >= searchX && mx <= searchX + contentW - 56) {
                questSearchFocused = true; cursorBlink = 0; return true;
            }
            // A click anywhere else on this tab unfocuses the search before the rows are tested.
            questSearchFocused = false;

            // Check item clicks
            int cy = searchY + 16 - scrollOffset + 12; // After search bar, separator + stats line
            // The group map is rebuilt with the same filter and prefix rule as in drawing, so the
            // n-th header and row match what is on screen.
            List<QuestDefinition> allQuests = QuestConfig.getAllQuests();
            String searchLower = questSearch.toLowerCase();
            LinkedHashMap<String, List<QuestDefinition>> groups = new LinkedHashMap<>();
            for (QuestDefinition q : allQuests) {
                String id = q.getId();
                if (!questSearch.isEmpty() && !q.getTitle().toLowerCase().contains(searchLower) && !id.toLowerCase().contains(searchLower)) continue;
                String prof = id.contains("_") ? id.substring(0, id.indexOf('_')) : "other";
                groups.computeIfAbsent(prof, k -> new ArrayList<>()).add(q);
            }

            for (Map.Entry<String, List<QuestDefinition>> entry : groups.entrySet()) {
                String prof = entry.getKey();
                List<QuestDefinition> quests = entry.getValue();
                boolean collapsed = collapsedGroups.getOrDefault(prof, false);

                // A header click spans the full width: the button span changes the quests' states
                // and anywhere else flips collapse.
                if (my >= cy && my <= cy + 16 && mx >= contentX && mx <= contentX + contentW) {
                    boolean btnHov = mx >= contentX + contentW - 56 && mx <= contentX + contentW - 18;
                    if (btnHov) {
                        // When every quest in the group is disabled all are toggled on; otherwise
                        // only the enabled ones are toggled, which leaves the whole group
                        // disabled. Example: 3 quests with 1 disabled gives allDisabled false, so
                        // the 2 enabled ones are toggled off.
                        boolean allDisabled = quests.stream().allMatch(q -> QuestConfig.isQuestDisabled(q.getId()));
                        for (QuestDefinition q : quests) {
                            boolean disabled = QuestConfig.isQuestDisabled(q.getId());
                            if ((allDisabled && disabled) || (!allDisabled && !disabled)) QuestConfig.toggleQuest(q.getId());
                        }
                        return true;
                    }
                    // Collapsing writes to the static map, so the group stays collapsed while this
                    // screen is reopened.
                    collapsedGroups.put(prof, !collapsed);
                    return true;
                }
                // The header step of 18 px is skipped for a hit header, since that branch returns
                // first.
                cy += 18;
                if (!collapsed) {
                    for (QuestDefinition q : quests) {
                        boolean isCustom = q.getId().startsWith("custom_");
                        int toggleX = isCustom ? contentX + contentW - 82 : contentX + contentW - 42;
                        int toggleW = 38;

                        // Only rows overlapping the visible band react, measured from the list top
                        // at searchY + 16; rows hidden above or below cannot be hit.
                        if (cy + 16 > searchY + 16 && cy < searchY + 16 + viewH) {
                            if (isCustom && my >= cy && my <= cy + 14 && mx >= contentX + contentW - 42 && mx <= contentX + contentW - 4) {
                                // Delete is tested before the toggle because both buttons lie in
                                // the same row; deleting the selected quest also closes its info
                                // panel.
                                QuestConfig.removeCustomQuest(q.getId());
                                if (selectedQuestForInfo == q) selectedQuestForInfo = null;
                                return true;
                            }
                            // Toggle button (always visible)
                            if (my >= cy && my <= cy + 14 && mx >= toggleX && mx <= toggleX + toggleW) {
                                QuestConfig.toggleQuest(q.getId());
                                return true;
                            }
                            // Click on row to select (show description)
                            if (my >= cy && my <= cy + 14 && mx >= contentX && mx < toggleX) {
                                // Clicking left of the toggle selects the quest, and clicking the
                                // selected quest again deselects it.
                                selectedQuestForInfo = (selectedQuestForInfo == q) ? null : q;
                                return true;
                            }
                        }
                        cy += 16;
                    }
                }
            }
        }

        // Tab 2: Settings clicks
        if (selectedTab == 2) {
            // cy, rh and gap match renderSettingsTab; none of these calls returns early, so a
            // settings click still reaches super at the end.
            int cy = topY + 8;
            int rh = 16;
            int gap = 4;
            int row = 0;

            // General Settings header
            row++;

            // Each call tests one row and returns the next index, in the same order drawSettingInt
            // and drawSettingToggle were called.
            row = handleClickSettingsInt(mx, my, contentX, contentW, cy, rh, gap, row, "partySize", WayoraConfig.maxPartySize, 2, 16);
            row = handleClickSettingsInt(mx, my, contentX, contentW, cy, rh, gap, row, "guildCost", WayoraConfig.guildCreateCost, 32, 1024);
            row = handleClickSettingsInt(mx, my, contentX, contentW, cy, rh, gap, row, "cooldown", WayoraConfig.villagerCooldownSeconds, 0, 3600);
            row = handleClickSettingsInt(mx, my, contentX, contentW, cy, rh, gap, row, "timeLimit", WayoraConfig.questTimeLimitDays, 0, 30);

            // Visual Settings header
            row++;
            // Two increments here match the blank row and the header row in drawing.
            row++; // for header spacing
            row = handleClickSettingsToggle(mx, my, contentX, cy, rh, gap, row, "sounds", WayoraConfig.playSounds);
            row = handleClickSettingsToggle(mx, my, contentX, cy, rh, gap, row, "particles", WayoraConfig.showParticles);
            row = handleClickSettingsToggle(mx, my, contentX, cy, rh, gap, row, "chatPrefix", WayoraConfig.showChatPrefixes);
            row = handleClickSettingsToggle(mx, my, contentX, cy, rh, gap, row, "hud", WayoraConfig.showQuestHUD);

            // Trust & Skills header
            row++;
            row++; // for header spacing
            row = handleClickSettingsInt(mx, my, contentX, contentW, cy, rh, gap, row, "trustPerQuest", WayoraConfig.trustPerQuest, 1, 100);
            row = handleClickSettingsInt(mx, my, contentX, contentW, cy, rh, gap, row, "trustPerSkill", WayoraConfig.trustPerSkill, 1, 100);
            row = handleClickSettingsInt(mx, my, contentX, contentW, cy, rh, gap, row, "skillUnlockLevel", WayoraConfig.skillUnlockLevel, 1, 10);
            row = handleClickSettingsInt(mx, my, contentX, contentW, cy, rh, gap, row, "maxTrust", WayoraConfig.maxTrust, 100, 9999);
            // Registered entries are walked in the same order as in drawing, with the same Integer
            // and Boolean checks deciding which helper runs.
            for (WayoraConfigAPI.ConfigEntry<?> e : WayoraConfigAPI.getCustomEntries()) {
                if (e.defaultValue instanceof Integer) row = handleClickSettingsInt(mx, my, contentX, contentW, cy, rh, gap, row, e.key, (Integer) e.get(), (Integer) e.minValue, (Integer) e.maxValue);
                else if (e.defaultValue instanceof Boolean) row = handleClickSettingsToggle(mx, my, contentX, cy, rh, gap, row, e.key, (Boolean) e.get());
            }
        }

        // Tab 3: Dialogue clicks
        if (selectedTab == 3) {
            // While the new-dialogue dialog is open every click on this tab is taken by it.
            if (showNewDialogueDialog) {
                int dw = 260, dh = 100;
                int dx = (f_96543_ - dw) / 2, dy = (f_96544_ - dh) / 2;
                if (my >= dy + 20 && my <= dy + 34 && mx >= dx + 30 && mx <= dx + dw - 8) {
                    newDialogueField = 0; cursorBlink = 0; return true;
                }
                if (my >= dy + 40 && my <= dy + 54 && mx >= dx + 30 && mx <= dx + dw - 8) {
                    newDialogueField = 1; cursorBlink = 0; return true;
                }
                // Create
                int btnW = (dw - 20) / 2;
                if (my >= dy + 68 && my <= dy + 82) {
                    if (mx >= dx + 8 && mx <= dx + 8 + btnW) {
                        // A tree is created only for a non-empty id not yet in the registry; it
                        // starts with one greeting node and one choice that ends the dialogue.
                        if (!newDialogueId.isEmpty() && DialogueRegistry.get().getTree(newDialogueId) == null) {
                            DialogueTree newTree = DialogueBuilder.create(newDialogueId, newDialogueProf)
                                .start("", "Здравствуй!")
                                .choice("Прощай").end()
                                .done().build();
                            DialogueRegistry.get().register(newTree);
                            // The new tree is assumed to be at the last index of the values list
                            // for the selection.
                            dialogueTreeIndex = new ArrayList<>(DialogueRegistry.get().getAllTrees().values()).size() - 1;
                        }
                        // Whether or not a tree was made, the dialog closes and its fields reset;
                        // an empty or taken id closes it without a message.
                        showNewDialogueDialog = false;
                        newDialogueId = ""; newDialogueProf = ""; newDialogueField = -1;
                        return true;
                    }
                    if (mx >= dx + btnW + 12 && mx <= dx + dw - 8) {
                        showNewDialogueDialog = false;
                        newDialogueId = ""; newDialogueProf = ""; newDialogueField = -1;
                        return true;
                    }
                }
                return true;
            }

            List<DialogueTree> trees = new ArrayList<>(DialogueRegistry.get().getAllTrees().values());
            // ry is the add button row, matching renderDialogueTab's y + 18 with y = topY + 8.
            int ry = topY + 8 + 18, rh = 16, gap = 2;
            int listBottom = f_96544_ - 60;
            int listStart = ry + rh + gap + 2;

            // Add button
            if (my >= ry && my <= ry + rh && mx >= contentX && mx <= contentX + contentW) {
                // Opening the dialog focuses the id field at once so typed keys go to it.
                showNewDialogueDialog = true; newDialogueId = ""; newDialogueProf = ""; newDialogueField = 0; cursorBlink = 0;
                return true;
            }

            int scrollY = listStart - dialogueScroll;
            for (int i = 0; i < trees.size(); i++) {
                DialogueTree tree = trees.get(i);
                // The same skip and stop tests as in drawing keep row indexes in step with what is
                // shown.
                if (scrollY + rh < listStart - 4) { scrollY += rh + gap; continue; }
                if (scrollY > listBottom + 4) break;
                if (my >= scrollY && my <= scrollY + rh && mx >= contentX && mx <= contentX + contentW) {
                    // Delete button
                    if (mx >= contentX + contentW - 20 && mx <= contentX + contentW - 4) {
                        // Deleting clears the registry and registers again every tree except index
                        // i, in list order.
                        DialogueRegistry.get().clear();
                        for (int j = 0; j < trees.size(); j++) {
                            if (j != i) DialogueRegistry.get().register(trees.get(j));
                        }
                        // If the selection was at or past the last remaining index it moves back
                        // one. Example: 3 trees with index 2 selected gives index 1 after a
                        // delete.
                        if (dialogueTreeIndex >= trees.size() - 1) dialogueTreeIndex = Math.max(0, trees.size() - 2);
                        return true;
                    }
                    dialogueTreeIndex = i; return true;
                }
                scrollY += rh + gap;
            }

            // Open editor button
            if (dialogueTreeIndex >= 0 && dialogueTreeIndex < trees.size()) {
                // listBottom + 20 is the editor button's y in drawing, and it opens the selected
                // tree in DialogueEditorScreen.
                int btnY = listBottom + 20;
                if (my >= btnY && my <= btnY + 18 && mx >= contentX && mx <= contentX + contentW) {
                    DialogueTree tree = trees.get(dialogueTreeIndex);
                    Minecraft.m_91087_().m_91152_(new DialogueEditorScreen(tree));
                    return true;
                }
            }
        }

        // Tab 4: Stories clicks
        if (selectedTab == 4) {
            // While the new-story dialog is open every click on this tab is taken by it.
            if (showNewStoryDialog) {
                int dw = 260, dh = 140;
                int dx = (f_96543_ - dw) / 2, dy = (f_96544_ - dh) / 2;
                // The three boxes are tested at the same y bands the dialog draws them at, 30 px
                // apart.
                if (my >= dy + 32 && my <= dy + 46 && mx >= dx + 8 && mx <= dx + dw - 8) { newStoryField = 0; cursorBlink = 0; return true; }
                if (my >= dy + 62 && my <= dy + 76 && mx >= dx + 8 && mx <= dx + dw - 8) { newStoryField = 1; cursorBlink = 0; return true; }
                if (my >= dy + 92 && my <= dy + 106 && mx >= dx + 8 && mx <= dx + dw - 8) { newStoryField = 2; cursorBlink = 0; return true; }
                int btnW = (dw - 20) / 2;
                if (my >= dy + 114 && my <= dy + 128) {
                    if (mx >= dx + 8 && mx <= dx + 8 + btnW) {
                        // A story is created only when both id and title are set and the id is not
                        // already registered; it is registered locally and its saved tag is sent
                        // with QuestNetwork.saveStory.
                        if (!newStoryId.isEmpty() && !newStoryTitle.isEmpty() && !StoryRegistry.get().has(newStoryId)) {
                            StoryDefinition story = new StoryDefinition(newStoryId, newStoryTitle, newStoryDesc);
                            StoryRegistry.get().register(story);
                            QuestNetwork.saveStory(story.save());
                            // The new story is assumed to be at the last index of getAll() for the
                            // selection.
                            selectedStoryIndex = new ArrayList<>(StoryRegistry.get().getAll()).size() - 1;
                        }
                        showNewStoryDialog = false; newStoryId = ""; newStoryTitle = ""; newStoryDesc = ""; newStoryField = -1;
                        return true;
                    }
                    if (mx >= dx + btnW + 12 && mx <= dx + dw - 8) {
                        showNewStoryDialog = false; newStoryId = ""; newStoryTitle = ""; newStoryDesc = ""; newStoryField = -1;
                        return true;
                    }
                }
                return true;
            }
            // While the edit-chapter dialog is open every click on this tab is taken by it.
            if (showEditChapterDialog) {
                int dw = 280, dh = 160;
                int dx = (f_96543_ - dw) / 2, dy = (f_96544_ - dh) / 2;
                if (my >= dy + 32 && my <= dy + 46 && mx >= dx + 8 && mx <= dx + dw - 8) { editChapterField = 0; cursorBlink = 0; return true; }
                List<String> treeIds = new ArrayList<>(DialogueRegistry.get().getAllTrees().keySet());
                int ty = dy + 62;
                // Only the first 6 ids are listed, as in renderEditChapterDialog.
                for (String tid : treeIds.subList(0, Math.min(treeIds.size(), 6))) {
                    // Picking a listed id fills the tree id field and unfocuses all fields.
                    if (my >= ty && my <= ty + 10 && mx >= dx + 8 && mx <= dx + dw - 8) { editChapterTreeId = tid; editChapterField = -1; cursorBlink = 0; return true; }
                    ty += 12;
                }
                // belowTrees is recomputed exactly as renderEditChapterDialog does, so the title,
                // description and button bands line up.
                int belowTrees = dy + 62 + Math.min(treeIds.size(), 6) * 12 + 4;
                if (my >= belowTrees + 10 && my <= belowTrees + 24 && mx >= dx + 8 && mx <= dx + dw - 8) { editChapterField = 1; cursorBlink = 0; return true; }
                if (my >= belowTrees + 40 && my <= belowTrees + 54 && mx >= dx + 8 && mx <= dx + dw - 8) { editChapterField = 2; cursorBlink = 0; return true; }
                int btnY = belowTrees + 60;
                int btnW = (dw - 20) / 2;
                if (my >= btnY && my <= btnY + 14) {
                    if (mx >= dx + 8 && mx <= dx + 8 + btnW) {
                        List<StoryDefinition> stories = new ArrayList<>(StoryRegistry.get().getAll());
                        if (selectedStoryIndex >= 0 && selectedStoryIndex < stories.size()) {
                            StoryDefinition story = stories.get(selectedStoryIndex);
                            if (selectedChapterIndex >= 0 && selectedChapterIndex < story.getChapterCount()) {
                                StoryDefinition.ChapterEntry ch = story.getChapter(selectedChapterIndex);
                                // The chapter entry's fields are written in place and the whole
                                // story is then sent through QuestNetwork.saveStory.
                                ch.treeId = editChapterTreeId; ch.title = editChapterTitle; ch.description = editChapterDesc;
                                QuestNetwork.saveStory(story.save());
                            }
                        }
                        showEditChapterDialog = false; editChapterField = -1;
                        return true;
                    }
                    // Cancel only closes; the edit strings are loaded again from the chapter the
                    // next time the dialog opens.
                    if (mx >= dx + btnW + 12 && mx <= dx + dw - 8) { showEditChapterDialog = false; editChapterField = -1; return true; }
                }
                return true;
            }

            List<StoryDefinition> stories = new ArrayList<>(StoryRegistry.get().getAll());
            int ry = topY + 8 + 18, rh = 16, gap = 2;
            int listBottom = f_96544_ / 2; // as drawn
            int listStart = ry + rh + gap + 2;

            // Add story button
            if (my >= ry && my <= ry + rh && mx >= contentX && mx <= contentX + contentW) {
                // Opening the dialog focuses the id field at once so typed keys go to it.
                showNewStoryDialog = true; newStoryId = ""; newStoryTitle = ""; newStoryDesc = ""; newStoryField = 0; cursorBlink = 0;
                return true;
            }

            int scrollY = listStart - storyScroll;
            for (int i = 0; i < stories.size(); i++) {
                StoryDefinition story = stories.get(i);
                if (scrollY + rh < listStart - 4) { scrollY += rh + gap; continue; }
                if (scrollY > listBottom + 4) break;
                if (my >= scrollY && my <= scrollY + rh && mx >= contentX && mx <= contentX + contentW) {
                    if (mx >= contentX + contentW - 20 && mx <= contentX + contentW - 4) {
                        // Deletion removes the story locally and sends a CompoundTag carrying its
                        // id and a remove flag through the same saveStory call used for updates.
                        StoryRegistry.get().remove(story.getId());
                        CompoundTag removeTag = new CompoundTag();
                        removeTag.m_128359_("id", story.getId());
                        removeTag.m_128379_("remove", true);
                        QuestNetwork.saveStory(removeTag);
                        // If the selection was at or past the last remaining index it moves back
                        // one, as in the dialogue list.
                        if (selectedStoryIndex >= stories.size() - 1) selectedStoryIndex = Math.max(0, stories.size() - 2);
                        return true;
                    }
                    // Selecting a story clears the chapter selection, since chapter indexes belong
                    // to a single story.
                    selectedStoryIndex = i; selectedChapterIndex = -1; return true;
                }
                scrollY += rh + gap;
            }

            // Chapter clicks
            if (selectedStoryIndex >= 0 && selectedStoryIndex < stories.size()) {
                StoryDefinition story = stories.get(selectedStoryIndex);
                // listBottom + 32 equals the drawn chapter heading at infoY + 28, and rows start
                // 12 px lower.
                int chStartY = listBottom + 32;
                int chY = chStartY + 12;
                for (int ci = 0; ci < story.getChapterCount(); ci++) {
                    if (chY + 12 > f_96544_ - 24) break; // as drawn, above the Close button
                    if (my >= chY && my <= chY + 12 && mx >= contentX && mx <= contentX + contentW) {
                        // Delete chapter
                        if (mx >= contentX + contentW - 16 && mx <= contentX + contentW - 4) {
                            // Removing a chapter shifts later chapters down one index; the
                            // selection is cleared only if it now points past the end.
                            story.removeChapter(ci);
                            if (selectedChapterIndex >= story.getChapterCount()) selectedChapterIndex = -1;
                            QuestNetwork.saveStory(story.save());
                            return true;
                        }
                        // Open chapter edit dialog
                        selectedChapterIndex = ci;
                        // Opening a chapter copies its tree id, title and description into the
                        // edit strings, with null read as empty, and leaves every field unfocused.
                        StoryDefinition.ChapterEntry ch = story.getChapter(ci);
                        showEditChapterDialog = true;
                        editChapterTreeId = ch.treeId != null ? ch.treeId : "";
                        editChapterTitle = ch.title != null ? ch.title : "";
                        editChapterDesc = ch.description != null ? ch.description : "";
                        editChapterField = -1;
                        cursorBlink = 0;
                        return true;
                    }
                    chY += 14;
                }

                // Add chapter button
                int btnY = listBottom - 16;
                // The left half of the button row adds a chapter titled with its 1-based number,
                // then sends the saved story.
                if (my >= btnY && my <= btnY + 14 && mx >= contentX && mx <= contentX + contentW/2 - 2) {
                    String chTitle = "Глава " + (story.getChapterCount() + 1);
                    story.addChapter("", chTitle, "", -1);
                    QuestNetwork.saveStory(story.save());
                    return true;
                }
                // Open dialogue editor button
                if (my >= btnY && my <= btnY + 14 && mx >= contentX + contentW/2 + 2 && mx <= contentX + contentW) {
                    // Find first chapter that has a treeId
                    String treeId = null;
                    // The editor opens the first chapter's tree that has a non-empty tree id and
                    // is found in the registry.
                    for (int ci = 0; ci < story.getChapterCount(); ci++) {
                        StoryDefinition.ChapterEntry ch = story.getChapter(ci);
                        if (ch.treeId != null && !ch.treeId.isEmpty()) { treeId = ch.treeId; break; }
                    }
                    if (treeId != null) {
                        DialogueTree existingTree = DialogueRegistry.get().getTree(treeId);
                        if (existingTree != null) {
                            Minecraft.m_91087_().m_91152_(new DialogueEditorScreen(existingTree));
                            return true;
                        }
                    }
                    // Create new dialogue tree for this story
                    String newTreeId = "story_" + story.getId();
                    // With no such chapter or no registered tree, a new tree with id story_ plus
                    // the story id is built with one greeting node and one ending choice,
                    // registered and opened; no chapter is linked to it here.
                    DialogueTree newTree = DialogueBuilder.create(newTreeId, "")
                        .start("", "Здравствуй!")
                        .choice("Прощай").end()
                        .done().build();
                    DialogueRegistry.get().register(newTree);
                    Minecraft.m_91087_().m_91152_(new DialogueEditorScreen(newTree));
                    return true;
                }
            }
        }

        return super.m_6375_(mx, my, button);
    }

    /**
     * Scrolls the open tab's list by 16 px per unit of delta (14 px, one row, for the item
     * picker), subtracting so a positive delta lowers the offset; each offset stops at 0. The
     * picker offset moves only while the picker is open on tab 0, and the method returns true in
     * every case.
     */
    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        if (selectedTab == 1) { scrollOffset -= (int)(delta * 16); scrollOffset = Math.max(0, scrollOffset); }
        if (selectedTab == 3) { dialogueScroll -= (int)(delta * 16); dialogueScroll = Math.max(0, dialogueScroll); }
        if (selectedTab == 4) { storyScroll -= (int)(delta * 16); storyScroll = Math.max(0, storyScroll); }
        if (showItemPicker && selectedTab == 0) { itemPickerScroll -= (int)(delta * 14); itemPickerScroll = Math.max(0, itemPickerScroll); }
        return true;
    }

    // ── Keyboard ──
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Dialogue tab: dialog field input
        if (showNewDialogueDialog && newDialogueField >= 0) {
            // While this dialog has a focused field it takes every key. Escape cancels and clears
            // it, Backspace drops the field's last character, and the enter keys move from id to
            // profession, then create. Returning true for other keys keeps them from reaching the
            // screen-level handlers below.
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) { showNewDialogueDialog = false; newDialogueId = ""; newDialogueProf = ""; newDialogueField = -1; return true; }
            if (keyCode == GLFW.GLFW_KEY_BACKSPACE) {
                String s = (newDialogueField == 0) ? newDialogueId : newDialogueProf;
                if (!s.isEmpty()) {
                    if (newDialogueField == 0) newDialogueId = s.substring(0, s.length()-1);
                    else newDialogueProf = s.substring(0, s.length()-1);
                }
                cursorBlink = 0; return true;
            }
            // Enter in the id field only moves focus to profession; in the profession field it
            // runs the same create rule as the Create button and closes the dialog.
            if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
                if (newDialogueField == 0) newDialogueField = 1;
                else {
                    if (!newDialogueId.isEmpty() && DialogueRegistry.get().getTree(newDialogueId) == null) {
                        DialogueTree newTree = DialogueBuilder.create(newDialogueId, newDialogueProf)
                            .start("", "Здравствуй!")
                            .choice("Прощай").end()
                            .done().build();
                        DialogueRegistry.get().register(newTree);
                        dialogueTreeIndex = new ArrayList<>(DialogueRegistry.get().getAllTrees().values()).size() - 1;
                    }
                    showNewDialogueDialog = false; newDialogueId = ""; newDialogueProf = ""; newDialogueField = -1;
                }
                return true;
            }
            return true;
        }

        // Stories tab: dialog field input
        if (showNewStoryDialog && newStoryField >= 0) {
            // Escape closes the new-story dialog and clears its three fields.
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) { showNewStoryDialog = false; newStoryId = ""; newStoryTitle = ""; newStoryDesc = ""; newStoryField = -1; return true; }
            if (keyCode == GLFW.GLFW_KEY_BACKSPACE) {
                // Backspace drops the last character of the focused field; field 2 and any higher
                // value map to the description.
                String s = switch(newStoryField) { case 0 -> newStoryId; case 1 -> newStoryTitle; default -> newStoryDesc; };
                if (!s.isEmpty()) {
                    switch(newStoryField) { case 0 -> newStoryId = s.substring(0, s.length()-1); case 1 -> newStoryTitle = s.substring(0, s.length()-1); default -> newStoryDesc = s.substring(0, s.length()-1); }
                }
                cursorBlink = 0; return true;
            }
            if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
                // Enter steps id, title, description, and on the description applies the same
                // create rule as the Create button.
                if (newStoryField < 2) newStoryField++;
                else {
                    if (!newStoryId.isEmpty() && !newStoryTitle.isEmpty() && !StoryRegistry.get().has(newStoryId)) {
                        StoryDefinition story = new StoryDefinition(newStoryId, newStoryTitle, newStoryDesc);
                        StoryRegistry.get().register(story);
                        QuestNetwork.saveStory(story.save());
                        selectedStoryIndex = new ArrayList<>(StoryRegistry.get().getAll()).size() - 1;
                    }
                    showNewStoryDialog = false; newStoryId = ""; newStoryTitle = ""; newStoryDesc = ""; newStoryField = -1;
                }
                return true;
            }
            return true;
        }

        // Edit chapter dialog input
        if (showEditChapterDialog && editChapterField >= 0) {
            // Escape closes the chapter dialog without saving; the edit strings are reloaded from
            // the chapter when it is next opened.
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) { showEditChapterDialog = false; editChapterField = -1; return true; }
            if (keyCode == GLFW.GLFW_KEY_BACKSPACE) {
                String s = switch(editChapterField) { case 0 -> editChapterTreeId; case 1 -> editChapterTitle; default -> editChapterDesc; };
                if (!s.isEmpty()) {
                    switch(editChapterField) { case 0 -> editChapterTreeId = s.substring(0, s.length()-1); case 1 -> editChapterTitle = s.substring(0, s.length()-1); default -> editChapterDesc = s.substring(0, s.length()-1); }
                }
                cursorBlink = 0; return true;
            }
            if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
                // Enter steps tree id, title, description, and on the description writes the
                // fields to the chapter and sends the story, like the Save button.
                if (editChapterField < 2) editChapterField++;
                else {
                    // Save and close
                    List<StoryDefinition> stories = new ArrayList<>(StoryRegistry.get().getAll());
                    if (selectedStoryIndex >= 0 && selectedStoryIndex < stories.size()) {
                        StoryDefinition story = stories.get(selectedStoryIndex);
                        if (selectedChapterIndex >= 0 && selectedChapterIndex < story.getChapterCount()) {
                            StoryDefinition.ChapterEntry ch = story.getChapter(selectedChapterIndex);
                            ch.treeId = editChapterTreeId; ch.title = editChapterTitle; ch.description = editChapterDesc;
                            QuestNetwork.saveStory(story.save());
                        }
                    }
                    showEditChapterDialog = false; editChapterField = -1;
                }
                return true;
            }
            return true;
        }

        // Outside the dialogs, Escape unwinds one level at a time: number typing first, then the
        // item picker, and only then the whole screen. The focused quest search takes Escape below.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE && !(selectedTab == 1 && questSearchFocused)) {
            if (numField >= 0) { numField = -1; numBuffer = ""; return true; }
            if (showItemPicker) { showItemPicker = false; return true; }
            Minecraft.m_91087_().m_91152_(null); return true;
        }
        // K closes the menu, except while a text field has focus
        if (keyCode == GLFW.GLFW_KEY_K && !(selectedTab == 0 && (createField >= 0 || (showItemPicker && itemPickerSearchFocused)))
                && !(selectedTab == 1 && questSearchFocused)) { Minecraft.m_91087_().m_91152_(null); return true; }

        // While a number box is focused, keys other than Backspace and Enter are swallowed here;
        // digits arrive through m_5534_.
        if (numField >= 0) {
            if (keyCode == GLFW.GLFW_KEY_BACKSPACE) { if (!numBuffer.isEmpty()) numBuffer = numBuffer.substring(0, numBuffer.length()-1); cursorBlink = 0; return true; }
            // Enter commits the buffer through applyNumField, which clamps it and clears numField.
            if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) { applyNumField(); return true; }
            return true;
        }

        // Backspace in the picker search also resets the picker scroll, since the filtered list
        // changes; Enter only unfocuses the search.
        if (selectedTab == 0 && showItemPicker && itemPickerSearchFocused) {
            if (keyCode == GLFW.GLFW_KEY_BACKSPACE) { if (!itemPickerSearch.isEmpty()) itemPickerSearch = itemPickerSearch.substring(0, itemPickerSearch.length()-1); cursorBlink = 0; itemPickerScroll = 0; return true; }
            if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) { itemPickerSearchFocused = false; return true; }
            return true;
        }

        // Only Backspace and Enter are handled for the create-tab text fields; other keys go on to
        // the remaining checks and then super.
        if (selectedTab == 0 && createField >= 0) {
            String current = (createField == 0) ? createName : createDesc;
            if (keyCode == GLFW.GLFW_KEY_BACKSPACE) { if (!current.isEmpty()) { if (createField == 0) createName = current.substring(0, current.length()-1); else createDesc = current.substring(0, current.length()-1); } cursorBlink = 0; return true; }
            if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) { createField = -1; return true; }
        }

        // Quest list search field keyboard
        if (selectedTab == 1 && questSearchFocused) {
            // Editing the quest search resets the list scroll so the filtered results start at the
            // top.
            if (keyCode == GLFW.GLFW_KEY_BACKSPACE) { if (!questSearch.isEmpty()) questSearch = questSearch.substring(0, questSearch.length()-1); cursorBlink = 0; scrollOffset = 0; return true; }
            if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) { questSearchFocused = false; return true; }
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) { questSearchFocused = false; return true; }
        }

        // Keys not consumed above, Escape and K having been dealt with earlier, go to the
        // superclass.
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    /**
     * Characters go to the first matching target in this order: new-dialogue fields, new-story
     * fields, chapter fields, create-tab text, quest search, picker search, then number boxes.
     * Each text target ignores characters below 32, the control characters.
     */
    @Override
    public boolean m_5534_(char cp, int mods) {
        // Dialogue tab: text field input
        if (showNewDialogueDialog && newDialogueField >= 0 && cp >= 32) {
            // The id is filtered by sanitizeInput with a 30 character limit and then has spaces
            // removed. Example: typing "my id!" leaves "myid".
            if (newDialogueField == 0) { newDialogueId = sanitizeInput(newDialogueId + cp, 30).replace(" ", ""); cursorBlink = 0; return true; }
            // The profession field is only limited to 30 characters and is not passed through
            // sanitizeInput.
            if (newDialogueField == 1 && newDialogueProf.length() < 30) { newDialogueProf += cp; cursorBlink = 0; return true; }
        }

        // Stories tab: text field input
        if (showNewStoryDialog && newStoryField >= 0 && cp >= 32) {
            // Ids are limited to 30 characters and titles and descriptions to 60; ids also lose
            // spaces.
            int maxLen = (newStoryField == 0) ? 30 : 60;
            switch(newStoryField) { case 0 -> newStoryId = sanitizeInput(newStoryId + cp, maxLen).replace(" ", ""); case 1 -> newStoryTitle = sanitizeInput(newStoryTitle + cp, maxLen); default -> newStoryDesc = sanitizeInput(newStoryDesc + cp, maxLen); }
            cursorBlink = 0; return true;
        }

        // Edit chapter dialog input
        if (showEditChapterDialog && editChapterField >= 0 && cp >= 32) {
            // The tree id field follows the id rule (30 characters, no spaces); title and
            // description allow 60 characters.
            int maxLen = (editChapterField == 0) ? 30 : 60;
            switch(editChapterField) { case 0 -> editChapterTreeId = sanitizeInput(editChapterTreeId + cp, maxLen).replace(" ", ""); case 1 -> editChapterTitle = sanitizeInput(editChapterTitle + cp, maxLen); default -> editChapterDesc = sanitizeInput(editChapterDesc + cp, maxLen); }
            cursorBlink = 0; return true;
        }

        if (selectedTab == 0 && createField >= 0 && cp >= 32) {
            // Both create-tab text fields are filtered by sanitizeInput and limited to 40
            // characters.
            int maxLen = 40;
            if (createField == 0) createName = sanitizeInput(createName + cp, maxLen);
            else createDesc = sanitizeInput(createDesc + cp, maxLen);
            cursorBlink = 0; return true;
        }

        // Quest list search text input
        if (selectedTab == 1 && questSearchFocused && cp >= 32) {
            // The quest search takes any printable character up to 30 and resets the scroll on
            // each one.
            if (questSearch.length() < 30) { questSearch += cp; cursorBlink = 0; scrollOffset = 0; }
            return true;
        }

        if (selectedTab == 0 && showItemPicker && itemPickerSearchFocused && cp >= 32) {
            // The picker search takes any printable character up to 30 and resets the picker
            // scroll.
            if (itemPickerSearch.length() < 30) { itemPickerSearch += cp; cursorBlink = 0; itemPickerScroll = 0; }
            return true;
        }

        // Only the digits 0 to 9 are accepted, up to 6 of them, so the buffer never exceeds 999999
        // and Integer.parseInt in applyNumField cannot overflow.
        if (numField >= 0 && cp >= '0' && cp <= '9' && numBuffer.length() < 6) {
            numBuffer += cp; cursorBlink = 0; return true;
        }
        return super.m_5534_(cp, mods);
    }

    /**
     * Commits numBuffer: the count is clamped to 1 through 9999 and emeralds to 0 through 9999,
     * and an empty buffer gives 1 or 0. Example: "0" gives count 1 and "123456" gives 9999.
     */
    private void applyNumField() {
        if (numField == 0) { int val = numBuffer.isEmpty() ? 1 : Integer.parseInt(numBuffer); createCount = Math.max(1, Math.min(9999, val)); }
        else if (numField == 1) { int val = numBuffer.isEmpty() ? 0 : Integer.parseInt(numBuffer); createEmeralds = Math.max(0, Math.min(9999, val)); }
        numField = -1; numBuffer = ""; rebuildButtons();
    }

    /**
     * Tests the minus and plus buttons of one integer row at the drawn positions and applies a
     * clamped step; it never consumes the click and always returns row + 1 so the caller's row
     * count stays aligned with drawing.
     */
    private int handleClickSettingsInt(double mx, double my, int contentX, int contentW, int cy, int rh, int gap, int row, String key, int value, int min, int max) {
        int fy = cy + row * (rh + gap);
        int btnX = contentX + contentW - 62;
        if (my >= fy && my <= fy + rh) {
            if (mx >= btnX && mx <= btnX + 18) {
                // Steps are 32 for guildCost, 30 for cooldown, 50 for maxTrust and 1 otherwise.
                // Example: maxTrust 9980 plus 50 gives min(9999, 10030) = 9999.
                int step = key.equals("guildCost") ? 32 : key.equals("cooldown") ? 30 : key.equals("maxTrust") ? 50 : 1;
                applySettingInt(key, Math.max(min, value - step));
            }
            if (mx >= btnX + 44 && mx <= btnX + 62) {
                int step = key.equals("guildCost") ? 32 : key.equals("cooldown") ? 30 : key.equals("maxTrust") ? 50 : 1;
                applySettingInt(key, Math.min(max, value + step));
            }
        }
        return row + 1;
    }

    private int handleClickSettingsToggle(double mx, double my, int contentX, int cy, int rh, int gap, int row, String key, boolean value) {
        int fy = cy + row * (rh + gap);
        // The hit area is the 40 px switch at contentX + 200, the same x drawSettingToggle uses.
        if (my >= fy && my <= fy + rh && mx >= contentX + 200 && mx <= contentX + 240) {
            applySettingToggle(key, !value);
        }
        return row + 1;
    }

    /**
     * Writes one of the eight built-in WayoraConfig fields by key, or any registered entry with
     * that key, then calls WayoraConfig.save(), so every click is saved at once.
     */
    private void applySettingInt(String key, int value) {
        switch(key) {
            case "partySize" -> WayoraConfig.maxPartySize = value;
            case "guildCost" -> WayoraConfig.guildCreateCost = value;
            case "cooldown" -> WayoraConfig.villagerCooldownSeconds = value;
            case "timeLimit" -> WayoraConfig.questTimeLimitDays = value;
            case "trustPerQuest" -> WayoraConfig.trustPerQuest = value;
            case "trustPerSkill" -> WayoraConfig.trustPerSkill = value;
            case "skillUnlockLevel" -> WayoraConfig.skillUnlockLevel = value;
            case "maxTrust" -> WayoraConfig.maxTrust = value;
            default -> setCustomEntry(key, value);
        }
        WayoraConfig.save();
    }

    /**
     * Same pattern for the four built-in toggles, with unknown keys passed to the registered
     * entries, followed by WayoraConfig.save().
     */
    private void applySettingToggle(String key, boolean value) {
        switch(key) {
            case "sounds" -> WayoraConfig.playSounds = value;
            case "particles" -> WayoraConfig.showParticles = value;
            case "chatPrefix" -> WayoraConfig.showChatPrefixes = value;
            case "hud" -> WayoraConfig.showQuestHUD = value;
            default -> setCustomEntry(key, value);
        }
        WayoraConfig.save();
    }

    /** Sets the entries another mod registered under this key. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void setCustomEntry(String key, Object value) {
        // Every entry whose key matches is set, not only the first; the raw type lets the Object
        // value through without a cast here.
        for (WayoraConfigAPI.ConfigEntry e : WayoraConfigAPI.getCustomEntries()) if (e.key.equals(key)) e.set(value);
    }

    /**
     * Runs the superclass version and advances cursorBlink by one.
     */
    @Override
    public void m_86600_() { super.m_86600_(); cursorBlink++; }

    /**
     * A 14 px tall button with inclusive hover bounds on all four edges, matching the inline click
     * tests.
     */
    private void drawBtn(GuiGraphics g, int x, int y, int w, String label, int mx, int my) {
        boolean hov = mx >= x && mx <= x + w && my >= y && my <= y + 14;
        g.m_280509_(x, y, x + w, y + 14, hov ? 0xFF666666 : 0xFF333333);
        g.m_280137_(f_96547_, label, x + w / 2, y + 3, 0xFFFFFF);
    }

    /**
     * Returns plain RGB with no alpha, so fill callers OR in 0xFF000000; any value outside 1 to 5
     * gives white.
     */
    private int getDiffColor(int d) { return switch(d){case 1->0x55FF55;case 2->0x55AAFF;case 3->0xFFDD55;case 4->0xFF8855;case 5->0xFF5555;default->0xFFFFFF;}; }

    /**
     * Builds a QuestDefinition from the form and passes it to QuestConfig.addCustomQuest. The form
     * fields are left as they are, so pressing Create again saves another quest with a new id.
     */
    private void saveQuest() {
        // An empty name becomes a numbered default from the current millisecond count modulo
        // 10000, and an empty description gets a fixed default.
        String name = createName.isEmpty() ? "Квест " + (System.currentTimeMillis() % 10000) : createName;
        String desc = createDesc.isEmpty() ? "Кастомный квест" : createDesc;
        // The custom_ prefix makes the quest list group it under custom and give it a delete
        // button.
        String id = "custom_" + (System.currentTimeMillis() % 100000);
        QuestType type = QuestType.valueOf(TYPES[createType][0]);
        // The target id follows the same KILL and HUNT rule as the form, with the index clamped to
        // that list.
        String targetId = (type == QuestType.KILL || type == QuestType.HUNT) ? KILL_IDS[Math.min(createTarget, KILL_IDS.length-1)] : GATHER_IDS[Math.min(createTarget, GATHER_IDS.length-1)];
        String time = "";
        String reward = createEmeralds + " изумрудов";
        // The reward list is passed as a new ArrayList, so later edits to createRewardItems do not
        // change the saved quest's list.
        QuestDefinition quest = new QuestDefinition(id, name, desc, type, targetId, createCount, reward, time, PROFS[createProf], createDiff, QuestRarity.COMMON, null, 0, new ArrayList<>(createRewardItems));
        QuestConfig.addCustomQuest(quest);
        // Passes a message naming the new quest to f_91074_.m_5661_.
        Minecraft.m_91087_().f_91074_.m_5661_(Component.m_237113_("§aКвест создан: " + name), true);
    }

    @Override public boolean m_7043_() { return false; }

    /**
     * Rebuilds the string keeping only ASCII letters, digits, space, underscore, hyphen and
     * characters from U+0400 to U+04FF, stopping once maxLength characters are kept. Example:
     * "ab!c" becomes "abc", and with a full field a new character is dropped.
     */
    private static String sanitizeInput(String input, int maxLength) {
        if (input == null) return "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < input.length() && sb.length() < maxLength; i++) {
            char c = input.charAt(i);
            if (c >= 32 && (c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c >= '0' && c <= '9' || c == ' ' || c == '_' || c == '-' || c >= 0x0400 && c <= 0x04FF)) sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Makes the same call as the Close buttons and the Escape and K keys.
     */
    @Override public void m_7379_() { Minecraft.m_91087_().m_91152_(null); }

    private void drawLabel(GuiGraphics g, int x, int y, String text) {
        g.m_280056_(f_96547_, text, x, y, 0xFFFFFF, true);
    }
    /**
     * Draws a box of height h with text vertically centred and a blinking cursor after the text
     * while focused.
     */
    private void drawTextField(GuiGraphics g, int x, int y, int w, int h, String text, boolean focused, boolean isPlaceholder) {
        g.m_280509_(x, y, x + w, y + h, focused ? 0xFF333333 : 0xFF222222);
        String display = text.isEmpty() && isPlaceholder ? "§7" + text : text;
        int color = text.isEmpty() && isPlaceholder ? 0xFF666666 : 0xFFFFFF;
        g.m_280488_(f_96547_, display, x + 4, y + (h - 8) / 2, color);
        if (focused && cursorBlink % 30 < 15) {
            int cx = x + 4 + f_96547_.m_92895_(display);
            g.m_280509_(cx, y + (h - 10) / 2, cx + 1, y + (h - 10) / 2 + 10, 0xFF00FF00);
        }
    }
    /**
     * Like drawBtn, but with a caller-supplied background for the unhovered state.
     */
    private void drawSmallButton(GuiGraphics g, int x, int y, int w, String label, int mx, int my, int bgColor) {
        boolean hov = mx >= x && mx <= x + w && my >= y && my <= y + 14;
        g.m_280509_(x, y, x + w, y + 14, hov ? 0xFF666666 : bgColor);
        g.m_280137_(f_96547_, label, x + w / 2, y + 3, 0xFFFFFF);
    }
    /**
     * Bounds are inclusive on all four edges, like the inline hover and click tests.
     */
    private boolean isHovered(int mx, int my, int x, int y, int w, int h) {
        return mx >= x && mx <= x + w && my >= y && my <= y + h;
    }
    /**
     * Draws a 1 px line through y + 6 with the text starting 4 px in and 4 px above that line.
     */
    private void drawSectionHeader(GuiGraphics g, int x, int y, int w, String text) {
        int mid = y + 6;
        g.m_280509_(x, mid, x + w, mid + 1, 0xFF3A3A55);
        g.m_280056_(f_96547_, text, x + 4, mid - 4, 0xFFFFFF, true);
    }
}
