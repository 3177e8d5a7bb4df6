// Stand-in for the host's API (Forge): the event where mods register their key mappings.
package net.minecraftforge.client.event;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.KeyMapping;
import net.minecraftforge.eventbus.api.Event;

public class RegisterKeyMappingsEvent extends Event {
    private final List<KeyMapping> mappings = new ArrayList<>();

    public RegisterKeyMappingsEvent() {
    }

    public void register(KeyMapping mapping) {
        mappings.add(mapping);
    }

    /** The mappings registered so far, in order. */
    public List<KeyMapping> getKeyMappings() {
        return mappings;
    }
}
