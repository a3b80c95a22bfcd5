// Stand-in for Minecraft (com.mojang): com.mojang.blaze3d.platform.NativeImage, written from the addon's callers.
package com.mojang.blaze3d.platform;

public class NativeImage {
}
