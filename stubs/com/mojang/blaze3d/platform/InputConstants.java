// Stand-in for the host's API (Minecraft): input constants, the kind of a key mapping's key.
package com.mojang.blaze3d.platform;

public class InputConstants {
    public enum Type { KEYSYM }
}
