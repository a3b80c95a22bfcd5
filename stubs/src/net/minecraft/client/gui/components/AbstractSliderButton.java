// Stand-in for Minecraft: net.minecraft.client.gui.components.AbstractSliderButton, written from the addon's callers.
package net.minecraft.client.gui.components;

public class AbstractSliderButton {
}
