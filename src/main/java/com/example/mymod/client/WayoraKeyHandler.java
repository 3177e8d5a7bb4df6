/*
 * Polls four key mappings at the end of each client tick and uses each one as a toggle for its own
 * screen. Pressing a key closes that screen if it is open, opens it if no screen is open, and does
 * nothing while any other screen is shown. The creative menu opens only for a player in creative
 * mode. Keys are checked in a fixed order, and a screen opened earlier in the tick blocks the
 * later keys: pressing K and J together in creative opens only the creative menu.
 */
package com.example.mymod.client;

import com.example.mymod.client.gui.CreativeMenuScreen;
import com.example.mymod.client.gui.GuildScreen;
import com.example.mymod.client.gui.QuestJournalScreen;
import com.example.mymod.client.gui.StoryScreen;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.lwjgl.glfw.GLFW;

/**
 * Обработчик хоткеев.
 */
public class WayoraKeyHandler {

    // K — креативное меню
    public static final KeyMapping OPEN_MENU = new KeyMapping(
            "key.wayora.menu",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_K,
            "category.wayora"
    );

    // J — Гильдия
    public static final KeyMapping OPEN_PARTY = new KeyMapping(
            "key.wayora.party",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_J,
            "category.wayora"
    );

    // H — Сюжет / История
    public static final KeyMapping OPEN_STORIES = new KeyMapping(
            "key.wayora.stories",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_H,
            "category.wayora"
    );

    // U — Дневник квестов
    public static final KeyMapping OPEN_JOURNAL = new KeyMapping(
            "key.wayora.journal",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_U,
            "category.wayora"
    );

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Handles input only on the end phase, so each press is acted on once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        // Nothing opens before a player exists.
        if (mc == null || mc.f_91074_ == null) return;

        // K — открыть/закрыть креативное меню (только в креативе)
        if (OPEN_MENU.m_90859_()) {
            if (mc.f_91080_ instanceof CreativeMenuScreen) {
                // Closing works in any game mode, so the menu can still be dismissed after leaving
                // creative.
                mc.m_91152_(null);
            } else if (mc.f_91080_ == null && mc.f_91074_ != null && mc.f_91074_.m_7500_()) {
                mc.m_91152_(new CreativeMenuScreen());
            }
        }
        if (OPEN_PARTY.m_90859_()) {
            // J — открыть/закрыть GuildScreen
            if (mc.f_91080_ instanceof GuildScreen) {
                mc.m_91152_(null);
            } else if (mc.f_91080_ == null) {
                mc.m_91152_(new GuildScreen(true));
            }
        }
        if (OPEN_STORIES.m_90859_()) {
            // H — открыть/закрыть StoryScreen
            if (mc.f_91080_ instanceof StoryScreen) {
                mc.m_91152_(null);
            } else if (mc.f_91080_ == null) {
                mc.m_91152_(new StoryScreen());
            }
        }
        if (OPEN_JOURNAL.m_90859_()) {
            // U — открыть/закрыть QuestJournalScreen
            if (mc.f_91080_ instanceof QuestJournalScreen) {
                mc.m_91152_(null);
            } else if (mc.f_91080_ == null) {
                mc.m_91152_(new QuestJournalScreen());
            }
        }
    }
}
