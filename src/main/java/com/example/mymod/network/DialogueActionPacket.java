/*
 * Carries one dialogue action, as a tag, with a villager id from client to server. Decode reads
 * back what encode wrote, and handle runs the action for the player who sent the packet.
 */
package com.example.mymod.network;

import com.example.mymod.dialogue.DialogueAction;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client → server: a dialogue action (trust, emeralds, XP, item) chosen on the client, run on the
 * server for the sender.
 */
public class DialogueActionPacket {
    private final CompoundTag action;
    private final String villagerId;

    public DialogueActionPacket(CompoundTag action, String villagerId) {
        this.action = action;
        this.villagerId = villagerId;
    }

    public static void encode(DialogueActionPacket msg, FriendlyByteBuf buf) {
        buf.m_130079_(msg.action);
        buf.m_130070_(msg.villagerId);
    }

    public static DialogueActionPacket decode(FriendlyByteBuf buf) {
        // Reads the tag first and the string second, the same order encode writes them; if either
        // side changed its order, the buffer would be misread.
        return new DialogueActionPacket(buf.m_130260_(), buf.m_130277_());
    }

    public static void handle(DialogueActionPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // Work queued through enqueueWork runs on the main game thread rather than the network
        // thread that received the packet.
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // Without a sending player the action has no one to run for, so it is dropped.
            if (player == null) return;
            DialogueAction.load(msg.action).execute(player, msg.villagerId);
        });
        ctx.get().setPacketHandled(true);
    }
}
