/*
 * Carries an edited dialogue tree from the client to the server and applies it to one villager.
 * The packet holds the villager's entity id and the tree as NBT, and encode and decode write and
 * read them in that order. handle runs on the server thread and acts only for a creative-mode
 * sender. It resolves the id through the sender's world and rebuilds the tree from NBT; if both
 * succeed, it stores the tree on that villager and then registers it.
 */
package com.example.mymod.network;

import com.example.mymod.dialogue.DialogueRegistry;
import com.example.mymod.dialogue.DialogueTree;
import com.example.mymod.dialogue.VillagerDialogueData;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.network.NetworkEvent;

public class SaveDialogueTreePacket {
    private final int villagerId;
    private final CompoundTag treeTag;
    
    public SaveDialogueTreePacket(int villagerId, CompoundTag treeTag) {
        this.villagerId = villagerId;
        this.treeTag = treeTag;
    }
    
    public static void encode(SaveDialogueTreePacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.villagerId);
        buf.m_130079_(msg.treeTag);
    }
    
    public static SaveDialogueTreePacket decode(FriendlyByteBuf buf) {
        int villagerId = buf.readInt();
        CompoundTag treeTag = buf.m_130260_();
        return new SaveDialogueTreePacket(villagerId, treeTag);
    }
    
    public static void handle(SaveDialogueTreePacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;
            // The dialogue editor opens only in creative mode, so only a creative player may save.
            if (!player.m_7500_()) return;
            if (msg.treeTag == null) return;
            // The numeric id is resolved through the sender's world. If no entity is found or it
            // is not a Villager, the request is dropped without a reply.
            Entity entity = player.m_9236_().m_6815_(msg.villagerId);
            if (!(entity instanceof Villager villager)) return;
            DialogueTree tree = DialogueTree.load(msg.treeTag);
            if (tree == null) return;
            VillagerDialogueData.setDialogue(villager, tree);
            DialogueRegistry.get().register(tree);
        });
        ctx.get().setPacketHandled(true);
    }
}
