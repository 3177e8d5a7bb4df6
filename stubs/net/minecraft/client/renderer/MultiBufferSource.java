// Stand-in for the host's API (Minecraft): render buffers, passed through unchanged.
package net.minecraft.client.renderer;

public interface MultiBufferSource {
}
