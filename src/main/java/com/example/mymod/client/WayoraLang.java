package com.example.mymod.client;

import net.minecraft.network.chat.Component;

/**
 * Хелпер для локализации в Java коде.
 * Обёртка над Component.translatable для краткости.
 */
public class WayoraLang {

    /**
     * The arguments fill the translation's placeholders in order.
     */
    public static Component get(String key, Object... args) {
        return Component.m_237110_(key, args);
    }

    public static Component getNoStyle(String key) {
        return Component.m_237115_(key);
    }
}
