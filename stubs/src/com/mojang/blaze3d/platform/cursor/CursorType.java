// Stand-in for Minecraft (com.mojang): com.mojang.blaze3d.platform.cursor.CursorType, written from the addon's callers.
package com.mojang.blaze3d.platform.cursor;

public class CursorType {
}
