/*
 * Draws a quest tracker box in the top-left of the HUD after each overlay pass, unless there is no
 * player or level, the GUI is hidden, or the config flag is off. A personal quest is shown when
 * one is active; otherwise the party's shared quest is shown if it is set and not complete. Both
 * drawing paths use one layout: a translucent background sized from the line count, a green top
 * edge, text lines stepped down by a fixed height, and a progress bar with a right-aligned
 * percentage.
 */
package com.example.mymod.client;

import com.example.mymod.config.WayoraConfig;
import com.example.mymod.party.Party;
import com.example.mymod.party.PartyManager;
import com.example.mymod.quest.PlayerQuestData;
import com.example.mymod.quest.QuestDefinition;
import com.example.mymod.quest.QuestRegistry;
import com.example.mymod.quest.QuestType;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class QuestHudRenderer {

    @SubscribeEvent
    public static void onRenderOverlay(RenderGuiOverlayEvent.Post event) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) return;
        if (mc.f_91066_.f_92062_) return;
        if (!WayoraConfig.showQuestHUD) return;

        // Личный квест имеет приоритет над групповым
        PlayerQuestData.ActiveQuest quest = PlayerQuestData.getActiveQuest(mc.f_91074_.m_20148_());
        if (quest != null) {
            renderPersonalQuest(mc, event.getGuiGraphics(), quest);
            return;
        }
        Party party = PartyManager.getPlayerParty(mc.f_91074_.m_20148_());
        if (party != null && party.getSharedQuestId() != null && !party.isSharedQuestComplete()) {
            renderPartyQuest(mc, event.getGuiGraphics(), party);
        }
    }

    private static void renderPersonalQuest(Minecraft mc, GuiGraphics g, PlayerQuestData.ActiveQuest quest) {
        QuestDefinition def = quest.getDefinition();
        // A definition that can't be resolved draws nothing.
        if (def == null) return;

        int x = 4, y = 4, maxW = 180, lineH = 10, pad = 4;

        // Заголовок
        String title = def.getTitle();
        // This switch has no default, so it compiles only while it covers every QuestType
        // constant; a new constant needs a case here.
        String typeStr = switch (def.getType()) {
            case GATHER -> "Сбор"; case KILL -> "Убийство"; case EXPLORE -> "Исследование";
            case CLEAR -> "Очистка"; case HUNT -> "Охота"; case DELIVERY -> "Доставка";
            case ESCORT -> "Сопровождение"; case CONSTRUCTION -> "Строительство";
            case INVESTIGATION -> "Исследование"; case DIALOGUE -> "Диалог";
        };
        int progress = quest.getProgress();
        int target = def.getTargetCount();
        // The ratio is clamped to 1 so progress past the target shows a full bar. A target of 0 or
        // less gives 0 instead of dividing by zero.
        float pct = target > 0 ? Math.min(1f, (float) progress / target) : 0;

        int barW = maxW - pad * 2;
        // Four line heights plus padding twice plus 6 gives 40 + 8 + 6 = 54 pixels, or 64 when the
        // drop line is shown.
        int bgH = lineH * 4 + pad * 2 + 6;

        // Метка для KILL с предметом
        boolean showDrop = def.getType() == QuestType.KILL && def.getDropItemId() != null;
        if (showDrop) bgH += lineH;

        // Фон
        g.m_280509_(x, y, x + maxW, y + bgH, 0xAA000000);
        g.m_280509_(x, y, x + maxW, y + 1, 0xFF55FF55);

        // This is the running y for each line. The bar lands at y + 34 without the drop line and
        // at y + 44 with it.
        int ty = y + pad;
        // Строка 1: заголовок
        g.m_280056_(mc.f_91062_, "§e✦ " + title, x + pad, ty, 0xFFFFFF, false);
        ty += lineH;

        // Строка 2: тип
        g.m_280056_(mc.f_91062_, "§7" + typeStr, x + pad, ty, 0xAAAAAA, false);
        ty += lineH;

        // Строка 3: прогресс
        String progStr = progress + " / " + target;
        g.m_280056_(mc.f_91062_, "§a" + progStr, x + pad, ty, 0xFFFFFF, false);
        ty += lineH;

        // Строка 4 (для KILL с предметом): «Роса: 3 / 5»
        if (showDrop) {
            String dropName = def.getDropItemName();
            // Falls back to the raw item id when there is no display name. The drop count is shown
            // against the same target as the kill count.
            if (dropName == null) dropName = def.getDropItemId();
            String dropStr = dropName + ": " + quest.getDropItemCount() + " / " + target;
            g.m_280056_(mc.f_91062_, "§b" + dropStr, x + pad, ty, 0x55FFFF, false);
            ty += lineH;
        }

        // Горизонтальный progress bar
        int barX = x + pad, barY = ty, barH = 4;
        g.m_280509_(barX, barY, barX + barW, barY + barH, 0xFF333333);
        // With barW 172 and pct 0.6 (3 of 5), the fill truncates to 103 pixels and the label reads
        // 60%.
        int fillW = (int)(barW * pct);
        g.m_280509_(barX, barY, barX + fillW, barY + barH, 0xFF55FF55);

        String pctStr = (int)(pct * 100) + "%";
        // Subtracting the text width right-aligns the label to the bar's end.
        g.m_280056_(mc.f_91062_, pctStr, barX + barW - mc.f_91062_.m_92895_(pctStr), barY - 1,
                0xCCCCCC, false);
    }

    private static void renderPartyQuest(Minecraft mc, GuiGraphics g, Party party) {
        String questId = party.getSharedQuestId();
        // Progress and target come from the party rather than from the definition.
        QuestDefinition def = QuestRegistry.getById(questId);
        if (def == null) return;

        int x = 4, y = 4, maxW = 180, lineH = 10, pad = 4;

        int progress = party.getSharedQuestProgress();
        int target = party.getSharedQuestTarget();
        float pct = target > 0 ? Math.min(1f, (float) progress / target) : 0;
        int barW = maxW - pad * 2;
        // This box has no type or drop line, so its height is 30 + 8 + 6 = 44 pixels.
        int bgH = lineH * 3 + pad * 2 + 6;

        // Фон
        g.m_280509_(x, y, x + maxW, y + bgH, 0xAA000000);
        g.m_280509_(x, y, x + maxW, y + 1, 0xFF55FF55);

        int ty = y + pad;
        // Строка 1: заголовок (со значком группы)
        g.m_280056_(mc.f_91062_, "§e✦ " + def.getTitle() + " §7[Группа]", x + pad, ty, 0xFFFFFF, false);
        ty += lineH;

        // Строка 2: прогресс
        String progStr = progress + " / " + target;
        g.m_280056_(mc.f_91062_, "§a" + progStr, x + pad, ty, 0xFFFFFF, false);
        ty += lineH;

        // Progress bar
        int barX = x + pad, barY = ty, barH = 4;
        g.m_280509_(barX, barY, barX + barW, barY + barH, 0xFF333333);
        int fillW = (int)(barW * pct);
        g.m_280509_(barX, barY, barX + fillW, barY + barH, 0xFF55FF55);

        String pctStr = (int)(pct * 100) + "%";
        g.m_280056_(mc.f_91062_, pctStr, barX + barW - mc.f_91062_.m_92895_(pctStr), barY - 1,
                0xCCCCCC, false);
    }
}
