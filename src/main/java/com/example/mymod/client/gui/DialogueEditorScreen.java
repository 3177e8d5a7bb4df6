/*
 * Provides an in-game editor that changes a DialogueTree in place: a left panel lists its nodes,
 * and a right panel edits the selected node's speaker, texts, start flag, choices, and each
 * choice's actions and conditions. Both the drawing method and the click handler rebuild the node
 * list from the tree's node map and use selectedNodeIndex as a position in it, so they agree only
 * while that map keeps a stable iteration order. The click handler repeats the drawing code's
 * layout arithmetic row by row, so any change to sizes or spacing must be made in both places.
 * Typing goes into editBuffer (or newNodeId for a new node id) and reaches the tree only when
 * Enter calls applyEdit. Modal pickers for new nodes, actions, conditions and choice templates sit
 * on top and take the input while open. The save button registers the tree and, for a
 * villager-bound editor, also sends it over QuestNetwork.
 */
package com.example.mymod.client.gui;

import com.example.mymod.common.VillagerNames;
import com.example.mymod.dialogue.DialogueAction;
import com.example.mymod.dialogue.DialogueChoice;
import com.example.mymod.dialogue.DialogueCondition;
import com.example.mymod.dialogue.DialogueNode;
import com.example.mymod.dialogue.DialogueRegistry;
import com.example.mymod.dialogue.DialogueTree;
import com.example.mymod.network.QuestNetwork;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;

import org.lwjgl.glfw.GLFW;

/**
 * Holds all editor state in plain fields; the model objects are mutated directly on each applied
 * edit, add or delete, so the tree already carries those changes before the save button is
 * pressed.
 */
public class DialogueEditorScreen extends Screen {
    /**
     * Edited in place; the same instance is registered and serialized by saveDialogue.
     */
    private final DialogueTree tree;
    /**
     * Screen handed back to on Escape and by m_7379_; it is null when the one-argument constructor
     * is used.
     */
    private final Screen parent;
    /**
     * Negative means the editor is not bound to a villager: no name is looked up and saving skips
     * the network send.
     */
    private final int villagerId;
    /**
     * Stays empty unless the constructor finds a Villager for villagerId; every name decoration is
     * skipped while it is empty.
     */
    private String villagerDisplayName = "";

    /**
     * Position in the list built from tree.getNodes().values(), not a node id; -1 means nothing is
     * selected and the right panel shows a hint instead of details.
     */
    private int selectedNodeIndex = -1;
    /**
     * Index into the selected node's choices; it is reset to -1 whenever a different node is
     * picked or the node is deleted.
     */
    private int selectedChoiceIndex = -1;

    /**
     * Pixel offsets subtracted from row y positions; the scroll handler keeps them at zero or
     * above.
     */
    private int leftScroll = 0;
    private int rightScroll = 0;

    /**
     * Field codes: 0 speaker, 1 node text, 2 end text, 3 choice text, 4 choice next node, 5
     * condition param, 6 condition value, 7 action param, 8 action value, 10 new node id. Code 10
     * types into newNodeId; all the others type into editBuffer.
     */
    private int editField = -1;
    /**
     * Working copy of the field being edited; it is seeded from the model when a field is clicked
     * and written back only by applyEdit.
     */
    private String editBuffer = "";
    /**
     * Advanced once per drawn frame; a cursor is shown while cursorBlink % 20 < 10, so it is on
     * for 10 frames and off for 10, and resetting it to 0 on input keeps the cursor visible while
     * typing.
     */
    private int cursorBlink = 0;

    /**
     * Flags for the four modal pickers; the click handler tests them in the order new node,
     * action, condition, choice, and only the first open one gets the click.
     */
    private boolean showNewNodeDialog = false;
    private String newNodeId = "";
    private boolean showAddActionDialog = false;
    /**
     * Choice index captured when the action picker opens, so the new action goes to the choice
     * that was selected at that moment.
     */
    private int addActionChoiceIndex = -1;
    private int addActionTypeIndex = 0;
    private boolean showAddConditionDialog = false;
    /**
     * Same capture as addActionChoiceIndex, for the condition picker.
     */
    private int addConditionChoiceIndex = -1;
    private int addConditionTypeIndex = 0;

    /**
     * Index of the condition whose param or value is being edited (field codes 5 and 6); applyEdit
     * reads it together with selectedChoiceIndex.
     */
    private int editingConditionIndex = -1; // -1 = не редактируем
    /**
     * Index of the action being edited under field codes 7 and 8; -1 when no action edit is
     * active.
     */
    private int editingActionIndex = -1;

    /**
     * Ends any field edit without writing it back; it leaves dialog flags and newNodeId alone, so
     * callers close dialogs themselves.
     */
    private void cancelEdit() {
        editField = -1;
        editBuffer = "";
        editingConditionIndex = -1;
        editingActionIndex = -1;
    }

    private boolean showAddChoiceDialog = false;
    /**
     * Each row is {label shown in the picker, initial choice text, template key}; the click
     * handler switches on the key to add a preset action, condition or next node, and keys with no
     * case yield a choice with only its text.
     */
    private static final String[][] CHOICE_TEMPLATES = {
        {"Просто ответ", "Новый выбор", ""},
        {"Торговля", "Показать товары", "trade"},
        {"Задание", "Есть работа?", "quest"},
        {"Инфо жителя", "Кто ты такой?", "villager_info"},
        {"Инфо деревни", "Расскажи о деревне", "village_info"},
        {"Прощай", "Прощай", "end"},
        {"С квестом", "Нужно задание", "quest_required"},
        {"Только дню", "Что-нибудь днем", "day"},
        {"Только ночью", "Что-нибудь ночью", "night"}
    };

    /**
     * Parallel to ACTION_NAMES: row i of the action picker shows ACTION_NAMES[i] and adds
     * ACTION_TYPES[i], so both arrays must keep the same length and order (10 each).
     */
    private static final DialogueAction.ActionType[] ACTION_TYPES = {
        DialogueAction.ActionType.OPEN_TRADE,
        DialogueAction.ActionType.OPEN_QUEST,
        DialogueAction.ActionType.ADD_TRUST,
        DialogueAction.ActionType.REMOVE_TRUST,
        DialogueAction.ActionType.GIVE_EMERALDS,
        DialogueAction.ActionType.GIVE_XP,
        DialogueAction.ActionType.VILLAGER_INFO,
        DialogueAction.ActionType.START_STORY,
        DialogueAction.ActionType.ADVANCE_STORY,
        DialogueAction.ActionType.COMPLETE_STORY,
    };
    /**
     * Labels indexed by the ACTION_TYPES loop counter; a shorter array here would throw while
     * drawing the picker.
     */
    private static final String[] ACTION_NAMES = {
        "Торговля", "Задание", "+ Доверие", "- Доверие",
        "Выдать изумруды", "Выдать опыт", "Инфо жителя",
        "Начать сюжет", "След. глава", "Завершить сюжет"
    };

    /**
     * Parallel to CONDITION_NAMES (8 entries each); the condition picker indexes both arrays with
     * one counter.
     */
    private static final DialogueCondition.ConditionType[] CONDITION_TYPES = {
        DialogueCondition.ConditionType.TRUST_LEVEL,
        DialogueCondition.ConditionType.TRUST_MAX,
        DialogueCondition.ConditionType.HAS_QUEST,
        DialogueCondition.ConditionType.QUEST_COMPLETE,
        DialogueCondition.ConditionType.DAY_TIME,
        DialogueCondition.ConditionType.PROFESSION,
        DialogueCondition.ConditionType.STORY_STAGE,
        DialogueCondition.ConditionType.STORY_COMPLETE,
    };
    /**
     * Labels shown in the condition picker, one per CONDITION_TYPES entry at the same index.
     */
    private static final String[] CONDITION_NAMES = {
        "Доверие >= ", "Доверие <= ", "Есть квест",
        "Квест выполнен", "День (да/нет)",
        "Профессия", "Сюжет: глава >=", "Сюжет завершён"
    };

    /**
     * Resolves the villager's display name once, at construction; if no level is loaded or the
     * entity with that id is not a Villager, the name stays empty and only the tree id is shown.
     */
    public DialogueEditorScreen(DialogueTree tree, int villagerId, Screen parent) {
        super(Component.m_237113_("Редактор диалогов"));
        this.tree = tree;
        this.villagerId = villagerId;
        this.parent = parent;

        // A negative id skips the lookup entirely; the shorter constructors pass -1.
        if (villagerId >= 0) {
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91073_ != null) {
                Entity entity = mc.f_91073_.m_6815_(villagerId);
                if (entity instanceof Villager v) {
                    // The name comes from VillagerNames keyed by the villager's m_20148_ value,
                    // not from the entity id.
                    villagerDisplayName = VillagerNames.getName(v.m_20148_());
                }
            }
        }
    }

    /**
     * Creates an editor with no villager binding that returns to parent.
     */
    public DialogueEditorScreen(DialogueTree tree, Screen parent) {
        this(tree, -1, parent);
    }

    /**
     * Creates an editor with no villager binding and a null parent.
     */
    public DialogueEditorScreen(DialogueTree tree) {
        this(tree, -1, null);
    }

    /**
     * Draws the whole editor each frame: the node list on the left, the details of the selected
     * node on the right, the title, and then any open picker on top. It also advances cursorBlink,
     * so the cursor rate follows the frame rate.
     */
    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        super.m_88315_(g, mx, my, pt);
        cursorBlink++;

        int sw = this.f_96543_;
        int sh = this.f_96544_;

        // Левая панель — список узлов
        int leftW = 170;
        // Panels are inset 4 pixels from the screen edges; the left panel is 170 wide and the
        // right panel takes the remaining width.
        int leftX = 4, leftY = 4;
        int leftH = sh - 8;

        drawPanel(g, leftX, leftY, leftW, leftH);
        g.m_280056_(this.f_96547_, "§6✉ §e" + tree.getId(), leftX + 6, leftY + 6, 0xFFFFFF, true);
        // Shows the profession and the node count; with a resolved villager name the line becomes
        // "name | [profession] N nodes".
        String profInfo = "§7[" + tree.getProfession() + "] " + tree.getNodes().size() + " узлов";
        if (!villagerDisplayName.isEmpty()) {
            profInfo = "§f" + villagerDisplayName + " §7| " + profInfo;
        }
        g.m_280488_(this.f_96547_, profInfo, leftX + 6, leftY + 18, 0x888888);

        // Кнопка "+ узел"
        int addBtnY = leftY + 30;
        drawButton(g, leftX + 4, addBtnY, leftW - 8, 16, "+ Узел", mx, my, 0xFF155520, 0xFF22AA22);

        // Список узлов
        List<DialogueNode> nodes = new ArrayList<>(tree.getNodes().values());
        // Rows are 20 tall with a 1 pixel gap, so row i starts at leftY + 50 + 21 * i -
        // leftScroll; for example, row 3 with no scroll starts at 4 + 50 + 63 = 117.
        int nodeY = leftY + 50;
        int nodeH = 20;
        int nodeGap = 1;

        // The list is confined to the band from leftY + 48 down to 20 pixels above the panel
        // bottom, which keeps scrolled rows off the add and save buttons.
        g.m_280588_(leftX, leftY + 48, leftX + leftW, leftY + leftH - 20);
        for (int i = 0; i < nodes.size(); i++) {
            DialogueNode node = nodes.get(i);
            // The click handler uses this same formula; changing height or gap here without
            // changing it there would make clicks select the wrong node.
            int ny = nodeY + i * (nodeH + nodeGap) - leftScroll;
            // Rows wholly outside the band are skipped; a partly visible row is still drawn and
            // the band cuts it.
            if (ny + nodeH < leftY + 48 || ny > leftY + leftH - 20) continue;

            boolean sel = i == selectedNodeIndex;
            boolean hov = mx >= leftX + 4 && mx <= leftX + leftW - 4 && my >= ny && my <= ny + nodeH;

            int bgCol = sel ? 0xFF224444 : hov ? 0xFF1A2A3A : 0xFF151520;
            g.m_280509_(leftX + 4, ny, leftX + leftW - 4, ny + nodeH, bgCol);

            if (sel) {
                g.m_280509_(leftX + leftW - 6, ny, leftX + leftW - 4, ny + nodeH, 0xFF55FF55);
            }

            // Маркер стартового узла
            String icon = node.isEnd() ? "✖" : tree.getStartNodeId().equals(node.getId()) ? "▶" : "○";
            // An end node shows ✖ even when it is also the start node; the start node shows ▶ and
            // any other node ○, and the selected row's icon is green.
            String iconColor = sel ? "§a" : tree.getStartNodeId().equals(node.getId()) ? "§e" : "§7";
            g.m_280488_(this.f_96547_, iconColor + icon, leftX + 8, ny + 5, 0xFFFFFF);

            String id = node.getId();
            // Ids measured wider than leftW - 50 (120) are shortened to fit leftW - 54 (116),
            // leaving room for the icon and the choice count.
            if (this.f_96547_.m_92895_(id) > leftW - 50) {
                id = this.f_96547_.m_92837_(id, leftW - 54, true);
            }
            g.m_280488_(this.f_96547_, sel ? "§f" + id : "§7" + id, leftX + 22, ny + 5, 0xFFFFFF);

            // Количество выборов
            String chCount = "(" + node.getChoices().size() + ")";
            g.m_280488_(this.f_96547_, chCount, leftX + leftW - 28, ny + 5, 0x666666);
        }
        g.m_280618_();

        // Кнопка сохранить
        int saveBtnY = leftY + leftH - 22;
        // The save button sits at leftY + leftH - 22, just below the list band, and its hit box in
        // the click handler uses the same numbers.
        drawButton(g, leftX + 4, saveBtnY, leftW - 8, 16, "§a✔ Сохранить", mx, my, 0xFF155520, 0xFF22AA22);

        // Правая панель — детали выбранного узла
        int rightX = leftX + leftW + 4;
        // The right panel starts 4 pixels after the left one and stops 4 pixels before the screen
        // edge; on a 480-wide screen it is 480 - 178 - 4 = 298 wide.
        int rightW = sw - rightX - 4;
        int rightY = leftY;
        int rightH = leftH;

        drawPanel(g, rightX, rightY, rightW, rightH);

        // The bounds check guards against a stale index after nodes are removed from the tree by
        // other code.
        if (selectedNodeIndex >= 0 && selectedNodeIndex < nodes.size()) {
            DialogueNode node = nodes.get(selectedNodeIndex);
            renderNodeDetails(g, rightX, rightY, rightW, rightH, node, mx, my);
        } else {
            g.m_280488_(this.f_96547_, "§7Выберите узел", rightX + 10, rightY + 10, 0x888888);
            g.m_280488_(this.f_96547_, "§7слева для редактирования.", rightX + 10, rightY + 22, 0x666666);
        }

        // Заголовок
        String titleText = "§eРедактор диалогов: " + tree.getId();
        if (!villagerDisplayName.isEmpty()) {
            titleText += " §7(" + villagerDisplayName + ")";
        }
        // The title is centred at the top, and the open pickers are drawn after everything else so
        // they cover the panels.
        g.m_280137_(this.f_96547_, titleText, sw / 2, 2, 0xFFFFFF);

        // Диалоги
        if (showNewNodeDialog) {
            renderNewNodeDialog(g, mx, my);
        }
        if (showAddActionDialog) {
            renderAddActionDialog(g, mx, my);
        }
        if (showAddConditionDialog) {
            renderAddConditionDialog(g, mx, my);
        }
        if (showAddChoiceDialog) {
            renderAddChoiceDialog(g, mx, my);
        }
    }

    /**
     * Lays out the selected node from top to bottom, with ry as a running y cursor starting at y +
     * 20 - rightScroll. The click handler walks the same sequence of ry steps to hit-test, so
     * every increment here has a matching step there.
     */
    private void renderNodeDetails(GuiGraphics g, int x, int y, int w, int h, DialogueNode node, int mx, int my) {
        // Scrolled content is confined to y + 18 through y + h - 2; the delete button at the
        // bottom is drawn after the band is closed, so it stays fixed.
        g.m_280588_(x, y + 18, x + w, y + h - 2);
        // With y = 4 and no scroll, the header sits at 24, speaker at 38, text at 56, end text at
        // 74, start toggle at 96 and the first choice at 132.
        int ry = y + 20 - rightScroll;

        // Заголовок узла
        g.m_280056_(this.f_96547_, "§6▶ §e" + node.getId(), x + 8, ry, 0xFFFFFF, true);
        ry += 14;

        // Спикер
        drawEditableField(g, x + 4, ry, w - 8, mx, my, 0, "Спикер:", node.getSpeaker(), 100);
        // Each editable field is 16 tall and the next row starts 18 lower, leaving a 2 pixel gap.
        ry += 18;

        // Текст
        drawEditableField(g, x + 4, ry, w - 8, mx, my, 1, "Текст:", node.getText(), 200);
        ry += 18;

        // Текст финала
        drawEditableField(g, x + 4, ry, w - 8, mx, my, 2, "Кн. текст:", node.getEndText(), 200);
        // A larger step of 22 separates the text fields from the start toggle.
        ry += 22;

        // Стартовый узел
        boolean isStart = tree.getStartNodeId().equals(node.getId());
        // The start toggle's hit box spans only x + 8 to x + 120, unlike the full-width rows
        // around it.
        boolean startHov = mx >= x + 8 && mx <= x + 120 && my >= ry && my <= ry + 12;
        g.m_280509_(x + 8, ry, x + 120, ry + 12, startHov ? 0xFF3A3A3A : 0xFF1A1A2A);
        g.m_280488_(this.f_96547_, (isStart ? "§a✔" : "§7✖") + " Стартовый", x + 12, ry + 2, 0xFFFFFF);
        ry += 16;

        // Разделитель
        g.m_280509_(x + 8, ry, x + w - 8, ry + 1, 0xFF3A3A55);
        ry += 6;

        // Заголовок выборов
        g.m_280056_(this.f_96547_, "§6Выборы (" + node.getChoices().size() + "):", x + 8, ry, 0xFFFFFF, true);
        ry += 14;

        // Список выборов
        List<DialogueChoice> choices = node.getChoices();
        // Each choice block is 36 tall and blocks are 38 apart, so choice i starts at the choices
        // start + 38 * i.
        for (int i = 0; i < choices.size(); i++) {
            DialogueChoice choice = choices.get(i);
            int chY = ry;
            int chH = 36;
            boolean sel = i == selectedChoiceIndex;
            boolean hov = mx >= x + 8 && mx <= x + w - 8 && my >= chY && my <= chY + chH;

            g.m_280509_(x + 8, chY, x + w - 8, chY + chH, sel ? 0xFF223344 : hov ? 0xFF1A2A3A : 0xFF151520);
            if (sel) g.m_280509_(x + w - 10, chY, x + w - 8, chY + chH, 0xFF55FF55);

            // Текст выбора
            String txt = choice.getText() != null ? choice.getText() : "";
            // Choice text wider than w - 60 is cut to fit w - 64, leaving space for the delete box
            // on the right.
            if (this.f_96547_.m_92895_(txt) > w - 60) {
                txt = this.f_96547_.m_92837_(txt, w - 64, true);
            }
            g.m_280488_(this.f_96547_, "§f" + txt, x + 12, chY + 2, 0xCCCCCC);

            // Следующий узел
            String next = choice.getNextNodeId() != null ? choice.getNextNodeId() : "[нет]";
            // A null next node shows as "[нет]"; an empty string shows as a bare arrow.
            g.m_280488_(this.f_96547_, "→ " + next, x + 12, chY + 12, 0x888888);

            // Действия
            String actLabel = choice.getActions().size() + " действий";
            g.m_280488_(this.f_96547_, "§7" + actLabel, x + 12, chY + 22, 0x666666);

            // Кнопка удаления выбора
            boolean delHov = mx >= x + w - 22 && mx <= x + w - 8 && my >= chY + 2 && my <= chY + 14;
            // The delete box spans x + w - 22 to x + w - 8 and y + 2 to y + 14 inside the block;
            // its hit box in the click handler uses the same numbers, and the delete test there
            // runs before the row's select test.
            g.m_280509_(x + w - 22, chY + 2, x + w - 8, chY + 14, delHov ? 0xFFAA3333 : 0xFF552222);
            g.m_280137_(this.f_96547_, "§cX", x + w - 15, chY + 3, 0xFFFFFF);

            ry += chH + 2;
        }

        // Кнопка добавить выбор
        ry += 4;
        // The add-choice button always follows the last choice, even when the node has none.
        boolean addChHov = mx >= x + 8 && mx <= x + w - 8 && my >= ry && my <= ry + 14;
        g.m_280509_(x + 8, ry, x + w - 8, ry + 14, addChHov ? 0xFF224444 : 0xFF152230);
        g.m_280137_(this.f_96547_, "§a+ Добавить выбор", x + w / 2, ry + 3, 0xFFFFFF);
        ry += 18;

        // Редактируемый выбор
        if (selectedChoiceIndex >= 0 && selectedChoiceIndex < choices.size()) {
            // The editor section appears only for a valid selected choice; it starts 4 pixels
            // below a separator line.
            DialogueChoice ch = choices.get(selectedChoiceIndex);
            g.m_280509_(x + 8, ry, x + w - 8, ry + 1, 0xFF3A3A55);
            ry += 4;

            drawEditableField(g, x + 4, ry, w - 8, mx, my, 3, "Текст:", ch.getText(), 200);
            ry += 18;
            drawEditableField(g, x + 4, ry, w - 8, mx, my, 4, "След. узел:", ch.getNextNodeId(), 100);
            ry += 18;

            // Действия
            g.m_280488_(this.f_96547_, "§eДействия: §7ЛКМ=парам, ПКМ=значение", x + 8, ry, 0xFFFFFF);
            ry += 12;

            // Action rows are 12 tall and 13 apart; the click loop uses the same 13 step.
            for (int ai = 0; ai < ch.getActions().size(); ai++) {
                DialogueAction act = ch.getActions().get(ai);
                int ay = ry;
                // The row is highlighted only when both the index and field code 7 or 8 match, so
                // a condition edit at the same index does not highlight an action.
                boolean isEditingAct = editingActionIndex == ai && (editField == 7 || editField == 8);
                g.m_280509_(x + 8, ay, x + w - 8, ay + 12, isEditingAct ? 0xFF2A2A45 : 0xFF151520);
                String actParam = act.getParam() != null && !act.getParam().isEmpty() ? ", " + act.getParam() : "";
                // The value is cast to int for display, so 2.7 shows as 2, and a zero value is not
                // shown at all.
                g.m_280488_(this.f_96547_, "§b" + act.getType().name() + actParam + (act.getValue() != 0 ? " (" + (int)act.getValue() + ")" : ""), x + 12, ay + 2, 0xCCCCCC);

                boolean actDelHov = mx >= x + w - 22 && mx <= x + w - 8 && my >= ay && my <= ay + 12;
                g.m_280509_(x + w - 22, ay, x + w - 8, ay + 12, actDelHov ? 0xFFAA3333 : 0xFF552222);
                g.m_280137_(this.f_96547_, "§cX", x + w - 15, ay + 2, 0xFFFFFF);

                ry += 13;
            }

            // Кнопка добавить действие
            boolean addActHov = mx >= x + 8 && mx <= x + w - 8 && my >= ry && my <= ry + 12;
            g.m_280509_(x + 8, ry, x + w - 8, ry + 12, addActHov ? 0xFF2A3A25 : 0xFF151520);
            g.m_280488_(this.f_96547_, "§a+ Добавить действие", x + 12, ry + 2, 0xCCCCCC);
            ry += 16;

            // Условия
            g.m_280488_(this.f_96547_, "§eУсловия: §7ЛКМ=парам, ПКМ=значение", x + 8, ry, 0xFFFFFF);
            ry += 12;

            // Condition rows are 14 tall and also 14 apart, with no gap, unlike the action rows.
            for (int ci = 0; ci < ch.getConditions().size(); ci++) {
                DialogueCondition cond = ch.getConditions().get(ci);
                int cy2 = ry;
                boolean isEditingThis = editingConditionIndex == ci && (editField == 5 || editField == 6);
                g.m_280509_(x + 8, cy2, x + w - 8, cy2 + 14, isEditingThis ? 0xFF2A2A45 : 0xFF151520);

                String paramStr = cond.getParam() != null && !cond.getParam().isEmpty() ? ", " + cond.getParam() : "";
                // Like actions, a zero value is hidden; for DAY_TIME this means a value of 0 shows
                // no number while 1 shows "(1)".
                String valStr = cond.getValue() != 0 ? " (" + (int)cond.getValue() + ")" : "";
                g.m_280488_(this.f_96547_, "§d" + cond.getType().name() + paramStr + valStr, x + 12, cy2 + 1, 0xCCCCCC);

                boolean condDelHov = mx >= x + w - 22 && mx <= x + w - 8 && my >= cy2 && my <= cy2 + 14;
                g.m_280509_(x + w - 22, cy2, x + w - 8, cy2 + 14, condDelHov ? 0xFFAA3333 : 0xFF552222);
                g.m_280137_(this.f_96547_, "§cX", x + w - 15, cy2 + 3, 0xFFFFFF);

                ry += 14;
            }

            // Кнопка добавить условие
            boolean addCondHov = mx >= x + 8 && mx <= x + w - 8 && my >= ry && my <= ry + 12;
            g.m_280509_(x + 8, ry, x + w - 8, ry + 12, addCondHov ? 0xFF2A2A35 : 0xFF151520);
            g.m_280488_(this.f_96547_, "§a+ Добавить условие", x + 12, ry + 2, 0xCCCCCC);
            ry += 16;
        }

        // Closes the band opened at the top of this method, before the fixed delete button is
        // drawn.
        g.m_280618_();

        // Кнопка удалить узел
        int delBtnY = y + h - 18;
        // The delete button is anchored to the panel bottom at y + h - 18, regardless of scroll.
        boolean delHov = mx >= x + 8 && mx <= x + w - 8 && my >= delBtnY && my <= delBtnY + 14;
        g.m_280509_(x + 8, delBtnY, x + w - 8, delBtnY + 14, delHov ? 0xFFAA3333 : 0xFF553333);
        g.m_280137_(this.f_96547_, "§c✖ Удалить узел", x + w / 2, delBtnY + 3, 0xFFFFFF);
    }

    /**
     * Draws the new-node prompt: a 260 by 80 box centred on screen with an id field, Create and
     * Cancel.
     */
    private void renderNewNodeDialog(GuiGraphics g, int mx, int my) {
        int dw = 260, dh = 80;
        // Integer centring; on a 480 by 270 screen the box starts at (110, 95).
        int dx = (this.f_96543_ - dw) / 2, dy = (this.f_96544_ - dh) / 2;

        g.m_280509_(dx - 2, dy - 2, dx + dw + 2, dy + dh + 2, 0xFF000000);
        g.m_280509_(dx, dy, dx + dw, dy + dh, 0xFF111122);

        g.m_280488_(this.f_96547_, "§eНовый узел", dx + 8, dy + 6, 0xFFFFFF);
        g.m_280488_(this.f_96547_, "ID:", dx + 8, dy + 24, 0xAAAAAA);

        boolean focused = editField == 10;
        g.m_280509_(dx + 30, dy + 20, dx + dw - 8, dy + 34, focused ? 0xFF222244 : 0xFF1A1A2A);
        // Shows newNodeId, not editBuffer, because characters for field code 10 are appended to
        // newNodeId.
        String display = newNodeId + (cursorBlink % 20 < 10 ? "_" : "");
        g.m_280488_(this.f_96547_, display, dx + 34, dy + 24, 0xFFFFFF);

        // Each button is (260 - 20) / 2 = 120 wide; Create spans dx + 8 to dx + 128 and Cancel
        // spans dx + 132 to dx + 252.
        int btnW = (dw - 20) / 2;
        boolean createHov = mx >= dx + 8 && mx <= dx + 8 + btnW && my >= dy + 48 && my <= dy + 62;
        g.m_280509_(dx + 8, dy + 48, dx + 8 + btnW, dy + 62, createHov ? 0xFF22AA22 : 0xFF155520);
        g.m_280137_(this.f_96547_, "§aСоздать", dx + 8 + btnW / 2, dy + 51, 0xFFFFFF);

        boolean cancelHov = mx >= dx + btnW + 12 && mx <= dx + dw - 8 && my >= dy + 48 && my <= dy + 62;
        g.m_280509_(dx + btnW + 12, dy + 48, dx + dw - 8, dy + 62, cancelHov ? 0xFFAA3333 : 0xFF553333);
        g.m_280137_(this.f_96547_, "§cОтмена", dx + btnW + 12 + (btnW - 8) / 2, dy + 51, 0xFFFFFF);
    }

    /**
     * Lists one 12-pixel row per action type, 14 apart, with a Cancel strip at the bottom; the
     * click handler recomputes the same box to map a click to a type.
     */
    private void renderAddActionDialog(GuiGraphics g, int mx, int my) {
        // Height is 20 for the title, 14 per row and 20 for Cancel; with 10 types that is 180.
        int dw = 220, dh = 20 + ACTION_TYPES.length * 14 + 20;
        int dx = (this.f_96543_ - dw) / 2, dy = (this.f_96544_ - dh) / 2;

        g.m_280509_(dx - 2, dy - 2, dx + dw + 2, dy + dh + 2, 0xFF000000);
        g.m_280509_(dx, dy, dx + dw, dy + dh, 0xFF111122);

        g.m_280488_(this.f_96547_, "§eДобавить действие", dx + 8, dy + 6, 0xFFFFFF);

        for (int i = 0; i < ACTION_TYPES.length; i++) {
            int iy = dy + 20 + i * 14;
            boolean hov = mx >= dx + 4 && mx <= dx + dw - 4 && my >= iy && my <= iy + 12;
            g.m_280509_(dx + 4, iy, dx + dw - 4, iy + 12, hov ? 0xFF2A3A25 : 0xFF151520);
            g.m_280488_(this.f_96547_, "§a" + ACTION_NAMES[i], dx + 10, iy + 2, 0xCCCCCC);
        }

        boolean cancelHov = mx >= dx + 4 && mx <= dx + dw - 4 && my >= dy + dh - 16 && my <= dy + dh - 4;
        g.m_280509_(dx + 4, dy + dh - 16, dx + dw - 4, dy + dh - 4, cancelHov ? 0xFFAA3333 : 0xFF553333);
        g.m_280137_(this.f_96547_, "§cОтмена", dx + dw / 2, dy + dh - 14, 0xFFFFFF);
    }

    private void renderAddConditionDialog(GuiGraphics g, int mx, int my) {
        // With 8 condition types the box is 20 + 112 + 20 = 152 tall.
        int dw = 220, dh = 20 + CONDITION_TYPES.length * 14 + 20;
        int dx = (this.f_96543_ - dw) / 2, dy = (this.f_96544_ - dh) / 2;

        g.m_280509_(dx - 2, dy - 2, dx + dw + 2, dy + dh + 2, 0xFF000000);
        g.m_280509_(dx, dy, dx + dw, dy + dh, 0xFF111122);

        g.m_280488_(this.f_96547_, "§eДобавить условие", dx + 8, dy + 6, 0xFFFFFF);

        for (int i = 0; i < CONDITION_TYPES.length; i++) {
            int iy = dy + 20 + i * 14;
            boolean hov = mx >= dx + 4 && mx <= dx + dw - 4 && my >= iy && my <= iy + 12;
            g.m_280509_(dx + 4, iy, dx + dw - 4, iy + 12, hov ? 0xFF2A2A35 : 0xFF151520);
            g.m_280488_(this.f_96547_, "§d" + CONDITION_NAMES[i], dx + 10, iy + 2, 0xCCCCCC);
        }

        boolean cancelHov = mx >= dx + 4 && mx <= dx + dw - 4 && my >= dy + dh - 16 && my <= dy + dh - 4;
        g.m_280509_(dx + 4, dy + dh - 16, dx + dw - 4, dy + dh - 4, cancelHov ? 0xFFAA3333 : 0xFF553333);
        g.m_280137_(this.f_96547_, "§cОтмена", dx + dw / 2, dy + dh - 14, 0xFFFFFF);
    }

    private void renderAddChoiceDialog(GuiGraphics g, int mx, int my) {
        // Nine templates give a height of 20 + 126 + 20 = 166, with a width of 240 for the longer
        // labels.
        int dw = 240, dh = 20 + CHOICE_TEMPLATES.length * 14 + 20;
        int dx = (this.f_96543_ - dw) / 2, dy = (this.f_96544_ - dh) / 2;

        g.m_280509_(dx - 2, dy - 2, dx + dw + 2, dy + dh + 2, 0xFF000000);
        g.m_280509_(dx, dy, dx + dw, dy + dh, 0xFF111122);

        g.m_280488_(this.f_96547_, "§eШаблон выбора", dx + 8, dy + 6, 0xFFFFFF);

        for (int i = 0; i < CHOICE_TEMPLATES.length; i++) {
            int iy = dy + 20 + i * 14;
            boolean hov = mx >= dx + 4 && mx <= dx + dw - 4 && my >= iy && my <= iy + 12;
            g.m_280509_(dx + 4, iy, dx + dw - 4, iy + 12, hov ? 0xFF2A3A25 : 0xFF151520);
            // Each row shows the template label, then its initial choice text.
            g.m_280488_(this.f_96547_, "§a" + CHOICE_TEMPLATES[i][0] + " §7- " + CHOICE_TEMPLATES[i][1], dx + 10, iy + 2, 0xCCCCCC);
        }

        boolean cancelHov = mx >= dx + 4 && mx <= dx + dw - 4 && my >= dy + dh - 16 && my <= dy + dh - 4;
        g.m_280509_(dx + 4, dy + dh - 16, dx + dw - 4, dy + dh - 4, cancelHov ? 0xFFAA3333 : 0xFF553333);
        g.m_280137_(this.f_96547_, "§cОтмена", dx + dw / 2, dy + dh - 14, 0xFFFFFF);
    }

    /**
     * Fills a translucent background and then draws four 1-pixel grey border lines along the
     * edges.
     */
    private void drawPanel(GuiGraphics g, int x, int y, int w, int h) {
        g.m_280509_(x, y, x + w, y + h, 0xCC0A0A0A);
        g.m_280509_(x, y, x + w, y + 1, 0xFF555555);
        g.m_280509_(x, y + h - 1, x + w, y + h, 0xFF555555);
        g.m_280509_(x, y, x + 1, y + h, 0xFF555555);
        g.m_280509_(x + w - 1, y, x + w, y + h, 0xFF555555);
    }

    /**
     * Hover is tested with inclusive edges, the same way as the click handler's boxes.
     */
    private void drawButton(GuiGraphics g, int x, int y, int w, int h, String label, int mx, int my, int bgNormal, int bgHover) {
        boolean hov = mx >= x && mx <= x + w && my >= y && my <= y + h;
        g.m_280509_(x, y, x + w, y + h, hov ? bgHover : bgNormal);
        g.m_280137_(this.f_96547_, label, x + w / 2, y + (h - 8) / 2, 0xFFFFFF);
    }

    /**
     * Draws a 16-tall field: a focused field shows the live editBuffer with a blinking bar, while
     * an unfocused one shows the model value passed in.
     */
    private void drawEditableField(GuiGraphics g, int x, int y, int w, int mx, int my, int fieldId, String label, String value, int maxPreview) {
        boolean focused = editField == fieldId;
        g.m_280509_(x, y, x + w, y + 16, focused ? 0xFF222244 : 0xFF1A1A2A);
        if (focused) {
            g.m_280509_(x, y, x + 1, y + 16, 0xFF55FF55);
        }

        g.m_280488_(this.f_96547_, "§e" + label, x + 4, y + 4, 0xFFFFFF);
        String val = value != null ? value : "";
        // Unfocused values longer than 40 characters show their first 38 and "..."; a 45-character
        // text appears as 41 characters.
        if (!focused && val.length() > 40) val = val.substring(0, 38) + "...";
        // The model value is ignored while focused, so the field shows typed but unapplied text
        // until Enter.
        String displayVal = focused ? editBuffer + (cursorBlink % 20 < 10 ? "|" : "") : val;
        // The value is drawn after the label and one space of measured width, so long labels shift
        // the value right.
        g.m_280488_(this.f_96547_, "§7" + displayVal, x + 4 + this.f_96547_.m_92895_(label + " "), y + 4, focused ? 0xFFFFFF : 0xCCCCCC);
    }

    /**
     * Routes left and right clicks: an open picker takes every such click, otherwise the handler
     * checks the add-node button, node rows and the save button in the left panel, then walks the
     * right panel's layout with the same ry steps as renderNodeDetails. Button 1 differs from 0
     * only on action and condition rows, where it edits the value instead of the param.
     */
    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // Other mouse buttons go straight to the base handling.
        if (button != 0 && button != 1) return super.m_6375_(mx, my, button);

        // The layout values are recomputed here with the drawing code's numbers; they are not
        // shared fields.
        int sw = this.f_96543_, sh = this.f_96544_;
        int leftW = 170;
        int leftX = 4, leftY = 4, leftH = sh - 8;
        int rightX = leftX + leftW + 4;
        int rightW = sw - rightX - 4;

        // Rebuilt from the map on every click, so indices match the drawn list only if the map
        // order has not changed since the last frame.
        List<DialogueNode> nodes = new ArrayList<>(tree.getNodes().values());

        // Clicks anywhere while this prompt is open are consumed by the final return, including
        // clicks outside the box.
        if (showNewNodeDialog) {
            int dw = 260, dh = 80;
            int dx = (this.f_96543_ - dw) / 2, dy = (this.f_96544_ - dh) / 2;
            // Focuses the id field; characters then go to newNodeId, and editBuffer is cleared.
            if (my >= dy + 20 && my <= dy + 34 && mx >= dx + 30 && mx <= dx + dw - 8) {
                editField = 10;
                editBuffer = "";
                cursorBlink = 0;
                return true;
            }
            int btnW = (dw - 20) / 2;
            if (my >= dy + 48 && my <= dy + 62) {
                if (mx >= dx + 8 && mx <= dx + 8 + btnW) {
                    // An empty or already existing id creates nothing, but the prompt still
                    // closes.
                    if (!newNodeId.isEmpty() && tree.getNode(newNodeId) == null) {
                        tree.addNode(new DialogueNode(newNodeId, "", "Текст..."));
                    }
                    showNewNodeDialog = false;
                    cancelEdit();
                    return true;
                }
                if (mx >= dx + btnW + 12 && mx <= dx + dw - 8) {
                    showNewNodeDialog = false;
                    cancelEdit();
                    return true;
                }
            }
            // Swallows clicks on the prompt's blank areas and outside it.
            return true;
        }

        // A row click adds a new action of that type with an empty param and zero value to the
        // choice captured in addActionChoiceIndex, then closes the picker.
        if (showAddActionDialog) {
            int dw = 220, dh = 20 + ACTION_TYPES.length * 14 + 20;
            int dx = (this.f_96543_ - dw) / 2, dy = (this.f_96544_ - dh) / 2;
            for (int i = 0; i < ACTION_TYPES.length; i++) {
                int iy = dy + 20 + i * 14;
                if (mx >= dx + 4 && mx <= dx + dw - 4 && my >= iy && my <= iy + 12) {
                    // A negative captured index only closes the picker without adding anything.
                    if (addActionChoiceIndex >= 0) {
                        List<DialogueNode> ns = new ArrayList<>(tree.getNodes().values());
                        if (selectedNodeIndex >= 0 && selectedNodeIndex < ns.size()) {
                            // The node is taken from a fresh list by selectedNodeIndex; selection
                            // cannot change while the picker is open because the picker consumes
                            // every click.
                            DialogueChoice ch = ns.get(selectedNodeIndex).getChoices().get(addActionChoiceIndex);
                            ch.getActions().add(new DialogueAction(ACTION_TYPES[i], "", 0));
                        }
                    }
                    // The new action is not opened for editing; it is edited by clicking its row
                    // afterwards.
                    showAddActionDialog = false;
                    return true;
                }
            }
            // Cancel closes the picker; any other click is consumed below without effect.
            boolean cancelHov = mx >= dx + 4 && mx <= dx + dw - 4 && my >= dy + dh - 16 && my <= dy + dh - 4;
            if (cancelHov) {
                showAddActionDialog = false;
                return true;
            }
            return true;
        }

        if (showAddConditionDialog) {
            int dw = 220, dh = 20 + CONDITION_TYPES.length * 14 + 20;
            int dx = (this.f_96543_ - dw) / 2, dy = (this.f_96544_ - dh) / 2;
            for (int i = 0; i < CONDITION_TYPES.length; i++) {
                int iy = dy + 20 + i * 14;
                if (mx >= dx + 4 && mx <= dx + dw - 4 && my >= iy && my <= iy + 12) {
                    if (addConditionChoiceIndex >= 0) {
                        List<DialogueNode> ns = new ArrayList<>(tree.getNodes().values());
                        if (selectedNodeIndex >= 0 && selectedNodeIndex < ns.size()) {
                            DialogueChoice ch = ns.get(selectedNodeIndex).getChoices().get(addConditionChoiceIndex);
                            String defParam = "";
                            double defVal = 0;
                            // Sets per-type defaults: trust conditions start at 5, PROFESSION
                            // starts with the param "farmer", and every other type starts with an
                            // empty param and zero.
                            switch (CONDITION_TYPES[i]) {
                                case TRUST_LEVEL, TRUST_MAX -> defVal = 5;
                                case HAS_QUEST, QUEST_COMPLETE, STORY_COMPLETE, STORY_STAGE -> defParam = "";
                                case PROFESSION -> defParam = "farmer";
                                case DAY_TIME -> defVal = 0;
                            }
                            ch.getConditions().add(new DialogueCondition(CONDITION_TYPES[i], defParam, defVal));
                            // Starts a param edit on the new condition at once, seeded with its
                            // default param, so the user can type and press Enter; applyEdit finds
                            // it through selectedChoiceIndex, which equals the captured index.
                            editingConditionIndex = ch.getConditions().size() - 1;
                            // Field code 5 means Enter writes editBuffer to the condition's param,
                            // and for a PROFESSION condition the buffer starts as "farmer".
                            editField = 5; editBuffer = defParam; cursorBlink = 0;
                        }
                    }
                    showAddConditionDialog = false;
                    return true;
                }
            }
            boolean cancelHov = mx >= dx + 4 && mx <= dx + dw - 4 && my >= dy + dh - 16 && my <= dy + dh - 4;
            if (cancelHov) {
                showAddConditionDialog = false;
                return true;
            }
            return true;
        }

        // A template click builds a new choice from the row's text, adds the preset for its key,
        // appends it to the selected node and selects it.
        if (showAddChoiceDialog) {
            int dw = 240, dh = 20 + CHOICE_TEMPLATES.length * 14 + 20;
            int dx = (this.f_96543_ - dw) / 2, dy = (this.f_96544_ - dh) / 2;
            for (int i = 0; i < CHOICE_TEMPLATES.length; i++) {
                int iy = dy + 20 + i * 14;
                if (mx >= dx + 4 && mx <= dx + dw - 4 && my >= iy && my <= iy + 12) {
                    List<DialogueNode> ns = new ArrayList<>(tree.getNodes().values());
                    if (selectedNodeIndex >= 0 && selectedNodeIndex < ns.size()) {
                        DialogueNode node = ns.get(selectedNodeIndex);
                        String text = CHOICE_TEMPLATES[i][1];
                        String type = CHOICE_TEMPLATES[i][2];
                        // The new choice starts with an empty next node id unless the key sets
                        // one.
                        DialogueChoice ch = new DialogueChoice(text, "");
                        // Only one preset applies per key: trade, quest and villager_info add an
                        // action; quest_required, day and night add a condition (DAY_TIME with 0
                        // for day and 1 for night); end points the choice to a node with the id
                        // "farewell".
                        switch (type) {
                            case "trade" -> ch.getActions().add(new DialogueAction(DialogueAction.ActionType.OPEN_TRADE, "", 0));
                            case "quest" -> ch.getActions().add(new DialogueAction(DialogueAction.ActionType.OPEN_QUEST, "", 0));
                            case "villager_info" -> ch.getActions().add(new DialogueAction(DialogueAction.ActionType.VILLAGER_INFO, "", 0));
                            case "end" -> ch.setNextNodeId("farewell");
                            case "quest_required" -> ch.getConditions().add(new DialogueCondition(DialogueCondition.ConditionType.HAS_QUEST, "", 0));
                            case "day" -> ch.getConditions().add(new DialogueCondition(DialogueCondition.ConditionType.DAY_TIME, "", 0));
                            case "night" -> ch.getConditions().add(new DialogueCondition(DialogueCondition.ConditionType.DAY_TIME, "", 1));
                        }
                        // Appended last, so selectedChoiceIndex becomes the new size minus one and
                        // its editor section opens at once.
                        node.getChoices().add(ch);
                        selectedChoiceIndex = node.getChoices().size() - 1;
                    }
                    showAddChoiceDialog = false;
                    return true;
                }
            }
            boolean cancelHov = mx >= dx + 4 && mx <= dx + dw - 4 && my >= dy + dh - 16 && my <= dy + dh - 4;
            if (cancelHov) {
                showAddChoiceDialog = false;
                return true;
            }
            return true;
        }

        // Кнопка + Узел
        int addBtnY = leftY + 30;
        // Opening the prompt sets editField to 10 immediately, so typing works without first
        // clicking the field.
        if (mx >= leftX + 4 && mx <= leftX + leftW - 4 && my >= addBtnY && my <= addBtnY + 16) {
            showNewNodeDialog = true;
            editField = 10;
            newNodeId = "";
            cursorBlink = 0;
            return true;
        }

        // Клик по узлу
        int nodeY = leftY + 50;
        // Row geometry must equal the values used when drawing.
        int nodeH = 20;
        int nodeGap = 1;
        // Hit test reuses the render formula, row i at leftY+50+21*i-leftScroll, and takes clicks
        // only in the drawn list area (from leftY+48 down to the save button at leftH-22).
        for (int i = 0; i < nodes.size(); i++) {
            int ny = nodeY + i * (nodeH + nodeGap) - leftScroll;
            if (mx >= leftX + 4 && mx <= leftX + leftW - 4 && my >= ny && my <= ny + nodeH
                    && my >= leftY + 48 && my < leftY + leftH - 22) {
                // Selecting a node clears the choice selection and any edit in progress, and
                // scrolls the right panel back to the top.
                selectedNodeIndex = i;
                selectedChoiceIndex = -1;
                cancelEdit();
                rightScroll = 0;
                return true;
            }
        }

        // Кнопка сохранить
        int saveBtnY = leftY + leftH - 22;
        // The save button is tested after the node rows; the rows' band stops at leftY + leftH -
        // 22 exclusive, so the two do not overlap.
        if (mx >= leftX + 4 && mx <= leftX + leftW - 4 && my >= saveBtnY && my <= saveBtnY + 16) {
            saveDialogue();
            return true;
        }

        // Правая панель клики: only inside the details' clip band (y+18 to y+h-2), as drawn
        if (selectedNodeIndex >= 0 && selectedNodeIndex < nodes.size() && mx >= rightX && mx <= rightX + rightW
                && my >= leftY + 18 && my <= leftY + leftH - 2) {
            // For the left panel the x test fails and execution falls to the base handling; for
            // the right panel every click inside the band is tested row by row below.
            DialogueNode node = nodes.get(selectedNodeIndex);

            // Кнопка удалить узел: fixed and drawn over the scrolled rows, so it is tested first
            int delBtnY = leftY + leftH - 18;
            // A click here removes the node from the tree by its id, then clears both selections
            // and any edit.
            if (mx >= rightX + 8 && mx <= rightX + rightW - 8 && my >= delBtnY && my <= delBtnY + 14) {
                // Other nodes' choices keep any next node ids that pointed to this node.
                tree.removeNode(node.getId());
                selectedNodeIndex = -1;
                selectedChoiceIndex = -1;
                cancelEdit();
                return true;
            }

            // Starts at the same y as renderNodeDetails, since the right panel's top equals leftY,
            // and adds the 14-pixel header step.
            int ry = leftY + 20 - rightScroll;
            ry += 14;

            // Спикер
            if (my >= ry && my <= ry + 16) {
                // Field rows test only y, so a click anywhere across the panel width inside the
                // row focuses the field; a null model value seeds an empty buffer.
                editField = 0; editBuffer = node.getSpeaker() != null ? node.getSpeaker() : ""; cursorBlink = 0;
                return true;
            }
            ry += 18;

            // Текст
            if (my >= ry && my <= ry + 16) {
                editField = 1; editBuffer = node.getText() != null ? node.getText() : ""; cursorBlink = 0;
                return true;
            }
            ry += 18;

            // Кн. текст
            if (my >= ry && my <= ry + 16) {
                editField = 2; editBuffer = node.getEndText() != null ? node.getEndText() : ""; cursorBlink = 0;
                return true;
            }
            ry += 22;

            // Стартовый
            if (my >= ry && my <= ry + 12 && mx >= rightX + 8 && mx <= rightX + 120) {
                // Sets this node as the start node; clicking it again when it is already the start
                // node changes nothing, and there is no toggle off.
                tree.setStartNodeId(node.getId());
                return true;
            }
            ry += 16;

            // Разделитель
            ry += 6;

            // Заголовок выборов
            ry += 14;

            // Список выборов
            List<DialogueChoice> choices = node.getChoices();
            // Steps through choice blocks 38 pixels apart, testing each block's delete box before
            // the block itself.
            for (int i = 0; i < choices.size(); i++) {
                int chY = ry;
                int chH = 36;

                // Кнопка удаления
                if (mx >= rightX + rightW - 22 && mx <= rightX + rightW - 8 && my >= chY + 2 && my <= chY + 14) {
                    // The delete box sits inside the block, so it is tested first; otherwise the
                    // block's select test would catch the click.
                    node.getChoices().remove(i);
                    // If the selection now points past the end it is cleared; a selected choice
                    // after the removed one keeps its index, which now refers to the next choice.
                    if (selectedChoiceIndex >= node.getChoices().size()) selectedChoiceIndex = -1;
                    cancelEdit();
                    return true;
                }

                // Selecting a choice drops any field edit, so unapplied text in editBuffer is
                // lost.
                if (mx >= rightX + 8 && mx <= rightX + rightW - 8 && my >= chY && my <= chY + chH) {
                    selectedChoiceIndex = i;
                    cancelEdit();
                    return true;
                }
                ry += chH + 2;
            }

            // Кнопка добавить выбор
            ry += 4;
            // Opens the template picker; the chosen template is appended to the node selected at
            // this moment.
            if (mx >= rightX + 8 && mx <= rightX + rightW - 8 && my >= ry && my <= ry + 14) {
                showAddChoiceDialog = true;
                return true;
            }
            ry += 18;

            // Редактируемый выбор
            if (selectedChoiceIndex >= 0 && selectedChoiceIndex < choices.size()) {
                // Only the selected choice has an editor section below the add button, so the next
                // hit tests exist only then.
                DialogueChoice ch = choices.get(selectedChoiceIndex);
                // Matches the 4 pixel step after the separator line in renderNodeDetails.
                ry += 4;

                // Field code 3 edits the choice text; a null text seeds an empty buffer.
                if (my >= ry && my <= ry + 16) {
                    editField = 3; editBuffer = ch.getText() != null ? ch.getText() : ""; cursorBlink = 0;
                    return true;
                }
                ry += 18;

                // Field code 4 edits the next node id as free text; Enter stores whatever was
                // typed without checking that such a node exists.
                if (my >= ry && my <= ry + 16) {
                    editField = 4; editBuffer = ch.getNextNodeId() != null ? ch.getNextNodeId() : ""; cursorBlink = 0;
                    return true;
                }
                ry += 18;

                // Действия
                ry += 12;
                // Rows are 13 apart, matching the render loop.
                for (int ai = 0; ai < ch.getActions().size(); ai++) {
                    // Each action row runs from ay to ay + 12, with its delete box at the right
                    // edge.
                    int ay = ry;
                    // Removing an action shifts later ones down, and cancelEdit drops any action
                    // edit whose index would now be off.
                    if (mx >= rightX + rightW - 22 && mx <= rightX + rightW - 8 && my >= ay && my <= ay + 12) {
                        ch.getActions().remove(ai);
                        cancelEdit();
                        return true;
                    }
                    // ЛКМ = редактировать параметр, ПКМ = значение, как у условий
                    if (mx >= rightX + 8 && mx <= rightX + rightW - 8 && my >= ay && my <= ay + 12) {
                        // Remembers which action is edited; applyEdit later replaces the action at
                        // this index in the selected choice.
                        editingActionIndex = ai;
                        DialogueAction act = ch.getActions().get(ai);
                        // Button 1 (right) gives field code 8 for the value, and any other button
                        // reaching here (0, left) gives code 7 for the param.
                        editField = button == 1 ? 8 : 7;
                        // The value is seeded as a truncated int, so 2.7 becomes "2"; pressing
                        // Enter without changes then stores 2.
                        editBuffer = button == 1 ? String.valueOf((int) act.getValue()) : act.getParam() != null ? act.getParam() : "";
                        cursorBlink = 0;
                        return true;
                    }
                    ry += 13;
                }

                // Кнопка добавить действие
                if (mx >= rightX + 8 && mx <= rightX + rightW - 8 && my >= ry && my <= ry + 12) {
                    // Captures the current choice so the picker adds to it, and drops any pending
                    // field edit.
                    showAddActionDialog = true;
                    addActionChoiceIndex = selectedChoiceIndex;
                    cancelEdit();
                    return true;
                }
                ry += 16;

                // Заголовок условий
                ry += 12;

                // Условия — клики
                for (int ci = 0; ci < ch.getConditions().size(); ci++) {
                    // Condition rows are 14 tall with no gap, and the delete box covers the row's
                    // full height.
                    int cy2 = ry;

                    // Кнопка удаления
                    if (mx >= rightX + rightW - 22 && mx <= rightX + rightW - 8 && my >= cy2 && my <= cy2 + 14) {
                        ch.getConditions().remove(ci);
                        cancelEdit();
                        return true;
                    }

                    // ЛКМ = редактировать параметр, ПКМ = значение
                    if (mx >= rightX + 8 && mx <= rightX + rightW - 8 && my >= cy2 && my <= cy2 + 14) {
                        // Index used by applyEdit for field codes 5 and 6; a right click seeds the
                        // truncated int value, and a left click seeds the param.
                        editingConditionIndex = ci;
                        DialogueCondition cond = ch.getConditions().get(ci);
                        if (button == 1) {
                            editField = 6;
                            editBuffer = String.valueOf((int) cond.getValue());
                            cursorBlink = 0;
                        } else {
                            editField = 5;
                            editBuffer = cond.getParam() != null ? cond.getParam() : "";
                            cursorBlink = 0;
                        }
                        return true;
                    }
                    ry += 14;
                }

                // Кнопка добавить условие
                if (mx >= rightX + 8 && mx <= rightX + rightW - 8 && my >= ry && my <= ry + 12) {
                    // Opens the condition picker; choosing a type there also starts a param edit
                    // on the new condition.
                    showAddConditionDialog = true;
                    addConditionChoiceIndex = selectedChoiceIndex;
                    cancelEdit();
                    return true;
                }
            }
        }

        // Clicks that hit nothing fall through to the base handling.
        return super.m_6375_(mx, my, button);
    }

    /**
     * Scrolls whichever panel the pointer is over by 16 pixels per unit of delta; a positive delta
     * reduces the offset and moves content down.
     */
    public boolean m_6050_(double mx, double my, double delta) {
        int leftW = 170;
        // x below 4 + 170 = 174 counts as the left panel, and that includes the 4 pixel margin.
        if (mx < 4 + leftW) {
            // The delta is scaled before the int cast, so 0.5 moves 8 pixels; the offset is then
            // clamped to zero so content never scrolls above its first row.
            leftScroll -= (int)(delta * 16);
            leftScroll = Math.max(0, leftScroll);
        } else {
            rightScroll -= (int)(delta * 16);
            rightScroll = Math.max(0, rightScroll);
        }
        return true;
    }

    /**
     * Handles keys in priority order: open pickers, then an active field edit, then Escape to
     * leave the screen, and everything else goes to the base handling.
     */
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // While any dialog is open every key is consumed, except Enter on the new node id, which
        // creates the node below. Escape (GLFW 256) closes all dialogs together and drops any edit.
        boolean enterNewNode = editField == 10 && (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER);
        // Other keys, including Enter in the other pickers, are swallowed with no effect.
        if ((showNewNodeDialog && !enterNewNode) || showAddActionDialog || showAddConditionDialog || showAddChoiceDialog) {
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
                showNewNodeDialog = false; showAddActionDialog = false; showAddConditionDialog = false; showAddChoiceDialog = false;
                cancelEdit();
                return true;
            }
            return true;
        }
        // While a field is being edited every key is consumed, so keys do not reach the base
        // handling during typing.
        if (editField >= 0) {
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
                cancelEdit();
                return true;
            }
            // Removes one char from editBuffer; an empty buffer stays empty.
            if (keyCode == GLFW.GLFW_KEY_BACKSPACE) {
                // Backspace always acts on editBuffer, including for field code 10.
                if (!editBuffer.isEmpty()) editBuffer = editBuffer.substring(0, editBuffer.length() - 1);
                cursorBlink = 0;
                return true;
            }
            // Enter commits the edit: field code 10 creates a node, and any other code goes
            // through applyEdit.
            if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
                // Uses the same rule as the Create button: a non-empty id that is not yet in the
                // tree.
                if (editField == 10) {
                    if (!newNodeId.isEmpty() && tree.getNode(newNodeId) == null) {
                        tree.addNode(new DialogueNode(newNodeId, "", "Текст..."));
                    }
                    showNewNodeDialog = false;
                } else {
                    applyEdit();
                }
                // Cleared here as well; for field code 10 this is the only reset, because
                // applyEdit is not called on that path.
                editField = -1;
                editBuffer = "";
                return true;
            }
            // Other non-character keys, such as arrows, are swallowed while editing.
            return true;
        }
        // Escape leaves the editor only when no picker and no field edit is active, through the
        // same parent hand-off as m_7379_.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            Minecraft.m_91087_().m_91152_(parent);
            return true;
        }
        // Every other key goes to the base handling.
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    /**
     * Appends typed characters to the active text: newNodeId for field code 10 while its prompt is
     * open, editBuffer for any other active field code.
     */
    @Override
    public boolean m_5534_(char cp, int mods) {
        // Code 10 takes characters only while the new-node prompt is shown.
        if (showNewNodeDialog && editField == 10) {
            // Characters below 32 (control characters) are not taken, and the id stops growing at
            // 30 characters; rejected input falls through to the base handling.
            if (cp >= 32 && newNodeId.length() < 30) {
                newNodeId += cp;
                cursorBlink = 0;
                return true;
            }
        }
        // Field code 10 is excluded here so id characters never land in editBuffer.
        if (editField >= 0 && editField != 10) {
            // The buffer is capped at 500 characters; the 501st character falls through to the
            // base handling instead of being added.
            if (cp >= 32 && editBuffer.length() < 500) {
                editBuffer += cp;
                cursorBlink = 0;
                return true;
            }
        }
        return super.m_5534_(cp, mods);
    }

    /**
     * Writes editBuffer to the model field named by editField, resolving the node, choice and
     * action or condition by their current indices, then ends the edit. Every stale or
     * out-of-range index is skipped without writing.
     */
    private void applyEdit() {
        // Rebuilds the node list the same way as the click handler, so selectedNodeIndex resolves
        // to the same node as long as the map order holds.
        List<DialogueNode> nodes = new ArrayList<>(tree.getNodes().values());
        DialogueNode node = selectedNodeIndex >= 0 && selectedNodeIndex < nodes.size() ? nodes.get(selectedNodeIndex) : null;

        // Condition edits need the selected node, the selected choice and editingConditionIndex
        // all in range before anything is written.
        if (editField == 5 || editField == 6) {
            // Редактирование параметра/значения условия
            if (node != null && selectedChoiceIndex >= 0 && selectedChoiceIndex < node.getChoices().size()) {
                DialogueChoice ch = node.getChoices().get(selectedChoiceIndex);
                if (editingConditionIndex >= 0 && editingConditionIndex < ch.getConditions().size()) {
                    DialogueCondition cond = ch.getConditions().get(editingConditionIndex);
                    if (editField == 5) {
                        cond.setParam(editBuffer);
                    } else {
                        // Only whole numbers parse: "12" stores 12, while "12.5", "" or "abc"
                        // throw and leave the old value unchanged.
                        try { cond.setValue(Integer.parseInt(editBuffer)); } catch (NumberFormatException ignored) {}
                    }
                }
            }
            cancelEdit();
            return;
        }

        // Action param and value edits use editingActionIndex in the selected choice.
        if (editField == 7 || editField == 8) {
            // Actions are immutable, so the edited one is replaced in place.
            if (node != null && selectedChoiceIndex >= 0 && selectedChoiceIndex < node.getChoices().size()) {
                List<DialogueAction> acts = node.getChoices().get(selectedChoiceIndex).getActions();
                if (editingActionIndex >= 0 && editingActionIndex < acts.size()) {
                    DialogueAction a = acts.get(editingActionIndex);
                    try {
                        // The replacement copies the type and param2 and changes only the param
                        // (code 7) or the value (code 8); if "x" is typed for a value, parsing
                        // throws before set, so the list keeps the old action.
                        acts.set(editingActionIndex, editField == 7
                                ? new DialogueAction(a.getType(), editBuffer, a.getValue(), a.getParam2())
                                : new DialogueAction(a.getType(), a.getParam(), Integer.parseInt(editBuffer), a.getParam2()));
                    } catch (NumberFormatException ignored) {}
                }
            }
            cancelEdit();
            return;
        }

        // Node-level codes 0 to 4 need a selected node; without one the edit is dropped.
        if (node == null) { cancelEdit(); return; }

        // Codes 3 and 4 also need a selected choice in range; code 10 never gets here because
        // Enter handles it before calling this method.
        switch (editField) {
            case 0 -> node.setSpeaker(editBuffer);
            case 1 -> node.setText(editBuffer);
            // An empty end text is stored as null rather than as an empty string.
            case 2 -> node.setEndText(editBuffer.isEmpty() ? null : editBuffer);
            case 3 -> {
                if (selectedChoiceIndex >= 0 && selectedChoiceIndex < node.getChoices().size())
                    node.getChoices().get(selectedChoiceIndex).setText(editBuffer);
            }
            case 4 -> {
                if (selectedChoiceIndex >= 0 && selectedChoiceIndex < node.getChoices().size())
                    node.getChoices().get(selectedChoiceIndex).setNextNodeId(editBuffer);
            }
        }
        cancelEdit();
    }

    /**
     * Publishes the edited tree: it registers it with the DialogueRegistry instance and, when
     * bound to a villager, sends the tree's save() output through QuestNetwork with the villager
     * id.
     */
    private void saveDialogue() {
        // Registration happens even for editors with no villager binding, so unbound edits still
        // reach the registry.
        DialogueRegistry.get().register(tree);
        if (villagerId >= 0) {
            QuestNetwork.saveDialogueTree(villagerId, tree.save());
        }
        Minecraft mc = Minecraft.m_91087_();
        // The confirmation with the tree id goes to the local player object only when one exists.
        if (mc.f_91074_ != null) {
            mc.f_91074_.m_5661_(Component.m_237113_("§a✔ Диалог сохранен: " + tree.getId()), true);
        }
    }

    /**
     * Returns false regardless of state.
     */
    public boolean m_7043_() { return false; }
    /**
     * Passes parent to the client instance on every call, the same hand-off used by Escape in the
     * key handler.
     */
    @Override
    public void m_7379_() { Minecraft.m_91087_().m_91152_(parent); }
}
