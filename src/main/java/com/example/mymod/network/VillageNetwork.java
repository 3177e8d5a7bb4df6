/*
 * Groups the village packets on the shared QuestNetwork channel, and register adds the four
 * message types. syncVillageToPlayer packs a village's level, contribution, reputation target,
 * purchased upgrades and building task progress into one tag for a single player. The nested
 * packets carry requests to buy an upgrade or level up a village, a refresh of the village
 * screen's data, and a request to open that screen. The purchase and level-up handlers check the
 * request, change VillageProgression and send the player a message. Only when the change succeeds
 * do they resend the village data so the screen shows the new state.
 */
package com.example.mymod.network;

import com.example.mymod.client.gui.VillageScreen;
import com.example.mymod.village.VillageProgression;
import com.example.mymod.village.VillageUpgrade;
import com.example.mymod.village.building.BuildingManager;
import com.example.mymod.village.building.BuildingTask;
import com.example.mymod.village.building.VillageLevelConfig;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * 村庄进度网络通信
 */
public class VillageNetwork {

    public static void register() {
        // Ids come from the shared QuestNetwork.id counter, so the order of these calls and of any
        // other registrations on that channel decides each message's id. Client and server must
        // register in the same order to agree.
        QuestNetwork.CHANNEL.registerMessage(QuestNetwork.id++,
            SyncVillageDataPacket.class,
            SyncVillageDataPacket::encode,
            SyncVillageDataPacket::decode,
            SyncVillageDataPacket::handle);
        QuestNetwork.CHANNEL.registerMessage(QuestNetwork.id++,
            PurchaseUpgradePacket.class,
            PurchaseUpgradePacket::encode,
            PurchaseUpgradePacket::decode,
            PurchaseUpgradePacket::handle);
        QuestNetwork.CHANNEL.registerMessage(QuestNetwork.id++,
            OpenVillageScreenPacket.class,
            OpenVillageScreenPacket::encode,
            OpenVillageScreenPacket::decode,
            OpenVillageScreenPacket::handle);
        QuestNetwork.CHANNEL.registerMessage(QuestNetwork.id++,
            LevelUpPacket.class,
            LevelUpPacket::encode,
            LevelUpPacket::decode,
            LevelUpPacket::handle);
    }

    /** 从服务端向客户端同步村庄完整数据（含建筑任务） */
    public static void syncVillageToPlayer(ServerPlayer player, String villageKey) {
        VillageProgression.VillageData data = VillageProgression.getData(villageKey);
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Key", villageKey);
        tag.m_128405_("Level", data.level);
        tag.m_128405_("Contribution", data.contribution);
        tag.m_128405_("MaxLevel", VillageLevelConfig.MAX_LEVEL);
        // MaxLevel and NextRep come from VillageLevelConfig rather than from the village data, and
        // NextRep is looked up with the current level.
        tag.m_128405_("NextRep", VillageLevelConfig.getReputationForNextLevel(data.level));

        // 已购买的改进
        ListTag upgradeList = new ListTag();
        for (String up : data.purchasedUpgrades) {
            upgradeList.add(StringTag.m_129297_(up));
        }
        tag.m_128365_("Upgrades", upgradeList);

        // 建筑任务状态
        ListTag buildingList = new ListTag();
        // Each building task becomes a compound with its id, current progress and completed flag,
        // in the order BuildingManager returns them.
        for (BuildingTask task : BuildingManager.getTasks(villageKey)) {
            CompoundTag bt = new CompoundTag();
            bt.m_128359_("Id", task.buildingId);
            bt.m_128350_("Progress", task.getProgress());
            bt.m_128379_("Done", task.completed);
            buildingList.add(bt);
        }
        tag.m_128365_("Buildings", buildingList);

        // PacketDistributor.PLAYER targets just this one player.
        QuestNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
            new SyncVillageDataPacket(tag));
    }

    // ===== 同步村庄数据包 =====

    public static class SyncVillageDataPacket {
        /**
         * Holds the whole village snapshot built by syncVillageToPlayer.
         */
        private final CompoundTag data;

        public SyncVillageDataPacket(CompoundTag data) {
            this.data = data;
        }

        public static void encode(SyncVillageDataPacket msg, FriendlyByteBuf buf) {
            buf.m_130079_(msg.data);
        }

        public static SyncVillageDataPacket decode(FriendlyByteBuf buf) {
            return new SyncVillageDataPacket(buf.m_130260_());
        }

        public static void handle(SyncVillageDataPacket msg, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                // A null tag is ignored, so the screen keeps its previous data.
                if (msg.data != null) {
                    VillageScreen.updateVillageData(msg.data);
                }
            });
            ctx.get().setPacketHandled(true);
        }
    }

    // ===== 购买改进包 =====

    public static class PurchaseUpgradePacket {
        /**
         * Both strings come from the client unchanged. The handler checks upgradeId against
         * VillageUpgrade but uses villageKey directly to look up the village data.
         */
        private final String villageKey;
        private final String upgradeId;

        public PurchaseUpgradePacket(String villageKey, String upgradeId) {
            this.villageKey = villageKey;
            this.upgradeId = upgradeId;
        }

        public static void encode(PurchaseUpgradePacket msg, FriendlyByteBuf buf) {
            buf.m_130070_(msg.villageKey);
            buf.m_130070_(msg.upgradeId);
        }

        public static PurchaseUpgradePacket decode(FriendlyByteBuf buf) {
            return new PurchaseUpgradePacket(buf.m_130277_(), buf.m_130277_());
        }

        public static void handle(PurchaseUpgradePacket msg, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer player = ctx.get().getSender();
                if (player == null) return;

                // 验证改进存在
                VillageUpgrade upgrade = VillageUpgrade.getById(msg.upgradeId);
                // The checks run in a fixed order: unknown upgrade, village level below
                // upgrade.requiredLevel, then already purchased. The first failure sends its
                // message and stops, so for requiredLevel 3 and a village at level 2 the level
                // check rejects the request.
                if (upgrade == null) {
                    player.m_5661_(Component.m_237113_("§cНеизвестное улучшение!"), false);
                    return;
                }

                // 检查村庄等级前置
                VillageProgression.VillageData data = VillageProgression.getData(msg.villageKey);
                if (data.level < upgrade.requiredLevel) {
                    player.m_5661_(Component.m_237113_(
                        "§cДеревня недостаточно высокого уровня! Нужен ур. " + upgrade.requiredLevel), false);
                    return;
                }

                // 检查是否已购买
                if (data.purchasedUpgrades.contains(msg.upgradeId)) {
                    player.m_5661_(Component.m_237113_("§cЭто улучшение уже куплено!"), false);
                    return;
                }

                // 尝试购买
                if (VillageProgression.purchaseUpgrade(msg.villageKey, msg.upgradeId)) {
                    player.m_5661_(Component.m_237113_(
                        "§aУлучшение §f" + upgrade.name + " §aустановлено!"), false);
                    // 同步回客户端
                    syncVillageToPlayer(player, msg.villageKey);
                }
            });
            ctx.get().setPacketHandled(true);
        }
    }

    // ===== 升级包 =====

    public static class LevelUpPacket {
        /**
         * Only the village key is sent. The server takes the level and the centre position from
         * the sender.
         */
        private final String villageKey;

        public LevelUpPacket(String villageKey) {
            this.villageKey = villageKey;
        }

        public static void encode(LevelUpPacket msg, FriendlyByteBuf buf) {
            buf.m_130070_(msg.villageKey);
        }

        public static LevelUpPacket decode(FriendlyByteBuf buf) {
            return new LevelUpPacket(buf.m_130277_());
        }

        public static void handle(LevelUpPacket msg, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer player = ctx.get().getSender();
                if (player == null) return;

                // canLevelUp is checked before anything changes, and any failure here is reported
                // as a lack of reputation.
                if (!VillageProgression.canLevelUp(msg.villageKey)) {
                    player.m_5661_(Component.m_237113_("§cНедостаточно репутации!"), false);
                    return;
                }

                ServerLevel level = player.m_284548_();
                BlockPos center = player.m_20183_();
                // The sender's server level and block position are passed as the centre for the
                // level-up. A return of 0 or less counts as failure and ends the handler with no
                // message.
                int newLevel = VillageProgression.levelUp(msg.villageKey, level, center);
                if (newLevel > 0) {
                    String name = VillageLevelConfig.getLevelName(newLevel);
                    player.m_5661_(Component.m_237113_("§e§l⬆ §r§eДеревня улучшена до уровня §f" + newLevel + " §e— " + name), true);
                    // 通知建筑网络升级事件
                    BuildingNetwork.sendBuildingComplete(level, "level_up_" + newLevel, center);
                    // 同步回客户端
                    syncVillageToPlayer(player, msg.villageKey);
                }
            });
            ctx.get().setPacketHandled(true);
        }
    }

    // ===== 打开村庄管理界面包 =====

    public static class OpenVillageScreenPacket {
        /**
         * The handler opens VillageScreen for this key and carries no village data. The screen is
         * filled through VillageScreen.updateVillageData when a SyncVillageDataPacket arrives.
         */
        private final String villageKey;

        public OpenVillageScreenPacket(String villageKey) {
            this.villageKey = villageKey;
        }

        public static void encode(OpenVillageScreenPacket msg, FriendlyByteBuf buf) {
            buf.m_130070_(msg.villageKey);
        }

        public static OpenVillageScreenPacket decode(FriendlyByteBuf buf) {
            return new OpenVillageScreenPacket(buf.m_130277_());
        }

        public static void handle(OpenVillageScreenPacket msg, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                VillageScreen.openForVillage(msg.villageKey);
            });
            ctx.get().setPacketHandled(true);
        }
    }
}
