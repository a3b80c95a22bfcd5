// Stand-in for Minecraft (com.mojang): com.mojang.blaze3d.ProjectionType, written from the addon's callers.
package com.mojang.blaze3d;

public enum ProjectionType {
    PERSPECTIVE,
    ORTHOGRAPHIC
}
