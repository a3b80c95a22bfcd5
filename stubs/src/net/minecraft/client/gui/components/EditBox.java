// Stand-in for Minecraft: net.minecraft.client.gui.components.EditBox, written from the addon's callers.
package net.minecraft.client.gui.components;

public class EditBox {
}
