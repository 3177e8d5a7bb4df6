/*
 * Shows a village's level, contribution, progress bar, installed upgrades and a scrollable list of
 * upgrades it may still buy, and sends level-up and purchase requests to the server over the quest
 * network channel. The village data lives in static fields shared by every instance.
 * openForVillage records the key and opens a fresh screen, while updateVillageData replaces level,
 * contribution and purchased set from a tag and recomputes the available upgrades. The render,
 * click and scroll handlers each recompute the same row layout from those fields, so their spacing
 * must stay in step.
 */
package com.example.mymod.client.gui;

import com.example.mymod.network.QuestNetwork;
import com.example.mymod.network.VillageNetwork;
import com.example.mymod.village.VillageProgression;
import com.example.mymod.village.VillageUpgrade;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;

/**
 * VillageScreen — клиентский экран прогресса деревни.
 * Отображает уровень деревни, вклад и доступные улучшения.
 */
public class VillageScreen extends Screen {

    private static final int BG = 0xCC0A0A0A;
    private static final int BORDER = 0xFF555555;

    /**
     * Static, so whatever updateVillageData last applied is what the next frame draws, whichever
     * instance is open.
     */
    private static String currentVillageKey = "";
    private static int villageLevel = 0;
    private static int contribution = 0;
    private static Set<String> purchasedUpgrades = new HashSet<>();
    /**
     * Upgrades whose required level is reached and that aren't purchased, rebuilt on each update
     * in VillageUpgrade.values() order.
     */
    private static List<VillageUpgrade> availableUpgrades = new ArrayList<>();

    /**
     * maxScroll is recomputed by the scroll handler, and scrollOffset is kept between 0 and it.
     */
    private int scrollOffset = 0;
    private int maxScroll = 0;

    public VillageScreen() {
        super(Component.m_237113_("Прогресс деревни"));
    }

    // === Открытие экрана ===

    public static void openForVillage(String villageKey) {
        currentVillageKey = villageKey;
        Minecraft.m_91087_().m_91152_(new VillageScreen());
    }

    public static void updateVillageData(CompoundTag data) {
        if (data == null) return;
        // Each update overwrites the key set by openForVillage with the one in the tag.
        currentVillageKey = data.m_128461_("Key");
        villageLevel = data.m_128451_("Level");
        contribution = data.m_128451_("Contribution");
        purchasedUpgrades = new HashSet<>();
        // Tag type 8 is the NBT string type, so the list holds upgrade ids.
        ListTag upgradeList = data.m_128437_("Upgrades", 8);
        for (int i = 0; i < upgradeList.size(); i++) {
            purchasedUpgrades.add(upgradeList.m_128778_(i));
        }
        // At level 3, an unpurchased upgrade needing level 2 is listed; one needing level 4 isn't.
        availableUpgrades.clear();
        for (VillageUpgrade up : VillageUpgrade.values()) {
            if (up.requiredLevel <= villageLevel && !purchasedUpgrades.contains(up.id)) {
                availableUpgrades.add(up);
            }
        }
    }

    // === Инициализация ===

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Widgets are cleared first so a repeated init doesn't leave duplicate buttons.
        m_169413_();

        int centerX = this.f_96543_ / 2;

        // Close sits 40 px left of centre and level-up 44 px right of it, both 28 px above the
        // bottom; level-up sends the current village key.
        this.m_142416_(Button.m_253074_(Component.m_237113_("Закрыть"), b -> this.m_7379_())
            .m_252794_(centerX - 40, this.f_96544_ - 28).m_253046_(80, 18).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_("Повысить уровень"), b -> QuestNetwork.CHANNEL.sendToServer(
            new VillageNetwork.LevelUpPacket(currentVillageKey)))
            .m_252794_(centerX + 44, this.f_96544_ - 28).m_253046_(100, 18).m_253136_());
    }

    // === Рендеринг ===

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(g);

        // Fixed 340 by 260 panel, centred and 10 px from the top; the click and scroll handlers
        // assume these sizes.
        int panelW = 340;
        int panelH = 260;
        int panelX = this.f_96543_ / 2 - panelW / 2;
        int panelY = 10;

        // Панель
        g.m_280509_(panelX, panelY, panelX + panelW, panelY + panelH, BG);
        g.m_280509_(panelX, panelY, panelX + panelW, panelY + 1, BORDER);
        g.m_280509_(panelX, panelY + panelH - 1, panelX + panelW, panelY + panelH, BORDER);
        g.m_280509_(panelX, panelY, panelX + 1, panelY + panelH, BORDER);
        g.m_280509_(panelX + panelW - 1, panelY, panelX + panelW, panelY + panelH, BORDER);

        // Заголовок
        String title = "§6§lПрогресс деревни";
        g.m_280137_(this.f_96547_, title, this.f_96543_ / 2, panelY + 6, 0xFFFFFF);

        // Информация о деревне
        g.m_280488_(this.f_96547_, "§eДеревня: §f" + currentVillageKey, panelX + 10, panelY + 22, 0xFFFFFF);
        int levelColor = villageLevel >= 5 ? 0xFF5555 : (villageLevel >= 3 ? 0xFFDD55 : 0x55FF55);
        g.m_280488_(this.f_96547_, "§eУровень: §" + getLevelFormatting(villageLevel) + villageLevel + "/10", panelX + 10, panelY + 34, 0xFFFFFF);

        // Progress comes from VillageProgression for the current key, while the contribution
        // figure comes from the last update tag.
        int progress = VillageProgression.getProgressToNextLevel(currentVillageKey);
        g.m_280488_(this.f_96547_, "§eПрогресс: §f" + contribution + " (" + progress + "%)", panelX + 10, panelY + 46, 0xCCCCCC);

        // Полоса прогресса
        int barX = panelX + 10;
        int barY = panelY + 58;
        int barW = panelW - 20;
        int barH = 10;
        g.m_280509_(barX, barY, barX + barW, barY + barH, 0xFF333333);
        // Fill width is a percentage of the 320 px bar: at 25 % it spans 80 px.
        g.m_280509_(barX, barY, barX + (int)(barW * progress / 100.0f), barY + barH, 0xFF55FF55);

        // Текущие улучшения
        g.m_280488_(this.f_96547_, "§6Установленные улучшения:", panelX + 10, panelY + 76, 0xFFDD55);
        int y = panelY + 88;

        if (purchasedUpgrades.isEmpty()) {
            g.m_280488_(this.f_96547_, "§7  Пока нет", panelX + 14, y, 0x888888);
            y += 12;
        } else {
            // Ids with no matching upgrade take no line, which the click and scroll handlers
            // mirror when counting lines.
            for (String upId : purchasedUpgrades) {
                VillageUpgrade up = VillageUpgrade.getById(upId);
                if (up != null) {
                    g.m_280488_(this.f_96547_, "§a  ✓ " + up.name + " §7- " + up.description, panelX + 14, y, 0xCCCCCC);
                    y += 12;
                }
            }
        }

        // Доступные улучшения
        y += 4;
        g.m_280488_(this.f_96547_, "§6Доступные улучшения:", panelX + 10, y, 0xFFDD55);
        y += 12;

        // With no or one installed line, clipTop is panelY + 116 and clipBottom panelY + 224, a
        // 108 px band for the rows.
        int clipTop = y;
        int clipBottom = panelY + panelH - 36;

        g.m_280588_(panelX, clipTop, panelX + panelW, clipBottom);

        for (int i = 0; i < availableUpgrades.size(); i++) {
            VillageUpgrade up = availableUpgrades.get(i);
            // Each upgrade takes 36 px, a 32 px box plus a 4 px gap, shifted up by scrollOffset.
            int rowY = y + i * 36 - scrollOffset;

            // Rows far outside the band are skipped; partial rows are cut by the clip.
            if (rowY + 36 < clipTop || rowY > clipBottom + 36) continue;

            boolean hover = mouseX >= panelX + 10 && mouseX <= panelX + panelW - 10
                    && mouseY >= rowY && mouseY <= rowY + 32;

            int rowBg = hover ? 0x33FFFFFF : 0x11000000;
            g.m_280509_(panelX + 10, rowY, panelX + panelW - 10, rowY + 32, rowBg);
            g.m_280509_(panelX + 10, rowY, panelX + 11, rowY + 32, BORDER);

            // Название улучшения
            g.m_280488_(this.f_96547_, "§f" + up.name, panelX + 16, rowY + 2, 0xFFFFFF);
            g.m_280488_(this.f_96547_, "§7" + up.description, panelX + 16, rowY + 14, 0xAAAAAA);

            // Уровень требования и стоимость
            int lvlColor = up.getLevelColor();
            String lvlText = "Ур." + up.requiredLevel;
            // The level badge forces full alpha onto the upgrade's colour.
            g.m_280509_(panelX + panelW - 60, rowY + 2, panelX + panelW - 14, rowY + 14, 0xFF000000 | lvlColor);
            g.m_280137_(this.f_96547_, lvlText, panelX + panelW - 37, rowY + 4, 0xFFFFFF);

            g.m_280488_(this.f_96547_, "§7Стоимость: " + up.costText, panelX + 16, rowY + 24, 0x888888);
        }

        g.m_280618_();

        // Сообщение если нет доступных
        if (availableUpgrades.isEmpty()) {
            // Drawn at the first row's position, outside the clip.
            g.m_280137_(this.f_96547_, "§7Нет доступных улучшений", this.f_96543_ / 2, y, 0x888888);
        }

        // Widgets are drawn last, so the buttons sit on top of the panel.
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    // === Обработка ввода ===

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button == 0) {
            int panelW = 340;
            int panelX = this.f_96543_ / 2 - panelW / 2;
            int panelY = 10;
            // y is rebuilt as in the render pass: 88 px, one 12 px line for an empty installed
            // list or per known id, then the 4 px gap and 12 px header together as 16.
            int y = panelY + 88;
            // Строки начинаются под списком установленных улучшений, как при отрисовке
            if (purchasedUpgrades.isEmpty()) {
                y += 12;
            } else {
                for (String upId : purchasedUpgrades) {
                    if (VillageUpgrade.getById(upId) != null) y += 12;
                }
            }
            y += 16;

            for (int i = 0; i < availableUpgrades.size(); i++) {
                VillageUpgrade up = availableUpgrades.get(i);
                int rowY = y + i * 36 - scrollOffset;

                // A hit must fall in a row's 32 px box and inside the visible band, from the first
                // row's top to panelY + 224, so clipped rows can't be clicked.
                if (mouseX >= panelX + 10 && mouseX <= panelX + panelW - 10
                        && mouseY >= rowY && mouseY <= rowY + 32 && mouseY >= y && mouseY <= panelY + 260 - 36) {
                    // Nothing local changes here; the lists are replaced only by
                    // updateVillageData.
                    QuestNetwork.CHANNEL.sendToServer(
                        new VillageNetwork.PurchaseUpgradePacket(currentVillageKey, up.id));
                    return true;
                }
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        scrollOffset -= (int)(delta * 16);
        // Five upgrades give 180 px of rows; with nothing installed the band is 108 px, so
        // maxScroll is 72.
        int totalH = availableUpgrades.size() * 36;
        // The visible height is the clip band's in the render method: 108 px with none or one
        // purchased line, 12 px less for each further one.
        int visibleH = purchasedUpgrades.isEmpty() ? 108 : 120;
        for (String upId : purchasedUpgrades) if (VillageUpgrade.getById(upId) != null) visibleH -= 12;
        maxScroll = Math.max(0, totalH - visibleH);
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll));
        return true;
    }

    /**
     * Formatting code placed after § for the level number; levels 0 to 5 each have their own code,
     * higher levels share f.
     */
    private String getLevelFormatting(int level) {
        return switch (level) {
            case 0 -> "7";
            case 1 -> "a";
            case 2 -> "b";
            case 3 -> "e";
            case 4 -> "6";
            case 5 -> "c";
            default -> "f";
        };
    }

    /**
     * Always false, so the game keeps running while the screen is open.
     */
    @Override public boolean m_7043_() { return false; }

    @Override
    public void m_7379_() {
        // Closing clears the current screen; the Close button goes through here too.
        Minecraft.m_91087_().m_91152_(null);
    }
}
