/*
 * Draws one dialogue step: a column of choice buttons on the left and a centred bar at the bottom
 * with the coloured speaker name and word-wrapped text. Each render pass records the button under
 * the mouse in hoveredChoice, and a left click passes that choice to DialogueRunner.selectChoice.
 * When the screen is removed during an active talk, it ends the talk unless the runner marked the
 * screen as replaced.
 */
package com.example.mymod.dialogue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class DialogueScreen extends Screen {
    private final String speaker;
    private final String text;
    private final List<DialogueChoice> choices;
    private final String profession;
    private final String villagerId;
    /**
     * Index of the button under the mouse in the last render pass, or -1. The click handler relies
     * on it instead of hit-testing again.
     */
    private int hoveredChoice = -1;

    public DialogueScreen(String speaker, String text, List<DialogueChoice> choices, String profession, String villagerId) {
        super(Component.m_237115_("wayora.dialogue.title"));
        this.speaker = speaker;
        this.text = text;
        this.choices = choices;
        this.profession = profession;
        this.villagerId = villagerId;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int sw = this.f_96543_;
        int sh = this.f_96544_;

        hoveredChoice = -1;

        // Left side: Choice buttons — compact width
        int panelW = 120;
        int panelX = 6;
        int panelY = 40;
        int panelH = sh - 80;
        
        // Panel background
        g.m_280509_(panelX, panelY, panelX + panelW, panelY + panelH, 0xCC0A0A0A);
        // Border
        g.m_280509_(panelX, panelY, panelX + panelW, panelY + 1, 0xFF555555);
        g.m_280509_(panelX, panelY + panelH - 1, panelX + panelW, panelY + panelH, 0xFF555555);
        g.m_280509_(panelX, panelY, panelX + 1, panelY + panelH, 0xFF555555);
        g.m_280509_(panelX + panelW - 1, panelY, panelX + panelW, panelY + panelH, 0xFF555555);

        int btnH = 16;
        int btnGap = 3;
        int btnPadding = 4;

        // Buttons stack 19 pixels apart (16 high plus a 3 gap), starting 4 below the panel top.
        // The loop stops at the first button that would cross 4 above the panel bottom, so extra
        // choices are neither drawn nor clickable. With a screen height of 240, panelH is 160 and
        // the limit is 196: button 7 starts at 177 and fits, button 8 at 196 does not, so eight
        // show.
        for (int i = 0; i < choices.size(); i++) {
            DialogueChoice choice = choices.get(i);
            int bw = panelW - btnPadding * 2;
            int bx = panelX + btnPadding;
            int by = panelY + btnPadding + i * (btnH + btnGap);
            if (by + btnH > panelY + panelH - btnPadding) break;

            // The edges count as inside on all four sides.
            boolean hovered = mouseX >= bx && mouseX <= bx + bw && mouseY >= by && mouseY <= by + btnH;
            if (hovered) hoveredChoice = i;

            int bgColor = hovered ? 0xFF1A3322 : 0xFF151520;
            int borderColor = hovered ? 0xFF55CC55 : 0xFF444444;

            // Button background
            g.m_280509_(bx, by, bx + bw, by + btnH, bgColor);
            // Border
            g.m_280509_(bx, by, bx + bw, by + 1, borderColor);
            g.m_280509_(bx, by + btnH - 1, bx + bw, by + btnH, borderColor);
            g.m_280509_(bx, by, bx + 1, by + btnH, borderColor);
            g.m_280509_(bx + bw - 1, by, bx + bw, by + btnH, borderColor);

            int textColor = hovered ? 0xFF55FF55 : 0xFFAAAAAA;

            String label = choice.getText();
            // Add action hints
            if (choice.getActions().stream().anyMatch(a -> a.getType() == DialogueAction.ActionType.ADD_TRUST)) {
                label += Component.m_237115_("wayora.dialogue.trust_bonus").getString();
            }

            float scale = 0.7f;
            g.m_280168_().m_85836_();
            g.m_280168_().m_85841_(scale, scale, 1.0f);
            // Coordinates are divided by the 0.7 scale so the text lands on the button after
            // scaling. For bx = 10, scaledX is 14 + 3 = 17, which is drawn near screen x = 12.
            int scaledX = (int)(bx / scale) + 3;
            int scaledY = (int)((by + 3) / scale);
            g.m_280056_(this.f_96547_, label, scaledX, scaledY, textColor, false);
            g.m_280168_().m_85849_();
        }

        // Bottom: Speaker name and text — compact bar
        int barH = 48;
        // The bar is at most 420 wide and leaves room for the 120-wide panel plus 24. It is
        // centred on the whole screen, not on the space beside the panel.
        int barW = Math.min(420, sw - panelW - 24);
        int barX = (sw - barW) / 2;
        int barY = sh - barH - 8;
        g.m_280509_(barX, barY, barX + barW, barY + barH, 0xCC0A0A0A);
        g.m_280509_(barX, barY, barX + barW, barY + 1, 0xFF555555);
        g.m_280509_(barX, barY + barH - 1, barX + barW, barY + barH, 0xFF555555);
        g.m_280509_(barX, barY, barX + 1, barY + barH, 0xFF555555);
        g.m_280509_(barX + barW - 1, barY, barX + barW, barY + barH, 0xFF555555);

        String nameColor = getNameColor();
        g.m_280056_(this.f_96547_, nameColor + speaker + ":", barX + 8, barY + 4, 0xFFFFFF, true);

        float textScale = 0.7f;
        // The wrap width is in scaled units, barW / 0.7 minus 16. A 420-wide bar wraps at 600 - 16
        // = 584 font units, about 409 screen pixels.
        List<String> lines = wrapText(text, (int)(barW / textScale) - 16);
        g.m_280168_().m_85836_();
        g.m_280168_().m_85841_(textScale, textScale, 1.0f);
        int textY = barY + 18;
        for (String line : lines) {
            int scaledX = (int)((barX + 8) / textScale);
            int scaledY = (int)(textY / textScale);
            g.m_280056_(this.f_96547_, line, scaledX, scaledY, 0xCCCCCC, false);
            // textY advances in screen pixels before the division, so lines sit 12 screen pixels
            // apart.
            textY += 12;
        }
        g.m_280168_().m_85849_();

        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only the left button (0) on a valid hovered index selects a choice; other clicks go to
        // the base Screen handling.
        if (button == 0 && hoveredChoice >= 0 && hoveredChoice < choices.size()) {
            DialogueChoice choice = choices.get(hoveredChoice);
            DialogueRunner.selectChoice(choice, this.f_96541_.f_91074_);
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    private String getNameColor() {
        // A null or unlisted profession gets "§e". toLowerCase makes the match ignore case.
        if (profession == null) return "§e";
        switch (profession.toLowerCase()) {
            case "farmer": return "§a";
            case "weaponsmith": return "§c";
            case "librarian": return "§b";
            case "cleric": return "§d";
            case "armorer": return "§6";
            case "toolsmith": return "§8";
            case "butcher": return "§4";
            case "cartographer": return "§9";
            case "fisherman": return "§3";
            case "fletcher": return "§e";
            case "leatherworker": return "§6";
            case "mason": return "§7";
            case "shepherd": return "§f";
            default: return "§e";
        }
    }

    /**
     * Greedy word wrap on single spaces, measured with m_92895_: a word joins the current line
     * unless that makes the line wider than maxWidth. A word too wide on its own still gets a full
     * line, because a break needs a non-empty current line. Empty text yields no lines, since its
     * one empty word never makes currentLine non-empty.
     */
    private List<String> wrapText(String text, int maxWidth) {
        List<String> lines = new ArrayList<>();
        String[] words = text.split(" ");
        StringBuilder currentLine = new StringBuilder();
        for (String word : words) {
            String testLine = currentLine.length() == 0 ? word : currentLine + " " + word;
            if (this.f_96547_.m_92895_(testLine) > maxWidth && currentLine.length() > 0) {
                lines.add(currentLine.toString());
                currentLine = new StringBuilder(word);
            } else {
                currentLine = new StringBuilder(testLine);
            }
        }
        if (currentLine.length() > 0) {
            lines.add(currentLine.toString());
        }
        return lines;
    }

    @Override
    public boolean m_7043_() { return false; }

    @Override
    public void m_7861_() {
        // The runner's flag lets an action that opens another screen keep the talk alive. The flag
        // is cleared afterwards either way, so it covers only one removal.
        if (DialogueRunner.isActive() && !DialogueRunner.isScreenReplaced()) {
            DialogueRunner.endDialogue();
        }
        DialogueRunner.setScreenReplaced(false);
    }
}
