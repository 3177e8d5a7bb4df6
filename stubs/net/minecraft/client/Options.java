// Stand-in for the host's API (Minecraft): the client's game options.
package net.minecraft.client;

public class Options {
    /** HUD hidden (F1). */
    public boolean f_92062_;
}
