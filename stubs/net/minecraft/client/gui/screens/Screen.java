// Stand-in for the host's API (Minecraft): the base of every GUI screen, with its buttons.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    public Minecraft f_96541_;
    public int f_96543_;
    public int f_96544_;
    public Font f_96547_;
    private final Component title;
    private final List<Button> buttons = new ArrayList<>();

    protected Screen(Component title) {
        this.title = title;
    }

    /** Called by Minecraft.m_91152_ when the screen is shown: sets the client, font and size, clears the widgets, runs m_7856_. */
    public final void open(Minecraft minecraft, int width, int height) {
        f_96541_ = minecraft;
        f_96547_ = minecraft.f_91062_;
        f_96543_ = width;
        f_96544_ = height;
        m_169413_();
        m_7856_();
    }

    /** The widgets added by m_142416_, in order. */
    public List<Button> buttons() {
        return buttons;
    }

    protected void m_7856_() {
    }

    /** Draws the visible widgets: each button's label, centred on it. */
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        for (Button b : new ArrayList<>(buttons)) {
            if (b.visible) {
                g.m_280137_(f_96547_, b.getLabel(), b.x + b.width / 2, b.y + (b.height - 8) / 2,
                        b.active ? 0xFFFFFF : 0xA0A0A0);
            }
        }
    }

    /** Gives a left click to the first visible, active widget that contains the point. */
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button != 0) return false;
        for (Button b : new ArrayList<>(buttons)) {
            if (b.visible && b.active && mouseX >= b.x && mouseY >= b.y
                    && mouseX < b.x + b.width && mouseY < b.y + b.height) {
                b.press();
                return true;
            }
        }
        return false;
    }

    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        return false;
    }

    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256) {
            m_7379_();
            return true;
        }
        return false;
    }

    public boolean m_5534_(char c, int modifiers) {
        return false;
    }

    public void m_86600_() {
    }

    public boolean m_7043_() {
        return true;
    }

    public void m_7379_() {
        f_96541_.m_91152_(null);
    }

    public void m_7861_() {
    }

    protected void m_169413_() {
        buttons.clear();
    }

    protected <T extends Button> T m_142416_(T widget) {
        buttons.add(widget);
        return widget;
    }

    /** Dims the background: nothing is recorded. */
    public void m_280273_(GuiGraphics g) {
    }
}
