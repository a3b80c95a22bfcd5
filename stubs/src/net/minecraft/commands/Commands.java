// Stand-in for Minecraft: net.minecraft.commands.Commands, written from the addon's callers.
package net.minecraft.commands;

public class Commands {
    public static class CommandSelection {
    }
}
