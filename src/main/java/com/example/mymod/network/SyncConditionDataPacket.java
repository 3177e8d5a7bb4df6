/*
 * Moves the condition data that client-side checks read from the server to the client. forPlayer
 * builds one tag with the trust value, the active quest id and the completed quest ids for a
 * player, and handle unpacks that tag into the client stores of VillagerTrust and PlayerQuestData.
 * Both sides agree on the keys "Trust", "ActiveQuest" and "CompletedQuests", and an absent
 * optional key means "none" on the client.
 */
package com.example.mymod.network;

import com.example.mymod.quest.PlayerQuestData;
import com.example.mymod.village.VillagerTrust;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server → Client: 同步玩家条件数据到客户端。
 * 包含：信任值 + 活跃任务ID + 已完成任务ID集合。
 */
public class SyncConditionDataPacket {

    private final CompoundTag data;

    public SyncConditionDataPacket(CompoundTag data) {
        this.data = data;
    }

    // ===== 编解码 =====

    public static void encode(SyncConditionDataPacket msg, FriendlyByteBuf buf) {
        buf.m_130079_(msg.data);
    }

    public static SyncConditionDataPacket decode(FriendlyByteBuf buf) {
        return new SyncConditionDataPacket(buf.m_130260_());
    }

    // ===== 处理 =====

    public static void handle(SyncConditionDataPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            CompoundTag tag = msg.data;

            // 清空客户端旧信任数据
            VillagerTrust.clearClientTrust();

            // 同步信任值
            if (tag.m_128441_("Trust")) {
                CompoundTag trustTag = tag.m_128469_("Trust");
                for (String key : trustTag.m_128431_()) {
                    // Each child key of the Trust compound is a village key and its int is the
                    // trust value. forPlayer writes only one such key.
                    VillagerTrust.setClientTrust(key, trustTag.m_128451_(key));
                }
            }

            // 同步活跃任务
            String activeQuest = tag.m_128441_("ActiveQuest") ? tag.m_128461_("ActiveQuest") : null;
            // When the tag has no ActiveQuest key, null is passed, which is how the client learns
            // there is no active quest.
            PlayerQuestData.setClientActiveQuest(activeQuest);

            // 同步已完成任务ID集合
            java.util.Set<String> completed = new java.util.HashSet<>();
            if (tag.m_128441_("CompletedQuests")) {
                net.minecraft.nbt.ListTag list = tag.m_128437_("CompletedQuests", 8);
                for (int i = 0; i < list.size(); i++) {
                    completed.add(list.m_128778_(i));
                }
            }
            // A fresh set is handed over on every sync and is empty when CompletedQuests is
            // absent, so completions not in the packet are dropped on the client.
            PlayerQuestData.setClientCompletedQuestIds(completed);
        });
        ctx.get().setPacketHandled(true);
    }

    // ===== 便捷构造 =====

    public static SyncConditionDataPacket forPlayer(net.minecraft.server.level.ServerPlayer player) {
        CompoundTag tag = new CompoundTag();

        // 信任值
        CompoundTag trustTag = new CompoundTag();
        // The village key is the string form of the id reached through the player's current level,
        // so trust is sent for that one key only.
        String villageKey = player.m_9236_().m_46472_().m_135782_().toString();
        int trust = VillagerTrust.getTrust(villageKey, player.m_20148_());
        trustTag.m_128405_(villageKey, trust);
        tag.m_128365_("Trust", trustTag);

        // 活跃任务
        PlayerQuestData.ActiveQuest aq = PlayerQuestData.getActiveQuest(player.m_20148_());
        if (aq != null) {
            tag.m_128359_("ActiveQuest", aq.getQuestId());
        }

        // 已完成任务ID集合
        java.util.Set<String> completedIds = PlayerQuestData.getCompletedQuestIds(player.m_20148_());
        // An empty set leaves CompletedQuests out of the tag, and handle reads that as an empty
        // set.
        if (!completedIds.isEmpty()) {
            net.minecraft.nbt.ListTag list = new net.minecraft.nbt.ListTag();
            for (String id : completedIds) {
                list.add(net.minecraft.nbt.StringTag.m_129297_(id));
            }
            tag.m_128365_("CompletedQuests", list);
        }

        return new SyncConditionDataPacket(tag);
    }
}
