/*
 * Server-side Forge event handlers link villagers to a per-player quest system. On join, a
 * villager may be rolled a quest offer. On login, tracking and right-click, the villager's
 * persistent tags (HasQuest, HasActiveQuest and the cooldown timestamps) are reconciled with each
 * player's active quest from PlayerQuestData, and a right-click then opens the dialog or the
 * dialogue editor. Villagers in a dialog are recorded in a static map and held on every server
 * tick until unfreeze or until they can no longer be found. Every 20th tick handles quest expiry,
 * gather counts and target reach, while deaths expire quests, apply reputation penalties and count
 * kills using loose id matching.
 */
package com.example.mymod;

import com.example.mymod.common.ModCompat;
import com.example.mymod.config.WayoraConfig;
import com.example.mymod.dialogue.DialogueTree;
import com.example.mymod.dialogue.VillagerDialogueData;
import com.example.mymod.network.GuildNetwork;
import com.example.mymod.network.QuestNetwork;
import com.example.mymod.quest.PlayerQuestData;
import com.example.mymod.quest.QuestType;
import com.example.mymod.reputation.ExtendedReputation;
import com.example.mymod.story.StoryProgression;

import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.ServerLifecycleHooks;

public class VillagerInteractionHandler {

    /**
     * Maps the int entity id from m_19879_ of each villager held in a dialog to the key of its
     * level. The tick handler reads this to find the entity and removes entries whose entity is
     * gone.
     */
    private static final Map<Integer, ResourceKey<Level>> dialogVillagers = new ConcurrentHashMap<>();
    /**
     * Villager entity ids that get one pass to the normal interaction. The next right-click that
     * reaches the offer or no-quest branch removes the id and leaves the event uncanceled.
     */
    private static final Set<Integer> tradeBypass = ConcurrentHashMap.newKeySet();
    /**
     * One generator shared by all spawn rolls.
     */
    private static final Random RANDOM = new Random();
    /**
     * Counts END-phase server ticks so the per-player quest checks run only on every 20th one.
     */
    private static int tickCounter = 0;

    /**
     * Stores the level key so the tick loop can look in that level first. Freezing the same id
     * again just overwrites its key.
     */
    public static void freeze(int villagerId, ResourceKey<Level> dimension) {
        dialogVillagers.put(villagerId, dimension);
    }

    /**
     * Not strictly needed for cleanup, because the tick loop also drops ids whose entity it cannot
     * find.
     */
    public static void unfreeze(int villagerId) {
        dialogVillagers.remove(villagerId);
    }

    /**
     * Because this is a set, repeated calls before the next click still grant a single pass.
     */
    public static void bypassTrade(int villagerId) {
        tradeBypass.add(villagerId);
    }

    /** Whether the active quest of an online player was given by this villager. */
    private static boolean givesOnlineQuest(ServerPlayer player, Villager villager) {
        // Scans every player the server lists, including the caller. All callers invoke this only
        // when the caller has no active quest, so a true result always comes from someone else.
        for (ServerPlayer p : player.m_20194_().m_6846_().m_11314_()) {
            PlayerQuestData.ActiveQuest active = PlayerQuestData.getActiveQuest(p.m_20148_());
            if (active != null && villager.m_20148_().equals(active.getVillagerUuid())) return true;
        }
        return false;
    }

    @SubscribeEvent
    public static void onVillagerSpawn(EntityJoinLevelEvent event) {
        // Rolls happen only on the server side of the level, so client copies of the entity never
        // get the flag.
        if (event.getLevel().m_5776_()) return;
        if (event.getEntity() instanceof Villager villager) {
            // Villagers for which m_6162_ is true never receive an offer. The tracking and
            // right-click handlers return early on the same test.
            if (villager.m_6162_()) return;
            // No roll beside an active quest, nor while a completed or refused quest's cooldown
            // runs: the right-click gives the offer back once it has passed.
            CompoundTag data = villager.getPersistentData();
            if (data.m_128471_("HasActiveQuest") || data.m_128454_("LastQuestCompletedTime") > 0
                    || data.m_128454_("QuestRefusedTime") > 0) return;
            // One in three adult villagers gets a quest
            if (RANDOM.nextInt(3) == 0) {
                // Only ever sets the flag, never clears it. The event fires each time the entity
                // joins a level, so an idle villager without the flag gets a fresh one-in-three
                // roll every time.
                villager.getPersistentData().m_128379_("HasQuest", true);
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Loading comes first so that the getActiveQuest lookup below sees this player's saved
        // quest rather than an empty cache.
        PlayerQuestData.loadFromPlayer(player);
        StoryProgression.loadFromPlayer(player);
        QuestNetwork.syncStoryProgress(player);
        QuestNetwork.syncConditionData(player);
        GuildNetwork.syncGuildToPlayer(player);
        QuestNetwork.syncJournalToClient(player);
        // If the player has an active quest, find its villager and sync the quest
        PlayerQuestData.ActiveQuest active = PlayerQuestData.getActiveQuest(player.m_20148_());
        if (active != null) {
            // The villager is looked up by UUID in the player's current level only. If it is in
            // another level or not loaded, nothing is changed here, and onStartTracking reconciles
            // the tags once the villager comes into view.
            Entity villagerEntity = player.m_284548_().m_8791_(active.getVillagerUuid());
            if (villagerEntity instanceof Villager villager) {
                // The active-quest flag is set and the offer flag cleared together, so clients
                // show a quest in progress rather than a fresh offer.
                villager.getPersistentData().m_128379_("HasActiveQuest", true);
                villager.getPersistentData().m_128379_("HasQuest", false);
                if (villager.m_9236_() instanceof ServerLevel) {
                    QuestNetwork.syncQuestToClients(villager, false);
                }
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Pairs with the loads in onPlayerLogin, so quest and story state persist on the
            // player across sessions.
            PlayerQuestData.saveToPlayer(player);
            StoryProgression.saveToPlayer(player);
        }
    }

    /**
     * When the player sees a villager again after a relog or from afar, the villager's quest
     * state is synced and the player's active quest checked, so that HasActiveQuest is reset
     * once there is no active quest any more.
     */
    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!(event.getTarget() instanceof Villager villager)) return;
        if (villager.m_6162_()) return;

        boolean hasQuest = villager.getPersistentData().m_128471_("HasQuest");
        boolean hasActiveQuest = villager.getPersistentData().m_128471_("HasActiveQuest");

        // If the player has an active quest that belongs to this villager,
        // set HasActiveQuest
        PlayerQuestData.ActiveQuest trackedActive = PlayerQuestData.getActiveQuest(player.m_20148_());
        // An empty cache may only mean this player's data has not been loaded yet. It is loaded
        // once and looked up again before any tag is cleared on that basis.
        if (trackedActive == null) {
            PlayerQuestData.loadFromPlayer(player);
            trackedActive = PlayerQuestData.getActiveQuest(player.m_20148_());
        }
        // The match is by UUID, so it identifies the villager across relogs.
        if (trackedActive != null && villager.m_20148_().equals(trackedActive.getVillagerUuid())) {
            hasActiveQuest = true;
            villager.getPersistentData().m_128379_("HasActiveQuest", true);
        } else if (hasActiveQuest && trackedActive == null && !givesOnlineQuest(player, villager)) {
            // The villager has the HasActiveQuest tag, but the player no longer has an active quest → clear it
            // (kept while another online player's quest is with this villager)
            villager.getPersistentData().m_128379_("HasActiveQuest", false);
            hasActiveQuest = false;
        }

        // Nothing is sent for a villager with neither flag, so tracking a plain villager costs no
        // packet.
        if (hasQuest || hasActiveQuest) {
            QuestNetwork.syncQuestToClients(villager, hasQuest);
        }
    }

    @SubscribeEvent
    public static void onRightClickVillager(PlayerInteractEvent.EntityInteract event) {
        if (event.getLevel().m_5776_()) {
            // Client side: cancel a shift-click in creative so the trade screen does not open
            if (event.getHand() == InteractionHand.MAIN_HAND
                    && event.getTarget() instanceof Villager
                    && event.getEntity().m_7500_()
                    && event.getEntity().m_6144_()) {
                event.setCanceled(true);
            }
            return;
        }
        if (!(event.getTarget() instanceof Villager villager)) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (villager.m_6162_()) return;

        // A creative player sneaking with the main hand gets the dialogue editor. The event is
        // canceled even when no tree is produced, so no trade screen opens either way.
        if (event.getHand() == InteractionHand.MAIN_HAND
                && player.m_7500_() && player.m_6144_()) {
            DialogueTree tree = VillagerDialogueData.getOrCreateFromProfession(villager);
            if (tree != null) {
                // The tree goes to the client in its saved form, keyed by the villager's entity
                // id.
                QuestNetwork.openDialogueEditor(player, villager.m_19879_(), tree.save());
            }
            event.setCanceled(true);
            return;
        }

        // This is the villager's live persistent tag, so every write below changes the villager
        // directly.
        CompoundTag data = villager.getPersistentData();
        boolean hasQuest = data.m_128471_("HasQuest");
        boolean hasActiveQuest = data.m_128471_("HasActiveQuest");

        // If the player has an active quest from this villager
        PlayerQuestData.ActiveQuest playerActive = PlayerQuestData.getActiveQuest(player.m_20148_());
        if (playerActive == null) {
            PlayerQuestData.loadFromPlayer(player);
            playerActive = PlayerQuestData.getActiveQuest(player.m_20148_());
        }
        // This is the same reconciliation as onStartTracking, but tags are written and clients
        // synced only when the flag was not already set, so repeated clicks resend nothing.
        if (playerActive != null && villager.m_20148_().equals(playerActive.getVillagerUuid())) {
            hasActiveQuest = true;
            if (!data.m_128471_("HasActiveQuest")) {
                data.m_128379_("HasActiveQuest", true);
                data.m_128379_("HasQuest", false);
                if (villager.m_9236_() instanceof ServerLevel) {
                    QuestNetwork.syncQuestToClients(villager, false);
                }
            }
        } else if (playerActive == null && hasActiveQuest && !givesOnlineQuest(player, villager)) {
            // The player has no active quest → HasActiveQuest is cleared from the villager
            // (kept while another online player's quest is with this villager)
            data.m_128379_("HasActiveQuest", false);
            hasActiveQuest = false;
        }

        // Check whether HasQuest should be given back (quest cooldown)
        if (!hasQuest && !hasActiveQuest) {
            long lastCompleted = data.m_128454_("LastQuestCompletedTime");
            // The 1000L keeps the product in long arithmetic. With villagerCooldownSeconds = 600
            // this gives 600000 ms: a completion at T re-enables the offer on a click at T+600000
            // but not at T+599999.
            long cooldownMs = WayoraConfig.villagerCooldownSeconds * 1000L;
            if (lastCompleted > 0 && System.currentTimeMillis() - lastCompleted >= cooldownMs) {
                // The cooldown is over! Turn HasQuest on again
                data.m_128379_("HasQuest", true);
                // Zeroing the timestamp makes the re-enable happen once. It also lifts the block
                // that onVillagerSpawn places on villagers with a nonzero completion time.
                data.m_128356_("LastQuestCompletedTime", 0);
                hasQuest = true;
                if (villager.m_9236_() instanceof ServerLevel) {
                    QuestNetwork.syncQuestToClients(villager, true);
                }
            }
        }

        // If the refused-cooldown expired, re-enable the quest
        long refusedTime = data.m_128454_("QuestRefusedTime");
        // Unlike the completion check, this one runs even when an active quest is flagged. 20 * 60
        // * 1000L = 1200000 ms, so a refusal at T re-enables the offer from T+1200000 on.
        if (refusedTime > 0) {
            long refuseCooldownMs = 20 * 60 * 1000L; // 20 min
            if (System.currentTimeMillis() - refusedTime >= refuseCooldownMs) {
                data.m_128356_("QuestRefusedTime", 0);
                data.m_128379_("HasQuest", true);
                hasQuest = true;
                if (villager.m_9236_() instanceof ServerLevel) {
                    QuestNetwork.syncQuestToClients(villager, true);
                }
            }
        }

        // The three branches decide what a click does. A flagged active quest always opens the
        // dialog. The other two branches honor a pending trade bypass first.
        if (hasActiveQuest) {
            event.setCanceled(true);
            // Open the dialog and sync the quest progress
            PlayerQuestData.ActiveQuest active = PlayerQuestData.getActiveQuest(player.m_20148_());
            if (active == null) {
                PlayerQuestData.loadFromPlayer(player);
                active = PlayerQuestData.getActiveQuest(player.m_20148_());
            }
            // Only when the player's own active quest comes from this villager is its progress
            // sent before the dialog opens.
            if (active != null && villager.m_20148_().equals(active.getVillagerUuid())) {
                freeze(villager.m_19879_(), villager.m_9236_().m_46472_());
                QuestNetwork.syncQuestProgress(player, active);
            } else {
                // No active quest of this player's from this villager — clear the stale HasActiveQuest
                // tag, unless another online player's quest is with this villager
                if (!givesOnlineQuest(player, villager)) data.m_128379_("HasActiveQuest", false);
                // Still frozen and opened, so the player gets the dialog either way.
                freeze(villager.m_19879_(), villager.m_9236_().m_46472_());
                // The current HasQuest value is sent so the client marker matches the tag after
                // the clear above.
                QuestNetwork.syncQuestToClients(villager, data.m_128471_("HasQuest"));
            }
            // The dialog opens after the freeze and sync in both sub-branches, so the client
            // already has the quest data.
            QuestNetwork.openDialog(player, villager.m_19879_());
        } else if (hasQuest) {
            // remove returns true only when a bypass was pending. In that case the event stays
            // uncanceled and the villager is not frozen, so the normal interaction runs.
            if (tradeBypass.remove(villager.m_19879_())) return;
            event.setCanceled(true);
            freeze(villager.m_19879_(), villager.m_9236_().m_46472_());
            QuestNetwork.openDialog(player, villager.m_19879_());
        } else {
            // This mirrors the offer branch: a villager without any quest still opens the dialog
            // unless a bypass is pending.
            if (tradeBypass.remove(villager.m_19879_())) return;
            event.setCanceled(true);
            freeze(villager.m_19879_(), villager.m_9236_().m_46472_());
            QuestNetwork.openDialog(player, villager.m_19879_());
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase is handled, so the body runs once per server tick.
        if (event.phase != TickEvent.Phase.END) return;

        if (!dialogVillagers.isEmpty()) {
            MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
            if (server == null) return;

            // ConcurrentHashMap iterators tolerate the remove inside this loop without throwing
            // ConcurrentModificationException.
            for (var entry : dialogVillagers.entrySet()) {
                int id = entry.getKey();
                ResourceKey<Level> dim = entry.getValue();
                Entity entity = null;
                // The stored level is tried first. If the key is null or the id is not found
                // there, every level is searched in turn and the first hit is used.
                if (dim != null) {
                    ServerLevel level = server.m_129880_(dim);
                    if (level != null) entity = level.m_6815_(id);
                }
                if (entity == null) {
                    for (ServerLevel level : server.m_129785_()) {
                        entity = level.m_6815_(id);
                        if (entity != null) break;
                    }
                }
                if (entity instanceof Villager villager) {
                    // This is applied again on every tick while the entry remains, holding the
                    // villager for as long as the dialog keeps it frozen.
                    villager.m_21573_().m_26573_();
                } else {
                    // The entry is dropped once the id is found in no level, or resolves to
                    // something other than a villager.
                    dialogVillagers.remove(id);
                }
            }
        }

        tickCounter++;
        // At the standard 20 ticks per second this works out to about one check per second per
        // player.
        if (tickCounter % 20 != 0) return;

        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;

        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            PlayerQuestData.ActiveQuest active = PlayerQuestData.getActiveQuest(player.m_20148_());
            if (active == null) continue;

            // Expiry is checked before progress, and the continue skips any progress update for an
            // expired quest.
            if (active.isExpired()) {
                PlayerQuestData.clearFromPlayer(player);
                QuestNetwork.questExpired(player, active.getVillagerId());
                QuestNetwork.syncJournalToClient(player);
                player.m_5661_(Component.m_237115_("wayora.message.quest_expired"), true);
                continue;
            }

            QuestType type = active.getDefinition().getType();
            // Gather progress is recounted from the inventory on each check, so it can also drop
            // when items leave the inventory.
            if (type == QuestType.GATHER) {
                int itemCount = countItemInInventory(player, active.getDefinition().getTargetId());
                // Progress is capped at the target: 40 matching items against a target of 32 give
                // 32. A sync is sent only when the value changes.
                int progress = Math.min(itemCount, active.getDefinition().getTargetCount());
                if (progress != active.getProgress()) {
                    active.setProgress(progress);
                    QuestNetwork.syncQuestProgress(player, active);
                }
                continue;
            }

            // Reach-target check for the location-based types
            if (active.hasReachedTarget()) continue;
            if (active.getTargetPos() == null) continue;
            // Only these five types use the distance check. KILL progress comes from onLivingDeath
            // instead.
            if (type == QuestType.CLEAR || type == QuestType.EXPLORE
                    || type == QuestType.HUNT || type == QuestType.ESCORT
                    || type == QuestType.INVESTIGATION) {
                // The +0.5 offsets aim at the block's center.
                double dist = player.m_20275_(
                        active.getTargetPos().m_123341_() + 0.5,
                        active.getTargetPos().m_123342_() + 0.5,
                        active.getTargetPos().m_123343_() + 0.5);
                // The distance is compared against 100 * 100 = 10000. A player 60 blocks off on
                // both x and z gives 3600 + 3600 = 7200 and counts as arrived; 80 on both gives
                // 12800 and does not.
                if (dist <= 100 * 100) { // 100 blocks
                    active.setReachedTarget(true);
                    QuestNetwork.syncQuestProgress(player, active);
                }
            }
        }
    }

    /**
     * Returns 0 when the id is empty or resolves to no item, so such a gather quest never
     * advances. Otherwise it sums stack sizes over every slot index below m_6643_ whose stack
     * passes m_150930_ for the item.
     */
    private static int countItemInInventory(ServerPlayer player, String targetId) {
        if (targetId == null || targetId.isEmpty()) return 0;
        Item targetItem = resolveModdedItem(targetId);
        if (targetItem == null) return 0;
        int count = 0;
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (stack.m_150930_(targetItem)) {
                count += stack.m_41613_();
            }
        }
        return count;
    }

    /** Resolves an item id, or a bare drop name of a supported mod, to a registered Item. */
    public static Item resolveModdedItem(String itemId) {
        if (itemId == null || itemId.isEmpty()) return null;
        // Try modid-prefixed
        if (itemId.contains(":")) {
            return ForgeRegistries.ITEMS.getValue(new ResourceLocation(itemId));
        }
        // Try minecraft namespace
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation("minecraft", itemId));
        // The registry answers air for an unknown id
        if (item != null && item != net.minecraft.world.item.Items.f_41852_) return item;
        // Map common drop names to their mod namespaces
        if (ModCompat.ICE_AND_FIRE) {
            // Each table is consulted only when its ModCompat flag is set. The tables run in order
            // and the first mapping that resolves to a non-air item is returned.
            String mapped = switch (itemId) {
                case "fire_dragon_scale" -> "iceandfire:fire_dragon_scale";
                case "ice_dragon_scale" -> "iceandfire:ice_dragon_scale";
                case "lightning_dragon_scale" -> "iceandfire:lightning_dragon_scale";
                case "dragon_bone" -> "iceandfire:dragon_bone";
                case "dragon_heart" -> "iceandfire:dragon_heart";
                case "hippogryph_feather" -> "iceandfire:hippogryph_feather";
                case "cyclops_eye" -> "iceandfire:cyclops_eye";
                case "troll_skin" -> "iceandfire:troll_skin";
                case "gorgon_head" -> "iceandfire:gorgon_head";
                case "siren_pearl" -> "iceandfire:siren_pearl";
                case "myrmex_stinger" -> "iceandfire:myrmex_stinger";
                case "deathworm_chitin" -> "iceandfire:deathworm_chitin";
                case "cockatrice_fang" -> "iceandfire:cockatrice_fang";
                // Two names map to the same item, so either spelling in a quest definition
                // resolves to iron_feather.
                case "stymphalian_bird" -> "iceandfire:iron_feather";
                case "iron_feather" -> "iceandfire:iron_feather";
                case "amphithere" -> "iceandfire:amphithere_feather";
                case "amphithere_feather" -> "iceandfire:amphithere_feather";
                default -> null;
            };
            if (mapped != null) {
                item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(mapped));
                if (item != null && item != net.minecraft.world.item.Items.f_41852_) return item;
            }
        }
        // Iron Spells drops — probe by id
        if (ModCompat.IRON_SPELLBOOKS) {
            String mapped = switch (itemId) {
                case "blood_vial" -> "irons_spellbooks:blood_vial";
                case "fire_rune" -> "irons_spellbooks:fire_rune";
                case "ice_rune" -> "irons_spellbooks:ice_rune";
                case "evocation_rune" -> "irons_spellbooks:evocation_rune";
                case "arcane_essence" -> "irons_spellbooks:arcane_essence";
                case "blood_rune" -> "irons_spellbooks:blood_rune";
                case "weapon_parts" -> "irons_spellbooks:weapon_parts";
                case "common_ink" -> "irons_spellbooks:common_ink";
                case "frozen_bone" -> "irons_spellbooks:frozen_bone";
                case "arcane_ingot" -> "irons_spellbooks:arcane_ingot";
                case "lightning_bottle" -> "irons_spellbooks:lightning_bottle";
                case "cinder_essence" -> "irons_spellbooks:cinder_essence";
                case "divine_pearl" -> "irons_spellbooks:divine_pearl";
                case "hogskin" -> "irons_spellbooks:hogskin";
                default -> null;
            };
            if (mapped != null) {
                item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(mapped));
                if (item != null && item != net.minecraft.world.item.Items.f_41852_) return item;
            }
        }
        if (ModCompat.DUNGEONS_AND_COMBAT) {
            String mapped = switch (itemId) {
                case "cursed_soul" -> "dungeons_and_combat:cursed_soul";
                case "fractured_soul" -> "dungeons_and_combat:fractured_soul";
                case "ebony_scrap" -> "dungeons_and_combat:ebony_scrap";
                case "crimson_ingot" -> "dungeons_and_combat:crimson_ingot";
                case "sandstone_ingot" -> "dungeons_and_combat:sandstone_ingot";
                case "blessed_dust" -> "dungeons_and_combat:blessed_dust";
                case "essence_of_kamath" -> "dungeons_and_combat:essence_of_kamath";
                case "blazing_core" -> "dungeons_and_combat:blazing_core";
                case "molten_bone" -> "dungeons_and_combat:molten_bone";
                case "scorpion_claw" -> "dungeons_and_combat:scorpion_claw";
                case "armor_plate" -> "dungeons_and_combat:armor_plate";
                case "blood_orb" -> "dungeons_and_combat:blood_orb";
                default -> null;
            };
            if (mapped != null) {
                item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(mapped));
                if (item != null && item != net.minecraft.world.item.Items.f_41852_) return item;
            }
        }
        // A null result makes countItemInInventory return 0 and makes onLivingDeath skip the drop.
        return null; // fallback
    }

    /**
     * Loose matching of a killed entity's id against a kill quest target:
     * exact, substring, or a shared mob family name.
     */
    private static boolean matchesTarget(String dead, String target) {
        // Both ids must be non-null, since toLowerCase is called on each. Matching is
        // case-insensitive and runs in both directions: target "zombie" matches a dead id
        // "minecraft:zombie_villager" through the substring test, before any family rule is
        // reached.
        if (dead.equals(target)) return true;
        String d = dead.toLowerCase(), t = target.toLowerCase();

        // If either is a substring of the other → match (catches all variants)
        if (d.contains(t) || t.contains(d)) return true;

        // Dragon-specific: match by element
        if (t.contains("fire_dragon") && d.contains("fire") && d.contains("dragon")) return true;
        if (t.contains("ice_dragon") && d.contains("ice") && d.contains("dragon")) return true;
        if (t.contains("lightning_dragon") && d.contains("lightning") && d.contains("dragon")) return true;
        // Any target containing "dragon" matches any dead id containing "dragon". For example,
        // target "ice_dragon" is satisfied by a dead id containing "fire_dragon".
        if (t.contains("dragon") && d.contains("dragon")) return true; // generic "kill any dragon"

        // Hippogryph: match any hippogryph variant
        if (t.contains("hippogryph") && d.contains("hippogryph")) return true;

        // Cyclops: match any cyclops variant
        if (t.contains("cyclops") && d.contains("cyclops")) return true;

        // Troll: match any troll type
        if (t.contains("troll") && d.contains("troll")) return true;

        // Gorgon: match by name content
        if (t.contains("gorgon") && d.contains("gorgon")) return true;

        // Siren: match
        if (t.contains("siren") && d.contains("siren")) return true;

        // Myrmex: match any myrmex variant
        if (t.contains("myrmex") && d.contains("myrmex")) return true;

        // Cockatrice
        if (t.contains("cockatrice") && d.contains("cockatrice")) return true;

        // Deathworm: partial match for variants
        if (t.contains("deathworm") && d.contains("deathworm")) return true;

        // Stymphalian Bird: match any variant
        if (t.contains("stymphalian") && d.contains("stymphalian")) return true;

        // Iron Spells 'n Spellbooks — mobs with suffixes
        if (ModCompat.IRON_SPELLBOOKS) {
            // These family names are matched only while the Iron Spells flag is on. With the flag
            // off, a target such as "pyromancer" can still match through the substring test above.
            if (t.contains("necromancer") && d.contains("necromancer")) return true;
            if (t.contains("pyromancer") && d.contains("pyromancer")) return true;
            if (t.contains("cryomancer") && d.contains("cryomancer")) return true;
            if (t.contains("archevoker") && d.contains("archevoker")) return true;
            if (t.contains("dead_king") && d.contains("dead_king")) return true;
            if (t.contains("cultist") && d.contains("cultist")) return true;
            if (t.contains("magehunter") && d.contains("magehunter")) return true;
            if (t.contains("apothecarist") && d.contains("apothecarist")) return true;
            if (t.contains("catacombs") && d.contains("catacombs")) return true;
        }

        // Dungeons and Combat — mobs with suffixes
        if (ModCompat.DUNGEONS_AND_COMBAT) {
            // These names likewise apply only while the Dungeons and Combat flag is set.
            if (t.contains("kamath") && d.contains("kamath")) return true;
            if (t.contains("sunleia") && d.contains("sunleia")) return true;
            if (t.contains("pyro_knight") && d.contains("pyro_knight")) return true;
            if (t.contains("grave_watcher") && d.contains("grave_watcher")) return true;
            if (t.contains("high_priest") && d.contains("high_priest")) return true;
            if (t.contains("bloody_cultist") && d.contains("bloody_cultist")) return true;
            if (t.contains("skull_deserter") && d.contains("skull_deserter")) return true;
            if (t.contains("ghoul") && d.contains("ghoul")) return true;
            if (t.contains("infernus") && d.contains("infernus")) return true;
            if (t.contains("lady_blaze") && d.contains("lady_blaze")) return true;
            if (t.contains("erno") && d.contains("erno")) return true;
            if (t.contains("remanent") && d.contains("remanent")) return true;
            if (t.contains("hermit_witch") && d.contains("hermit_witch")) return true;
            if (t.contains("sandstone_golem") && d.contains("sandstone_golem")) return true;
            if (t.contains("ammit") && d.contains("ammit")) return true;
        }

        return false;
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        // Death handling runs only on the server, and the ServerLevel binding is needed for the
        // player list below.
        if (event.getEntity().m_9236_().m_5776_()) return;
        if (!(event.getEntity().m_9236_() instanceof ServerLevel serverLevel)) return;

        // Villager dead → its quest expires
        Entity deadEntity = event.getEntity();
        // The type id is read once here and reused for kill matching below.
        String deadId = deadEntity.m_6095_().m_147048_();
        if (deadEntity instanceof Villager deadVillager) {
            int deadVillagerId = deadVillager.m_19879_();
            // If this villager had an active quest → expire for their player
            for (ServerPlayer p : serverLevel.m_6907_()) {
                PlayerQuestData.ActiveQuest active = PlayerQuestData.getActiveQuest(p.m_20148_());
                if (active != null && deadVillager.m_20148_().equals(active.getVillagerUuid())) {
                    PlayerQuestData.clearFromPlayer(p);
                    QuestNetwork.questExpired(p, deadVillagerId);
                    QuestNetwork.syncConditionData(p);
                    QuestNetwork.syncJournalToClient(p);
                    p.m_5661_(Component.m_237115_("wayora.message.villager_killed_quest"), true);
                }
            }
            // Reputation penalty for the killer with this village
            if (event.getSource().m_7639_() instanceof ServerPlayer killer) {
                String villageKey = ExtendedReputation.villageKeyFromPos(deadVillager.m_20183_());
                // A fixed penalty of 15 under KILL_VILLAGER is charged against the village keyed
                // by the death position.
                ExtendedReputation.applyPenalty(killer.m_20148_(), villageKey, ExtendedReputation.ReputationSource.KILL_VILLAGER, 15);
                killer.m_213846_(Component.m_237115_("wayora.message.villager_killed_rep"));
                QuestNetwork.syncJournalToClient(killer);
            }
            // Clear the dead villager's quest marker on clients
            QuestNetwork.syncQuestToClients(deadVillager, false);
        }

        // Kill progress applies to every death with a player source, villagers included.
        PlayerQuestData.ActiveQuest active = null;
        if (event.getSource().m_7639_() instanceof ServerPlayer p) {
            active = PlayerQuestData.getActiveQuest(p.m_20148_());
        }
        if (active == null) return;

        QuestType type = active.getDefinition().getType();
        // Only KILL and HUNT quests count kills. HUNT also gets its reach check in the tick
        // handler.
        if (type != QuestType.KILL && type != QuestType.HUNT) return;
        // Rebinding the same source gives a typed killer for the calls below; it succeeds whenever
        // the lookup above did.
        if (!(event.getSource().m_7639_() instanceof ServerPlayer killer)) return;

        String targetId = active.getDefinition().getTargetId();
        if (matchesTarget(deadId, targetId)) {
            active.addKill();

            // Give the player one drop item (right away)
            String dropId = active.getDefinition().getDropItemId();
            // A matching kill gives at most one drop item. addDropItem is counted only when the
            // item id resolves.
            if (dropId != null && !dropId.isEmpty()) {
                var dropItem = resolveModdedItem(dropId);
                if (dropItem != null) {
                    ItemStack drop = new ItemStack(dropItem);
                    // If the stack does not fit in the inventory, it is passed to m_36176_
                    // instead.
                    if (!killer.m_150109_().m_36054_(drop)) killer.m_36176_(drop, false);
                    active.addDropItem(1);
                }
            }

            // Stat tracking for night kills
            if (killer.m_9236_().m_46462_()) {
                PlayerQuestData.incrementStat(killer.m_20148_(), "night_kills");
            }
            // A single sync after the kill, drop and stat updates sends the new state to the
            // killer's client.
            QuestNetwork.syncQuestProgress(killer, active);
        }
    }
}
