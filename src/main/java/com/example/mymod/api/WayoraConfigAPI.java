package com.example.mymod.api;

import com.example.mymod.config.WayoraConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * Публичное API для мододелов — расширение конфига Wayora.
 *
 * <p>Позволяет другим модам добавлять свои параметры в конфигурацию Wayora.
 *
 * <p>Пример использования:
 * <pre>{@code
 * WayoraConfigAPI.registerInt(
 *     "myMod.maxMinersPerVillage",
 *     "My Mod: Max Miners",
 *     5,
 *     () -> myMaxMiners,
 *     val -> myMaxMiners = val,
 *     1, 20
 * );
 * }</pre>
 */
public class WayoraConfigAPI {

    // === Зарегистрированные пользовательские записи конфигурации ===
    private static final List<ConfigEntry<?>> CUSTOM_ENTRIES = new ArrayList<>();

    /**
     * Запись пользовательской настройки конфигурации.
     */
    public static class ConfigEntry<T> {
        /**
         * Nothing checks for duplicates. Registering the same key twice keeps both entries.
         */
        public final String key;
        public final String displayName;
        public final T defaultValue;
        public final Supplier<T> getter;
        public final Consumer<T> setter;
        /**
         * Bounds are only stored for callers. set() passes values to the setter without checking
         * them against this range.
         */
        public final T minValue;
        public final T maxValue;

        public ConfigEntry(String key, String displayName, T defaultValue,
                           Supplier<T> getter, Consumer<T> setter, T minValue, T maxValue) {
            this.key = key;
            this.displayName = displayName;
            this.defaultValue = defaultValue;
            this.getter = getter;
            this.setter = setter;
            this.minValue = minValue;
            this.maxValue = maxValue;
        }

        /**
         * Reads the live value through the getter; defaultValue is never consulted here.
         */
        public T get() { return getter.get(); }
        /**
         * Every call saves the whole config at once, so setting several entries writes the config
         * once per entry.
         */
        public void set(T value) { setter.accept(value); WayoraConfig.save(); }
    }

    /**
     * Регистрирует целочисленную настройку в конфиге.
     *
     * @param key          уникальный ключ (напр. "myMod.maxVillagers")
     * @param displayName  отображаемое имя (напр. "My Mod: Max Villagers")
     * @param defaultValue значение по умолчанию
     * @param getter       функция получения значения
     * @param setter       функция установки значения
     * @param min          минимальное допустимое значение
     * @param max          максимальное допустимое значение
     * @return запись конфигурации
     */
    public static ConfigEntry<Integer> registerInt(String key, String displayName, int defaultValue,
                                                    Supplier<Integer> getter, Consumer<Integer> setter,
                                                    int min, int max) {
        ConfigEntry<Integer> entry = new ConfigEntry<>(key, displayName, defaultValue,
                getter, setter, min, max);
        // Entries are kept in registration order, and getCustomEntries returns them in that order.
        CUSTOM_ENTRIES.add(entry);
        return entry;
    }

    /**
     * Регистрирует булеву настройку в конфиге.
     */
    public static ConfigEntry<Boolean> registerBool(String key, String displayName, boolean defaultValue,
                                                     Supplier<Boolean> getter, Consumer<Boolean> setter) {
        // Booleans use false and true as their range.
        ConfigEntry<Boolean> entry = new ConfigEntry<>(key, displayName, defaultValue,
                getter, setter, false, true);
        CUSTOM_ENTRIES.add(entry);
        return entry;
    }

    /**
     * Регистрирует строковую настройку в конфиге.
     */
    public static ConfigEntry<String> registerString(String key, String displayName, String defaultValue,
                                                      Supplier<String> getter, Consumer<String> setter) {
        // Strings have no meaningful range, so empty strings fill the min and max slots.
        ConfigEntry<String> entry = new ConfigEntry<>(key, displayName, defaultValue,
                getter, setter, "", "");
        CUSTOM_ENTRIES.add(entry);
        return entry;
    }

    /** Возвращает все зарегистрированные пользовательские записи. */
    public static List<ConfigEntry<?>> getCustomEntries() {
        // This is the backing list itself, so changes made by a caller alter the registered
        // entries.
        return CUSTOM_ENTRIES;
    }
}
