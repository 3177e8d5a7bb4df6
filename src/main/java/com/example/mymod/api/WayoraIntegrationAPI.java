package com.example.mymod.api;

import com.example.mymod.dialogue.DialogueAction;
import com.example.mymod.dialogue.DialogueChoice;
import com.example.mymod.dialogue.DialogueCondition;
import com.example.mymod.dialogue.DialogueNode;
import com.example.mymod.dialogue.DialogueRegistry;
import com.example.mymod.dialogue.DialogueTree;
import com.example.mymod.village.VillagerTrust;

import java.util.Map;
import java.util.UUID;

/**
 * Публичное API для мододелов — интеграция с Wayora.
 *
 * <p>Предоставляет методы для работы с системой доверия деревень
 * и диалогами, что позволяет другим модам расширять и использовать
 * возможности Wayora.
 *
 * <p>Пример использования:
 * <pre>{@code
 * // Получить доверие игрока к деревне
 * int trust = WayoraIntegrationAPI.getTrust(villageKey, playerUUID);
 *
 * // Проверить, разблокирован ли скилл
 * boolean skill = WayoraIntegrationAPI.isSkillUnlocked(villageKey, playerUUID);
 *
 * // Добавить свои диалоги для кастомной профессии
 * WayoraIntegrationAPI.registerDialogueTree(myTree);
 * }</pre>
 */
public class WayoraIntegrationAPI {

    /**
     * Получает доверие игрока к деревне.
     *
     * @param villageKey ключ деревни
     * @param playerUUID UUID игрока
     * @return доверие
     */
    public static int getTrust(String villageKey, UUID playerUUID) {
        // Returns the raw trust value. getTrustLevel gives the level from VillagerTrust.getLevel
        // instead.
        return VillagerTrust.getTrust(villageKey, playerUUID);
    }

    /**
     * Получает текущий уровень доверия игрока к деревне.
     *
     * @param villageKey ключ деревни
     * @param playerUUID UUID игрока
     * @return уровень доверия
     */
    public static int getTrustLevel(String villageKey, UUID playerUUID) {
        // Same key and UUID pair as getTrust, but the result comes from VillagerTrust.getLevel
        // rather than the raw value.
        return VillagerTrust.getLevel(villageKey, playerUUID);
    }

    /**
     * Добавляет доверие игрока к деревне.
     *
     * @param villageKey ключ деревни
     * @param playerUUID UUID игрока
     * @param amount     количество доверия
     */
    public static void addTrust(String villageKey, UUID playerUUID, int amount) {
        // The amount is passed straight to VillagerTrust.addTrust with no checks here.
        // VillagerTrust is included in MyMod's world save.
        VillagerTrust.addTrust(villageKey, playerUUID, amount);
    }

    /**
     * Проверяет, разблокирован ли скилл у игрока в деревне.
     *
     * @param villageKey ключ деревни
     * @param playerUUID UUID игрока
     * @return true, если скилл разблокирован
     */
    public static boolean isSkillUnlocked(String villageKey, UUID playerUUID) {
        // The check is made entirely by VillagerTrust for this village and player pair. Nothing
        // here adds extra rules.
        return VillagerTrust.isSkillUnlocked(villageKey, playerUUID);
    }

    /**
     * Получает дерево диалогов по идентификатору.
     *
     * @param id идентификатор дерева
     * @return дерево диалогов
     */
    public static DialogueTree getDialogueTree(String id) {
        // Looks up the single DialogueRegistry instance, so trees registered by any mod through
        // registerDialogueTree are visible here.
        return DialogueRegistry.get().getTree(id);
    }

    /**
     * Получает дерево диалогов для профессии.
     */
    public static DialogueTree getDialogueTreeForProfession(String profession) {
        // The profession string goes unchanged to DialogueRegistry, which decides how it maps to a
        // tree.
        return DialogueRegistry.get().getTreeForProfession(profession);
    }

    /**
     * Регистрирует новое дерево диалогов.
     *
     * @param tree структура диалога
     */
    public static void registerDialogueTree(DialogueTree tree) {
        // Registers into the same registry instance every getter in this class reads from.
        DialogueRegistry.get().register(tree);
    }

    /**
     * Получает все зарегистрированные деревья диалогов.
     *
     * @return все деревья
     */
    public static Map<String, DialogueTree> getAllDialogueTrees() {
        // Returns whatever the shared registry hands back. Whether changes to the map reach the
        // registry depends on DialogueRegistry.
        return DialogueRegistry.get().getAllTrees();
    }

    // ========================================================================
    // Хелперы для создания диалоговых деревьев
    // ========================================================================

    /** Создаёт узлы, выборы, условия и действия диалога. */
    public static class DialogueTreeBuilderHelper {
        /**
         * Each helper only calls a constructor. Ids, speakers and node links are not checked
         * against any tree.
         */
        public static DialogueNode createNode(String id, String speaker, String text) {
            return new DialogueNode(id, speaker, text);
        }

        public static DialogueNode createEndNode(String id, String speaker, String text, String endText) {
            // Passes null for the four arguments between text and endText, so an end node sets
            // nothing beyond id, speaker, text and endText.
            return new DialogueNode(id, speaker, text, null, null, null, null, endText);
        }

        /**
         * nextNodeId is not checked. A choice can name a node that is absent from the tree it is
         * added to.
         */
        public static DialogueChoice createChoice(String text, String nextNodeId) {
            return new DialogueChoice(text, nextNodeId);
        }

        /**
         * Conditions and actions both take a double value, so integer parameters must be passed as
         * doubles.
         */
        public static DialogueCondition createCondition(DialogueCondition.ConditionType type, String param, double value) {
            return new DialogueCondition(type, param, value);
        }

        public static DialogueAction createAction(DialogueAction.ActionType type, String param, double value) {
            return new DialogueAction(type, param, value);
        }
    }
}
