// Stand-in for the host's API (Minecraft): a rotation axis (f_252403_ is taken as the +Z axis).
package com.mojang.math;

import org.joml.Quaternionf;

@FunctionalInterface
public interface Axis {
    Axis f_252403_ = radians -> new Quaternionf().rotationZ(radians);

    Quaternionf m_252961_(float radians);
}
