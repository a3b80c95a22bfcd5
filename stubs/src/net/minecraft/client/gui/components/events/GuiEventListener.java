// Stand-in for Minecraft: net.minecraft.client.gui.components.events.GuiEventListener, written from the addon's callers.
package net.minecraft.client.gui.components.events;

public class GuiEventListener {
}
