/*
 * Edits three text properties of one dialogue node (speaker, text and end text) and shows how many
 * choices and enter/exit actions it has. A left click on a field row copies that property into
 * editBuffer and sets editField. Typed characters and Backspace change only the buffer, and
 * applyEdit writes it to the node on Enter or when a button is clicked. The draw and click
 * handlers each compute the same layout, so row offsets must be changed in both. Escape drops an
 * open edit; a second Escape, or either button, switches back to the parent screen.
 */
package com.example.mymod.client.gui;

import com.example.mymod.dialogue.DialogueNode;
import com.example.mymod.dialogue.DialogueTree;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public class DialogueNodeEditScreen extends Screen {

    private final DialogueTree     tree;
    private final DialogueNode     node;
    private final Screen           parent;

    /**
     * Selects both the highlighted row and the setter applyEdit calls: -1 means no edit, 0
     * speaker, 1 text, 2 end text.
     */
    private int    editField = -1;
    private String editBuffer = "";
    /**
     * Counts ticks since the last keystroke or row selection; it drives the cursor blink.
     */
    private int    cursorBlink = 0;

    public DialogueNodeEditScreen(DialogueTree tree, DialogueNode node, Screen parent) {
        super(Component.m_237113_("Редактор узла"));
        this.tree   = tree;
        this.node   = node;
        this.parent = parent;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        m_280273_(g);
        // The panel is at most 400 pixels wide, with at least 20 pixels of margin per side, and is
        // centred; a 300-wide screen gives w=260 and x=20.
        int w = Math.min(400, this.f_96543_ - 40);
        int x = (this.f_96543_ - w) / 2;
        int y = 20;

        g.m_280509_(x-2,y-2,x+w+2,y+180,0xFF000000);
        g.m_280509_(x,y,x+w,y+178,0xFF111122);

        g.m_280488_(this.f_96547_, "§eУзел: " + node.getId(), x+8, y+6, 0xFFFFFF);
        g.m_280488_(this.f_96547_,
            "§7Дерево: " + tree.getId() + " [" + tree.getProfession() + "]", x+8, y+18, 0x888888);

        int ry = y + 36;
        drawField(g, x, ry, w, mx, my, 0, "Спикер:",   node.getSpeaker());
        ry += 22;
        String textPreview = node.getText();
        // Only the shown value is shortened, to the first 50 characters plus an ellipsis; the node
        // keeps its full text.
        if (textPreview != null && textPreview.length() > 50)
            textPreview = textPreview.substring(0, 50) + "...";
        drawField(g, x, ry, w, mx, my, 1, "Текст:", textPreview);
        ry += 22;
        // A null end text shows a placeholder, and applyEdit stores an emptied buffer as null, so
        // clearing this field brings the placeholder back.
        String endPreview = node.getEndText() != null ? node.getEndText() : "[нет]";
        if (endPreview.length() > 50) endPreview = endPreview.substring(0,50)+"...";
        drawField(g, x, ry, w, mx, my, 2, "Кн. текст:", endPreview);

        ry += 22;
        g.m_280488_(this.f_96547_,
            "§7Выборов: " + node.getChoices().size(), x+8, ry, 0xAAAAAA);
        ry += 14;
        g.m_280488_(this.f_96547_,
            "§7Действия onEnter: " + node.getOnEnter().size()
            + " | onExit: " + node.getOnExit().size(), x+8, ry, 0xAAAAAA);

        ry += 18;
        // The two buttons share the width minus 10 pixels; w=260 gives btnW=125, with buttons at
        // x+4 and x+133.
        int btnW = (w-10)/2;
        drawBtn(g, x+4, ry, btnW, "§aСохранить", mx, my);
        drawBtn(g, x+btnW+8, ry, btnW, "§cЗакрыть", mx, my);

        if (editField >= 0) {
            // Строка редактирования
            g.m_280509_(x+8, y+170, x+w-8, y+178, 0xFF222233);
            // The cursor shows for the first 10 of every 20 ticks.
            g.m_280488_(this.f_96547_,
                "§a> " + editBuffer + (cursorBlink%20<10?"_":""), x+10, y+171, 0xFFFFFF);
        }

        super.m_88315_(g, mx, my, pt);
    }

    private void drawField(GuiGraphics g, int x, int y, int w, int mx, int my,
                            int fieldId, String label, String value) {
        boolean focused = editField == fieldId;
        g.m_280509_(x+6, y, x+w-6, y+16, focused ? 0xFF222244 : 0xFF1A1A2A);
        g.m_280488_(this.f_96547_, "§e" + label, x+8, y+4, 0xFFFFFF);
        // The value starts after the label's pixel width plus one space.
        g.m_280488_(this.f_96547_, "§7" + value, x+8+f_96547_.m_92895_(label+" "), y+4, 0xCCCCCC);
    }

    private void drawBtn(GuiGraphics g, int x, int y, int w, String label, int mx, int my) {
        boolean hov = mx>=x && mx<=x+w && my>=y && my<=y+14;
        g.m_280509_(x,y,x+w,y+14, hov?0xFF444466:0xFF222233);
        g.m_280137_(this.f_96547_, label, x+w/2, y+3, 0xFFFFFF);
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        if (button!=0) return super.m_6375_(mx,my,button);
        int w = Math.min(400, this.f_96543_-40);
        int x = (this.f_96543_-w)/2;
        int y = 20;
        int ry = y + 36;

        // Each row hit box matches drawField: 16 pixels tall at y+36, y+58 and y+80. Picking a row
        // reloads the buffer from the node, so uncommitted text typed into another row is
        // discarded.
        if (my>=ry && my<=ry+16 && mx>=x+6 && mx<=x+w-6) {
            editField = 0; editBuffer = node.getSpeaker(); cursorBlink=0; return true;
        }
        ry += 22;
        if (my>=ry && my<=ry+16 && mx>=x+6 && mx<=x+w-6) {
            editField = 1; editBuffer = node.getText()!=null?node.getText():""; cursorBlink=0; return true;
        }
        ry += 22;
        if (my>=ry && my<=ry+16 && mx>=x+6 && mx<=x+w-6) {
            editField = 2; editBuffer = node.getEndText()!=null?node.getEndText():""; cursorBlink=0; return true;
        }

        // This skips the third row and the two count lines, so ry reaches y+134, the same button
        // row the renderer reaches through 22+14+18.
        ry += 54;
        int btnW = (w-10)/2;
        if (my>=ry && my<=ry+14) {
            if (mx>=x+4 && mx<=x+4+btnW) {
                // A pending edit is committed before leaving, so typed text reaches the node.
                if (editField>=0) applyEdit();
                Minecraft.m_91087_().m_91152_(parent);
                return true;
            }
            if (mx>=x+btnW+8 && mx<=x+btnW*2+10) {
                if (editField>=0) applyEdit();
                Minecraft.m_91087_().m_91152_(parent);
                return true;
            }
        }
        return super.m_6375_(mx,my,button);
    }

    private void applyEdit() {
        if (editField == 0) node.setSpeaker(editBuffer);
        else if (editField == 1) node.setText(editBuffer);
        else if (editField == 2) node.setEndText(editBuffer.isEmpty() ? null : editBuffer);
        editField = -1; editBuffer = "";
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Escape first cancels an open edit without saving, and only then leaves.
        if (keyCode==GLFW.GLFW_KEY_ESCAPE) {
            if (editField>=0) { editField=-1; editBuffer=""; return true; }
            Minecraft.m_91087_().m_91152_(parent);
            return true;
        }
        if (editField>=0) {
            // On an empty buffer this only resets the blink.
            if (keyCode==GLFW.GLFW_KEY_BACKSPACE) { if(!editBuffer.isEmpty()) editBuffer=editBuffer.substring(0,editBuffer.length()-1); cursorBlink=0; return true; }
            if (keyCode==GLFW.GLFW_KEY_ENTER||keyCode==GLFW.GLFW_KEY_KP_ENTER) { applyEdit(); return true; }
        }
        return super.m_7933_(keyCode,scanCode,modifiers);
    }

    @Override
    public boolean m_5534_(char cp, int mods) {
        // Codes below 32 are control characters and are ignored; the buffer stops growing at 200
        // characters.
        if (editField>=0 && cp>=32 && editBuffer.length()<200) {
            editBuffer+=cp; cursorBlink=0; return true;
        }
        return super.m_5534_(cp,mods);
    }

    @Override
    public void m_86600_() { super.m_86600_(); cursorBlink++; }

    @Override
    public boolean m_7043_() { return false; }

    @Override
    public void m_7379_() { Minecraft.m_91087_().m_91152_(parent); }
}
