// Stand-in for Minecraft: net.minecraft.commands.CommandBuildContext, written from the addon's callers.
package net.minecraft.commands;

public class CommandBuildContext {
}
