/*
 * Carries quest, dialog, trade and journal traffic between server and client over one Forge
 * SimpleChannel, and runs the server side of accepting, refusing, completing and abandoning
 * villager quests. Static helpers are the entry points: client helpers wrap a request for the
 * server, and server helpers build a reply for one player. Handlers share state through each
 * villager's persistent NBT (HasQuest, HasActiveQuest, OfferedQuestId, LastQuestCompletedTime) and
 * through PlayerQuestData. A quest screen request stores the offer that a later accept picks up,
 * so that request must come first for the offered quest to be used. Every handler defers its work
 * with enqueueWork.
 */
package com.example.mymod.network;

import com.example.mymod.MyMod;
import com.example.mymod.VillagerInteractionHandler;
import com.example.mymod.client.gui.QuestJournalScreen;
import com.example.mymod.client.gui.VillagerDialogScreen;
import com.example.mymod.client.gui.VillagerQuestScreen;
import com.example.mymod.common.ModCommon;
import com.example.mymod.config.WayoraConfig;
import com.example.mymod.dialogue.VillagerDialogueData;
import com.example.mymod.party.Party;
import com.example.mymod.party.PartyManager;
import com.example.mymod.providers.BiomeProvider;
import com.example.mymod.quest.ItemReward;
import com.example.mymod.quest.PlayerQuestData;
import com.example.mymod.quest.QuestDefinition;
import com.example.mymod.quest.QuestRarity;
import com.example.mymod.quest.QuestRegistry;
import com.example.mymod.quest.QuestType;
import com.example.mymod.reputation.ExtendedReputation;
import com.example.mymod.story.StoryProgression;
import com.example.mymod.village.VillagerTrust;
import com.mojang.authlib.GameProfile;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.MapItem;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.saveddata.maps.MapDecoration;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Holds only static state: the channel, its protocol string and the counter that numbers packets
 * as register() adds them; the nested classes are the packets, each with its own encode, decode
 * and handle.
 */
public class QuestNetwork {

    /**
     * Both sides advertise this string, and the two acceptance checks below demand an exact match,
     * so a client and server carrying different values are rejected by the channel's version
     * check.
     */
    private static final String PROTOCOL = "1";
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
        MyMod.resourceLoc("main"), () -> PROTOCOL, PROTOCOL::equals, PROTOCOL::equals
    );
    /**
     * Counts up with each registerMessage call. A packet's id is its position in register(), so
     * both sides must register the same packets in the same order, and a new packet belongs at the
     * end so the earlier ids stay put. The counter is never reset.
     */
    static int id = 0;

    /**
     * Assigns ids 0 to 24 to the twenty-five packet types in the order listed. Each registration
     * pairs a class with its encoder, decoder and handler, which the channel calls when that class
     * is sent or received.
     */
    public static void register() {
        CHANNEL.registerMessage(id++, SyncQuestData.class, SyncQuestData::encode, SyncQuestData::decode, SyncQuestData::handle);
        CHANNEL.registerMessage(id++, OpenDialogPacket.class, OpenDialogPacket::encode, OpenDialogPacket::decode, OpenDialogPacket::handle);
        CHANNEL.registerMessage(id++, ServerOpenTradePacket.class, ServerOpenTradePacket::encode, ServerOpenTradePacket::decode, ServerOpenTradePacket::handle);
        CHANNEL.registerMessage(id++, ClientOpenTradePacket.class, ClientOpenTradePacket::encode, ClientOpenTradePacket::decode, ClientOpenTradePacket::handle);
        CHANNEL.registerMessage(id++, CloseDialogPacket.class, CloseDialogPacket::encode, CloseDialogPacket::decode, CloseDialogPacket::handle);
        CHANNEL.registerMessage(id++, AcceptQuestPacket.class, AcceptQuestPacket::encode, AcceptQuestPacket::decode, AcceptQuestPacket::handle);
        CHANNEL.registerMessage(id++, RefuseQuestPacket.class, RefuseQuestPacket::encode, RefuseQuestPacket::decode, RefuseQuestPacket::handle);
        CHANNEL.registerMessage(id++, CompleteGatherPacket.class, CompleteGatherPacket::encode, CompleteGatherPacket::decode, CompleteGatherPacket::handle);
        CHANNEL.registerMessage(id++, QuestProgressPacket.class, QuestProgressPacket::encode, QuestProgressPacket::decode, QuestProgressPacket::handle);
        CHANNEL.registerMessage(id++, QuestCompletedPacket.class, QuestCompletedPacket::encode, QuestCompletedPacket::decode, QuestCompletedPacket::handle);
        CHANNEL.registerMessage(id++, QuestExpiredPacket.class, QuestExpiredPacket::encode, QuestExpiredPacket::decode, QuestExpiredPacket::handle);
        CHANNEL.registerMessage(id++, OpenQuestScreenPacket.class, OpenQuestScreenPacket::encode, OpenQuestScreenPacket::decode, OpenQuestScreenPacket::handle);
        CHANNEL.registerMessage(id++, ReputationSyncPacket.class, ReputationSyncPacket::encode, ReputationSyncPacket::decode, ReputationSyncPacket::handle);
        CHANNEL.registerMessage(id++, RequestQuestScreenPacket.class, RequestQuestScreenPacket::encode, RequestQuestScreenPacket::decode, RequestQuestScreenPacket::handle);
        CHANNEL.registerMessage(id++, JournalSyncPacket.class, JournalSyncPacket::encode, JournalSyncPacket::decode, JournalSyncPacket::handle);
        CHANNEL.registerMessage(id++, PartyJournalSyncPacket.class, PartyJournalSyncPacket::encode, PartyJournalSyncPacket::decode, PartyJournalSyncPacket::handle);
        CHANNEL.registerMessage(id++, AbandonQuestPacket.class, AbandonQuestPacket::encode, AbandonQuestPacket::decode, AbandonQuestPacket::handle);
        CHANNEL.registerMessage(id++, DialoguePacket.class, DialoguePacket::encode, DialoguePacket::decode, DialoguePacket::handle);
        CHANNEL.registerMessage(id++, OpenDialogueEditorPacket.class, OpenDialogueEditorPacket::encode, OpenDialogueEditorPacket::decode, OpenDialogueEditorPacket::handle);
        CHANNEL.registerMessage(id++, SaveDialogueTreePacket.class, SaveDialogueTreePacket::encode, SaveDialogueTreePacket::decode, SaveDialogueTreePacket::handle);
        CHANNEL.registerMessage(id++, StorySyncPacket.class, StorySyncPacket::encode, StorySyncPacket::decode, StorySyncPacket::handle);
        CHANNEL.registerMessage(id++, SaveStoryPacket.class, SaveStoryPacket::encode, SaveStoryPacket::decode, SaveStoryPacket::handle);
        CHANNEL.registerMessage(id++, StoryActionPacket.class, StoryActionPacket::encode, StoryActionPacket::decode, StoryActionPacket::handle);
        CHANNEL.registerMessage(id++, SyncConditionDataPacket.class, SyncConditionDataPacket::encode, SyncConditionDataPacket::decode, SyncConditionDataPacket::handle);
        CHANNEL.registerMessage(id++, DialogueActionPacket.class, DialogueActionPacket::encode, DialogueActionPacket::decode, DialogueActionPacket::handle);
    }

    /** Server: sync condition data to client */
    public static void syncConditionData(ServerPlayer player) {
        // SyncConditionDataPacket.forPlayer builds the packet from the player's current state, and
        // it goes to that player alone. Several handlers below call this after they change quest
        // state.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
            SyncConditionDataPacket.forPlayer(player));
    }
    /**
     * The villager id travels as text; openDialog passes the entity id in decimal form, so entity
     * 42 becomes "42". The condition data and the dialogue packet go over the same channel, in
     * this order.
     */
    public static void openDialogue(ServerPlayer player, String treeId, String villagerId, String profession) {
        // Pre-sync condition data so client has it before evaluating conditions
        syncConditionData(player);
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
            new DialoguePacket(treeId, villagerId, profession));
    }

    /**
     * Server to one player: hands over a dialogue tree as NBT, keyed by villager entity id. The
     * matching client-to-server call is saveDialogueTree, which takes the same id and tag.
     */
    public static void openDialogueEditor(ServerPlayer player, int villagerId, CompoundTag treeTag) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
            new OpenDialogueEditorPacket(villagerId, treeTag));
    }

    /**
     * Client to server counterpart of openDialogueEditor, carrying the same entity id and tree
     * tag.
     */
    public static void saveDialogueTree(int villagerId, CompoundTag treeTag) {
        CHANNEL.sendToServer(new SaveDialogueTreePacket(villagerId, treeTag));
    }

    /** Sync story progress to player */
    public static void syncStoryProgress(ServerPlayer player) {
        // Snapshots every story the player has in StoryProgression into one tag keyed by story id,
        // each entry holding Chapter, Completed and StartedAt. A player with no stories gets an
        // empty tag, which is still sent.
        Map<String, StoryProgression.StoryState> stories =
            StoryProgression.getAllPlayerStories(player.m_20148_());
        CompoundTag tag = new CompoundTag();
        for (var entry : stories.entrySet()) {
            CompoundTag s = new CompoundTag();
            s.m_128405_("Chapter", entry.getValue().currentChapter);
            s.m_128379_("Completed", entry.getValue().completed);
            s.m_128356_("StartedAt", entry.getValue().startedAt);
            tag.m_128365_(entry.getKey(), s);
        }
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
            new StorySyncPacket(tag));
    }

    /** Save story data from editor */
    public static void saveStory(CompoundTag storyTag) {
        CHANNEL.sendToServer(new SaveStoryPacket(storyTag));
    }

    /** Send story action to server */
    public static void sendStoryAction(String actionType, String storyId, int extra) {
        // actionType, storyId and extra pass through unchanged; StoryActionPacket's handler gives
        // them meaning.
        CHANNEL.sendToServer(new StoryActionPacket(actionType, storyId, extra));
    }

    /** Send a dialogue action (trust, reward) to the server, which runs it for the sender */
    public static void sendDialogueAction(CompoundTag action, String villagerId) {
        CHANNEL.sendToServer(new DialogueActionPacket(action, villagerId));
    }

    /**
     * Chooses between two dialog paths. A villager with a custom tree goes through openDialogue
     * and returns early, skipping the trust and reputation sync below. Any other id still gets an
     * OpenDialogPacket, with trust 0 when the entity is not a villager in a server level; the
     * client then answers with CloseDialogPacket when it cannot find a villager.
     */
    public static void openDialog(ServerPlayer player, int villagerId) {
        int trust = 0;
        Entity e = player.m_9236_().m_6815_(villagerId);
        // A villager with its own tree speaks it instead of the plain dialog
        if (e instanceof Villager own && VillagerDialogueData.hasCustomDialogue(own)) {
            // The profession text is lowercased before sending, and the villager id goes as its
            // entity id in text form.
            openDialogue(player, VillagerDialogueData.getDialogue(own).getId(), String.valueOf(villagerId),
                    own.m_7141_().m_35571_().toString().toLowerCase());
            return;
        }
        if (e instanceof Villager vv && vv.m_9236_() instanceof ServerLevel sl) {
            // Trust is keyed by the string from sl.m_46472_().m_135782_() plus the villager's
            // UUID. CompleteGatherPacket builds the same key when it adds trust, so trust earned
            // there is what this reads.
            String vk = sl.m_46472_().m_135782_().toString();
            trust = VillagerTrust.getTrust(vk, vv.m_20148_());
            // Reputation has its own key, taken from the villager's position. The reputation
            // packet is sent before OpenDialogPacket, so updateReputationDisplay has run on the
            // client before the dialog screen is built.
            String repKey = ExtendedReputation.villageKeyFromPos(vv.m_20183_());
            int points = ExtendedReputation.getPoints(player.m_20148_(), repKey);
            CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new ReputationSyncPacket(repKey, ExtendedReputation.getRank(points), points));
        }
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new OpenDialogPacket(villagerId, trust));
    }
    /**
     * Client-to-server one-liners follow. Each carries the villager's entity id (acceptQuest may
     * add a quest id) and leaves every check to the server handler.
     */
    public static void openVillagerTrade(int villagerId) { CHANNEL.sendToServer(new ServerOpenTradePacket(villagerId)); }
    public static void closeDialog(int villagerId) { CHANNEL.sendToServer(new CloseDialogPacket(villagerId)); }
    /**
     * A null quest id makes the server use the villager's stored offer or generate a quest; an
     * empty string decodes as null too.
     */
    public static void acceptQuest(int villagerId) { CHANNEL.sendToServer(new AcceptQuestPacket(villagerId, null)); }
    public static void acceptQuest(int villagerId, String questId) { CHANNEL.sendToServer(new AcceptQuestPacket(villagerId, questId)); }
    public static void refuseQuest(int villagerId) { CHANNEL.sendToServer(new RefuseQuestPacket(villagerId)); }
    public static void completeGatherQuest(int villagerId) { CHANNEL.sendToServer(new CompleteGatherPacket(villagerId)); }
    public static void requestQuestScreen(int villagerId) { CHANNEL.sendToServer(new RequestQuestScreenPacket(villagerId)); }

    /**
     * Pushes a villager's quest flags to each player in the same server level whose m_20270_ value
     * to it is under 64. hasQuest comes from the caller, while HasActiveQuest and
     * LastQuestCompletedTime are read from the entity's persistent data at call time, so callers
     * write those keys first. Nothing is sent for an entity outside a server level.
     */
    public static void syncQuestToClients(Entity entity, boolean hasQuest) {
        if (entity.m_9236_() instanceof ServerLevel serverLevel) {
            boolean hasActiveQuest = entity.getPersistentData().m_128471_("HasActiveQuest");
            long lastCompletedTime = entity.getPersistentData().m_128454_("LastQuestCompletedTime");
            for (var player : serverLevel.m_6907_()) {
                if (player.m_20270_(entity) < 64) {
                    CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                        new SyncQuestData(entity.m_19879_(), hasQuest, hasActiveQuest, lastCompletedTime));
                }
            }
        }
    }

    /**
     * Sends the full progress of an accepted quest, including acceptedAt and the drop item count,
     * then refreshes the journal and party data. The target count comes from the definition, not
     * from the active quest.
     */
    public static void syncQuestProgress(ServerPlayer player, PlayerQuestData.ActiveQuest quest) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
            new QuestProgressPacket(quest.getQuestId(), quest.getVillagerId(),
                quest.getProgress(), quest.getDefinition().getTargetCount(), quest.isComplete(),
                quest.getAcceptedAt(), quest.getDropItemCount()));
        syncJournalToClient(player);
    }

    /** Sync quest progress for a quest that may not be in active quest data (e.g. offered but not yet accepted) */
    public static void syncQuestProgress(ServerPlayer player, QuestDefinition def, int villagerId) {
        // Sends an offer with progress 0, acceptedAt 0 and no drop count. The client's
        // QuestProgressPacket handler rebuilds an active quest only when acceptedAt is above 0, so
        // an offer never becomes an active quest on the client.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
            new QuestProgressPacket(def.getId(), villagerId, 0,
                def.getTargetCount(), false, 0));
        syncJournalToClient(player);
    }

    public static void questCompleted(ServerPlayer player, int villagerId) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
            new QuestCompletedPacket(villagerId));
    }

    public static void questExpired(ServerPlayer player, int villagerId) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
            new QuestExpiredPacket(villagerId));
    }

    /**
     * With an active quest, the screen opens pre-filled with its id, progress, target, completion
     * and accept time. With null, the client gets only the villager id and opens the screen
     * without inline data.
     */
    public static void openQuestScreen(ServerPlayer player, int villagerId, PlayerQuestData.ActiveQuest active) {
        if (active != null) {
            CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new OpenQuestScreenPacket(villagerId, active.getQuestId(),
                    active.getProgress(), active.getDefinition().getTargetCount(),
                    active.isComplete(), active.getAcceptedAt()));
        } else {
            CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new OpenQuestScreenPacket(villagerId));
        }
    }

    public static void openQuestScreen(ServerPlayer player, int villagerId) {
        openQuestScreen(player, villagerId, null);
    }

    // ==================== Packets ====================

    public static class SyncQuestData {
        /**
         * Entity id as the client level knows it; the three fields below mirror the villager's
         * server-side HasQuest, HasActiveQuest and LastQuestCompletedTime.
         */
        private final int entityId;
        private final boolean hasQuest;
        private final boolean hasActiveQuest;
        private final long lastCompletedTime;

        public SyncQuestData(int entityId, boolean hasQuest, boolean hasActiveQuest, long lastCompletedTime) {
            this.entityId = entityId;
            this.hasQuest = hasQuest;
            this.hasActiveQuest = hasActiveQuest;
            this.lastCompletedTime = lastCompletedTime;
        }

        /**
         * Fixed layout: int, two booleans, long. Decode reads the same order, and Java evaluates
         * constructor arguments left to right, which keeps the four reads lined up with the
         * fields.
         */
        public static void encode(SyncQuestData msg, FriendlyByteBuf buf) {
            buf.writeInt(msg.entityId);
            buf.writeBoolean(msg.hasQuest);
            buf.writeBoolean(msg.hasActiveQuest);
            buf.writeLong(msg.lastCompletedTime);
        }

        public static SyncQuestData decode(FriendlyByteBuf buf) {
            return new SyncQuestData(buf.readInt(), buf.readBoolean(), buf.readBoolean(), buf.readLong());
        }

        /**
         * Copies the flags into the client-side villager's persistent data under the server's key
         * names, so client code reading those keys sees the server's values. A packet is dropped
         * when there is no client level or the id is not a villager there.
         */
        public static void handle(SyncQuestData msg, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ClientLevel level = Minecraft.m_91087_().f_91073_;
                if (level != null) {
                    Entity entity = level.m_6815_(msg.entityId);
                    if (entity instanceof Villager) {
                        entity.getPersistentData().m_128379_("HasQuest", msg.hasQuest);
                        entity.getPersistentData().m_128379_("HasActiveQuest", msg.hasActiveQuest);
                        entity.getPersistentData().m_128356_("LastQuestCompletedTime", msg.lastCompletedTime);
                    }
                }
            });
            // Marked handled at once; the queued work runs later on the main thread. Every handler
            // in this class follows the same pattern.
            ctx.get().setPacketHandled(true);
        }
    }

    public static class OpenDialogPacket {
        /**
         * Trust is worked out on the server by openDialog and only carried here.
         */
        private final int villagerId;
        private final int trust;

        public OpenDialogPacket(int villagerId, int trust) {
            this.villagerId = villagerId;
            this.trust = trust;
        }

        public static void encode(OpenDialogPacket msg, FriendlyByteBuf buf) {
            buf.writeInt(msg.villagerId);
            buf.writeInt(msg.trust);
        }

        public static OpenDialogPacket decode(FriendlyByteBuf buf) {
            return new OpenDialogPacket(buf.readInt(), buf.readInt());
        }

        /**
         * Trust is stored on the screen class before the screen is built, so the new screen can
         * read it on construction. With no client level or no villager under that id, the client
         * answers with CloseDialogPacket, so the server still runs its release and unfreeze steps
         * for that villager.
         */
        public static void handle(OpenDialogPacket msg, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ClientLevel level = Minecraft.m_91087_().f_91073_;
                if (level != null) {
                    Entity entity = level.m_6815_(msg.villagerId);
                    if (entity instanceof Villager villager) {
                        VillagerDialogScreen.setTrust(msg.trust);
                        Minecraft.m_91087_().m_91152_(new VillagerDialogScreen(villager));
                    } else {
                        QuestNetwork.CHANNEL.sendToServer(new CloseDialogPacket(msg.villagerId));
                    }
                } else {
                    QuestNetwork.CHANNEL.sendToServer(new CloseDialogPacket(msg.villagerId));
                }
            });
            ctx.get().setPacketHandled(true);
        }
    }

    /**
     * First leg of a round trip: the server releases the villager, then tells the client to start
     * the trade interaction itself.
     */
    public static class ServerOpenTradePacket {
        private final int villagerId;
        public ServerOpenTradePacket(int villagerId) { this.villagerId = villagerId; }
        public static void encode(ServerOpenTradePacket msg, FriendlyByteBuf buf) { buf.writeInt(msg.villagerId); }
        public static ServerOpenTradePacket decode(FriendlyByteBuf buf) { return new ServerOpenTradePacket(buf.readInt()); }
        /**
         * Ignored unless the sender is in a server level and the id is a villager there.
         */
        public static void handle(ServerOpenTradePacket msg, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer player = ctx.get().getSender();
                if (player != null && player.m_9236_() instanceof ServerLevel) {
                    Entity e = player.m_9236_().m_6815_(msg.villagerId);
                    if (e instanceof Villager v) {
                        // Same release steps as CloseDialogPacket, so the villager is unfrozen
                        // before the trade starts.
                        v.m_7189_(null);
                        v.m_6274_().m_21862_(v.m_9236_().m_46468_(), v.m_9236_().m_46467_());
                        VillagerInteractionHandler.unfreeze(msg.villagerId);
                        // Let the trade bypass the interaction handler
                        VillagerInteractionHandler.bypassTrade(msg.villagerId);
                        // The bypass is registered before ClientOpenTradePacket goes out, so it is
                        // already in place when the client's interaction reaches the server.
                        QuestNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new ClientOpenTradePacket(msg.villagerId));
                    }
                }
            });
            ctx.get().setPacketHandled(true);
        }
    }

    /**
     * Second leg of the trade round trip, handled on the client.
     */
    public static class ClientOpenTradePacket {
        private final int villagerId;
        public ClientOpenTradePacket(int villagerId) { this.villagerId = villagerId; }
        public static void encode(ClientOpenTradePacket msg, FriendlyByteBuf buf) { buf.writeInt(msg.villagerId); }
        public static ClientOpenTradePacket decode(FriendlyByteBuf buf) { return new ClientOpenTradePacket(buf.readInt()); }
        /**
         * Looks the villager up in the client level and calls m_105226_ with the local player,
         * that villager and the main hand; an unknown id does nothing.
         */
        public static void handle(ClientOpenTradePacket msg, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ClientLevel level = Minecraft.m_91087_().f_91073_;
                if (level != null) {
                    Entity e = level.m_6815_(msg.villagerId);
                    if (e instanceof Villager v) {
                        Minecraft mc = Minecraft.m_91087_();
                        mc.f_91072_.m_105226_(mc.f_91074_, v, InteractionHand.MAIN_HAND);
                    }
                }
            });
            ctx.get().setPacketHandled(true);
        }
    }

    /**
     * Sent by the client when a dialog closes, and by OpenDialogPacket's handler when the villager
     * cannot be found on the client.
     */
    public static class CloseDialogPacket {
        private final int villagerId;

        public CloseDialogPacket(int villagerId) { this.villagerId = villagerId; }

        public static void encode(CloseDialogPacket msg, FriendlyByteBuf buf) {
            buf.writeInt(msg.villagerId);
        }

        public static CloseDialogPacket decode(FriendlyByteBuf buf) {
            return new CloseDialogPacket(buf.readInt());
        }

        /**
         * Ignored when the id is not a villager in the sender's level.
         */
        public static void handle(CloseDialogPacket msg, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer p = ctx.get().getSender();
                if (p != null) {
                    Entity e = p.m_9236_().m_6815_(msg.villagerId);
                    if (e instanceof Villager v) {
                        // m_7189_(null), the brain call with the level's two time values, and
                        // unfreeze form the release sequence repeated in the trade, accept, refuse
                        // and abandon handlers; a change to the release belongs in every one of
                        // them.
                        v.m_7189_(null);
                        v.m_6274_().m_21862_(v.m_9236_().m_46468_(), v.m_9236_().m_46467_());
                        VillagerInteractionHandler.unfreeze(msg.villagerId);
                    }
                }
            });
            ctx.get().setPacketHandled(true);
        }
    }

    public static class AcceptQuestPacket {
        private final int villagerId;
        private final String questId; // may be null

        public AcceptQuestPacket(int villagerId, String questId) { this.villagerId = villagerId; this.questId = questId; }

        /**
         * A null quest id travels as the empty string, and decode turns the empty string back into
         * null, so an empty id and no id mean the same on the server.
         */
        public static void encode(AcceptQuestPacket msg, FriendlyByteBuf buf) {
            buf.writeInt(msg.villagerId);
            buf.m_130070_(msg.questId != null ? msg.questId : "");
        }

        public static AcceptQuestPacket decode(FriendlyByteBuf buf) {
            int vid = buf.readInt();
            String qid = buf.m_130277_();
            return new AcceptQuestPacket(vid, qid.isEmpty() ? null : qid);
        }

        /**
         * Runs in three stages: refuse when the player already has a quest, refuse while the
         * villager's cooldown runs, else pick a quest, store it, set its target and hand out the
         * book and map.
         */
        public static void handle(AcceptQuestPacket msg, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer player = ctx.get().getSender();
                if (player != null) {
                    Entity e = player.m_9236_().m_6815_(msg.villagerId);
                    if (e instanceof Villager v) {

                        // === Check cooldown from LastQuestCompletedTime ===
                        CompoundTag data = v.getPersistentData();
                        long lastCompletedTime = data.m_128454_("LastQuestCompletedTime");
                        // Example: a cooldown of 60 seconds gives 60000 ms. A quest completed
                        // 45000 ms ago still blocks, while a stored time of 0 or less never does,
                        // whatever the config says.
                        long cooldownMs = WayoraConfig.villagerCooldownSeconds * 1000L;
                        boolean isCooldownActive = lastCompletedTime > 0 &&
                            (System.currentTimeMillis() - lastCompletedTime) < cooldownMs;

                        // Check 1: player already has active quest
                        PlayerQuestData.ActiveQuest existingQuest = PlayerQuestData.getActiveQuest(player.m_20148_());
                        // Any existing active quest blocks the accept, whichever villager gave it;
                        // the message goes to the player and nothing else changes.
                        if (existingQuest != null) {
                            player.m_5661_(Component.m_237113_(
                                "§cВы уже выполняете задание! Сдайте или откажитесь от текущего задания."), true);
                        }
                        // Check 2: villager cooldown from completed quest
                        else if (isCooldownActive) {
                            // Rounded up to whole seconds: 1500 ms left gives (1500 + 999) / 1000
                            // = 2, and 1 ms left still shows 1.
                            long remainingMs = cooldownMs - (System.currentTimeMillis() - lastCompletedTime);
                            long remainingSeconds = (remainingMs + 999) / 1000;
                            player.m_5661_(Component.m_237113_(
                                "§cЭтот житель на перерыве. Ждите ещё " + remainingSeconds + " сек."), true);
                        }
                        // Player passed all checks — accept quest (use offered quest from NBT if available)
                        else {
                            // A stored OfferedQuestId wins even when the registry no longer knows
                            // it; then the packet's id is skipped and the quest is generated from
                            // profession, trade level and biome.
                            QuestDefinition def = null;
                            // First try the quest ID from NBT (saved when quest screen opened)
                            String offeredQuestId = data.m_128461_("OfferedQuestId");
                            if (offeredQuestId != null && !offeredQuestId.isEmpty()) {
                                def = QuestRegistry.getById(offeredQuestId);
                            }
                            // Otherwise try the quest ID from the packet
                            else if (msg.questId != null) {
                                def = QuestRegistry.getById(msg.questId);
                            }
                            // If no offered quest found, generate a random one as fallback
                            if (def == null) {
                                // Same inputs RequestQuestScreenPacket uses to build an offer, so
                                // the fallback goes through the same QuestRegistry.getForVillager
                                // call.
                                String profession = ModCommon.normalizeProfession(
                                    v.m_7141_().m_35571_().toString());
                                int tradeLevel = v.m_7141_().m_35576_();
                                BiomeProvider.BiomeCategory biome = BiomeProvider.getBiomeCategory(v.m_9236_(), v.m_20183_());
                                def = QuestRegistry.getForVillager(
                                    profession, msg.villagerId, tradeLevel, biome);
                            }
                            // When no definition is found, no quest is accepted, yet the villager
                            // is still released below.
                            if (def != null) {
                                // acceptQuest creates the active quest, which is read back right
                                // after. The villager UUID set on it is what AbandonQuestPacket
                                // later uses to find the giver.
                                PlayerQuestData.acceptQuest(player.m_20148_(), def.getId(), msg.villagerId, def);
                                // Sync condition data so client knows quest started
                        syncConditionData(player);
                        PlayerQuestData.ActiveQuest active = PlayerQuestData.getActiveQuest(player.m_20148_());
                                if (active != null) {
                                    active.setVillagerUuid(v.m_20148_());
                                    syncQuestProgress(player, active);
                                    // Find and store target position for quests that need it
                                    BlockPos targetPos = null;
                                    // CLEAR and INVESTIGATION search for the definition's
                                    // structure type, EXPLORE and ESCORT for another village, HUNT
                                    // for a matching entity. The other types keep a null target
                                    // and so get no map and no coordinates in the book.
                                    if (def.getType() == QuestType.CLEAR || def.getType() == QuestType.INVESTIGATION) {
                                        targetPos = findStructure(player, def);
                                    } else if (def.getType() == QuestType.EXPLORE || def.getType() == QuestType.ESCORT) {
                                        targetPos = findVillage(player);
                                    } else if (def.getType() == QuestType.HUNT) {
                                        targetPos = findHuntTarget(player, def);
                                    }
                                    if (targetPos != null) {
                                        active.setTargetPos(targetPos);
                                    }
                                    // Save data after setting target pos
                                    PlayerQuestData.saveToPlayer(player);
                                    // The book's title is the definition's title, which
                                    // CompleteGatherPacket later matches to take the book back.
                                    giveQuestBook(player, v, def, targetPos);
                                    // Give exploration map when a target position is known
                                    if (targetPos != null) {
                                        giveExplorationMap(player, targetPos, def);
                                    }
                                    // The villager now reads as busy: active flag on, offer flag
                                    // off and the offer id removed, so a later screen request
                                    // builds a new offer instead of reusing this one.
                                    data.m_128379_("HasActiveQuest", true);
                                    data.m_128379_("HasQuest", false);
                                    data.m_128473_("OfferedQuestId");
                                    // false because the quest has been taken; the other two flags
                                    // are read from the data written just above.
                                    syncQuestToClients(v, false);
                                    syncJournalToClient(player);
                                    // Sync shared quest to all party members
                                    Party party = PartyManager.getPlayerParty(player.m_20148_());
                                    // Parties of one are skipped. In a bigger party the shared
                                    // quest is recorded with the current member count, and every
                                    // online member gets both the party sync and the journal sync.
                                    if (party != null && party.getMembers().size() > 1) {
                                        party.setSharedQuest(def.getId(), party.getMembers().size());
                                        PartyNetwork.syncPartyToAllMembers(party);
                                        syncJournalToAllPartyMembers(party);
                                    }
                                }
                            }
                            v.m_7189_(null);
                            v.m_6274_().m_21862_(v.m_9236_().m_46468_(), v.m_9236_().m_46467_());
                            VillagerInteractionHandler.unfreeze(msg.villagerId);
                        }
                    }
                }
            });
            ctx.get().setPacketHandled(true);
        }

        /**
         * Builds a written book whose tag carries title, author and one serialised page, then adds
         * it to the inventory or drops it at the player when it does not fit.
         */
        private static void giveQuestBook(ServerPlayer player, Villager v, QuestDefinition def, BlockPos targetPos) {
            String professionId = ModCommon.normalizeProfession(v.m_7141_().m_35571_().toString());
            // Professions missing from PROFESSION_NAMES fall back to the default author name.
            String profName = ModCommon.PROFESSION_NAMES.getOrDefault(professionId, "Крестьянин");

            ItemStack book = new ItemStack(Items.f_42615_);
            CompoundTag tag = book.m_41784_();
            tag.m_128359_("title", def.getTitle());
            tag.m_128359_("author", profName);
            tag.m_128379_("resolved", true);

            String objective;
            // The switch covers each quest type this class handles; the default throws. A new
            // QuestType needs a case here, or the accept handler stops at this call after the
            // quest is already saved but before the villager's flags are set.
            switch (def.getType()) {
                case GATHER:
                    objective = "Собрать и принести: " + def.getTargetName() + " x" + def.getTargetCount();
                    break;
                case KILL:
                    String dropName = def.getDropItemName();
                    // For a KILL quest with a drop item, the book asks for as many drops as kills,
                    // for example 5 kills and 5 drops; CompleteGatherPacket checks that same
                    // count.
                    objective = "Убить: " + def.getTargetName() + " x" + def.getTargetCount()
                        + (dropName != null ? "\n  Принести: " + dropName + " x" + def.getTargetCount() : "");
                    break;
                case CLEAR:
                    String structureName = def.getStructureName();
                    String lootName = def.getClearLootName();
                    // Falls back to the target name when no structure name is set, and to a
                    // generic proof name when no loot name is set.
                    objective = "Зачистить: " + (structureName != null ? structureName : def.getTargetName())
                        + "\n  Принести: " + (lootName != null ? lootName : "доказательство") + " x1";
                    break;
                case EXPLORE:
                    objective = "Найти деревню по компасу и вернуться";
                    break;
                case HUNT:
                    objective = "Найти логово " + def.getTargetName() + " по карте и убей его";
                    break;
                case DELIVERY:
                    objective = "Доставить: " + def.getTargetName() + " x" + def.getTargetCount();
                    break;
                case ESCORT:
                    objective = "Доставить груз в указанное место";
                    break;
                case CONSTRUCTION:
                    objective = "Принести: " + def.getTargetName() + " x" + def.getTargetCount() + " для строительства";
                    break;
                case INVESTIGATION:
                    objective = "Исследовать указанное место";
                    break;
                case DIALOGUE:
                    objective = "Поговорить с NPC";
                    break;
                default:
                    throw new IllegalStateException("Unknown quest type: " + def.getType());
            }

            // One page holds everything: title, author, difficulty, description, objective, reward
            // text and time limit as the definition returns them, with no splitting across pages.
            String pageText = "Задание: " + def.getTitle()
                + "\n\nОт кого: " + profName
                + "\nСложность: " + def.getDifficultyText()
                + "\n\n" + def.getDescription()
                + "\n\n► Цель:\n  " + objective
                + "\n\n► Награда:\n  " + def.getRewardText()
                + "\n\n► Время: " + def.getTimeLimit();

            // Add coordinates if quest has a target position
            if (targetPos != null) {
                pageText += "\n\n► Координаты цели:\n  X: " + targetPos.m_123341_()
                    + "  Y: " + targetPos.m_123342_() + "  Z: " + targetPos.m_123343_();
            }

            // The page is stored as the string form of a serialised text component, the form
            // written book pages are kept in.
            ListTag pages = new ListTag();
            pages.add(StringTag.m_129297_(
                Component.Serializer.m_130703_(
                    Component.m_237113_(pageText))));
            tag.m_128365_("pages", pages);

            if (!player.m_150109_().m_36054_(book)) player.m_36176_(book, false);
        }
    }

    // --- Quest Rewards ---

    private static void giveReward(ServerPlayer player, QuestDefinition def) {
        // Parses the free-text reward: it is lowercased and split on '+', and in each part the
        // first run of digits becomes the count, 1 when there is none. Example: "3 Изумруда + 50
        // опыта" gives the part "3 изумруда" with count 3, matched by the изумруд stem, and "50
        // опыта" with count 50, which takes the XP branch.
        String reward = def.getRewardText().toLowerCase();
        // Support "X + Y" compound rewards
        String[] parts = reward.split("\\+");
        for (String part : parts) {
            String p = part.trim();
            // Extract quantity
            int count = 1;
            // Only the first number in a part counts; any later digits are ignored.
            Matcher m = Pattern.compile("(\\d+)").matcher(p);
            if (m.find()) count = Integer.parseInt(m.group(1));
            giveRewardByKeyword(player, p, count);
        }
        // Also give modded item rewards from quest definition
        if (def.getRewardItems() != null) {
            // Structured reward items are given on top of the text rewards; an id that resolves to
            // nothing is skipped without a message.
            for (ItemReward ir : def.getRewardItems()) {
                Item item = resolveRewardItem(ir.getItemId());
                if (item != null) giveItem(player, item, ir.getCount());
            }
        }
    }

    /**
     * Lowercase word stems matched by substring in insertion order, which LinkedHashMap keeps, so
     * the first stem found in a part wins and each part yields at most one item. "зачарован" sits
     * before "книг", so a part holding both stems matches "зачарован".
     */
    private static final Map<String, Item> REWARD_KEYWORDS = new LinkedHashMap<>();

    static {
        // Russian keywords
        REWARD_KEYWORDS.put("изумруд", Items.f_42616_);
        REWARD_KEYWORDS.put("алмаз", Items.f_42415_);
        REWARD_KEYWORDS.put("золот", Items.f_42417_);
        REWARD_KEYWORDS.put("железн", Items.f_42416_);
        REWARD_KEYWORDS.put("незерит", Items.f_42419_);
        REWARD_KEYWORDS.put("уголь", Items.f_42413_);
        REWARD_KEYWORDS.put("редстоун", Items.f_42451_);
        REWARD_KEYWORDS.put("лапис", Items.f_42534_);
        REWARD_KEYWORDS.put("зачарован", Items.f_42690_);
        REWARD_KEYWORDS.put("книг", Items.f_42517_);
        REWARD_KEYWORDS.put("лук", Items.f_42411_);
        REWARD_KEYWORDS.put("удочк", Items.f_42523_);
        REWARD_KEYWORDS.put("кирк", Items.f_42385_);
        REWARD_KEYWORDS.put("меч", Items.f_42383_);
        REWARD_KEYWORDS.put("карт", Items.f_42676_);
        REWARD_KEYWORDS.put("кристал", Items.f_151049_);
        REWARD_KEYWORDS.put("стрел", Items.f_42412_);
    }

    /**
     * A part containing "опыта" always counts as XP, even if it also names an item. A part
     * matching no stem is dropped without a message.
     */
    private static void giveRewardByKeyword(ServerPlayer player, String text, int count) {
        // XP reward
        if (text.contains("опыта")) { player.m_6756_(count); return; }
        // Item rewards
        for (var entry : REWARD_KEYWORDS.entrySet()) {
            if (text.contains(entry.getKey())) {
                giveItem(player, entry.getValue(), count);
                return;
            }
        }
    }

    /**
     * Creates a single stack of the requested count; counts above the item's stack limit are not
     * split here.
     */
    private static void giveItem(ServerPlayer player, Item item, int count) {
        ItemStack stack = new ItemStack(item, count);
        // What does not fit is dropped at the player
        if (!player.m_150109_().m_36054_(stack)) player.m_36176_(stack, false);
    }

    /**
     * Three lookups in order: the modded resolver, then the id under the minecraft namespace,
     * then, for ids with a colon, the namespace before the first colon and the path after it. The
     * first non-null result is returned.
     */
    private static Item resolveRewardItem(String itemId) {
        // Try modded item resolver first
        Item item = VillagerInteractionHandler.resolveModdedItem(itemId);
        if (item != null) return item;
        // Fallback: try direct registry lookup with minecraft namespace
        IForgeRegistry<Item> reg = ForgeRegistries.ITEMS;
        Item found = reg.getValue(new ResourceLocation("minecraft", itemId));
        if (found != null) return found;
        // If this failed, try the namespace given in the id
        if (itemId.contains(":")) {
            found = reg.getValue(new ResourceLocation(itemId.split(":")[0], itemId.split(":")[1]));
        }
        return found;
    }

    /**
     * Fixed bonus per known chain id. An id not listed gives no items but still gets the
     * completion message below; a null id returns before both.
     */
    private static void giveChainBonus(ServerPlayer player, String chainId) {
        if (chainId == null) return;
        switch (chainId) {
            case "farmer_chain_wheat":
                giveItem(player, Items.f_42415_, 5);
                giveItem(player, Items.f_42395_, 1);
                break;
            case "weapon_chain_iron":
                giveItem(player, Items.f_42415_, 10);
                giveItem(player, Items.f_42690_, 1);
                break;
            case "librarian_chain_books":
                giveItem(player, Items.f_42415_, 8);
                giveItem(player, Items.f_42747_, 1);
                break;
            case "armorer_chain_forge":
                giveItem(player, Items.f_42480_, 1);
                giveItem(player, Items.f_42481_, 1);
                giveItem(player, Items.f_42482_, 1);
                giveItem(player, Items.f_42483_, 1);
                break;
            case "butcher_chain_meat":
                giveItem(player, Items.f_42436_, 5);
                giveItem(player, Items.f_42415_, 10);
                break;
        }
        player.m_213846_(Component.m_237113_("§6§lЦепочка выполнена! Бонусные награды получены!"));
    }

    // --- Structure/Village Finder for CLEAR/INVESTIGATION and EXPLORE/ESCORT quests ---

    private static BlockPos findStructure(ServerPlayer player, QuestDefinition def) {
        // Turns the definition's structure type into a structure tag and asks the level for the
        // nearest match within radius 200 of the player. With no type, or no match, the quest gets
        // no target.
        if (player.m_9236_() instanceof ServerLevel serverLevel) {
            String structureType = def.getStructureType();
            if (structureType == null) return null;

            TagKey<Structure> structureTag =
                TagKey.m_203882_(Registries.f_256944_,
                    new ResourceLocation(structureType));
            // Try to find the nearest structure first
            BlockPos nearest = serverLevel.m_215011_(structureTag, player.m_20183_(), 200, false);
            if (nearest == null) return null;

            // Try to find a DIFFERENT structure at offset positions so we don't always get the same one
            int offset = 512;
            // Eight probes 512 blocks from the first find, on the axes and diagonals. For a first
            // find at x=100, z=0 the probes are centred at x 612, 100 or -412 and z 512, 0 or
            // -512. Among finds that differ from the first, the one closest to the player by
            // m_20275_ is kept.
            int[][] offsets = {{offset, offset}, {-offset, offset}, {offset, -offset}, {-offset, -offset},
                {offset, 0}, {-offset, 0}, {0, offset}, {0, -offset}};
            BlockPos best = null;
            double bestDist = Double.MAX_VALUE;
            for (int[] off : offsets) {
                BlockPos searchCenter = nearest.m_7918_(off[0], 0, off[1]);
                BlockPos found = serverLevel.m_215011_(structureTag, searchCenter, 200, false);
                if (found != null && !found.equals(nearest)) {
                    double d = player.m_20275_(found.m_123341_(), found.m_123342_(), found.m_123343_());
                    if (d < bestDist) { bestDist = d; best = found; }
                }
            }
            // Falls back to the first find when every probe returns it again or returns nothing.
            return best != null ? best : nearest;
        }
        return null;
    }

    /**
     * Same search as findStructure, with the fixed "village" tag in place of the definition's
     * structure type.
     */
    private static BlockPos findVillage(ServerPlayer player) {
        if (player.m_9236_() instanceof ServerLevel serverLevel) {
            TagKey<Structure> villageTag =
                TagKey.m_203882_(Registries.f_256944_,
                    new ResourceLocation("village"));
            // Try to find the nearest village first
            BlockPos nearest = serverLevel.m_215011_(villageTag, player.m_20183_(), 200, false);
            if (nearest == null) return null;

            // Try to find a DIFFERENT village at offset positions so we don't always get the same one
            int offset = 512;
            int[][] offsets = {{offset, offset}, {-offset, offset}, {offset, -offset}, {-offset, -offset},
                {offset, 0}, {-offset, 0}, {0, offset}, {0, -offset}};
            BlockPos best = null;
            double bestDist = Double.MAX_VALUE;
            for (int[] off : offsets) {
                BlockPos searchCenter = nearest.m_7918_(off[0], 0, off[1]);
                BlockPos found = serverLevel.m_215011_(villageTag, searchCenter, 200, false);
                if (found != null && !found.equals(nearest)) {
                    double d = player.m_20275_(found.m_123341_(), found.m_123342_(), found.m_123343_());
                    if (d < bestDist) { bestDist = d; best = found; }
                }
            }
            // As in findStructure, the closest village that differs from the first find wins, else
            // the first find.
            return best != null ? best : nearest;
        }
        return null;
    }

    /**
     * Picks a point for a HUNT quest: the nearest matching entity's position, or a random hint
     * when none matches, then jittered. The target id is lowercased once here and compared with
     * lowercased type ids.
     */
    private static BlockPos findHuntTarget(ServerPlayer player, QuestDefinition def) {
        if (player.m_9236_() instanceof ServerLevel serverLevel) {
            String targetId = def.getTargetId().toLowerCase();
            // Search the player's level for the nearest matching entity (a distance means nothing across dimensions)
            double bestDist = Double.MAX_VALUE;
            BlockPos best = null;
            // Walks every server level but skips all whose m_46472_ key differs from the player's
            // level, so only one level is scanned.
            for (var level : serverLevel.m_7654_().m_129785_()) {
                if (!level.m_46472_().equals(serverLevel.m_46472_())) continue;
                for (Entity e : level.m_8583_()) {
                    if (e instanceof Player) continue;
                    String typeId = e.m_6095_().m_147048_().toLowerCase();
                    // Matches by substring in either direction: a target id of "zombie" matches
                    // any type id containing it, and a type id contained in a longer target id
                    // also matches. Players are skipped above.
                    if (typeId.contains(targetId) || targetId.contains(typeId)) {
                        double d = player.m_20275_(e.m_20185_(), e.m_20186_(), e.m_20189_());
                        if (d < bestDist) {
                            bestDist = d;
                            best = e.m_20183_();
                        }
                    }
                }
            }
            // If no mob found, set a random point within ~1000 blocks as starting hint
            if (best == null) {
                // Fallback when nothing matches: each horizontal axis shifts by a random draw
                // below range, minus range / 2, which centres the hint on the player.
                int range = 2000;
                best = player.m_20183_().m_7918_(
                    player.m_217043_().m_188503_(range) - range / 2, 0,
                    player.m_217043_().m_188503_(range) - range / 2);
            }
            // Randomize within a radius around the target
            int offset = 512;
            // Jitters the mob or hint position by a random draw minus 512 on x and z; y stays as
            // it was.
            BlockPos searchCenter = best.m_7918_(
                player.m_217043_().m_188503_(offset * 2) - offset, 0,
                player.m_217043_().m_188503_(offset * 2) - offset);
            // Keep the mob position if the randomized point is farther away than it
            double d = player.m_20275_(searchCenter.m_123341_(), searchCenter.m_123342_(), searchCenter.m_123343_());
            // If the jittered point is farther from the player than the mob, the mob's position is
            // returned instead. When no mob was found, bestDist is still Double.MAX_VALUE, so the
            // jittered point is always returned.
            return d > bestDist ? best : searchCenter;
        }
        return null;
    }

    // --- Exploration Map for quests with a target position ---

    private static void giveExplorationMap(ServerPlayer player, BlockPos targetPos, QuestDefinition def) {
            // Bails out outside a server level or without a target; the caller already checks the
            // target, so this guard only matters for other callers.
            if (!(player.m_9236_() instanceof ServerLevel serverLevel)) return;
            if (targetPos == null) return;

            // Calculate appropriate zoom level based on distance from player
            int distance = (int) Math.sqrt(player.m_20183_().m_123331_(targetPos));
            // Scale by the integer distance from the player's block position to the target: above
            // 1024 gives 4, above 512 gives 3, above 256 gives 2, above 128 gives 1, else 0.
            // Example: a target 700 blocks away gives 3, and one exactly 512 away gives 2.
            byte scale;
            if (distance > 1024) scale = 4;      // very zoomed out
            else if (distance > 512) scale = 3;
            else if (distance > 256) scale = 2;
            else if (distance > 128) scale = 1;
            else scale = 0;                        // most detailed

            // Create a unique map for this player & target
            int mapId = serverLevel.m_7354_();
            // A fresh map id per call, so each quest gets its own map data. The supplier builds
            // that data centred on the target's x and z with the chosen scale, used when the key
            // has no data yet.
            String mapKey = MapItem.m_42848_(mapId);
            MapItemSavedData mapData =
                serverLevel.m_8895_().m_164861_(
                    MapItemSavedData::m_164807_,
                    () -> MapItemSavedData.m_164780_(
                        targetPos.m_123341_(), targetPos.m_123343_(), scale, true, false, serverLevel.m_46472_()),
                    mapKey);

            // Add target decoration to the map using reflection (addDecoration is private)
            try {
                // Looks the private method up by exact name and parameter list. Any change to
                // either makes the lookup throw; the exception is logged and the map is still
                // given, only without the mark.
                Method addDeco = MapItemSavedData.class.getDeclaredMethod(
                    "addDecoration",
                    MapDecoration.Type.class,
                    LevelAccessor.class,
                    String.class,
                    double.class,
                    double.class,
                    double.class,
                    Component.class
                );
                addDeco.setAccessible(true);
                // Places one TARGET_X mark under the id "target" at the target's x and z, with
                // rotation 0 and no label.
                addDeco.invoke(mapData,
                    MapDecoration.Type.TARGET_X,
                    serverLevel,
                    "target",
                    (double) targetPos.m_123341_(),
                    (double) targetPos.m_123343_(),
                    0.0,
                    null
                );
            } catch (Exception ex) {
                MyMod.LOGGER.error("Failed to add map decoration", ex);
            }
            // m_77762_ runs on the data whether or not the decoration step succeeded.
            mapData.m_77762_();

            // Give the map item
            ItemStack mapStack = new ItemStack(Items.f_42573_);
            // The "map" entry links the stack to the data above, and QuestId lets
            // CompleteGatherPacket find and remove this map when the quest is done.
            mapStack.m_41784_().m_128405_("map", mapId);
            mapStack.m_41784_().m_128359_("QuestId", def.getId());
            if (!player.m_150109_().m_36054_(mapStack)) player.m_36176_(mapStack, false);

    }

    public static class RefuseQuestPacket {
        private final int villagerId;
        public RefuseQuestPacket(int villagerId) { this.villagerId = villagerId; }
        public static void encode(RefuseQuestPacket msg, FriendlyByteBuf buf) { buf.writeInt(msg.villagerId); }
        public static RefuseQuestPacket decode(FriendlyByteBuf buf) { return new RefuseQuestPacket(buf.readInt()); }
        /**
         * Ignored unless the sender exists and the id is a villager in the sender's level.
         */
        public static void handle(RefuseQuestPacket msg, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer player = ctx.get().getSender();
                if (player != null) {
                    Entity e = player.m_9236_().m_6815_(msg.villagerId);
                    if (e instanceof Villager villager) {
                        // The villager goes back to offering: active flag off, refusal time
                        // stamped, and LastQuestCompletedTime removed, so the accept cooldown has
                        // no completion time to count from. OfferedQuestId is kept, so the next
                        // accept picks the same offer.
                        villager.getPersistentData().m_128379_("HasActiveQuest", false);
                        villager.getPersistentData().m_128356_("QuestRefusedTime", System.currentTimeMillis());
                        villager.getPersistentData().m_128473_("LastQuestCompletedTime");
                        // Clears the sender's active quest whichever villager gave it, then pushes
                        // the new condition data.
                        PlayerQuestData.clearFromPlayer(player);
                        syncConditionData(player);
                        // Reputation penalty for refusing
                        String refuseVillageKey = ExtendedReputation.villageKeyFromPos(villager.m_20183_());
                        // Takes 5 points from the village at the villager's position through
                        // addPoints with -5; AbandonQuestPacket uses applyPenalty at the player's
                        // position instead.
                        ExtendedReputation.addPoints(player.m_20148_(), refuseVillageKey,
                            ExtendedReputation.ReputationSource.QUEST_REFUSE, -5);
                        villager.m_7189_(null);
                        villager.m_6274_().m_21862_(villager.m_9236_().m_46468_(), villager.m_9236_().m_46467_());
                        VillagerInteractionHandler.unfreeze(msg.villagerId);
                        if (villager.m_9236_() instanceof ServerLevel) {
                            // true marks the villager as offering again for nearby players.
                            syncQuestToClients(villager, true);
                        }
                    }
                }
            });
            ctx.get().setPacketHandled(true);
        }
    }

    public static class CompleteGatherPacket {
        private final int villagerId;
        public CompleteGatherPacket(int villagerId) { this.villagerId = villagerId; }
        public static void encode(CompleteGatherPacket msg, FriendlyByteBuf buf) { buf.writeInt(msg.villagerId); }
        public static CompleteGatherPacket decode(FriendlyByteBuf buf) { return new CompleteGatherPacket(buf.readInt()); }
        public static void handle(CompleteGatherPacket msg, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer player = ctx.get().getSender();
                // All checks read the sender's own active quest. The packet's villager id is only
                // used to update that villager's data and for the reply packets.
                if (player == null) return;
                PlayerQuestData.ActiveQuest quest = PlayerQuestData.getActiveQuest(player.m_20148_());
                if (quest == null) return;
                // An expired quest is dropped without rewards: the client gets QuestExpiredPacket,
                // the quest is cleared and condition data resent.
                if (quest.isExpired()) {
                    questExpired(player, msg.villagerId);
                    PlayerQuestData.clearFromPlayer(player);
                    syncConditionData(player);
                    return;
                }
                QuestDefinition def = quest.getDefinition();
                boolean canComplete = false;
                // Each case either sets canComplete or explains in chat what is missing. Items are
                // taken inside the case, before the shared completion steps run. GATHER, DELIVERY
                // and CONSTRUCTION share one rule: with target 10, holding 12 passes and removes
                // 10, while holding 9 prints both counts and removes nothing.
                switch (def.getType()) {
                    case GATHER: {
                        String checkItemId = def.getTargetId();
                        int checkCount = def.getTargetCount();
                        int hasCount = countItem(player, checkItemId);
                        if (hasCount >= checkCount) {
                            removeItem(player, checkItemId, checkCount);
                            // The gathered_items stat is raised by the amount handed in, and only
                            // for GATHER.
                            PlayerQuestData.incrementStat(player.m_20148_(), "gathered_items", checkCount);
                            canComplete = true;
                            break;
                        }
                        player.m_213846_(Component.m_237113_("§cНедостаточно ресурсов! Нужно: "
                            + def.getTargetName() + " x" + checkCount + ", есть: " + hasCount));
                        break;
                    }
                    case KILL: {
                        // Too few kills ends the check without a chat message; only missing drops
                        // are reported.
                        if (quest.getKillCount() < def.getTargetCount()) break;
                        // Kill quests may also require bringing the dropped items
                        String dropId = def.getDropItemId();
                        if (dropId != null && !dropId.isEmpty()) {
                            int hasDrops = countItem(player, dropId);
                            int needed = def.getTargetCount();
                            if (hasDrops < needed) {
                                String dropName = def.getDropItemName();
                                if (dropName == null) dropName = dropId;
                                player.m_213846_(Component.m_237113_("§cНужно "
                                    + needed + " " + dropName + "! Есть: " + hasDrops));
                                break;
                            }
                            removeItem(player, dropId, needed);
                        }
                        canComplete = true;
                        break;
                    }
                    // CLEAR, EXPLORE, ESCORT and INVESTIGATION only need the reached-target flag;
                    // HUNT needs that flag and enough kills.
                    case CLEAR:
                        if (!quest.hasReachedTarget()) {
                            player.m_213846_(Component.m_237113_("§cВы не были у цели! Подойдите ближе к структуре."));
                            break;
                        }
                        canComplete = true;
                        break;
                    case EXPLORE:
                        if (!quest.hasReachedTarget()) {
                            player.m_213846_(Component.m_237113_("§cВы не были у цели! Подойдите ближе к деревне."));
                            break;
                        }
                        canComplete = true;
                        break;
                    case HUNT:
                        if (!quest.hasReachedTarget()) {
                            player.m_213846_(Component.m_237113_("§cВы не были у логова! Подойдите ближе к цели."));
                            break;
                        }
                        if (quest.getKillCount() < def.getTargetCount()) {
                            player.m_213846_(Component.m_237113_("§cНужно убить "
                                + def.getTargetCount() + " целей! Убито: " + quest.getKillCount()));
                            break;
                        }
                        canComplete = true;
                        break;
                    case DELIVERY: {
                        String itemId = def.getTargetId();
                        int need = def.getTargetCount();
                        int has = countItem(player, itemId);
                        if (has >= need) {
                            removeItem(player, itemId, need);
                            canComplete = true;
                            break;
                        }
                        player.m_213846_(Component.m_237113_("§cДля доставки нужно: "
                            + def.getTargetName() + " x" + need + ", есть: " + has));
                        break;
                    }
                    case ESCORT:
                        if (!quest.hasReachedTarget()) {
                            player.m_213846_(Component.m_237113_("§cВы небыли у цели! Подойдите к точке назначения."));
                            break;
                        }
                        canComplete = true;
                        break;
                    case CONSTRUCTION: {
                        String buildItemId = def.getTargetId();
                        int buildNeed = def.getTargetCount();
                        int buildHas = countItem(player, buildItemId);
                        if (buildHas >= buildNeed) {
                            removeItem(player, buildItemId, buildNeed);
                            canComplete = true;
                            break;
                        }
                        player.m_213846_(Component.m_237113_("§cДля строительства нужно: "
                            + def.getTargetName() + " x" + buildNeed + ", есть: " + buildHas));
                        break;
                    }
                    case INVESTIGATION:
                        if (!quest.hasReachedTarget()) {
                            player.m_213846_(Component.m_237113_("§cВы не исследовали место! Подойдите ближе к цели."));
                            break;
                        }
                        canComplete = true;
                        break;
                    // DIALOGUE completes on request. Types not listed fall to default and never
                    // complete.
                    case DIALOGUE:
                        canComplete = true;
                        break;
                    default:
                        break;
                }
                // From here on the quest counts as done; nothing below returns early.
                if (!canComplete) return;

                // Remove the quest book with a matching title
                for (int i = player.m_150109_().m_6643_() - 1; i >= 0; i--) {
                    ItemStack stack = player.m_150109_().m_8020_(i);
                    if (!stack.m_41619_() && stack.m_41720_() == Items.f_42615_) {
                        CompoundTag tag = stack.m_41783_();
                        // Scans slots from last to first and takes one written book whose title
                        // equals the quest title, as giveQuestBook wrote it. A book that is
                        // missing or renamed is simply not found and completion goes on.
                        if (tag != null && def.getTitle().equals(tag.m_128461_("title"))) {
                            stack.m_41774_(1);
                            break;
                        }
                    }
                }
                // Remove the quest's map (given with the quest's id in its tag)
                for (int i = player.m_150109_().m_6643_() - 1; i >= 0; i--) {
                    ItemStack stack = player.m_150109_().m_8020_(i);
                    // Takes one map whose QuestId equals this quest's id, as giveExplorationMap
                    // wrote it; quests without a target never had a map.
                    if (!stack.m_41619_() && stack.m_41720_() == Items.f_42573_
                            && stack.m_41783_() != null && def.getId().equals(stack.m_41783_().m_128461_("QuestId"))) {
                        stack.m_41774_(1);
                        break;
                    }
                }

                Entity villagerEntity = player.m_9236_().m_6815_(msg.villagerId);
                if (villagerEntity instanceof Villager villager) {
                    CompoundTag data = villager.getPersistentData();
                    // Stamps the time that AcceptQuestPacket's cooldown counts from and raises
                    // CompletedQuestCount by one. Both flags go false before the sync below reads
                    // them.
                    data.m_128356_("LastQuestCompletedTime", System.currentTimeMillis());
                    int currentCount = data.m_128451_("CompletedQuestCount");
                    data.m_128405_("CompletedQuestCount", currentCount + 1);
                    data.m_128379_("HasActiveQuest", false);
                    data.m_128379_("HasQuest", false);
                    if (villager.m_9236_() instanceof ServerLevel sl) {
                        syncQuestToClients(villager, false);
                        // Same key form openDialog reads; each completion adds
                        // WayoraConfig.trustPerQuest.
                        String villageKey = sl.m_46472_().m_135782_().toString();
                        VillagerTrust.addTrust(villageKey, villager.m_20148_(), WayoraConfig.trustPerQuest);
                        syncConditionData(player);
                    }
                }

                // Rewards in this order: text and item rewards, then a flat 10 + 5 × difficulty
                // through the same call the XP branch uses (difficulty 3 gives 25), then bonuses
                // for RARE and EPIC only.
                giveReward(player, def);
                player.m_6756_(10 + def.getDifficulty() * 5);

                // Bonus rewards for rarer quests
                QuestRarity rarity = def.getRarity();
                // A null rarity and every rarity other than RARE and EPIC give no bonus.
                if (rarity != null) {
                    switch (rarity) {
                        case RARE:
                            giveItem(player, Items.f_42616_, 2);
                            giveItem(player, Items.f_42415_, 1);
                            player.m_213846_(Component.m_237113_("§b§lРедкий квест! Бонус: 2 изумруда + 1 алмаз"));
                            break;
                        case EPIC:
                            giveItem(player, Items.f_42616_, 5);
                            giveItem(player, Items.f_42415_, 3);
                            giveItem(player, Items.f_42690_, 1);
                            player.m_213846_(Component.m_237113_("§5§lЭпический квест! Бонус: 5 изумрудов + 3 алмаза + зачарованная книга"));
                            break;
                        default:
                            break;
                    }
                }

                // Reputation scaled by difficulty
                Entity rewardVillager = player.m_9236_().m_6815_(msg.villagerId);
                // The villager is looked up again by the same id; when it is missing no reputation
                // is added, though the rewards above are already given.
                if (rewardVillager instanceof Villager rewardVillagerInstance) {
                    String villageKey = ExtendedReputation.villageKeyFromPos(rewardVillagerInstance.m_20183_());
                    // Difficulty is clamped to an index from 0 to 4, so reputationPerDifficulty
                    // needs at least five entries. Difficulty 1 reads index 0, 3 reads 2, 5 or
                    // more reads 4, and 0 or below reads 0.
                    int diffIdx = Math.min(4, Math.max(0, def.getDifficulty() - 1));
                    int repAmount = WayoraConfig.reputationPerDifficulty[diffIdx];
                    ExtendedReputation.addPoints(player.m_20148_(), villageKey,
                        ExtendedReputation.ReputationSource.QUEST_COMPLETE, repAmount);
                }

                // Stats raised: totalQuests, one keyed by the profession, one keyed by type_ plus
                // the type name (type_GATHER, for instance), onTime while the quest is not
                // expired, and addEmeralds with 2 × difficulty, so difficulty 3 adds 6.
                PlayerQuestData.incrementStat(player.m_20148_(), "totalQuests");
                PlayerQuestData.incrementStat(player.m_20148_(), def.getProfession());
                PlayerQuestData.incrementStat(player.m_20148_(), "type_" + def.getType().name());
                PlayerQuestData.addEmeralds(player.m_20148_(), def.getDifficulty() * 2);
                if (!quest.isExpired()) {
                    PlayerQuestData.incrementStat(player.m_20148_(), "onTime");
                }
                // Milestones are checked after the stats above are raised and before the quest id
                // is marked completed.
                PlayerQuestData.checkMilestones(player);
                PlayerQuestData.markQuestCompleted(player.m_20148_(), def.getId());
                syncConditionData(player);

                if (def.isChain()) {
                    PlayerQuestData.markChainCompleted(player.m_20148_(), def.getChainId());
                    giveChainBonus(player, def.getChainId());
                }

                // Any party, even one with a single member, gets one unit of shared progress.
                Party party = PartyManager.getPlayerParty(player.m_20148_());
                if (party != null) {
                    party.addSharedProgress(1);
                    PartyNetwork.syncPartyToAllMembers(party);
                    syncJournalToAllPartyMembers(party);
                }

                // The active quest is cleared on the server before QuestCompletedPacket tells the
                // client to clear its copy, so the journal sync that follows carries no active
                // quest.
                PlayerQuestData.clearFromPlayer(player);
                questCompleted(player, msg.villagerId);
                syncConditionData(player);
                syncJournalToClient(player);
                playQuestCompleteEffects(player);
            });
            ctx.get().setPacketHandled(true);
        }

        /**
         * Sound and particles each depend on config, while the chat announcement to every online
         * player runs whenever a server is present.
         */
        private static void playQuestCompleteEffects(ServerPlayer player) {
            if (WayoraConfig.playSounds) {
                player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12275_, SoundSource.PLAYERS, 1.0F, 1.5F);
            }
            // Announce completion to everyone online
            MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
            if (server != null) {
                for (ServerPlayer online : server.m_6846_().m_11314_()) {
                    online.m_240418_(Component.m_237113_("§a✨ " + player.m_7755_().getString()
                        + " завершил задание!"), false);
                }
            }
            if (WayoraConfig.showParticles) {
                // Thirty particles around the player; each takes fresh m_188500_ draws r, with x
                // and z offsets of (r - 0.5) × 3 and a y offset of r × 2.
                for (int i = 0; i < 30; i++) {
                    double ox = (player.m_217043_().m_188500_() - 0.5) * 3.0;
                    double oy = player.m_217043_().m_188500_() * 2.0;
                    double oz = (player.m_217043_().m_188500_() - 0.5) * 3.0;
                    if (player.m_9236_() instanceof ServerLevel sl) {
                        sl.m_8624_(player, ParticleTypes.f_123767_, false, player.m_20185_() + ox,
                            player.m_20186_() + oy, player.m_20189_() + oz, 1, 0.0, 0.05, 0.0, 0.02);
                    }
                }
            }
        }

        /**
         * Sums the counts of every slot the m_6643_ loop visits that holds the resolved item. An
         * id the resolver cannot map gives 0, which the chat then shows as zero held.
         */
        private static int countItem(ServerPlayer player, String itemId) {
            Item targetItem = VillagerInteractionHandler.resolveModdedItem(itemId);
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

        /**
         * Takes from slots in order until the amount is met. Example: needing 10 with stacks of 6
         * and 8 takes all 6, sets that slot to the empty stack, then takes 4 of the 8. A shortfall
         * is not reported, so callers check countItem first.
         */
        private static void removeItem(ServerPlayer player, String itemId, int toRemove) {
            Item targetItem = VillagerInteractionHandler.resolveModdedItem(itemId);
            if (targetItem == null) return;
            for (int i = 0; i < player.m_150109_().m_6643_() && toRemove > 0; i++) {
                ItemStack stack = player.m_150109_().m_8020_(i);
                if (stack.m_150930_(targetItem)) {
                    int rem = Math.min(stack.m_41613_(), toRemove);
                    stack.m_41774_(rem);
                    if (stack.m_41619_()) {
                        player.m_150109_().m_6836_(i, ItemStack.f_41583_);
                    }
                    toRemove -= rem;
                }
            }
            player.m_150109_().m_6596_();
        }
    }

    /**
     * Quest id first on the wire; an offer carries acceptedAt 0 and dropItemCount 0.
     */
    public static class QuestProgressPacket {
        private final String questId;
        private final int villagerId;
        private final int progress;
        private final int target;
        private final boolean complete;
        private final long acceptedAt;
        private final int dropItemCount;

        public QuestProgressPacket(String questId, int villagerId, int progress, int target, boolean complete, long acceptedAt) {
            this(questId, villagerId, progress, target, complete, acceptedAt, 0);
        }

        public QuestProgressPacket(String questId, int villagerId, int progress, int target, boolean complete, long acceptedAt, int dropItemCount) {
            this.questId = questId;
            this.villagerId = villagerId;
            this.progress = progress;
            this.target = target;
            this.complete = complete;
            this.acceptedAt = acceptedAt;
            this.dropItemCount = dropItemCount;
        }

        /**
         * String, then three ints, a boolean, a long and the drop count; decode mirrors this order
         * exactly.
         */
        public static void encode(QuestProgressPacket msg, FriendlyByteBuf buf) {
            buf.m_130070_(msg.questId);
            buf.writeInt(msg.villagerId);
            buf.writeInt(msg.progress);
            buf.writeInt(msg.target);
            buf.writeBoolean(msg.complete);
            buf.writeLong(msg.acceptedAt);
            buf.writeInt(msg.dropItemCount);
        }

        public static QuestProgressPacket decode(FriendlyByteBuf buf) {
            return new QuestProgressPacket(buf.m_130277_(), buf.readInt(), buf.readInt(),
                buf.readInt(), buf.readBoolean(), buf.readLong(), buf.readInt());
        }

        /**
         * Keeps the client's copy of the active quest in step. A missing copy is rebuilt from the
         * registry only when acceptedAt is above 0 and the id is known. The quest screen gets the
         * update even when there is no local player.
         */
        public static void handle(QuestProgressPacket msg, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                Minecraft mc = Minecraft.m_91087_();
                if (mc.f_91074_ != null) {
                    PlayerQuestData.ActiveQuest active = PlayerQuestData.getActiveQuest(mc.f_91074_.m_20148_());
                    // If no active quest exists on the client, try to recreate it from the packet data
                    if (active == null && msg.acceptedAt > 0 && msg.questId != null && !msg.questId.isEmpty()) {
                        QuestDefinition def = QuestRegistry.getById(msg.questId);
                        if (def != null) {
                            PlayerQuestData.acceptQuest(mc.f_91074_.m_20148_(), msg.questId, msg.villagerId, def);
                            active = PlayerQuestData.getActiveQuest(mc.f_91074_.m_20148_());
                        }
                    }
                    if (active != null) {
                        active.setProgress(msg.progress);
                    }
                }
                VillagerQuestScreen.updateProgress(msg.questId, msg.villagerId, msg.progress,
                    msg.target, msg.complete, msg.acceptedAt);
            });
            ctx.get().setPacketHandled(true);
        }
    }

    /**
     * Sends two packets: the general journal, then party data. The party tag stays empty when the
     * player has no party or the party has no shared quest, and the client still receives it. The
     * party title falls back to the raw quest id when the registry does not know it.
     */
    public static void syncJournalToClient(ServerPlayer player) {
        // Use unified syncJournal (includes reputation, completed IDs, etc.)
        syncJournal(player);
        // Also send party quest data for multiplayer sync
        CompoundTag partyTag = new CompoundTag();
        Party party = PartyManager.getPlayerParty(player.m_20148_());
        if (party != null && party.getSharedQuestId() != null) {
            partyTag.m_128359_("PartyQuestId", party.getSharedQuestId());
            QuestDefinition partyDef = QuestRegistry.getById(party.getSharedQuestId());
            partyTag.m_128359_("PartyQuestTitle", partyDef != null ? partyDef.getTitle() : party.getSharedQuestId());
            partyTag.m_128405_("PartyProgress", party.getSharedQuestProgress());
            partyTag.m_128405_("PartyTarget", party.getSharedQuestTarget());
            partyTag.m_128379_("PartyComplete", party.isSharedQuestComplete());

            ListTag memberList = new ListTag();
            MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
            for (UUID memberId : party.getMembers()) {
                CompoundTag mTag = new CompoundTag();
                mTag.m_128359_("UUID", memberId.toString());
                String name = "?";
                if (server != null) {
                    ServerPlayer mp = server.m_6846_().m_11259_(memberId);
                    if (mp != null) {
                        name = mp.m_7755_().getString();
                        mTag.m_128379_("Online", true);
                    } else {
                        // Offline members take their name from the server's profile cache, else
                        // keep "?"; Online is false in both cases.
                        Optional<GameProfile> profile = server.m_129927_().m_11002_(memberId);
                        if (profile.isPresent()) name = profile.get().getName();
                        mTag.m_128379_("Online", false);
                    }
                } else {
                    mTag.m_128379_("Online", false);
                }
                mTag.m_128359_("Name", name);
                mTag.m_128379_("IsLeader", party.isLeader(memberId));
                memberList.add(mTag);
            }
            partyTag.m_128365_("Members", memberList);
        }

        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
            new PartyJournalSyncPacket(partyTag));
    }

    /**
     * Offline members are skipped; they get party data at their own next sync.
     */
    public static void syncJournalToAllPartyMembers(Party party) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        for (UUID memberId : party.getMembers()) {
            ServerPlayer member = server.m_6846_().m_11259_(memberId);
            if (member != null) {
                syncJournalToClient(member);
            }
        }
    }

    public static class QuestCompletedPacket {
        private final int villagerId;
        public QuestCompletedPacket(int villagerId) { this.villagerId = villagerId; }
        public static void encode(QuestCompletedPacket msg, FriendlyByteBuf buf) { buf.writeInt(msg.villagerId); }
        public static QuestCompletedPacket decode(FriendlyByteBuf buf) { return new QuestCompletedPacket(buf.readInt()); }
        /**
         * Clears the client's active quest copy, then tells the quest screen the quest is done.
         */
        public static void handle(QuestCompletedPacket msg, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                Minecraft mc = Minecraft.m_91087_();
                if (mc.f_91074_ != null) PlayerQuestData.clearActiveQuest(mc.f_91074_.m_20148_());
                VillagerQuestScreen.markComplete();
            });
            ctx.get().setPacketHandled(true);
        }
    }

    public static class QuestExpiredPacket {
        private final int villagerId;
        public QuestExpiredPacket(int villagerId) { this.villagerId = villagerId; }
        public static void encode(QuestExpiredPacket msg, FriendlyByteBuf buf) { buf.writeInt(msg.villagerId); }
        public static QuestExpiredPacket decode(FriendlyByteBuf buf) { return new QuestExpiredPacket(buf.readInt()); }
        /**
         * Clears the client's active quest copy and shows the expiry message to the local player.
         */
        public static void handle(QuestExpiredPacket msg, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                Minecraft mc = Minecraft.m_91087_();
                if (mc.f_91074_ != null) {
                    PlayerQuestData.clearActiveQuest(mc.f_91074_.m_20148_());
                    mc.f_91074_.m_5661_(Component.m_237113_("§cВремя на задание вышло!"), true);
                }
            });
            ctx.get().setPacketHandled(true);
        }
    }

    public static class OpenQuestScreenPacket {
        /**
         * A null questId means there is no quest to show; the fields after it then hold their
         * defaults.
         */
        private final int villagerId;
        private final String questId;
        private final int progress;
        private final int target;
        private final boolean complete;
        private final long acceptedAt;

        /**
         * Bare screen: no quest id, zero progress and target, not complete, acceptedAt 0.
         */
        public OpenQuestScreenPacket(int villagerId) {
            this(villagerId, null, 0, 0, false, 0);
        }

        public OpenQuestScreenPacket(int villagerId, String questId, int progress, int target, boolean complete, long acceptedAt) {
            this.villagerId = villagerId;
            this.questId = questId;
            this.progress = progress;
            this.target = target;
            this.complete = complete;
            this.acceptedAt = acceptedAt;
        }

        /**
         * A presence flag goes before the quest id, since the string write cannot carry null.
         * Decode reads the flag first and the id only when it is true.
         */
        public static void encode(OpenQuestScreenPacket msg, FriendlyByteBuf buf) {
            buf.writeInt(msg.villagerId);
            buf.writeBoolean(msg.questId != null);
            if (msg.questId != null) buf.m_130070_(msg.questId);
            buf.writeInt(msg.progress);
            buf.writeInt(msg.target);
            buf.writeBoolean(msg.complete);
            buf.writeLong(msg.acceptedAt);
        }

        public static OpenQuestScreenPacket decode(FriendlyByteBuf buf) {
            int vid = buf.readInt();
            String qid = buf.readBoolean() ? buf.m_130277_() : null;
            return new OpenQuestScreenPacket(vid, qid, buf.readInt(), buf.readInt(), buf.readBoolean(), buf.readLong());
        }

        /**
         * Opens the quest screen only for a villager the client level holds. Inline data is set
         * first so the screen can read it when built. A missing villager sends nothing back.
         */
        public static void handle(OpenQuestScreenPacket msg, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ClientLevel level = Minecraft.m_91087_().f_91073_;
                if (level != null) {
                    Entity e = level.m_6815_(msg.villagerId);
                    if (e instanceof Villager v) {
                        if (msg.questId != null) {
                            VillagerQuestScreen.setInlineData(msg.questId, msg.villagerId,
                                msg.progress, msg.target, msg.complete, msg.acceptedAt);
                        }
                        Minecraft.m_91087_().m_91152_(new VillagerQuestScreen(v));
                    }
                }
            });
            ctx.get().setPacketHandled(true);
        }
    }

    public static class ReputationSyncPacket {
        /**
         * The rank from ExtendedReputation.getRank and the raw points, as openDialog fills them.
         */
        private final String villageKey;
        private final int reputationLevel;
        private final int reputationValue;

        public ReputationSyncPacket(String villageKey, int reputationLevel, int reputationValue) {
            this.villageKey = villageKey;
            this.reputationLevel = reputationLevel;
            this.reputationValue = reputationValue;
        }

        public static void encode(ReputationSyncPacket msg, FriendlyByteBuf buf) {
            buf.m_130070_(msg.villageKey);
            buf.writeInt(msg.reputationLevel);
            buf.writeInt(msg.reputationValue);
        }

        public static ReputationSyncPacket decode(FriendlyByteBuf buf) {
            return new ReputationSyncPacket(buf.m_130277_(), buf.readInt(), buf.readInt());
        }

        public static void handle(ReputationSyncPacket msg, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                VillagerDialogScreen.updateReputationDisplay(msg.villageKey, msg.reputationLevel, msg.reputationValue);
            });
            ctx.get().setPacketHandled(true);
        }
    }

    public static class RequestQuestScreenPacket {
        private final int villagerId;
        public RequestQuestScreenPacket(int villagerId) { this.villagerId = villagerId; }
        public static void encode(RequestQuestScreenPacket msg, FriendlyByteBuf buf) { buf.writeInt(msg.villagerId); }
        public static RequestQuestScreenPacket decode(FriendlyByteBuf buf) { return new RequestQuestScreenPacket(buf.readInt()); }
        /**
         * Chooses what the quest screen shows: the player's active quest, loaded from saved player
         * data when memory has none, whichever villager was clicked; otherwise a new offer for
         * this villager; otherwise an empty screen.
         */
        public static void handle(RequestQuestScreenPacket msg, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer player = ctx.get().getSender();
                if (player == null) return;
                Entity e = player.m_9236_().m_6815_(msg.villagerId);
                if (e instanceof Villager v) {
                    PlayerQuestData.ActiveQuest active = PlayerQuestData.getActiveQuest(player.m_20148_());
                    // If no active quest in memory, try loading from player data
                    if (active == null) {
                        // Reloads from the player's saved data only when memory has no quest for
                        // them.
                        PlayerQuestData.loadFromPlayer(player);
                        active = PlayerQuestData.getActiveQuest(player.m_20148_());
                    }
                    if (active != null) {
                        // Sync quest progress so client knows progress and dropItemCount
                        syncQuestProgress(player, active);
                        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                            new OpenQuestScreenPacket(msg.villagerId,
                                active.getQuestId(), active.getProgress(),
                                active.getDefinition().getTargetCount(), active.isComplete(),
                                active.getAcceptedAt()));
                    } else {
                        String profession = ModCommon.normalizeProfession(
                            v.m_7141_().m_35571_().toString());
                        int tradeLevel = v.m_7141_().m_35576_();
                        BiomeProvider.BiomeCategory biome = BiomeProvider.getBiomeCategory(v.m_9236_(), v.m_20183_());
                        QuestDefinition def = QuestRegistry.getForVillager(profession, msg.villagerId,
                            tradeLevel, biome);
                        if (def != null) {
                            // Overwrites any earlier offer each time the screen is requested;
                            // AcceptQuestPacket takes this id first.
                            v.getPersistentData().m_128359_("OfferedQuestId", def.getId());
                            // Sync offered quest to client so screen shows quest details
                            syncQuestProgress(player, def, msg.villagerId);
                            CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                                new OpenQuestScreenPacket(msg.villagerId, def.getId(),
                                    0, def.getTargetCount(), false, 0));
                        } else {
                            CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                                new OpenQuestScreenPacket(msg.villagerId));
                        }
                    }
                }
            });
            ctx.get().setPacketHandled(true);
        }
    }

    public static class JournalSyncPacket {
        private final CompoundTag data;
        public JournalSyncPacket(CompoundTag data) { this.data = data; }
        public static void encode(JournalSyncPacket msg, FriendlyByteBuf buf) { buf.m_130079_(msg.data); }
        public static JournalSyncPacket decode(FriendlyByteBuf buf) { return new JournalSyncPacket(buf.m_130260_()); }
        public static void handle(JournalSyncPacket msg, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                // A null tag is skipped and the journal keeps what it had.
                if (msg.data != null) {
                    QuestJournalScreen.syncQuestData(msg.data);
                }
            });
            ctx.get().setPacketHandled(true);
        }
    }

    /** Sync journal data (quests, reputation, completed) from server to client */
    public static void syncJournal(ServerPlayer player) {
        // Quest fields are written only when there is an active quest, so an idle journal has none
        // of those keys. Reputation is for the village at the player's current position, not at
        // the quest giver's.
        CompoundTag tag = new CompoundTag();
        PlayerQuestData.ActiveQuest active = PlayerQuestData.getActiveQuest(player.m_20148_());
        if (active != null) {
            tag.m_128359_("QuestId", active.getQuestId());
            tag.m_128359_("Title", active.getDefinition().getTitle());
            tag.m_128359_("Desc", active.getDefinition().getDescription());
            tag.m_128359_("Type", active.getDefinition().getType().name());
            tag.m_128359_("TargetName", active.getDefinition().getTargetName());
            tag.m_128405_("Progress", active.getProgress());
            tag.m_128405_("Target", active.getDefinition().getTargetCount());
            tag.m_128379_("Complete", active.isComplete());
            tag.m_128356_("AcceptedAt", active.getAcceptedAt());
            tag.m_128359_("Reward", active.getDefinition().getRewardText());
            tag.m_128405_("Difficulty", active.getDefinition().getDifficulty());
            tag.m_128405_("VillagerId", active.getVillagerId());
        }
        // Reputation data
        UUID pid = player.m_20148_();
        String vk = ExtendedReputation.villageKeyFromPos(player.m_20183_());
        int repPoints = ExtendedReputation.getPoints(pid, vk);
        int repRank = ExtendedReputation.getRank(repPoints);
        int repNext = ExtendedReputation.getNextRankThreshold(repRank);
        tag.m_128405_("RepPoints", repPoints);
        tag.m_128405_("RepRank", repRank);
        tag.m_128405_("RepNext", repNext);
        // Completed quest IDs (limit to 20)
        Set<String> completed = PlayerQuestData.getCompletedQuestIds(pid);
        // At most 20 ids are sent, in the set's iteration order: count reaches 20 after the
        // twentieth add, so the 21st pass breaks.
        ListTag completedList = new ListTag();
        int count = 0;
        for (String qid : completed) {
            if (count++ >= 20) break;
            completedList.add(StringTag.m_129297_(qid));
        }
        tag.m_128365_("CompletedQuestIds", completedList);
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new JournalSyncPacket(tag));
    }

    public static class PartyJournalSyncPacket {
        private final CompoundTag data;
        public PartyJournalSyncPacket(CompoundTag data) { this.data = data; }
        public static void encode(PartyJournalSyncPacket msg, FriendlyByteBuf buf) { buf.m_130079_(msg.data); }
        public static PartyJournalSyncPacket decode(FriendlyByteBuf buf) { return new PartyJournalSyncPacket(buf.m_130260_()); }
        public static void handle(PartyJournalSyncPacket msg, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                if (msg.data != null) {
                    QuestJournalScreen.syncPartyQuestData(msg.data);
                }
            });
            ctx.get().setPacketHandled(true);
        }
    }

    // --- Abandon Quest ---

    public static void sendAbandonQuest(int villagerId) {
        // The villager id is sent, but the server finds the giver through the UUID stored on the
        // active quest.
        CHANNEL.sendToServer(new AbandonQuestPacket(villagerId));
    }

    public static class AbandonQuestPacket {
        private final int villagerId;
        public AbandonQuestPacket(int villagerId) { this.villagerId = villagerId; }
        public static void encode(AbandonQuestPacket msg, FriendlyByteBuf buf) { buf.writeInt(msg.villagerId); }
        public static AbandonQuestPacket decode(FriendlyByteBuf buf) { return new AbandonQuestPacket(buf.readInt()); }
        public static void handle(AbandonQuestPacket msg, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer player = ctx.get().getSender();
                if (player == null) return;
                // With no active quest the player gets a chat reply and nothing else changes.
                PlayerQuestData.ActiveQuest active = PlayerQuestData.getActiveQuest(player.m_20148_());
                if (active == null) {
                    player.m_5661_(Component.m_237113_("§cНет активного задания!"), false);
                    return;
                }
                // Reset the giver's data (found by its UUID: the synced id may be from an earlier start)
                Entity e = player.m_284548_().m_8791_(active.getVillagerUuid());
                // When the giver cannot be found, its data is left alone but the penalty and
                // clearing below still run.
                if (e instanceof Villager villager) {
                    // Unlike refusal, OfferedQuestId is also removed, so the next screen request
                    // builds a new offer. The unfreeze uses the entity's current id.
                    villager.getPersistentData().m_128379_("HasActiveQuest", false);
                    villager.getPersistentData().m_128356_("QuestRefusedTime", System.currentTimeMillis());
                    villager.getPersistentData().m_128473_("LastQuestCompletedTime");
                    villager.getPersistentData().m_128473_("OfferedQuestId");
                    villager.m_7189_(null);
                    villager.m_6274_().m_21862_(villager.m_9236_().m_46468_(), villager.m_9236_().m_46467_());
                    VillagerInteractionHandler.unfreeze(villager.m_19879_());
                    if (villager.m_9236_() instanceof ServerLevel) {
                        syncQuestToClients(villager, true);
                    }
                }
                // Apply reputation penalty
                String vk = ExtendedReputation.villageKeyFromPos(player.m_20183_());
                // A penalty of 5 through applyPenalty, keyed by the player's position, which may
                // differ from the giver's village.
                ExtendedReputation.applyPenalty(player.m_20148_(), vk, ExtendedReputation.ReputationSource.QUEST_REFUSE, 5);
                // Clears the quest, confirms in chat and refreshes the journal.
                PlayerQuestData.clearFromPlayer(player);
                player.m_5661_(Component.m_237113_("§eВы отказались от задания."), false);
                syncJournal(player);
            });
            ctx.get().setPacketHandled(true);
        }
    }
}
