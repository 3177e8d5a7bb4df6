// Stand-in for the host's API (Minecraft): a button widget, built with Button.Builder.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

/**
 * Unlike the host's button, this is not a widget subclass: its position and size are public
 * fields, and it draws nothing itself. The screen draws its label and calls press on a left click.
 */
public class Button {
    public int x, y, width, height;
    public boolean active = true;
    public boolean visible = true;
    private final Component label;
    private final OnPress onPress;

    private Button(Component label, OnPress onPress, int x, int y, int width, int height) {
        this.label = label;
        this.onPress = onPress;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public static Builder m_253074_(Component label, OnPress onPress) {
        return new Builder(label, onPress);
    }

    public String getLabel() {
        return label.getString();
    }

    /** Runs the button's action (the screen calls it on a left click inside the button). */
    public void press() {
        onPress.onPress(this);
    }

    @FunctionalInterface
    public interface OnPress {
        void onPress(Button button);
    }

    public static class Builder {
        private final Component label;
        private final OnPress onPress;
        private int x, y, width = 150, height = 20;

        private Builder(Component label, OnPress onPress) {
            this.label = label;
            this.onPress = onPress;
        }

        public Builder m_252794_(int x, int y) {
            this.x = x;
            this.y = y;
            return this;
        }

        public Builder m_253046_(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Button m_253136_() {
            return new Button(label, onPress, x, y, width, height);
        }
    }
}
