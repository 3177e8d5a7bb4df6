/*
 * Represents one dialogue step as a type, a string parameter, a numeric value and a second string,
 * which can be run for a player and villager and stored in an NBT CompoundTag. execute first picks
 * where the action runs. A non-server player sends the actions that change server data through
 * QuestNetwork as their save tag and does nothing locally. Every other action runs in place: trust
 * changes for the speaking villager, inventory and XP grants, screen openers that mark the
 * dialogue screen as replaced, and story requests. generateVillagerInfo builds the info text from
 * the villager id string.
 */
package com.example.mymod.dialogue;

import com.example.mymod.VillagerInteractionHandler;
import com.example.mymod.common.ModCommon;
import com.example.mymod.common.VillagerNames;
import com.example.mymod.network.QuestNetwork;
import com.example.mymod.village.VillagerTrust;

import java.util.EnumSet;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * An action in a dialogue.
 */
public class DialogueAction {

    /**
     * save writes the constant's name and load reads it back with valueOf, so renaming a constant
     * makes stored tags with the old name throw on load.
     */
    public enum ActionType {
        ADD_TRUST,       // Add trust
        REMOVE_TRUST,    // Remove trust
        GIVE_EMERALDS,   // Give emeralds
        GIVE_ITEM,       // Give an item
        GIVE_XP,         // Give experience
        SET_FLAG,        // Set a flag
        START_QUEST,     // Start a quest
        GOTO_NODE,       // Go to another node
        OPEN_TRADE,      // Open trading
        OPEN_QUEST,      // Open the quest list
        VILLAGER_INFO,   // Show info about the villager
        START_STORY,     // Start a story
        ADVANCE_STORY,   // Go to the next scene
        COMPLETE_STORY   // Finish the story
    }

    private final ActionType type;
    /**
     * GIVE_ITEM resolves this string to an item, and the story actions send it as the story id. An
     * empty or null value makes the story actions do nothing.
     */
    private final String param;      // Item ID, story ID
    /**
     * Every use truncates this to int, so 2.7 becomes 2. It is the trust delta, the emerald or
     * item count, the XP amount, or the scene value for ADVANCE_STORY.
     */
    private final double value;      // Value (how many emeralds, XP, etc.)
    private final String param2;     // Extra parameter

    public DialogueAction(ActionType type, String param, double value) {
        this(type, param, value, "");
    }

    public DialogueAction(ActionType type, String param, double value, String param2) {
        this.type = type;
        this.param = param;
        this.value = value;
        this.param2 = param2;
    }

    public ActionType getType() { return type; }
    public String getParam() { return param; }
    public double getValue() { return value; }
    public String getParam2() { return param2; }

    /** Actions that change server data: a client hands them to the server. */
    private static final EnumSet<ActionType> SERVER_ACTIONS = EnumSet.of(ActionType.ADD_TRUST, ActionType.REMOVE_TRUST,
            ActionType.GIVE_EMERALDS, ActionType.GIVE_XP, ActionType.GIVE_ITEM);

    /**
     * Trust changes, rewards and item or XP grants run only for a ServerPlayer; for any other
     * Player they are handed to the server, which runs them for the sender. Screen and story
     * actions run for any player.
     */
    public void execute(Player player, String villagerId) {
        // A non-server player sends only the types in SERVER_ACTIONS and returns before any local
        // effect. Screen and story types fall through and run on whichever side called execute.
        if (!(player instanceof ServerPlayer) && SERVER_ACTIONS.contains(type)) {
            QuestNetwork.sendDialogueAction(save(), villagerId);
            return;
        }
        // Builds a string key from the player's current level, which scopes trust together with
        // the villager UUID.
        String villageKey = player.m_9236_().m_46472_().m_135782_().toString();
        // Trust is kept per villager, so the trust actions change the speaking villager's.
        UUID villager = DialogueCondition.villagerUUID(player, villagerId);
        
        switch (type) {
            case ADD_TRUST:
                // If the villager UUID cannot be found, the trust change is skipped, but a server
                // player is still sent the synced condition data.
                if (villager != null) VillagerTrust.addTrust(villageKey, villager, (int) value);
                if (player instanceof ServerPlayer sp) {
                    QuestNetwork.syncConditionData(sp);
                }
                break;
            case REMOVE_TRUST:
                // The value is truncated before it is negated, so 2.7 removes 2 trust through the
                // same addTrust call.
                if (villager != null) VillagerTrust.addTrust(villageKey, villager, -(int) value);
                if (player instanceof ServerPlayer sp) {
                    QuestNetwork.syncConditionData(sp);
                }
                break;
            case GIVE_EMERALDS:
                if (player instanceof ServerPlayer sp) {
                    // Adds a stack whose count is the truncated value. It only runs for a
                    // ServerPlayer, since client players have already returned at the
                    // SERVER_ACTIONS check.
                    sp.m_150109_().m_36054_(new ItemStack(
                            Items.f_42616_, (int) value));
                }
                break;
            case GIVE_XP:
                if (player instanceof ServerPlayer sp) {
                    sp.m_6756_((int) value);
                }
                break;
            case GIVE_ITEM:
                if (player instanceof ServerPlayer sp) {
                    // If resolveModdedItem returns null, no item is given and nothing is reported.
                    Item item = VillagerInteractionHandler.resolveModdedItem(param);
                    if (item != null) {
                        sp.m_150109_().m_36054_(new ItemStack(item, (int) value));
                    }
                }
                break;
            case OPEN_TRADE:
                // The flag is set before the trade request, and a villagerId that is not numeric
                // makes parseInt throw into the empty catch, so no request is sent.
                DialogueRunner.setScreenReplaced(true);
                try {
                    // villagerId holds a numeric entity id here, which is parsed before it is sent
                    // over the network.
                    int vid = Integer.parseInt(villagerId);
                    QuestNetwork.openVillagerTrade(vid);
                } catch (Exception e) {}
                break;
            case OPEN_QUEST:
                try {
                    int vid = Integer.parseInt(villagerId);
                    QuestNetwork.requestQuestScreen(vid);
                } catch (Exception e) {}
                break;
            case VILLAGER_INFO: {
                try {
                    // This branch reads the client's Minecraft instance and its level, so it
                    // expects to run on the client.
                    Minecraft mc = Minecraft.m_91087_();
                    String infoText = generateVillagerInfo(player, villagerId);
                    // Get villager name from entity
                    String vName = "Житель";
                    String vProf = "";
                    if (mc.f_91073_ != null) {
                        // The entity is looked up again by the same parsed id when the screen is
                        // built. With no client level loaded, the screen gets a null entity and
                        // the default name.
                        Entity ent = mc.f_91073_.m_6815_(Integer.parseInt(villagerId));
                        if (ent instanceof Villager v) {
                            vProf = v.m_7141_().m_35571_().toString().toLowerCase();
                            vName = VillagerNames.getName(v.m_20148_());
                            if (vName == null || vName.isEmpty())
                                vName = ModCommon.PROFESSION_NAMES.getOrDefault(vProf, "Житель");
                        }
                    }
                    // The replaced flag is set just before the info screen is opened, after the
                    // text and name are ready. An exception thrown earlier skips both.
                    DialogueRunner.setScreenReplaced(true);
                    mc.m_91152_(new InfoDialogueScreen(vName, infoText, 
                            mc.f_91073_ != null ? mc.f_91073_.m_6815_(Integer.parseInt(villagerId)) : null));
                } catch (Exception e) {}
                break;
            }
            case START_STORY: {
                String storyId = param;
                if (storyId != null && !storyId.isEmpty()) {
                    QuestNetwork.sendStoryAction("start", storyId, 0);
                }
                break;
            }
            case ADVANCE_STORY: {
                String storyId = param;
                if (storyId != null && !storyId.isEmpty()) {
                    // Only ADVANCE_STORY passes the value, as the target scene. Start and complete
                    // always send 0.
                    QuestNetwork.sendStoryAction("advance", storyId, (int) value);
                }
                break;
            }
            case COMPLETE_STORY: {
                String storyId = param;
                if (storyId != null && !storyId.isEmpty()) {
                    QuestNetwork.sendStoryAction("complete", storyId, 0);
                }
                break;
            }
        }
    }

    /**
     * Generate an info text for a villager.
     * Uses the hashCode of the villager's entity ID as a deterministic seed.
     */
    private static String generateVillagerInfo(Player player, String villagerIdStr) {
        // The id string's hashCode fixes the result, so the same villager id always gives the same
        // text.
        int idHash = villagerIdStr.hashCode();
        // Use hash for deterministic seed
        int seed = Math.abs(idHash);
        
        String[] intros = {
            "Мне зовут этот житель, я живу здесь всю жизнь.",
            "Я пришёл сюда давно... нет, я родился в этой деревне.",
            "Я обычный житель. Ничего особенного, но я люблю этот дом.",
            "Моё имя... стой, кто спрашивает? Но я рад, что ты заглянул.",
            "Я — один из многих жителей этой деревни."
        };
        
        String[] backstories = {
            "Когда-то я мечтал увидеть мир за пределами деревни. Но потом понял, что дом — это лучшее место.",
            "Я много путешествовал в молодости. Видел горы, пустыни, океаны. Но вернулся сюда — это мой дом.",
            "Мои родители были простыми людьми. Они научили меня ценить каждый день.",
            "Здесь я вырос, здесь учился, здесь нашёл друзей. Мне не нужно больше ничего.",
            "Я помню, как деревня была маленькой. Теперь она растёт, и я горжусь этим.",
            "Иногда по ночам я слышу звуки леса. Волки воют, но мне не страшно — у нас есть стены.",
            "Я занимался ремеслом всю жизнь. Каждая вещь, которую я делаю — это часть меня.",
            "Жизнь в деревне проста, но честна. Мы помогаем друг другу, когда нужно.",
            "Я потерял много хороших друзей из-за набегов. Но мы держимся.",
            "Знаешь, что делает деревню сильной? Не стены, а люди. Мы — семья."
        };
        
        String[] philosophies = {
            "По-моему, главное в жизни — найти своё место.",
            "Люди говорят, что мир опасен... Но мы выживаем.",
            "Я верю, что добро побеждает. Может, наивно, но я так думаю.",
            "Каждый день — это новый шанс. Нужно просто идти вперёд.",
            "Самое важное — не сдаваться. Даже когда трудно.",
            "Мы все ищем что-то. Кто-то ищет деньги, кто-то — покой. А я просто живу.",
            "Деревня — это не просто дома. Это люди, которые заботятся друг о друге.",
            "Я заметил, что странники часто проходят мимо. Рад, что ты остановился.",
            "Вот смотри — я не богатый, не знаменитый. Но я счастлив. И этого достаточно.",
            "Если хочешь жить долго — будь осторожен в лесу. И lu\u00f4n носи с собой меч."
        };
        
        // Each part uses a different divisor, so the three picks differ between ids. For "42", the
        // hash is 52*31+50 = 1662: the intro is 1662%5 = 2, the backstory is 237%10 = 7, and the
        // philosophy is 127%10 = 7.
        String intro = intros[seed % intros.length];
        String backstory = backstories[(seed / 7) % backstories.length];
        String philosophy = philosophies[(seed / 13) % philosophies.length];
        
        // The three picked sentences are joined with single spaces.
        return intro + " " + backstory + " " + philosophy;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        // The field keys here must match the ones load reads. The type is stored by its constant
        // name.
        tag.m_128359_("type", type.name());
        tag.m_128359_("param", param);
        tag.m_128347_("value", value);
        tag.m_128359_("param2", param2);
        return tag;
    }

    /**
     * valueOf throws IllegalArgumentException for an unknown or empty type name. A tag without
     * param2 loads with an empty string, the same default the three-argument constructor uses.
     */
    public static DialogueAction load(CompoundTag tag) {
        return new DialogueAction(
            ActionType.valueOf(tag.m_128461_("type")),
            tag.m_128461_("param"),
            tag.m_128459_("value"),
            tag.m_128441_("param2") ? tag.m_128461_("param2") : ""
        );
    }
}
