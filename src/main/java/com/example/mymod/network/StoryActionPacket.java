/*
 * Carries a player's request to start, advance or complete a story to the server. The handler
 * applies it to StoryProgression for the sending player, saves that player's story state and then
 * asks QuestNetwork to send the progress back. encode and decode must handle actionType, storyId
 * and value in the same order, or every field after a mismatch is misread.
 */
package com.example.mymod.network;

import com.example.mymod.story.StoryProgression;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * 剧情推进/完成/启动的客户端→服务端包。
 */
public class StoryActionPacket {
    private final String actionType; // "start", "advance", "complete"
    private final String storyId;
    /**
     * Only the "advance" action reads this; the other actions ignore it.
     */
    private final int value; // for advance

    public StoryActionPacket(String actionType, String storyId, int value) {
        this.actionType = actionType;
        this.storyId = storyId;
        this.value = value;
    }

    public static void encode(StoryActionPacket msg, FriendlyByteBuf buf) {
        buf.m_130070_(msg.actionType);
        buf.m_130070_(msg.storyId);
        buf.writeInt(msg.value);
    }

    public static StoryActionPacket decode(FriendlyByteBuf buf) {
        String actionType = buf.m_130277_();
        String storyId = buf.m_130277_();
        int value = buf.readInt();
        return new StoryActionPacket(actionType, storyId, value);
    }

    public static void handle(StoryActionPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;
            // A null or empty story id drops the whole request, so nothing is saved or synced.
            if (msg.storyId == null || msg.storyId.isEmpty()) return;
            switch (msg.actionType) {
                case "start" -> StoryProgression.startStory(player.m_20148_(), msg.storyId);
                case "advance" -> {
                    // A positive value picks the overload with an amount, so 3 calls advanceStory
                    // with 3. A value of 0 or below uses the overload without one.
                    if (msg.value > 0) {
                        StoryProgression.advanceStory(player.m_20148_(), msg.storyId, msg.value);
                    } else {
                        StoryProgression.advanceStory(player.m_20148_(), msg.storyId);
                    }
                }
                case "complete" -> StoryProgression.completeStory(player.m_20148_(), msg.storyId);
            }
            // This runs after the switch for any action string, including one that matches no
            // case, so an unknown action still saves and resyncs unchanged data.
            StoryProgression.saveToPlayer(player);
            // 同步回客户端
            QuestNetwork.syncStoryProgress(player);
        });
        ctx.get().setPacketHandled(true);
    }
}
