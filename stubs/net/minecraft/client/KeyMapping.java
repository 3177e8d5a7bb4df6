// Stand-in for the host's API (Minecraft): a key binding that counts its pending presses.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();
    private final String name;
    private final int keyCode;
    private int clicks;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.keyCode = keyCode;
        synchronized (ALL) {
            ALL.add(this);
        }
    }

    /** Every mapping created so far. */
    public static List<KeyMapping> all() {
        synchronized (ALL) {
            return Collections.unmodifiableList(new ArrayList<>(ALL));
        }
    }

    /** One press of the key: adds a pending click. */
    public void press() {
        clicks++;
    }

    public boolean m_90859_() {
        if (clicks == 0) return false;
        clicks--;
        return true;
    }

    public int getKeyCode() {
        return keyCode;
    }

    public String getName() {
        return name;
    }
}
