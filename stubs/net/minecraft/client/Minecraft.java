// Stand-in for the host's API (Minecraft): the client, holding the player, the level and the open screen.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.server.Console;

public class Minecraft {
    /** The window's size in GUI pixels: the setting host.gui, default 960x540 (1920x1080 at GUI scale 2). */
    public static final int SCREEN_WIDTH = guiSize(0);
    public static final int SCREEN_HEIGHT = guiSize(1);
    private static Minecraft instance;

    public LocalPlayer f_91074_;
    public ClientLevel f_91073_;
    public MultiPlayerGameMode f_91072_ = new MultiPlayerGameMode();
    public Options f_91066_ = new Options();
    public Font f_91062_ = new Font();
    public Screen f_91080_;
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();

    private Minecraft() {
    }

    private static int guiSize(int part) {
        return Integer.parseInt(System.getProperty("host.gui", "960x540").split("x")[part]);
    }

    public static synchronized Minecraft m_91087_() {
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    /** Shows a screen (null closes it). The old screen gets m_7861_ (removed), never m_7379_. */
    public void m_91152_(Screen screen) {
        Screen old = f_91080_;
        if (old != null) old.m_7861_();
        f_91080_ = screen;
        if (screen != null) {
            Console.print("[screen] open " + screen.getClass().getSimpleName());
            screen.open(this, SCREEN_WIDTH, SCREEN_HEIGHT);
        } else if (old != null) {
            Console.print("[screen] closed " + old.getClass().getSimpleName());
        }
    }

    public EntityRenderDispatcher m_91290_() {
        return entityRenderDispatcher;
    }
}
