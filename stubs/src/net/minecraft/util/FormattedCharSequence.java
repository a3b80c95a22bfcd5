// Stand-in for Minecraft: net.minecraft.util.FormattedCharSequence, written from the addon's callers.
package net.minecraft.util;

public class FormattedCharSequence {
}
