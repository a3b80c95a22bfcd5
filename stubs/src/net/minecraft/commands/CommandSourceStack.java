// Stand-in for Minecraft: net.minecraft.commands.CommandSourceStack, written from the addon's callers.
package net.minecraft.commands;

public class CommandSourceStack {
}
