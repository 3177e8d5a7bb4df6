// Stand-in for the host's API (Minecraft): the client's interaction controller.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.server.Console;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.network.simple.SimpleChannel;

public class MultiPlayerGameMode {

    /**
     * Right-click on an entity: the interact event client side, then server side on the server's
     * player and entity (as on the host, the interaction reaches the server even when the client
     * side cancels it); if the server side does not cancel it, a villager opens its trade screen,
     * which replaces the open screen (the stand-in draws no trade screen, so it sets none).
     */
    public InteractionResult m_105226_(Player player, Entity target, InteractionHand hand) {
        MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(player, hand, target));
        ServerPlayer serverPlayer = SimpleChannel.clientPlayer;
        if (serverPlayer == null) return InteractionResult.PASS;
        Entity serverTarget = serverPlayer.m_9236_().m_6815_(target.m_19879_());
        if (serverTarget == null) return InteractionResult.PASS;
        if (MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(serverPlayer, hand, serverTarget))) {
            return InteractionResult.FAIL;
        }
        if (serverTarget instanceof Villager villager) {
            Console.print("[trade] " + villager.m_19879_());
            villager.m_7189_(serverPlayer);
            Minecraft.m_91087_().m_91152_(null);
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.PASS;
    }
}
