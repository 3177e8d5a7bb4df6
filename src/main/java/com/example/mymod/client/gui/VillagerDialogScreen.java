/*
 * Shows a client-side talk menu for one villager. The constructor copies the villager's id and
 * name, its quest flags from persistent data and the static dialogTrust, then builds a fixed list
 * of label-plus-action buttons. m_88315_ draws that list as a left panel and records which row the
 * pointer is over in hoveredButton. It also draws the name, reputation and a one-line greeting
 * near the bottom, and m_6375_ runs the action of the row found on the last draw. Reputation and
 * trust live in static fields set through updateReputationDisplay and setTrust, and setTrust must
 * come before the screen is built because its value is copied once.
 */
package com.example.mymod.client.gui;

import com.example.mymod.common.ModCommon;
import com.example.mymod.dialogue.DialogueRunner;
import com.example.mymod.dialogue.InfoDialogueScreen;
import com.example.mymod.network.QuestNetwork;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.npc.Villager;

/**
 * Client-side dialogue screen for talking to villagers.
 *
 * Action buttons are drawn in a panel on the left; the villager's name,
 * the current reputation and a greeting bar are drawn near the bottom.
 */
public class VillagerDialogScreen extends Screen {

    private final Villager villager;
    private final String villagerName;
    private final String profession;
    private final int villagerId;
    private final boolean hasQuest;
    private final boolean hasActiveQuest;
    /**
     * Copy of dialogTrust taken in the constructor; later setTrust calls do not change a screen
     * that is already open.
     */
    private final int villagerTrust;

    /**
     * Shared by every instance: updateReputationDisplay overwrites the level and rank name, and
     * m_88315_ reads them on each frame, so an open screen shows new values on its next draw.
     */
    private static int currentRepLevel = 1;
    private static String currentRepName = "Stranger";
    /**
     * Only read when a screen is constructed, so it must be set first or the previous value
     * carries over.
     */
    private static int dialogTrust = 0;
    public static void setTrust(int trust) { dialogTrust = trust; }

    public static void updateReputationDisplay(String villageKey, int level, int value) {
        currentRepLevel = level;
        currentRepName = com.example.mymod.reputation.ExtendedReputation.getRankName(level);
    }

    /**
     * Index into buttons of the row under the pointer on the last draw, or -1; m_6375_ relies on
     * this rather than on its own coordinates.
     */
    private int hoveredButton = -1;

    // Dialog buttons
    private static class DialogButton {
        final String label;
        final Runnable action;

        DialogButton(String label, Runnable action) {
            this.label = label;
            this.action = action;
        }
    }

    /**
     * Filled by buildButtons; the list order is both the drawing order top to bottom and the
     * meaning of hoveredButton.
     */
    private final List<DialogButton> buttons = new ArrayList<>();

    /**
     * HasQuest and HasActiveQuest are read only here, so a quest change while the screen is open
     * neither adds nor removes the Quest row nor changes the greeting.
     */
    public VillagerDialogScreen(Villager villager) {
        super(Component.m_237115_("wayora.dialogue.title"));
        this.villager = villager;
        this.villagerId = villager.m_19879_();
        this.profession = ModCommon.normalizeProfession(
                villager.m_7141_().m_35571_().toString());
        this.villagerName = com.example.mymod.common.VillagerNames.getName(villager.m_20148_());

        this.hasQuest = villager.getPersistentData().m_128471_("HasQuest");
        this.hasActiveQuest = villager.getPersistentData().m_128471_("HasActiveQuest");
        this.villagerTrust = dialogTrust;

        buildButtons();
    }

    /**
     * Builds four rows, or five when either quest flag is set: who-are-you, village, trade, the
     * optional quest row, then Leave, which always stays last.
     */
    private void buildButtons() {
        buttons.clear();

        buttons.add(new DialogButton(
                Component.m_237115_("wayora.dialogue.who_are_you").getString(),
                () -> {
                    // closeScreen runs before the next screen opens or the request is sent; as its
                    // comment notes, it skips m_7379_, so these paths do not send
                    // QuestNetwork.closeDialog from this class.
                    closeScreen();
                    Minecraft.m_91087_().m_91152_(
                            new InfoDialogueScreen(villagerName, getVillagerInfo(), villager));
                }));

        buttons.add(new DialogButton(
                Component.m_237115_("wayora.dialogue.tell_about_village").getString(),
                () -> {
                    closeScreen();
                    Minecraft.m_91087_().m_91152_(
                            new InfoDialogueScreen(villagerName, getVillageInfo(), villager));
                }));

        buttons.add(new DialogButton(
                Component.m_237115_("wayora.dialogue.trade").getString(),
                () -> {
                    closeScreen();
                    QuestNetwork.openVillagerTrade(villagerId);
                }));

        if (hasQuest || hasActiveQuest) {
            buttons.add(new DialogButton(
                    Component.m_237115_("wayora.dialogue.quest").getString(),
                    () -> {
                        closeScreen();
                        QuestNetwork.requestQuestScreen(villagerId);
                    }));
        }

        // Leave uses m_7379_, the same path as Esc, so the end of the dialog is sent to the
        // network layer.
        buttons.add(new DialogButton(
                Component.m_237115_("wayora.dialogue.leave").getString(),
                this::m_7379_));
    }

    private void closeScreen() {
        // Switching screens never calls m_7379_, so no flag is needed to keep it from closing the
        // dialog; Leave goes through m_7379_ like Esc.
        Minecraft.m_91087_().m_91152_(null);
    }

    private String getVillagerInfo() {
        // Integer division: a trust of 250 shows as 2, and anything from 0 to 99 shows as 0.
        int trust = villagerTrust / 100;

        String[] greetings = {
            Component.m_237115_("wayora.dialogue.greet_prefix.1").getString() + villagerName + Component.m_237115_("wayora.dialogue.greet_text.1").getString(),
            Component.m_237115_("wayora.dialogue.greet_prefix.2").getString() + Component.m_237115_("wayora.dialogue.greet_text.2").getString(),
            Component.m_237115_("wayora.dialogue.greet_prefix.3").getString() + villagerName + Component.m_237115_("wayora.dialogue.greet_text.3").getString(),
            Component.m_237115_("wayora.dialogue.greet_prefix.4").getString() + villagerName + Component.m_237115_("wayora.dialogue.greet_text.4").getString(),
            Component.m_237115_("wayora.dialogue.greet_prefix.5").getString() + villagerName + Component.m_237115_("wayora.dialogue.greet_text.5").getString(),
        };

        String[] backstories = {
            Component.m_237115_("wayora.dialogue.backstory.1").getString(),
            Component.m_237115_("wayora.dialogue.backstory.2").getString(),
            Component.m_237115_("wayora.dialogue.backstory.3").getString(),
            Component.m_237115_("wayora.dialogue.backstory.4").getString(),
            Component.m_237115_("wayora.dialogue.backstory.5").getString(),
            Component.m_237115_("wayora.dialogue.backstory.6").getString(),
        };

        String[] philosophies = {
            Component.m_237115_("wayora.dialogue.philosophy.1").getString(),
            Component.m_237115_("wayora.dialogue.philosophy.2").getString(),
            Component.m_237115_("wayora.dialogue.philosophy.3").getString(),
            Component.m_237115_("wayora.dialogue.philosophy.4").getString(),
            Component.m_237115_("wayora.dialogue.philosophy.5").getString(),
            Component.m_237115_("wayora.dialogue.philosophy.6").getString(),
        };

        // Each part is picked from the entity id, so the same villager gets the same text each
        // time, and dividing by 7 and 13 lets the three picks differ. For id 20: greeting 20 % 5 =
        // 0, backstory 20 / 7 = 2 so 2 % 6 = 2, philosophy 20 / 13 = 1 so 1 % 6 = 1.
        int hash = villagerId;
        String greeting = greetings[Math.abs(hash) % greetings.length];
        String backstory = backstories[Math.abs(hash / 7) % backstories.length];
        String philosophy = philosophies[Math.abs(hash / 13) % philosophies.length];

        // Joins greeting, backstory, philosophy and the trust label with its scaled number,
        // separated by single spaces.
        return greeting + " " + backstory + " " + philosophy + " "
                + Component.m_237115_("wayora.dialogue.trust_level").getString() + trust;
    }

    /**
     * Returns the same translated text for every villager and village.
     */
    private String getVillageInfo() {
        return Component.m_237115_("wayora.dialogue.village_info_error").getString();
    }

    /**
     * Runs each frame: the button panel first, then the name, reputation and greeting;
     * hoveredButton is rebuilt here, so clicks follow the latest drawn layout.
     */
    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.m_88315_(g, mouseX, mouseY, partialTick);

        int sw = this.f_96543_;
        int sh = this.f_96544_;

        // Cleared before the row loop so that a pointer outside every row leaves no action armed
        // for m_6375_.
        hoveredButton = -1;

        // === BUTTONS ON THE LEFT ===
        int panelW = 120;
        int btnH = 18;
        int btnGap = 3;
        int btnPadding = 8;
        // Height grows with the row count: five rows give 5 * 21 + 16 = 121, four give 100. With
        // sh = 240 and 121, panelY = 120 - 60 = 60, which centres the panel vertically.
        int panelH = buttons.size() * (btnH + btnGap) + btnPadding * 2;
        int panelX = 6;
        int panelY = sh / 2 - panelH / 2;

        // A dark translucent fill, then four one-pixel edges in 0xFF555555; the bar near the
        // bottom repeats this pattern.
        g.m_280509_(panelX, panelY, panelX + panelW, panelY + panelH, 0xCC0A0A0A);
        g.m_280509_(panelX, panelY, panelX + panelW, panelY + 1, 0xFF555555);
        g.m_280509_(panelX, panelY + panelH - 1, panelX + panelW, panelY + panelH, 0xFF555555);
        g.m_280509_(panelX, panelY, panelX + 1, panelY + panelH, 0xFF555555);
        g.m_280509_(panelX + panelW - 1, panelY, panelX + panelW, panelY + panelH, 0xFF555555);

        for (int i = 0; i < buttons.size(); i++) {
            DialogButton btn = buttons.get(i);
            int bw = panelW - btnPadding * 2;
            int bx = panelX + btnPadding;
            // Rows start 21 pixels apart, 18 tall plus a 3 pixel gap, so row 1 starts at panelY +
            // 29; each row is 104 wide starting at x 14.
            int by = panelY + btnPadding + i * (btnH + btnGap);

            // Bounds are inclusive, so by + 18 still counts; the 3 pixel gap keeps neighbouring
            // rows from matching the same point, and a later row would overwrite hoveredButton
            // anyway.
            boolean hovered = mouseX >= bx && mouseX <= bx + bw
                    && mouseY >= by && mouseY <= by + btnH;
            if (hovered) hoveredButton = i;

            int bgColor = hovered ? 0xFF1A3322 : 0xFF151520;
            int borderColor = hovered ? 0xFF55CC55 : 0xFF444444;

            g.m_280509_(bx, by, bx + bw, by + btnH, bgColor);
            g.m_280509_(bx, by, bx + bw, by + 1, borderColor);
            g.m_280509_(bx, by + btnH - 1, bx + bw, by + btnH, borderColor);
            g.m_280509_(bx, by, bx + 1, by + btnH, borderColor);
            g.m_280509_(bx + bw - 1, by, bx + bw, by + btnH, borderColor);

            int textColor = hovered ? 0xFF55FF55 : 0xFFAAAAAA;
            float scale = 0.8f;
            // Push, scale, draw and pop keep the 0.8 scale from affecting later draws in this
            // frame.
            g.m_280168_().m_85836_();
            g.m_280168_().m_85841_(scale, scale, 1.0f);
            // Positions are divided by scale so they land at bx + 4 and by + 5 after scaling. For
            // example, bx = 14 gives (14 + 4) / 0.8 = 22, which is about 17.6 on screen.
            g.m_280056_(f_96547_, btn.label, (int)((bx + 4) / scale), (int)((by + 5) / scale), textColor, false);
            g.m_280168_().m_85849_();
        }

        // === DIALOGUE BOX NEAR THE BOTTOM ===
        int barW = Math.min(300, sw - panelW - 24);
        int barX = (sw - barW) / 2;
        int barY = sh - 56;
        int barH = 22;

        // Level 4 and above uses 0x55FFFF, level 3 uses 0xFFFF55, and lower levels use 0xFF5555.
        int repColor = currentRepLevel >= 4 ? 0x55FFFF :
                       currentRepLevel >= 3 ? 0xFFFF55 :
                                              0xFF5555;

        // Villager name above the dialogue box
        g.m_280056_(f_96547_, villagerName + ":", barX + barW / 2 - f_96547_.m_92895_(villagerName + ":") / 2, barY - 22, 0xFFFFFF, true);

        // Reputation below the name
        String repLabel = Component.m_237115_("wayora.dialogue.reputation").getString() + currentRepName;
        // The name at barY - 22 and the reputation at barY - 11 are each centred on the bar by
        // subtracting half their font width from its midpoint.
        g.m_280056_(f_96547_, repLabel, barX + barW / 2 - f_96547_.m_92895_(repLabel) / 2, barY - 11, repColor, true);

        // Dialogue text bar
        g.m_280509_(barX, barY, barX + barW, barY + barH, 0xCC0A0A0A);
        g.m_280509_(barX, barY, barX + barW, barY + 1, 0xFF555555);
        g.m_280509_(barX, barY + barH - 1, barX + barW, barY + barH, 0xFF555555);
        g.m_280509_(barX, barY, barX + 1, barY + barH, 0xFF555555);
        g.m_280509_(barX + barW - 1, barY, barX + barW, barY + barH, 0xFF555555);

        // Greeting text inside dialogue box
        String speech = getGreetingText();
        // Same divide-by-scale step as the button labels: barX = 72 gives (72 + 8) / 0.7 = 114,
        // which lands at about 79.8 on screen.
        float textScale = 0.7f;
        g.m_280168_().m_85836_();
        g.m_280168_().m_85841_(textScale, textScale, 1.0f);
        g.m_280056_(f_96547_, speech, (int)((barX + 8) / textScale), (int)((barY + 4) / textScale), 0xCCCCCC, false);
        g.m_280168_().m_85849_();
    }

    /**
     * Only one prefix applies, checked in the order grumpy, cheerful, mysterious; an active quest
     * beats an offered one, and a greeting is picked by id only when neither flag is set.
     */
    private String getGreetingText() {
        com.example.mymod.personality.VillagerPersonality.PersonalityData personality =
                com.example.mymod.personality.VillagerPersonality.getPersonality(villager);

        String prefix = "";
        if (personality.isGrumpy()) prefix = Component.m_237115_("wayora.dialogue.personality.grumpy").getString();
        else if (personality.isCheerful()) prefix = Component.m_237115_("wayora.dialogue.personality.cheerful").getString();
        else if (personality.isMysterious()) prefix = Component.m_237115_("wayora.dialogue.personality.mysterious").getString();

        if (hasActiveQuest) {
            return prefix + Component.m_237115_("wayora.dialogue.active_quest").getString();
        }
        if (hasQuest) {
            return prefix + Component.m_237115_("wayora.dialogue.quest_offer").getString();
        }

        String[] greetings = {
            Component.m_237115_("wayora.dialogue.greeting.1").getString(),
            Component.m_237115_("wayora.dialogue.greeting.2").getString(),
            Component.m_237115_("wayora.dialogue.greeting.3").getString(),
            Component.m_237115_("wayora.dialogue.greeting.4").getString(),
            Component.m_237115_("wayora.dialogue.greeting.5").getString(),
        };

        // For id 12 this gives 12 % 5 = 2, the third greeting.
        return prefix + greetings[villagerId % greetings.length];
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only button 0 with an armed row runs an action, and the bounds check keeps a stale index
        // from reaching get; every other case goes to the superclass.
        if (button == 0 && hoveredButton >= 0 && hoveredButton < buttons.size()) {
            buttons.get(hoveredButton).action.run();
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public void m_7379_() {
        // Esc and Leave end the dialog here; a flag left raised must not keep the villager frozen.
        QuestNetwork.closeDialog(villagerId);
        // Runs after closeDialog and before super.m_7379_, so the message and the reset both
        // happen whether Esc or Leave led here.
        DialogueRunner.setScreenReplaced(false); // сброс
        super.m_7379_();
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
