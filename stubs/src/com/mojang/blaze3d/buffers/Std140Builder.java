// Stand-in for Minecraft (com.mojang): com.mojang.blaze3d.buffers.Std140Builder, written from the addon's callers.
package com.mojang.blaze3d.buffers;

public class Std140Builder {
}
