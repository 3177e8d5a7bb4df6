/*
 * Carries three strings from server to client (a dialogue tree id, a villager id and a profession)
 * and, on the client main thread, passes them to DialogueRunner.startDialogue. Unlike the other
 * packets, encode and handle are instance methods, with decode as the static factory.
 */
package com.example.mymod.network;

import com.example.mymod.dialogue.DialogueRunner;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Пакет: сервер → клиент. Запускает на клиенте диалог с жителем.
 */
public class DialoguePacket {

    private final String treeId;
    private final String villagerId;
    private final String profession;

    public DialoguePacket(String treeId, String villagerId, String profession) {
        this.treeId = treeId;
        this.villagerId = villagerId;
        this.profession = profession;
    }

    // ═══════════════════════════════════════════════════════════════════════════
    //  СЕРИАЛИЗАЦИЯ
    // ═══════════════════════════════════════════════════════════════════════════

    public void encode(FriendlyByteBuf buf) {
        // The write order must match the read order in decode, because the strings carry no field
        // names.
        buf.m_130070_(treeId);
        buf.m_130070_(villagerId);
        buf.m_130070_(profession);
    }

    public static DialoguePacket decode(FriendlyByteBuf buf) {
        String treeId = buf.m_130277_();
        String villagerId = buf.m_130277_();
        String profession = buf.m_130277_();
        return new DialoguePacket(treeId, villagerId, profession);
    }

    // ═══════════════════════════════════════════════════════════════════════════
    //  ОБРАБОТКА
    // ═══════════════════════════════════════════════════════════════════════════

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            Minecraft mc = Minecraft.m_91087_();
            // The packet is dropped when no local player exists, so no dialogue starts before the
            // player has joined a world.
            if (mc.f_91074_ == null) return;

            // Запускаем диалог через DialogueRunner
            DialogueRunner.startDialogue(treeId, villagerId, profession);
        });
        // Handled at once; the dialogue itself starts when the queued work runs.
        ctx.get().setPacketHandled(true);
    }
}
