// Stand-in for the host's API (Forge): network event types; Context is what a packet handler gets.
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;
import net.minecraft.server.level.ServerPlayer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetworkEvent {
    private NetworkEvent() {}

    public static class Context {
        private static final Logger LOGGER = LoggerFactory.getLogger("network");
        private final ServerPlayer sender;
        private boolean packetHandled;

        /** sender: the player who sent a client-to-server packet; null on the client. */
        public Context(ServerPlayer sender) {
            this.sender = sender;
        }

        public ServerPlayer getSender() {
            return sender;
        }

        /**
         * Runs the work at once (handling already runs on the main thread). As on the host's main
         * thread executor, a failure goes into the returned future instead of the caller; it is also logged.
         */
        public CompletableFuture<Void> enqueueWork(Runnable work) {
            try {
                work.run();
                return CompletableFuture.completedFuture(null);
            } catch (RuntimeException e) {
                LOGGER.error("Error executing packet work", e);
                return CompletableFuture.failedFuture(e);
            }
        }

        public void setPacketHandled(boolean handled) {
            this.packetHandled = handled;
        }
    }
}
