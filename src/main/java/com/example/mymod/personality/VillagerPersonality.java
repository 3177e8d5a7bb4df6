package com.example.mymod.personality;

import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.npc.Villager;

/**
 * Generates unique personalities for villagers based on their UUID.
 *
 * Features:
 * - Deterministic personality from UUID (same villager always has same personality)
 * - Affects dialogue tone and quest rewards
 * - Supports 6 personality traits with different moods
 */
public class VillagerPersonality {

    // === PERSONALITY TRAITS ===

    public enum Trait {
        STOIC("Спокойный"),      // Calm, reserved
        CHEERFUL("Весёлый"),     // Optimistic
        GRUMPY("Ворчливый"),     // Complains but still helps
        MYSTERIOUS("Загадочный"), // Vague hints, cryptic
        GENEROUS("Щедрый"),      // Better rewards
        STERN("Строгий");        // Demanding

        public final String displayName;

        Trait(String displayName) {
            this.displayName = displayName;
        }
    }

    // === MOODS ===

    public enum Mood {
        FRIENDLY("Дружелюбный"),     // +discounts, bonus rewards
        NEUTRAL("Нейтральный"),      // Standard behavior
        IRRITATED("Раздражённый"),   // Grumpy greeting
        ANNYOYED("Надоевший"),
        EXCITED("Восторженный"),     // Bonus reward chance
        CONTEMPLATIVE("Задумчивый"), // Mysterious greeting
        ANGRY("Злой");               // Grumpy greeting

        public final String displayName;

        Mood(String displayName) {
            this.displayName = displayName;
        }
    }

    // === VOICE TYPES ===

    public enum VoiceType {
        DEEP("Глубокий"),      // Slow, dramatic
        HIGH("Высокий"),       // Fast, energetic
        SOFT("Мягкий"),        // Gentle, kind
        LOUD("Громкий"),       // Direct, forceful
        RASPY("Хриплый"),      // Rough, weathered
        WISE("Мудрый");        // Measured, thoughtful

        public final String displayName;

        VoiceType(String displayName) {
            this.displayName = displayName;
        }
    }

    // === CACHE ===

    private static final Map<UUID, PersonalityData> PERSONALITY_CACHE = new ConcurrentHashMap<>();
    private static final Random RANDOM = new Random();

    // === DATA CLASS ===

    public record PersonalityData(
        Trait trait,
        Mood mood,
        VoiceType voiceType,
        boolean isGrumpy,       // Rolled at creation; the isGrumpy() accessor derives from trait and mood
        int charisma            // 0-99
    ) {
        /**
         * equals, hashCode and toString still use the stored isGrumpy flag, not the derived
         * accessor below.
         */
        public boolean isCheerful() {
            return trait == Trait.GENEROUS || mood == Mood.FRIENDLY || mood == Mood.EXCITED;
        }

        public boolean isGrumpy() {
            return trait == Trait.GRUMPY || mood == Mood.IRRITATED || mood == Mood.ANGRY;
        }

        public boolean isMysterious() {
            return trait == Trait.MYSTERIOUS || mood == Mood.CONTEMPLATIVE;
        }

        public String getTraitName() {
            return trait.displayName;
        }

        public String getMoodName() {
            return mood.displayName;
        }
    }

    // === PUBLIC API ===

    /**
     * Get or generate personality for a villager.
     * Uses UUID as seed for deterministic results.
     */
    public static PersonalityData getPersonality(Villager villager) {
        UUID uuid = villager.m_20148_();
        // Generation is deterministic, so removing an entry only costs a recomputation with the
        // same result.
        return PERSONALITY_CACHE.computeIfAbsent(uuid, VillagerPersonality::generatePersonality);
    }

    /**
     * Generate personality from UUID seed (deterministic).
     */
    private static PersonalityData generatePersonality(UUID uuid) {
        // Only the high 64 bits are used, so two UUIDs with the same high half get identical
        // personalities.
        long seed = uuid.getMostSignificantBits();
        Random rng = new Random(seed);

        // The order of draws fixes every villager's personality. Reordering these draws, or adding
        // or reordering enum constants, changes existing villagers.
        Trait trait = Trait.values()[rng.nextInt(Trait.values().length)];
        Mood mood = Mood.values()[rng.nextInt(Mood.values().length)];
        VoiceType voiceType = VoiceType.values()[rng.nextInt(VoiceType.values().length)];
        boolean isGrumpy = rng.nextFloat() < 0.15f; // 15% base chance to be grumpy
        // The value is in the range 0 to 99 inclusive.
        int charisma = rng.nextInt(100);

        return new PersonalityData(trait, mood, voiceType, isGrumpy, charisma);
    }

    /**
     * Remove personality cache for a villager (call on death/removal).
     */
    public static void removePersonality(UUID villagerUUID) {
        PERSONALITY_CACHE.remove(villagerUUID);
    }

    /**
     * Get dialogue modifier based on personality.
     * Returns prefix to add to greetings.
     */
    public static String getGreetingModifier(PersonalityData personality) {
        // Checks run in order grumpy, cheerful, mysterious. A GENEROUS villager in an IRRITATED
        // mood therefore greets with the grumpy prefix.
        if (personality.isGrumpy()) {
            return "Хм... ";
        }
        if (personality.isCheerful()) {
            return "О, привет! ";
        }
        if (personality.isMysterious()) {
            return "*шёпотом*... ";
        }
        return "";
    }

    /**
     * Get quest offer modifier based on personality.
     */
    public static String getQuestOfferModifier(PersonalityData personality) {
        // A switch expression over an enum must cover every constant, so adding a Trait without a
        // case here fails to compile.
        return switch (personality.trait()) {
            case STOIC -> "Мне нужна помощь. ";
            case CHEERFUL -> "О, отличная новость! ";
            case GRUMPY -> "Хм, опять ты... ";
            case MYSTERIOUS -> "Тайна требует решения... ";
            case GENEROUS -> "Друг, у меня есть для тебя дело! ";
            case STERN -> "Внимание! Задание важное. ";
        };
    }

    /**
     * Get bonus reward chance based on personality.
     */
    public static float getBonusRewardChance(PersonalityData personality) {
        // GENEROUS is checked before isCheerful(), which also matches it, so it gets 0.20 rather
        // than 0.10.
        if (personality.trait() == Trait.GENEROUS) {
            return 0.20f; // 20% chance for bonus reward
        }
        if (personality.isCheerful()) {
            return 0.10f; // 10% chance
        }
        return 0.0f;
    }

    /**
     * Get discount on services based on mood/personality.
     */
    public static float getDiscountChance(PersonalityData personality) {
        // The two bonuses do not add up: a FRIENDLY, GENEROUS villager gets 0.15, not 0.25.
        if (personality.mood() == Mood.FRIENDLY) {
            return 0.15f; // 15% discount
        }
        if (personality.trait() == Trait.GENEROUS) {
            return 0.10f; // 10% discount
        }
        return 0.0f;
    }

    /**
     * Should villager give bonus reward based on personality?
     */
    public static boolean shouldGiveBonus(PersonalityData personality) {
        // nextFloat is below 1, so a chance of 0 never passes. This roll uses the shared unseeded
        // Random and, unlike the personality itself, differs from call to call.
        return RANDOM.nextFloat() < getBonusRewardChance(personality);
    }
}
