// Stand-in for the host's API (Forge): creates packet channels.
package net.minecraftforge.network;

import java.util.function.Predicate;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.simple.SimpleChannel;

public class NetworkRegistry {
    private NetworkRegistry() {}

    /** Client and server run the same code here, so the version checks always see the channel's own version. */
    public static SimpleChannel newSimpleChannel(ResourceLocation name, Supplier<String> version,
                                                 Predicate<String> clientAccepted, Predicate<String> serverAccepted) {
        String v = version.get();
        if (!clientAccepted.test(v) || !serverAccepted.test(v))
            throw new IllegalStateException("Channel " + name + " rejects its own version " + v);
        return new SimpleChannel(name);
    }
}
