// Stand-in for the host's API (Minecraft): GUI drawing, which records each string drawn and where.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import org.joml.Vector3f;

/**
 * Unlike the host's GuiGraphics, which renders to the screen, this records each string with its
 * position after the pose transform. It drops any string whose box lies wholly outside the
 * innermost scissor rectangle, and fills draw nothing.
 */
public class GuiGraphics {
    /** A string drawn at (x, y) on the screen, after the pose's translate and scale. */
    public record Drawn(String text, int x, int y, int color) {}

    private final Font font;
    private final PoseStack pose = new PoseStack();
    private final Deque<int[]> scissors = new ArrayDeque<>();
    private final List<Drawn> drawn = new ArrayList<>();

    public GuiGraphics(Font font) {
        this.font = font;
    }

    public List<Drawn> drawn() {
        return drawn;
    }

    public PoseStack m_280168_() {
        return pose;
    }

    /** Fill a rectangle: nothing is recorded. */
    public void m_280509_(int x1, int y1, int x2, int y2, int argb) {
    }

    public int m_280488_(Font font, String text, int x, int y, int color) {
        return m_280056_(font, text, x, y, color, true);
    }

    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        if (text == null) return 0;
        record(text, x, y, color);
        return x + font.m_92895_(text);
    }

    public void m_280137_(Font font, String text, int centerX, int y, int color) {
        m_280056_(font, text, centerX - font.m_92895_(text) / 2, y, color, true);
    }

    /** Clip to a rectangle (inside the current one) until the matching m_280618_. */
    public void m_280588_(int x1, int y1, int x2, int y2) {
        int[] r = {Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2)};
        int[] outer = scissors.peekLast();
        if (outer != null) {
            r = new int[] {Math.max(r[0], outer[0]), Math.max(r[1], outer[1]),
                    Math.min(r[2], outer[2]), Math.min(r[3], outer[3])};
        }
        scissors.addLast(r);
    }

    public void m_280618_() {
        if (scissors.isEmpty()) throw new IllegalStateException("Scissor stack underflow");
        scissors.removeLast();
    }

    private void record(String text, int x, int y, int color) {
        Vector3f a = pose.m_85850_().m_252922_().transformPosition(new Vector3f(x, y, 0));
        Vector3f b = pose.m_85850_().m_252922_().transformPosition(
                new Vector3f(x + font.m_92895_(text), y + Font.LINE_HEIGHT, 0));
        int[] clip = scissors.peekLast();
        if (clip != null && (Math.max(a.x, b.x) <= clip[0] || Math.min(a.x, b.x) >= clip[2]
                || Math.max(a.y, b.y) <= clip[1] || Math.min(a.y, b.y) >= clip[3])) {
            return;
        }
        drawn.add(new Drawn(text, Math.round(a.x), Math.round(a.y), color));
    }
}
