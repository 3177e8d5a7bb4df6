// Stand-in for the host's API (Minecraft): the entity render dispatcher, holding the camera.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.Camera;

public class EntityRenderDispatcher {
    public Camera f_114358_ = new Camera();
}
