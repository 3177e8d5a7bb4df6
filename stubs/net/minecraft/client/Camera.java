// Stand-in for the host's API (Minecraft): the client camera, which never turns here.
package net.minecraft.client;

import org.joml.Quaternionf;

public class Camera {
    private final Quaternionf rotation = new Quaternionf();

    public Quaternionf m_253121_() {
        return rotation;
    }
}
