/*
 * Edits one choice of a dialogue node in place: its text and the id of the node it leads to, with
 * the condition and action counts shown read-only. Clicking a field copies its current value into
 * a single edit buffer. Typed characters, backspace and Enter act on that buffer, and Enter or
 * Save writes it back to the choice. Render and click handling each compute the same panel width
 * and position from the screen width, and every way out returns to the parent screen.
 */
package com.example.mymod.client.gui;

import com.example.mymod.dialogue.DialogueChoice;
import com.example.mymod.dialogue.DialogueNode;
import com.example.mymod.dialogue.DialogueTree;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/**
 * GUI для редактирования отдельного выбора в диалоге.
 */
public class DialogueChoiceEditScreen extends Screen {

    private final DialogueTree tree;
    private final DialogueNode node;
    private final DialogueChoice choice;
    private final Screen parent;

    /**
     * Tracks which field is being edited: -1 for none, 0 for the text, 1 for the next node id.
     */
    private int editField = -1;
    private String editBuffer = "";
    /**
     * Tick counter that drives the cursor blink. It is reset on each edit so the cursor shows at
     * once.
     */
    private int cursorBlink = 0;

    public DialogueChoiceEditScreen(DialogueTree tree, DialogueNode node, DialogueChoice choice, Screen parent) {
        super(Component.m_237113_("Редактор выбора"));
        this.tree = tree;
        this.node = node;
        this.choice = choice;
        this.parent = parent;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        m_280273_(g);

        // The panel is at most 400 wide with at least 20 pixels of margin on each side; a 300-wide
        // screen gives w 260 at x 20.
        int w = Math.min(400, f_96543_ - 40);
        int x = (f_96543_ - w) / 2;
        int y = 40;

        g.m_280509_(x - 2, y - 2, x + w + 2, y + 140, 0xFF000000);
        g.m_280509_(x, y, x + w, y + 138, 0xFF111122);

        g.m_280488_(this.f_96547_, "§eВыбор из узла: " + node.getId(), x + 8, y + 6, 0xFFFFFF);

        int ry = y + 24;
        String textPreview = choice.getText();
        // Only the preview is cut to 50 characters plus an ellipsis. Clicking the field still
        // loads the full text.
        if (textPreview != null && textPreview.length() > 50) textPreview = textPreview.substring(0, 50) + "...";
        drawField(g, x, ry, w, mx, my, 0, "Текст:", textPreview != null ? textPreview : "");
        ry += 22;

        drawField(g, x, ry, w, mx, my, 1, "След. узел:", choice.getNextNodeId() != null ? choice.getNextNodeId() : "");
        ry += 28;

        g.m_280488_(this.f_96547_, "§7Условия: " + choice.getConditions().size() + " | Действия: " + choice.getActions().size(), x + 8, ry, 0xAAAAAA);
        ry += 18;

        int btnW = (w - 10) / 2;
        drawBtn(g, x + 4, ry, btnW, "§aСохранить", mx, my);
        drawBtn(g, x + btnW + 8, ry, btnW, "§cЗакрыть", mx, my);

        if (editField >= 0) {
            g.m_280509_(x + 8, y + 130, x + w - 8, y + 138, 0xFF222233);
            // The underscore cursor shows for 10 ticks out of every 20.
            g.m_280488_(this.f_96547_, "§a> " + editBuffer + ((cursorBlink % 20 < 10) ? "_" : ""), x + 10, y + 131, 0xFFFFFF);
        }

        super.m_88315_(g, mx, my, pt);
    }

    private void drawField(GuiGraphics g, int x, int y, int w, int mx, int my, int fieldId, String label, String value) {
        boolean focused = editField == fieldId;
        g.m_280509_(x + 6, y, x + w - 6, y + 16, focused ? 0xFF222244 : 0xFF1A1A2A);
        g.m_280488_(this.f_96547_, "§e" + label, x + 8, y + 4, 0xFFFFFF);
        g.m_280488_(this.f_96547_, "§7" + value, x + 8 + this.f_96547_.m_92895_(label + " "), y + 4, 0xCCCCCC);
    }

    private void drawBtn(GuiGraphics g, int x, int y, int w, String label, int mx, int my) {
        boolean hov = mx >= x && mx <= x + w && my >= y && my <= y + 14;
        g.m_280509_(x, y, x + w, y + 14, hov ? 0xFF444466 : 0xFF222233);
        g.m_280137_(this.f_96547_, label, x + w / 2, y + 3, 0xFFFFFF);
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        if (button != 0) return super.m_6375_(mx, my, button);

        int w = Math.min(400, f_96543_ - 40);
        int x = (f_96543_ - w) / 2;
        int y = 40;
        int ry = y + 24;

        if (my >= ry && my <= ry + 16 && mx >= x + 6 && mx <= x + w - 6) {
            // Clicking a field replaces the buffer with that field's stored value, so an unapplied
            // edit of the other field is dropped.
            editField = 0; editBuffer = choice.getText() != null ? choice.getText() : ""; cursorBlink = 0; return true;
        }
        ry += 22;
        if (my >= ry && my <= ry + 16 && mx >= x + 6 && mx <= x + w - 6) {
            editField = 1; editBuffer = choice.getNextNodeId() != null ? choice.getNextNodeId() : ""; cursorBlink = 0; return true;
        }
        ry += 28;
        int btnW = (w - 10) / 2;
        if (my >= ry && my <= ry + 14) {
            // Save writes any pending edit before leaving; Close leaves without it. Edits already
            // applied with Enter stay on the choice either way.
            if (mx >= x + 4 && mx <= x + 4 + btnW) { if (editField >= 0) applyEdit(); Minecraft.m_91087_().m_91152_(parent); return true; }
            if (mx >= x + btnW + 8 && mx <= x + btnW * 2 + 10) { Minecraft.m_91087_().m_91152_(parent); return true; }
        }
        return super.m_6375_(mx, my, button);
    }

    private void applyEdit() {
        // An empty buffer is stored as an empty string, not null.
        if (editField == 0) choice.setText(editBuffer);
        else if (editField == 1) choice.setNextNodeId(editBuffer);
        editField = -1; editBuffer = "";
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Escape first cancels an open edit. Only when no edit is open does it leave the screen.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) { if (editField >= 0) { editField = -1; editBuffer = ""; return true; } Minecraft.m_91087_().m_91152_(parent); return true; }
        if (editField >= 0) {
            if (keyCode == GLFW.GLFW_KEY_BACKSPACE) { if (!editBuffer.isEmpty()) editBuffer = editBuffer.substring(0, editBuffer.length() - 1); cursorBlink = 0; return true; }
            // Enter applies the edit but keeps the screen open.
            if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) { applyEdit(); return true; }
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_5534_(char cp, int mods) {
        // Accepts only characters with code 32 or above, up to 100 in the buffer. Control
        // characters and any further input fall through to the superclass.
        if (editField >= 0 && cp >= 32 && editBuffer.length() < 100) { editBuffer = editBuffer + cp; cursorBlink = 0; return true; }
        return super.m_5534_(cp, mods);
    }

    @Override public void m_86600_() { super.m_86600_(); cursorBlink++; }
    /**
     * Returning false keeps the game running while this screen is open.
     */
    @Override public boolean m_7043_() { return false; }
    @Override public void m_7379_() { Minecraft.m_91087_().m_91152_(parent); }
}
