/*
 * Client-side quest journal that draws the player's reputation bar, their personal quest, a co-op
 * party quest and a collapsible list of completed quests, all read from static fields. The two
 * static sync methods copy values from incoming CompoundTags into those fields, so the data
 * outlives any one screen instance and a newly opened journal shows the last synced state. The
 * drawing method reads the fields every frame. rebuildButtons places the abandon and history
 * buttons using the same fixed layout arithmetic as the drawing code, so both must change
 * together.
 */
package com.example.mymod.client.gui;

import com.example.mymod.network.QuestNetwork;
import com.example.mymod.quest.QuestDefinition;
import com.example.mymod.quest.QuestRegistry;
import com.example.mymod.reputation.ExtendedReputation;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

// ============================================================
// ЖУРНАЛ КВЕСТОВ — личное и групповое задание, сложность, время, история
// ============================================================

public class QuestJournalScreen extends Screen {

    /**
     * ARGB colours: BG is a translucent near-black panel fill with alpha CC, and BORDER is an
     * opaque grey outline.
     */
    private static final int BG = 0xCC0A0A0A;
    private static final int BORDER = 0xFF555555;

    /**
     * Personal quest state from the last syncQuestData call. A null clientQuestId means no
     * personal quest, and the other fields keep their old values in that case, so read them only
     * after checking the id.
     */
    private static String clientQuestId = null;
    private static int clientVillagerId = -1;
    private static String clientQuestTitle = "";
    private static String clientQuestDesc = "";
    private static String clientQuestType = "";
    private static String clientQuestTarget = "";
    private static int clientProgress = 0;
    private static int clientTarget = 1;
    private static boolean clientComplete = false;
    /**
     * Compared against System.currentTimeMillis when drawing, so it is a wall-clock millisecond
     * timestamp; 0 hides the countdown row.
     */
    private static long clientAcceptedAt = 0;
    private static String clientReward = "";
    /**
     * Expected range is 1 to 5 for getDiffColor; any other value falls back to the difficulty 1
     * colour.
     */
    private static int clientDifficulty = 1;

    // ─── ГРУППОВОЕ ЗАДАНИЕ (co-op) ───
    private static String clientPartyQuestId = null;
    /**
     * Party quest state from syncPartyQuestData; the party section is drawn only while
     * clientPartyQuestId is non-null.
     */
    private static String clientPartyQuestTitle = "";
    private static int clientPartyProgress = 0;
    private static int clientPartyTarget = 1;
    private static boolean clientPartyComplete = false;
    /**
     * Cleared and refilled on each party sync that carries a quest, and also cleared when the
     * party quest is gone.
     */
    private static List<PartyMemberInfo> clientPartyMembers = new ArrayList<>();

    /**
     * One row of the party list: a green dot when online and grey otherwise, a star prefix for the
     * leader and an "(офф)" suffix when offline.
     */
    private static class PartyMemberInfo {
        String name;
        boolean online;
        boolean isLeader;

        PartyMemberInfo(String name, boolean online, boolean isLeader) {
            this.name = name;
            this.online = online;
            this.isLeader = isLeader;
        }
    }

    /**
     * clientRepNext is the point total of the next rank; the bar treats a value of 0, or a rank of
     * 4 or higher, as maxed out.
     */
    private static int clientRepPoints = 0;
    private static int clientRepRank = 0;
    private static int clientRepNext = 50;
    /**
     * History draws from the last entry backwards, treating the end of this list as the newest.
     */
    private static List<String> clientCompletedIds = new ArrayList<>();
    /**
     * Per instance, unlike the synced fields, so each newly constructed journal starts with
     * history collapsed.
     */
    private boolean historyExpanded = false;

    /**
     * Loads the personal quest only when QuestId is non-empty; otherwise it just nulls the id,
     * which hides the quest section and the abandon button.
     */
    public static void syncQuestData(CompoundTag tag) {
        if (tag.m_128441_("QuestId") && !tag.m_128461_("QuestId").isEmpty()) {
            clientQuestId = tag.m_128461_("QuestId");
            clientQuestTitle = tag.m_128461_("Title");
            clientQuestDesc = tag.m_128461_("Desc");
            clientQuestType = tag.m_128461_("Type");
            clientQuestTarget = tag.m_128461_("TargetName");
            clientProgress = tag.m_128451_("Progress");
            clientTarget = tag.m_128451_("Target");
            clientComplete = tag.m_128471_("Complete");
            clientAcceptedAt = tag.m_128454_("AcceptedAt");
            clientReward = tag.m_128461_("Reward");
            // Difficulty and VillagerId fall back to 1 and -1 when the keys are absent; the other
            // quest keys have no such fallback.
            clientDifficulty = tag.m_128441_("Difficulty") ? tag.m_128451_("Difficulty") : 1;
            clientVillagerId = tag.m_128441_("VillagerId") ? tag.m_128451_("VillagerId") : -1;
        } else {
            clientQuestId = null;
        }
        // Reputation is overwritten only when RepPoints is sent, and RepRank and RepNext are read
        // alongside it without their own checks.
        if (tag.m_128441_("RepPoints")) {
            clientRepPoints = tag.m_128451_("RepPoints");
            clientRepRank = tag.m_128451_("RepRank");
            clientRepNext = tag.m_128451_("RepNext");
        }
        // Cleared unconditionally, so a tag without CompletedQuestIds empties the history.
        clientCompletedIds.clear();
        if (tag.m_128441_("CompletedQuestIds")) {
            // 8 is the NBT string tag type, so only string entries are read as ids.
            ListTag list = tag.m_128437_("CompletedQuestIds", 8);
            for (int i = 0; i < list.size(); i++) {
                clientCompletedIds.add(list.m_128778_(i));
            }
        }
        // An open journal rebuilds its buttons, so the abandon button goes once the quest is gone.
        if (Minecraft.m_91087_().f_91080_ instanceof QuestJournalScreen open) open.rebuildButtons();
    }

    /**
     * Unlike syncQuestData, this does not rebuild buttons, because the party section has none.
     */
    public static void syncPartyQuestData(CompoundTag tag) {
        if (tag.m_128441_("PartyQuestId") && !tag.m_128461_("PartyQuestId").isEmpty()) {
            clientPartyQuestId = tag.m_128461_("PartyQuestId");
            clientPartyQuestTitle = tag.m_128461_("PartyQuestTitle");
            clientPartyProgress = tag.m_128451_("PartyProgress");
            clientPartyTarget = tag.m_128451_("PartyTarget");
            // Defaults to false when PartyComplete is missing, although renderQuestSection derives
            // party completion from progress instead.
            clientPartyComplete = tag.m_128441_("PartyComplete") && tag.m_128471_("PartyComplete");
            clientPartyMembers.clear();
            if (tag.m_128441_("Members")) {
                ListTag list = tag.m_128437_("Members", 10);
                for (int i = 0; i < list.size(); i++) {
                    CompoundTag m = list.m_128728_(i);
                    clientPartyMembers.add(new PartyMemberInfo(
                            m.m_128461_("Name"),
                            m.m_128471_("Online"),
                            m.m_128471_("IsLeader")
                    ));
                }
            }
        } else {
            clientPartyQuestId = null;
            clientPartyMembers.clear();
        }
    }

    public QuestJournalScreen() {
        super(Component.m_237113_("Дневник квестов"));
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        // The background is drawn first so the panel and text sit above it.
        this.m_280273_(g);
        Minecraft mc = Minecraft.m_91087_();

        // The panel is at most 400 px wide, with at least 20 px margin per side; for example,
        // screen width 300 gives panelW 260 and px 20.
        int panelW = Math.min(400, this.f_96543_ - 40);
        int px = (this.f_96543_ - panelW) / 2;
        int py = 4;
        int botY = this.f_96544_ - 4;

        // A filled body, then four 1 px border strips along the top, bottom, left and right edges.
        g.m_280509_(px, py, px + panelW, botY, BG);
        g.m_280509_(px, py, px + panelW, py + 1, BORDER);
        g.m_280509_(px, botY - 1, px + panelW, botY, BORDER);
        g.m_280509_(px, py, px + 1, botY, BORDER);
        g.m_280509_(px + panelW - 1, py, px + panelW, botY, BORDER);

        int cx = px + 12;
        int cy = py + 8;

        g.m_280056_(this.f_96547_, "" + ChatFormatting.GOLD + ChatFormatting.BOLD
                + "⚔ Дневник квестов", cx, cy, 0xFFFFFF, true);
        cy += 18;

        int rankColor = ExtendedReputation.getRankColor(clientRepRank);
        String rankName = ExtendedReputation.getRankName(clientRepRank);
        g.m_280056_(this.f_96547_, "§7Репутация: " + ChatFormatting.RESET + rankName, cx, cy, rankColor, false);
        cy += 12;
        int barX = cx;
        int barW = panelW - 24;
        int barH = 8;
        g.m_280509_(barX, cy, barX + barW, cy + barH, 0xFF222222);
        // The bar fills only between the current rank threshold and clientRepNext; at rank 4 or
        // with no next value it shows "(макс.)" instead.
        if (clientRepNext > 0 && clientRepRank < 4) {
            int currentThreshold = getRankThreshold(clientRepRank);
            // Example: rank 1 with 100 points and next 150 gives threshold 50, so pct = 50/100 =
            // 0.5 and half the bar fills; the clamp keeps out-of-range points inside 0..1.
            float pct = (float)(clientRepPoints - currentThreshold) / (clientRepNext - currentThreshold);
            pct = Math.max(0, Math.min(1, pct));
            int fillW = (int)(barW * pct);
            g.m_280509_(barX, cy, barX + fillW, cy + barH, rankColor);
            g.m_280137_(this.f_96547_, clientRepPoints + " / " + clientRepNext,
                    barX + barW / 2, cy - 1, 0xFFFFFF);
        } else {
            g.m_280137_(this.f_96547_, clientRepPoints + " (макс.)", barX + barW / 2, cy - 1, 0xFFFFFF);
        }
        cy += 12;

        // With no player, only the base widgets are drawn, and the quest, history and ESC hint are
        // skipped.
        if (mc.f_91074_ == null) { super.m_88315_(g, mx, my, pt); return; }

        if (clientQuestId == null && clientPartyQuestId == null) {
            g.m_280488_(this.f_96547_, "" + ChatFormatting.GRAY + "Нет активных заданий.", cx, cy, 0xAAAAAA);
            cy += 14;
            g.m_280488_(this.f_96547_, "" + ChatFormatting.GRAY + "Поговорите с жителем,", cx, cy, 0x888888);
            cy += 11;
            g.m_280488_(this.f_96547_, "" + ChatFormatting.GRAY + "чтобы получить задание.", cx, cy, 0x888888);
        } else {
            // ─── ЛИЧНЫЙ КВЕСТ ───
            if (clientQuestId != null) {
                // Quest text is clipped to the panel's inner edge so long titles cannot spill past
                // the border.
                g.m_280588_(px + 1, py + 1, px + panelW - 1, botY - 1);
                renderQuestSection(g, cx, cy, panelW - 24, mx, my, false);
                g.m_280618_();

                // Advances by the fixed 142 px estimate rather than by what renderQuestSection
                // actually drew.
                cy += getQuestSectionHeight();

                // Кнопка отказа для личного квеста (built in rebuildButtons)
                if (!clientComplete && clientQuestId != null) {
                    // Leaves 20 px for the abandon button that rebuildButtons places at 54 + 142 =
                    // 196 px from the top.
                    cy += 20;
                }
            }

            // ─── ГРУППОВОЕ ЗАДАНИЕ ───
            if (clientPartyQuestId != null) {
                // A thin separator sits 4 px below the personal section, with the party section 8
                // px under it.
                cy += 4;
                g.m_280509_(px + 8, cy, px + panelW - 8, cy + 1, 0xFF3A3A55);
                cy += 8;
                g.m_280588_(px + 1, py + 1, px + panelW - 1, botY - 1);
                renderQuestSection(g, cx, cy, panelW - 24, mx, my, true);
                g.m_280618_();
            }
        }

        // ─── ИСТОРИЯ ───
        if (!clientCompletedIds.isEmpty()) {
            // The history header is pinned 28 px above the panel bottom, independent of how tall
            // the quest sections are.
            int histY = botY - 28;
            g.m_280509_(px + 8, histY - 2, px + panelW - 8, histY, 0xFF3A3A55);
            String arrow = historyExpanded ? "▼" : "▶";
            g.m_280488_(this.f_96547_, "" + ChatFormatting.GRAY + arrow + " История (" + clientCompletedIds.size() + ")",
                    cx, histY, 0xAAAAAA);

            if (historyExpanded) {
                g.m_280588_(px + 1, py + 1, px + panelW - 1, histY - 4);
                // With py 4 and histY at, for example, 200, rows are drawn at 184, 172, and so on
                // while iy stays above 24.
                int iy = histY - 16; // one 12 px row above the clip edge, so the newest shows
                for (int i = clientCompletedIds.size() - 1; i >= 0 && iy > py + 20; i--, iy -= 12) {
                    String qId = clientCompletedIds.get(i);
                    // Ids missing from QuestRegistry show their raw id instead of a title.
                    QuestDefinition def = QuestRegistry.getById(qId);
                    String title = def != null ? def.getTitle() : qId;
                    g.m_280488_(this.f_96547_, "" + ChatFormatting.GRAY + "✔ " + ChatFormatting.WHITE + title, cx + 4, iy, 0xAAAAAA);
                }
                g.m_280618_();
            }
        }

        g.m_280137_(this.f_96547_, "" + ChatFormatting.GRAY + "ESC — закрыть",
                px + panelW / 2, botY - 14, 0x888888);
        // Called last so the buttons are drawn over the panel rather than under it.
        super.m_88315_(g, mx, my, pt);
    }

    @Override
    protected void m_7856_() {
        // Buttons are rebuilt after the base setup so their positions follow the current width and
        // height.
        super.m_7856_();
        rebuildButtons();
    }

    private void rebuildButtons() {
        this.m_169413_();
        int panelW = Math.min(400, this.f_96543_ - 40);
        int px = (this.f_96543_ - panelW) / 2;
        int cx = px + 12;
        int botY = this.f_96544_ - 4;

        // Кнопка отказа для личного квеста, where render leaves room for it below the quest section
        if (!clientComplete && clientQuestId != null) {
            // 54 is 4 + 8 + 18 + 12 + 12, matching the panel top, title, reputation label and bar
            // steps in the drawing code, plus the fixed quest section height.
            int cy = 4 + 8 + 18 + 12 + 12 + getQuestSectionHeight();
            this.m_142416_(Button.m_253074_(Component.m_237113_("§c✖ Отказаться"), b -> {
                // The id is -1 if the last sync carried no VillagerId.
                QuestNetwork.sendAbandonQuest(clientVillagerId);
                rebuildButtons();
            }).m_252794_(cx, cy).m_253046_(panelW - 24, 16).m_253136_());
        }

        if (!clientCompletedIds.isEmpty()) {
            int histY = botY - 28;
            // This empty-label button covers the history header strip and toggles the same flag as
            // the click handler.
            this.m_142416_(Button.m_253074_(Component.m_237113_(""), b -> {
                historyExpanded = !historyExpanded;
                rebuildButtons();
            }).m_252794_(cx - 4, histY - 2).m_253046_(panelW - 24, 12).m_253136_());
        }
    }

    // Фиксированная оценка высоты секции личного квеста
    private int getQuestSectionHeight() {
        // Always sums to 142 px, whichever optional rows renderQuestSection actually draws.
        int h = 0;
        h += 14;
        h += 12;
        h += 14;
        h += 14;
        h += 20;
        h += 12;
        h += 12;
        h += 14;
        h += 14;
        h += 16;
        return h;
    }

    private int getRankThreshold(int rank) {
        // Points needed to reach each rank; rank 4 never reaches the bar fill because the drawing
        // code requires rank below 4.
        return switch (rank) { case 0 -> 0; case 1 -> 50; case 2 -> 150; case 3 -> 400; case 4 -> 900; default -> 0; };
    }

    private void renderQuestSection(GuiGraphics g, int x, int y, int w, int mx, int my, boolean isParty) {
        String title, desc, type, targetName;
        int progress, target;
        boolean complete;
        long acceptedAt;
        String reward;

        // The party view has a fixed description and type COOP, with no target, reward or timer
        // rows.
        if (isParty) {
            title = clientPartyQuestTitle;
            desc = "Групповое задание";
            type = "COOP";
            targetName = "";
            progress = clientPartyProgress;
            target = clientPartyTarget;
            // Completion is derived from the counts, so for example 10 / 10 counts as complete.
            complete = progress >= target;
            acceptedAt = 0;
            reward = "";
        } else {
            title = clientQuestTitle;
            desc = clientQuestDesc;
            type = clientQuestType;
            targetName = clientQuestTarget;
            progress = clientProgress;
            target = clientTarget;
            complete = clientComplete;
            acceptedAt = clientAcceptedAt;
            reward = clientReward;
        }

        // Заголовок с рамкой сложности
        if (!isParty) {
            // Only the personal quest gets the difficulty-coloured frame around its title line.
            int diffColor = getDiffColor(clientDifficulty);
            g.m_280509_(x - 2, y - 2, x + w + 2, y - 1, diffColor);
            g.m_280509_(x - 2, y + 12, x + w + 2, y + 14, diffColor);
            g.m_280509_(x - 2, y - 2, x - 1, y + 14, diffColor);
            g.m_280509_(x + w + 1, y - 2, x + w + 2, y + 14, diffColor);
        }

        if (complete) {
            g.m_280056_(this.f_96547_, "" + ChatFormatting.GREEN + "✔ " + title, x, y, 0xFFFFFF, true);
        } else {
            g.m_280056_(this.f_96547_, "" + ChatFormatting.GOLD + "★ " + title, x, y, 0xFFFFFF, true);
        }
        y += 14;

        // Для co-op: отображаем участников
        if (isParty) {
            g.m_280488_(this.f_96547_, "" + ChatFormatting.AQUA + "[Группа]", x + 4, y, 0x55FFFF);
            y += 12;
            for (PartyMemberInfo member : clientPartyMembers) {
                int dotColor = member.online ? 0xFF55FF55 : 0xFF888888;
                g.m_280509_(x + 8, y + 3, x + 12, y + 7, dotColor);
                String nameStr = member.isLeader ? "★ " : "";
                nameStr += member.name;
                if (!member.online) nameStr += "§7 (офф)";
                g.m_280488_(this.f_96547_, nameStr, x + 16, y, 0xCCCCCC);
                y += 10;
            }
            y += 2;
        }

        // Unknown type strings are shown as they arrive.
        String typeDisplay = switch (type) {
            case "GATHER" -> "Сбор";
            case "KILL" -> "Убийство";
            case "CLEAR" -> "Зачистка";
            case "EXPLORE" -> "Исследование";
            case "HUNT" -> "Охота";
            case "COOP" -> "Кооп";
            default -> type;
        };
        g.m_280488_(this.f_96547_, "" + ChatFormatting.GRAY + "Тип: " + ChatFormatting.WHITE + typeDisplay, x + 4, y, 0xAAAAAA);
        y += 14;

        // Always skipped for the party quest, whose targetName is empty.
        if (!targetName.isEmpty()) {
            g.m_280488_(this.f_96547_, "" + ChatFormatting.GRAY + "Цель: " + ChatFormatting.WHITE + targetName, x + 4, y, 0xAAAAAA);
            y += 14;
        }

        // Прогресс
        int barX = x + 4;
        int barY = y + 2;
        int barW = w - 8;
        int barH = 10;
        g.m_280509_(barX, barY, barX + barW, barY + barH, 0xFF222222);
        // Example: 3 / 5 gives pct 0.6; progress above target clamps to 1, and a target of 0
        // leaves the bar empty.
        float pct = target > 0 ? Math.min(1f, (float) progress / target) : 0;
        int fillW = (int) (barW * pct);
        // Green when complete, blue above half and orange otherwise, so 3 / 5 is blue and 2 / 5
        // orange.
        int barColor = complete ? 0xFF55FF55 : (pct > 0.5f ? 0xFF55AAFF : 0xFFFFAA00);
        g.m_280509_(barX, barY, barX + fillW, barY + barH, barColor);
        g.m_280137_(this.f_96547_, progress + " / " + target, barX + barW / 2, barY + 1, 0xFFFFFF);
        y += 16;

        // Описание
        if (!desc.isEmpty()) {
            g.m_280488_(this.f_96547_, "" + ChatFormatting.GRAY + ChatFormatting.ITALIC + desc, x + 4, y, 0x888888);
            y += 12;
        }

        // Награда
        if (!reward.isEmpty()) {
            g.m_280488_(this.f_96547_, "" + ChatFormatting.GRAY + "Награда: " + ChatFormatting.GREEN + reward, x + 4, y, 0xAAAAAA);
            y += 14;
        }

        // Время до истечения
        if (acceptedAt > 0 && !isParty) {
            QuestDefinition def = QuestRegistry.getById(clientQuestId);
            if (def != null) {
                long elapsed = System.currentTimeMillis() - acceptedAt;
                long limitMs = def.getTimeLimitMs();
                if (limitMs > 0) {
                    // Clamped so an expired quest shows zero remaining rather than a negative
                    // value.
                    long rem = Math.max(0, limitMs - elapsed);
                    String timeText = def.getTimeRemainingText(rem);
                    // 3600000 ms is one hour; under that the countdown turns red.
                    ChatFormatting timeColor = rem < 3600000 ? ChatFormatting.RED : ChatFormatting.YELLOW;
                    // An empty text from getTimeRemainingText shows "Без ограничений" in place of
                    // the timer.
                    g.m_280488_(this.f_96547_, timeText.isEmpty() ? "Без ограничений" : timeColor + "⏱ " + timeText,
                            x + 4, y, 0xAAAAAA);
                    y += 14;
                }
            }
        }

        // Статус
        if (complete && !isParty) {
            g.m_280488_(this.f_96547_, "" + ChatFormatting.GREEN + ChatFormatting.BOLD + "Готово! Вернитесь к жителю.",
                    x + 4, y, 0x55FF55);
            y += 14;
        } else if (complete && isParty) {
            g.m_280488_(this.f_96547_, "" + ChatFormatting.GREEN + ChatFormatting.BOLD + "Групповое задание выполнено!",
                    x + 4, y, 0x55FF55);
            y += 14;
        }
    }

    /**
     * Difficulty 1 and any unknown value share the same green.
     */
    private int getDiffColor(int d) {
        return switch (d) {
            case 1 -> 0xFF55FF55;
            case 2 -> 0xFF55AAFF;
            case 3 -> 0xFFFFDD55;
            case 4 -> 0xFFFF8855;
            case 5 -> 0xFFFF5555;
            default -> 0xFF55FF55;
        };
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // Only left clicks are checked against the history header.
        if (button != 0) return super.m_6375_(mx, my, button);
        if (!clientCompletedIds.isEmpty()) {
            int panelW = Math.min(400, this.f_96543_ - 40);
            int px = (this.f_96543_ - panelW) / 2;
            int botY = this.f_96544_ - 4;
            int histY = botY - 28;
            // The hit box spans histY - 2 to histY + 10 vertically and the inner panel width.
            // Returning true skips the base handler, so the overlapping button does not toggle the
            // flag a second time.
            if (my >= histY - 2 && my <= histY + 10 && mx >= px + 8 && mx <= px + panelW - 8) {
                historyExpanded = !historyExpanded;
                rebuildButtons();
                return true;
            }
        }
        return super.m_6375_(mx, my, button);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // ESC closes the journal directly instead of going through the base key handling.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) { Minecraft.m_91087_().m_91152_(null); return true; }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_7043_() { return false; }

    /**
     * Closes the journal with the same call as the ESC handler.
     */
    @Override
    public void m_7379_() { Minecraft.m_91087_().m_91152_(null); }
}
