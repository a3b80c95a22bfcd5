// Stand-in for Minecraft: net.minecraft.commands.CommandBuildContext, written from the addon's callers.
package net.minecraft.commands;

import net.minecraft.core.HolderLookup;

/** The registries that command arguments read from. */
public interface CommandBuildContext extends HolderLookup.Provider {
}
