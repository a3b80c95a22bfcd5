// Stand-in for Minecraft: net.minecraft.commands.CommandSource, written from the addon's callers.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

/** Who receives the feedback of a command. */
@FunctionalInterface
public interface CommandSource {
    /** Drops all feedback. */
    CommandSource NULL = _ -> {
    };

    void sendSystemMessage(Component message);
}
