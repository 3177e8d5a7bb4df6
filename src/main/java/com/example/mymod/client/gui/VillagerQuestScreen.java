/*
 * Shows one villager's quest as a fixed-size panel with two buttons. Network code passes data in
 * through static fields: setInlineData must run before the screen is built, and the constructor
 * reads that data first. updateProgress and markComplete write to the open screen through
 * currentInstance, or park their values in the pending fields when no screen exists. Rendering and
 * getClickedButton work out the same button layout separately. A click sends accept, submit or
 * refuse through QuestNetwork and closes the screen. Expiry and the close hook tell the server the
 * dialog ended with closeDialog.
 */
package com.example.mymod.client.gui;

import com.example.mymod.common.ModCommon;
import com.example.mymod.network.QuestNetwork;
import com.example.mymod.quest.PlayerQuestData;
import com.example.mymod.quest.QuestDefinition;
import com.example.mymod.quest.QuestRarity;
import com.example.mymod.quest.QuestRegistry;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.npc.Villager;

public class VillagerQuestScreen extends Screen {

    /**
     * Set by the constructor and cleared by a button click or m_7379_, so static updates reach
     * only a screen that is still open.
     */
    private static VillagerQuestScreen currentInstance;

    // Data from server (applied to the next instance)
    private static String inlineQuestId = null;
    private static int inlineVillagerId = 0;
    private static int inlineProgress = 0;
    private static int inlineTarget = 0;
    private static boolean inlineComplete = false;
    private static long inlineAcceptedAt = 0L;
    private static boolean hasInlineData = false;

    /**
     * Only sets the flag and values; nothing reads them until the next constructor call, which
     * consumes them and clears hasInlineData.
     */
    public static void setInlineData(String questId, int villagerId, int progress, int target, boolean complete, long acceptedAt) {
        inlineQuestId = questId;
        inlineVillagerId = villagerId;
        inlineProgress = progress;
        inlineTarget = target;
        inlineComplete = complete;
        inlineAcceptedAt = acceptedAt;
        hasInlineData = true;
    }

    private static String pendingQuestId = null;
    private static int pendingVillagerId = 0;
    private static int pendingProgress = 0;
    private static int pendingTarget = 0;
    private static boolean pendingComplete = false;
    private static long pendingAcceptedAt = 0L;
    private static boolean hasPendingData = false;

    /**
     * With a screen open, only progress, target, completion and accept time are copied; questId
     * and villagerId are ignored because the screen's quest is final. With no screen, all six
     * values are parked for the next constructor.
     */
    public static void updateProgress(String questId, int villagerId, int progress, int target, boolean complete, long acceptedAt) {
        if (currentInstance != null) {
            currentInstance.lastProgress = progress;
            currentInstance.lastTarget = target;
            currentInstance.lastComplete = complete;
            currentInstance.lastAcceptedAt = acceptedAt;
        } else {
            pendingQuestId = questId;
            pendingVillagerId = villagerId;
            pendingProgress = progress;
            pendingTarget = target;
            pendingComplete = complete;
            pendingAcceptedAt = acceptedAt;
            hasPendingData = true;
        }
    }

    /**
     * With no screen open, this raises hasPendingData without a quest id. The constructor skips
     * pending data whose pendingQuestId is null, so the flag takes effect only if an earlier
     * updateProgress stored an id.
     */
    public static void markComplete() {
        if (currentInstance != null) {
            currentInstance.lastComplete = true;
        } else {
            pendingComplete = true;
            hasPendingData = true;
        }
    }

    // Instance state (set from server or pending data)
    private int lastProgress = 0;
    private int lastTarget = 0;
    private boolean lastComplete = false;
    private long lastAcceptedAt = 0L;

    // Chain total steps — computed once and cached
    private int cachedChainTotalSteps = -1;

    // String arrays for button labels — avoids creating a new array every frame
    private static final String[] BUTTON_LABELS_ACCEPTED = {"Сдать", "Отказаться"};
    private static final String[] BUTTON_LABELS_NEW = {"Принять", "Отказаться"};

    private final int villagerId;
    private final String professionName;
    private final QuestDefinition quest;
    private final int tradeLevel;

    /**
     * Recomputed from scratch every frame; left at -1 when the pointer is over no button.
     */
    private int hoveredButton = -1;
    // Counter to check the time-limit only every 2 ticks
    private int tickCounter = 0;

    /**
     * Registers itself as currentInstance before reading any data, so progress updates that arrive
     * after construction go straight to this screen.
     */
    public VillagerQuestScreen(Villager villager) {
        super(Component.m_237113_("Задание"));

        currentInstance = this;

        this.villagerId = villager.m_19879_();
        // Falls back to the default name when the normalized profession key is missing from
        // PROFESSION_NAMES.
        this.professionName = ModCommon.PROFESSION_NAMES.getOrDefault(
                ModCommon.normalizeProfession(villager.m_7141_().m_35571_().toString()),
                "Крестьянин");

        this.tradeLevel = villager.m_7141_().m_35576_();

        // Get quest data from internal static fields or pending data
        QuestDefinition resolvedQuest = null;
        // Inline data wins over pending data. If both are set, the pending values stay parked with
        // hasPendingData still true for a later screen. If neither is present, quest stays null
        // and the first render closes the screen.
        if (hasInlineData) {
            resolvedQuest = QuestRegistry.getById(inlineQuestId);
            lastProgress = inlineProgress;
            lastTarget = inlineTarget;
            lastComplete = inlineComplete;
            lastAcceptedAt = inlineAcceptedAt;
            hasInlineData = false;
            // Clearing the id along with the flag stops a later screen from picking up the same
            // quest.
            inlineQuestId = null;
        } else if (hasPendingData && pendingQuestId != null) {
            resolvedQuest = QuestRegistry.getById(pendingQuestId);
            lastProgress = pendingProgress;
            lastTarget = pendingTarget;
            lastComplete = pendingComplete;
            lastAcceptedAt = pendingAcceptedAt;
            hasPendingData = false;
            pendingQuestId = null;
        }
        this.quest = resolvedQuest;
        this.cachedChainTotalSteps = -1;
    }

    // Check the time-limit only every 2 ticks and close the screen once it has run out.
    @Override
    public void m_86600_() {
        super.m_86600_();
        tickCounter++;
        // With tickCounter 1 the method returns early; at 2 it goes on to the check, so the expiry
        // test runs on every even call.
        if (tickCounter % 2 != 0) return;
        // An accept time of zero means the quest was never accepted, so there is no deadline to
        // check.
        if (lastAcceptedAt <= 0 || quest == null) return;
        long elapsed = System.currentTimeMillis() - lastAcceptedAt;
        long limitMs = quest.getTimeLimitMs();
        if (limitMs > 0) {
            long remainingMs = limitMs - elapsed;
            // Example: limit 7,200,000 ms and 6,000,000 ms elapsed leaves 1,200,000 ms, so nothing
            // happens. Once elapsed reaches the limit, the remaining time is zero or less and the
            // screen resets and closes.
            if (Math.max(0L, remainingMs) <= 0) {
                // Time expired — reset quest data so player doesn't see stale info
                resetState();
                // Close the quest screen through the close hook, which tells the server the dialog ended
                m_7379_();
            }
        }
    }

    // Highest step of the quest's chain, computed once and cached.
    private int getChainTotalSteps(QuestDefinition q) {
        // Already cached
        if (cachedChainTotalSteps >= 0) return cachedChainTotalSteps;

        // Compute once
        List<QuestDefinition> all = QuestRegistry.getAllForProfession(q.getProfession());
        // Scans every quest of the same profession with the same chain id and keeps the largest
        // step. For example, steps 1, 2 and 3 give 3. The total is therefore the highest step
        // number, not a count of entries.
        int maxStep = 0;
        for (QuestDefinition other : all) {
            if (other.isChain() && other.getChainId().equals(q.getChainId())) {
                if (other.getChainStep() > maxStep) maxStep = other.getChainStep();
            }
        }
        cachedChainTotalSteps = maxStep;
        return maxStep;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.m_88315_(graphics, mouseX, mouseY, partialTick);

        final int screenWidth = this.f_96543_;
        final int screenHeight = this.f_96544_;

        hoveredButton = -1;

        // Returning here skips all drawing, so the null quest is never dereferenced below.
        if (quest == null) {
            // Quest not found in registry — close gracefully, through the close hook that ends the dialog
            m_7379_();
            return;
        }

        // These layout constants must match those in getClickedButton. For example, a 480×300
        // screen gives boxX (480−230)/2 = 125 and boxY (300−250)/2 = 25.
        final int boxWidth = 230;
        final int boxX = (screenWidth - boxWidth) / 2;
        final int padX = 10;
        final int padY = 8;
        final int lineH = 11;
        final int boxHeight = 250;
        final int boxY = (screenHeight - boxHeight) / 2;

        // Glow around the panel depending on rarity
        QuestRarity rarity = quest.getRarity();
        if (rarity != null) {
            int rarityGlow = 0x00000000;
            // Rarities without a case keep zero, and the check below skips the outer rectangle for
            // them.
            switch (rarity) {
                case UNCOMMON: rarityGlow = 0x2200FF00; break;
                case RARE:     rarityGlow = 0x220000FF; break;
                case EPIC:     rarityGlow = 0x22FF00FF; break;
            }
            if (rarityGlow != 0)
                graphics.m_280509_(boxX - 2, boxY - 2, boxX + boxWidth + 2, boxY + boxHeight + 2, rarityGlow);
        }

        graphics.m_280509_(boxX, boxY, boxX + boxWidth, boxY + boxHeight, 0xCC0A0A0A);
        graphics.m_280509_(boxX, boxY, boxX + boxWidth, boxY + 1, 0x66FFFFFF);
        graphics.m_280509_(boxX, boxY + boxHeight - 1, boxX + boxWidth, boxY + boxHeight, 0x66FFFFFF);
        graphics.m_280509_(boxX, boxY, boxX + 1, boxY + boxHeight, 0x33FFFFFF);
        graphics.m_280509_(boxX + boxWidth - 1, boxY, boxX + boxWidth, boxY + boxHeight, 0x33FFFFFF);

        // y is a running cursor. Each section draws at y and then moves it down, so the sections'
        // heights decide where the later ones land.
        int y = boxY + padY;

        // Profession name and trade level
        graphics.m_280056_(f_96547_, professionName, boxX + padX, y, 0xFF55FF55, true);
        y += lineH + 2;

        // Trade level as five stars, filled up to the villager's level
        StringBuilder tradeLevelStars = new StringBuilder(10);
        // Builds five symbols: those at positions up to tradeLevel use the first form, the rest
        // the second. A level of 3 gives three of the first and two of the second.
        for (int i = 1; i <= 5; i++) {
            tradeLevelStars.append(i <= tradeLevel ? "\u00a7a\u2605" : "\u00a78\u2606");
        }
        graphics.m_280056_(f_96547_, "\u00a77Уровень торговли: " + tradeLevelStars, boxX + padX, y, 0xAAAAAA, false);
        y += lineH + 2;

        // Quest title with difficulty and rarity
        String diffText = quest.getDifficultyText();
        String titleLine = quest.getTitle() + " [" + diffText + "]";
        int titleLineW = f_96547_.m_92895_(titleLine);
        graphics.m_280056_(f_96547_, titleLine, boxX + padX, y, 0xFFFFFF, true);

        if (rarity != null) {
            String rarityName = rarity.getDisplayName();
            int rarityChatColor = rarity.getChatColor();
            // The badge is placed 6 pixels after the measured title width, so a long title pushes
            // it to the right without wrapping.
            int rarityBadgeX = boxX + padX + titleLineW + 6;
            int rarityBadgeW = f_96547_.m_92895_(rarityName) + 6;
            int rarityBadgeH = 10;
            int rarityBadgeY = y;
            graphics.m_280509_(rarityBadgeX, rarityBadgeY,
                    rarityBadgeX + rarityBadgeW, rarityBadgeY + rarityBadgeH, 0x66000000);
            graphics.m_280056_(f_96547_, rarityName, rarityBadgeX + 3, rarityBadgeY + 1, rarityChatColor, false);
        }
        y += lineH + 2;

        // Chain step indicator
        if (quest.isChain()) {
            // Uses the cached chain total, so the registry scan runs once per screen rather than
            // every frame.
            int totalSteps = getChainTotalSteps(quest);
            int currentStep = quest.getChainStep();
            int completedSteps = 0;
            if (Minecraft.m_91087_().f_91074_ != null) {
                completedSteps = PlayerQuestData.getCompletedChainSteps(
                        Minecraft.m_91087_().f_91074_.m_20148_(), quest.getChainId(), totalSteps);
            }
            String chainText = "\u00a7eЦепочка: шаг " + currentStep + " из " + totalSteps;
            graphics.m_280056_(f_96547_, chainText, boxX + padX, y, 0xFFDD55, false);
            y += lineH + 2;
        }

        // Separator
        graphics.m_280509_(boxX + padX, y, boxX + boxWidth - padX, y + 1, 0x44FFFFFF);
        y += 4;

        // Description
        int maxTextWidth = boxWidth - (padX * 2);
        // The text width is 230 − 2×10 = 210 pixels, shared by the description, objective and
        // reward blocks.
        List<String> descLines = wrapText(quest.getDescription(), maxTextWidth);
        for (String line : descLines) {
            graphics.m_280056_(f_96547_, line, boxX + padX, y, 0xAAAAAA, false);
            y += lineH;
        }
        y += 4;

        // Objective
        graphics.m_280056_(f_96547_, "\u00a7e\u00a7lЗадача:", boxX + padX, y, 0xFFDD55, true);
        y += lineH;
        List<String> objLines = wrapText("  " + formatObjective(), maxTextWidth);
        for (String line : objLines) {
            graphics.m_280056_(f_96547_, line, boxX + padX, y, 0xCCCCCC, false);
            y += lineH;
        }
        y += 4;

        // Reward
        graphics.m_280056_(f_96547_, "\u00a7e\u00a7lНаграда:", boxX + padX, y, 0xFFDD55, true);
        y += lineH;
        List<String> rewLines = wrapText("  " + quest.getRewardText(), maxTextWidth);
        for (String line : rewLines) {
            graphics.m_280056_(f_96547_, line, boxX + padX, y, 0x55FF55, false);
            y += lineH;
        }
        y += 4;

        // Time row: remaining time if accepted and limited, otherwise the limit itself
        graphics.m_280056_(f_96547_, "\u00a7e\u00a7lВремя:", boxX + padX, y, 0xFFDD55, true);
        y += lineH;
        // The remaining time is shown only when the quest has been accepted and has a positive
        // limit; otherwise only the limit text is shown.
        if (lastAcceptedAt > 0) {
            long elapsed = System.currentTimeMillis() - lastAcceptedAt;
            long limitMs = quest.getTimeLimitMs();
            if (limitMs > 0) {
                long remainingMs = Math.max(0, limitMs - elapsed);
                String timeText = quest.getTimeRemainingText(remainingMs);
                // Under 3,600,000 ms (one hour) left, the time row uses the first colour.
                int timeColor = remainingMs < 3600000L ? 0xFF5555 : 0xFF9999;
                graphics.m_280056_(f_96547_, "  " + timeText + " / " + quest.getTimeLimit(), boxX + padX, y, timeColor, false);
            } else {
                graphics.m_280056_(f_96547_, "  " + quest.getTimeLimit(), boxX + padX, y, 0xFF9999, false);
            }
        } else {
            graphics.m_280056_(f_96547_, "  " + quest.getTimeLimit(), boxX + padX, y, 0xFF9999, false);
        }
        y += lineH + 4;

        // Status or progress bar
        if (lastProgress > 0 || lastComplete) {
            if (lastProgress > 0 && !lastComplete) {
                graphics.m_280056_(f_96547_,
                        "Прогресс: " + lastProgress + "/" + lastTarget,
                        boxX + padX, y, 0x55FF55, false);
                y += lineH;

                int barWidth = boxWidth - (padX * 2);
                graphics.m_280509_(boxX + padX, y, boxX + padX + barWidth, y + 5, 0x33333333);
                // For example, 3 of 12 gives 0.25, so the bar is 52 of 210 pixels. A target of 0
                // makes the float division infinite, and min clamps it to a full bar.
                float pct = Math.min(1f, (float) lastProgress / lastTarget);
                graphics.m_280509_(boxX + padX, y, boxX + padX + (int)(barWidth * pct), y + 5, 0xFF55FF55);
                y += 8;
            } else if (lastComplete) {
                graphics.m_280056_(f_96547_,
                        "\u00a7aЗадание выполнено! Награда получена.",
                        boxX + padX, y, 0x55FF55, false);
                y += lineH + 2;
            }
        }

        // Chain bonus line
        if (quest.isChain()) {
            int totalSteps = getChainTotalSteps(quest);
            int currentStep = quest.getChainStep();
            // The bonus line appears on the last step, for example step 3 when the chain's highest
            // step is 3.
            if (currentStep >= totalSteps) {
                graphics.m_280056_(f_96547_, "\u00a76\u00a7lБонус за цепочку!", boxX + padX, y, 0xFFD700, true);
                y += lineH + 2;
            }
        }

        // Buttons at bottom of the quest panel
        final String[] buttonLabels;
        if (lastAcceptedAt > 0) {
            buttonLabels = BUTTON_LABELS_ACCEPTED;
        } else {
            buttonLabels = BUTTON_LABELS_NEW;
        }

        final int btnH = 14;
        final int btnGap = 6;

        int totalBtnWidth = 0;
        int[] btnWidths = new int[buttonLabels.length];
        for (int i = 0; i < buttonLabels.length; i++) {
            // Each button is its label width plus 16: 8 pixels of padding on each side, matching
            // the text offset btnX + 8 below.
            btnWidths[i] = f_96547_.m_92895_(buttonLabels[i]) + 16;
            totalBtnWidth += btnWidths[i];
        }
        totalBtnWidth += btnGap * (buttonLabels.length - 1);

        // Example: buttons 46 and 60 pixels wide with a 6 pixel gap total 112, so btnX = 125 +
        // (230−112)/2 = 184. btnY is 25 + 250 − 8 − 14 = 253.
        int btnX = boxX + (boxWidth - totalBtnWidth) / 2;
        int btnY = boxY + boxHeight - padY - btnH;

        for (int i = 0; i < buttonLabels.length; i++) {
            int bw = btnWidths[i];

            // The bounds are inclusive on both edges, the same test getClickedButton uses, so
            // hover and click agree pixel for pixel.
            boolean hovered = mouseX >= btnX && mouseX <= btnX + bw &&
                    mouseY >= btnY && mouseY <= btnY + btnH;

            if (hovered) hoveredButton = i;

            int bgColor, textColor;
            if (i == 0) {
                bgColor = hovered ? 0x7722AA22 : 0x55228822;
                textColor = hovered ? 0xFFFFFF : 0x55FF55;
            } else {
                bgColor = hovered ? 0x77AA2222 : 0x55882222;
                textColor = hovered ? 0xFFFFFF : 0xFF9999;
            }
            graphics.m_280509_(btnX, btnY, btnX + bw, btnY + btnH, bgColor);
            graphics.m_280509_(btnX, btnY + btnH - 1, btnX + bw, btnY + btnH,
                    hovered ? 0xFFDDDDDD : 0xFF888888);
            graphics.m_280056_(f_96547_, buttonLabels[i], btnX + 8, btnY + 3, textColor, false);

            btnX += bw + btnGap;
        }
    }

    // Format objective text
    private String formatObjective() {
        // The switch below is an expression over the quest type enum, so adding a type without a
        // case here stops compilation.
        String name = quest.getTargetName();
        String nameGen = quest.getTargetNameGenitive();
        int count = quest.getTargetCount();
        return switch (quest.getType()) {
            case GATHER -> "Собрать и принести " + count + " " + nameGen;
            case KILL -> {
                String dropName = quest.getDropItemNameGenitive();
                yield "Убить " + count + " " + nameGen
                        + (dropName != null ? " и принести " + count + " " + dropName : "");
            }
            case EXPLORE -> "Найти деревню по компасу и вернуться";
            case CLEAR -> {
                String structureName = quest.getStructureName();
                String lootName = quest.getClearLootName();
                // If the quest has no structure or loot name, the target name and a generic proof
                // word are used instead.
                yield "Зачистить " + (structureName != null ? structureName : name) + " и принести " + (lootName != null ? lootName : "доказательство");
            }
            case HUNT -> "Найти логово " + name + " по карте и убей его";
            case DELIVERY -> "Доставить " + count + " " + nameGen + " в указанное место";
            case ESCORT -> "Доставить груз в указанное место";
            case CONSTRUCTION -> "Принести " + count + " " + nameGen + " для строительства";
            case INVESTIGATION -> "Исследовать указанное место";
            case DIALOGUE -> "Поговорить с NPC";
        };
    }

    // Returns index of clicked button or -1
    private int getClickedButton(double mx, double my) {
        // Repeats render's label choice and geometry without reading anything render stored. Any
        // change to widths, padding or box size must be made in both places, or clicks will miss
        // the drawn buttons.
        String[] buttonLabels;
        if (lastAcceptedAt > 0) {
            buttonLabels = BUTTON_LABELS_ACCEPTED;
        } else {
            buttonLabels = BUTTON_LABELS_NEW;
        }

        final int btnGap = 6;
        final int btnH = 14;

        final int screenWidth = this.f_96543_;
        final int screenHeight = this.f_96544_;

        final int boxWidth = 230;
        final int boxHeight = 250;
        final int boxX = (screenWidth - boxWidth) / 2;
        final int boxY = (screenHeight - boxHeight) / 2;
        final int padY = 8;

        // Compute button widths (same logic as render)
        int totalBtnWidth = 0;
        int[] btnWidths = new int[buttonLabels.length];
        for (int i = 0; i < buttonLabels.length; i++) {
            btnWidths[i] = f_96547_.m_92895_(buttonLabels[i]) + 16;
            totalBtnWidth += btnWidths[i];
        }
        totalBtnWidth += btnGap * (buttonLabels.length - 1);

        int btnX = boxX + (boxWidth - totalBtnWidth) / 2;
        int btnY = boxY + boxHeight - padY - btnH;

        // Walks the buttons left to right with the same gap and returns the first whose inclusive
        // rectangle contains the point. Points between buttons return -1.
        for (int i = 0; i < buttonLabels.length; i++) {
            final int bw = btnWidths[i];
            if (mx >= btnX && mx <= btnX + bw && my >= btnY && my <= btnY + btnH) {
                return i;
            }
            btnX += bw + btnGap;
        }
        return -1;
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // Only button 0 is handled here; other buttons, and clicks outside the panel buttons, go
        // to the superclass.
        if (button == 0) {
            int clicked = getClickedButton(mx, my);
            // lastAcceptedAt decides between submit and accept, the same test that chose the drawn
            // label, so the action always matches the text shown.
            if (clicked == 0) {
                // Button 0: Accept or Submit depending on state
                if (lastAcceptedAt > 0) {
                    // Player already accepted the quest — this is Submit
                    QuestNetwork.completeGatherQuest(villagerId);
                } else {
                    // Not accepted yet — this is Accept
                    QuestNetwork.acceptQuest(villagerId, quest != null ? quest.getId() : null);
                }
                // Reset state after interaction
                resetState();
                // Cleared before the screen changes, so progress updates from here on are parked
                // as pending data instead of written to this closing screen.
                currentInstance = null;
                // Close quest screen
                Minecraft mc = Minecraft.m_91087_();
                mc.m_91152_(null);
                // No screen left open: tell the server the dialog is over
                if (mc.f_91080_ == null) {
                    QuestNetwork.closeDialog(villagerId);
                }
                return true;
            } else if (clicked == 1) {
                // Button 1: Refuse
                QuestNetwork.refuseQuest(villagerId);
                resetState();
                currentInstance = null;
                // Close quest screen
                Minecraft mc = Minecraft.m_91087_();
                mc.m_91152_(null);
                // No screen left open: tell the server the dialog is over
                if (mc.f_91080_ == null) {
                    QuestNetwork.closeDialog(villagerId);
                }
                return true;
            }
        }
        return super.m_6375_(mx, my, button);
    }

    // Reset quest-local state after interaction
    private void resetState() {
        // Clears only the per-quest display values and the chain cache. The final fields
        // (villager, quest, profession, level) and the static pending data are left as they are.
        lastProgress = 0;
        lastTarget = 0;
        lastComplete = false;
        lastAcceptedAt = 0;
        cachedChainTotalSteps = -1;
    }

    @Override
    public void m_7379_() {
        // Unlike the button path, this sends closeDialog without checking whether another screen
        // is open, and it does so before local state is reset.
        currentInstance = null;
        // Sync state with server FIRST (tell server dialog closed)
        QuestNetwork.closeDialog(villagerId);
        resetState();
        // Then close GUI
        super.m_7379_();
    }

    @Override
    public boolean m_7043_() { return false; }

    // Splits text into lines no wider than maxWidth; empty or null text gives one empty line
    private List<String> wrapText(String text, int maxWidth) {
        List<String> lines = new ArrayList<>();
        // Returning one empty line keeps the caller's y cursor moving down one row even for
        // missing text.
        if (text == null || text.isEmpty()) {
            lines.add("");
            return lines;
        }

        // Single pass: split on spaces
        String[] words = text.split(" ");
        StringBuilder currentLine = new StringBuilder();
        for (String word : words) {
            String test = currentLine.length() == 0 ? word : currentLine + " " + word;
            if (f_96547_.m_92895_(test) > maxWidth && currentLine.length() > 0) {
                lines.add(currentLine.toString());
                currentLine = new StringBuilder(word);
            } else {
                if (currentLine.length() > 0) currentLine.append(" ");
                currentLine.append(word);
            }
        }
        if (currentLine.length() > 0) lines.add(currentLine.toString());
        return lines;
    }
}
