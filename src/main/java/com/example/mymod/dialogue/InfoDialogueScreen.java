/*
 * Shows a read-only speech box: a bottom bar with the coloured speaker name and wrapped text, and
 * a farewell button beneath it. Each render pass records whether the mouse is over the button, and
 * a left click there calls m_7379_.
 */
package com.example.mymod.dialogue;

import com.example.mymod.network.QuestNetwork;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;

/**
 * Shows speech text with only a farewell button. It has no choices; closing it ends the talk.
 */
public class InfoDialogueScreen extends Screen {
    private final String speaker;
    private final String text;
    /**
     * Used only for the name colour and, when no tree talk is active, for the id sent to
     * QuestNetwork.closeDialog. It may be null.
     */
    private final Entity villagerEntity;
    /**
     * Set by each render pass and read by the click handler, so a click counts only where the
     * button was last drawn as hovered.
     */
    private boolean hoveredClose = false;

    public InfoDialogueScreen(String speaker, String text, Entity villagerEntity) {
        super(Component.m_237115_("wayora.dialogue.info_title"));
        this.speaker = speaker;
        this.text = text;
        this.villagerEntity = villagerEntity;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int sw = this.f_96543_;
        int sh = this.f_96544_;

        // Bottom panel: speaker + text
        int barW = Math.min(420, sw - 40);
        int barX = (sw - barW) / 2;
        int barH = 80;
        int barY = sh - barH - 50;

        g.m_280509_(barX, barY, barX + barW, barY + barH, 0xCC0A0A0A);
        g.m_280509_(barX, barY, barX + barW, barY + 1, 0xFF555555);
        g.m_280509_(barX, barY + barH - 1, barX + barW, barY + barH, 0xFF555555);
        g.m_280509_(barX, barY, barX + 1, barY + barH, 0xFF555555);
        g.m_280509_(barX + barW - 1, barY, barX + barW, barY + barH, 0xFF555555);

        // Speaker name with color
        String nameColor = getNameColor();
        g.m_280056_(this.f_96547_, nameColor + speaker + ":", barX + 8, barY + 4, 0xFFFFFF, true);

        // Text
        float textScale = 0.8f;
        // Wraps in 0.8-scaled units: a 260-wide bar (screen width 300) gives 260 / 0.8 - 16 = 309.
        List<String> lines = wrapText(text, (int)(barW / textScale) - 16);
        g.m_280168_().m_85836_();
        g.m_280168_().m_85841_(textScale, textScale, 1.0f);
        int textY = barY + 18;
        for (String line : lines) {
            int textX = (int)((barX + 8) / textScale);
            int scaledY = (int)(textY / textScale);
            g.m_280056_(this.f_96547_, line, textX, scaledY, 0xCCCCCC, false);
            // Lines step 14 screen pixels, wider than DialogueScreen's 12, to suit the larger 0.8
            // scale.
            textY += 14;
        }
        g.m_280168_().m_85849_();

        // Close button below the panel, left-aligned
        int btnW = 80;
        int btnH = 18;
        int btnX = barX;
        // The button sits 8 below the bar, lined up with its left edge.
        int btnY = barY + barH + 8;
        hoveredClose = mouseX >= btnX && mouseX <= btnX + btnW && mouseY >= btnY && mouseY <= btnY + btnH;

        int bg = hoveredClose ? 0xFF2A4433 : 0xFF151520;
        int border = hoveredClose ? 0xFF55CC55 : 0xFF555555;
        g.m_280509_(btnX, btnY, btnX + btnW, btnY + btnH, bg);
        g.m_280509_(btnX, btnY, btnX + btnW, btnY + 1, border);
        g.m_280509_(btnX, btnY + btnH - 1, btnX + btnW, btnY + btnH, border);
        g.m_280509_(btnX, btnY, btnX + 1, btnY + btnH, border);
        g.m_280509_(btnX + btnW - 1, btnY, btnX + btnW, btnY + btnH, border);

        int tc = hoveredClose ? 0xFF55FF55 : 0xFFAAAAAA;
        g.m_280137_(this.f_96547_, Component.m_237115_("wayora.dialogue.farewell").getString(), btnX + btnW / 2, btnY + 5, tc);

        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only the left button (0) over the farewell button closes the screen; other clicks go to
        // the base class.
        if (button == 0 && hoveredClose) {
            this.m_7379_();
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    private String getNameColor() {
        if (villagerEntity instanceof Villager v) {
            // The lowercased text of m_7141_().m_35571_() is matched against the same table
            // DialogueScreen uses. A null or non-Villager entity gets "§e".
            String prof = v.m_7141_().m_35571_().toString().toLowerCase();
            switch (prof) {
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
        return "§e";
    }

    /**
     * The same greedy wrap as DialogueScreen.wrapText: a single word that is too long keeps its
     * own line, and empty text gives no lines.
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

    /**
     * Farewell and Esc end the talk as the other screens do: an active tree dialogue ends (which
     * tells the server and closes this screen), otherwise the server releases the villager.
     */
    @Override
    public void m_7379_() {
        if (DialogueRunner.isActive()) {
            DialogueRunner.endDialogue();
            return;
        }
        if (villagerEntity != null) QuestNetwork.closeDialog(villagerEntity.m_19879_());
        super.m_7379_();
    }
}
