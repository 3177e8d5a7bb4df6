// Stand-in for the host's API (Minecraft): the font, 6 px per character and 9 px per line.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.MultiBufferSource;
import org.joml.Matrix4f;

public class Font {
    public static final int CHAR_WIDTH = 6;
    public static final int LINE_HEIGHT = 9;
    private final List<String> worldText = new ArrayList<>();

    /** Width in pixels: 6 per character; formatting codes (§ and the character after it) take none, as on the host. */
    public int m_92895_(String text) {
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '§') {
                i++;
            } else if (!Character.isLowSurrogate(c)) {
                width += CHAR_WIDTH;
            }
        }
        return width;
    }

    /** The longest start (or, with tail, the longest end) of the text that fits in maxWidth. */
    public String m_92837_(String text, int maxWidth, boolean tail) {
        if (tail) {
            for (int i = 0; i < text.length(); i++) {
                if (m_92895_(text.substring(i)) <= maxWidth) return text.substring(i);
            }
            return "";
        }
        for (int i = text.length(); i > 0; i--) {
            if (m_92895_(text.substring(0, i)) <= maxWidth) return text.substring(0, i);
        }
        return "";
    }

    /** Draws text in the world: records it in worldText(); returns the end x. */
    public int m_271703_(String text, float x, float y, int color, boolean shadow, Matrix4f pose,
            MultiBufferSource buffers, DisplayMode mode, int backgroundColor, int packedLight) {
        worldText.add(text);
        return (int) x + m_92895_(text);
    }

    /** Strings drawn in the world since the launcher last cleared this list. */
    public List<String> worldText() {
        return worldText;
    }

    public enum DisplayMode { NORMAL }
}
