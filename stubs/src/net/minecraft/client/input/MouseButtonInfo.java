// Stand-in for Minecraft: net.minecraft.client.input.MouseButtonInfo, written from the addon's callers.
package net.minecraft.client.input;

public record MouseButtonInfo(int button, int modifiers) implements InputWithModifiers {
}
