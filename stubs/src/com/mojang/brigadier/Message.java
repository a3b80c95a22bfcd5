// Stand-in for Brigadier: com.mojang.brigadier.Message, written from the addon's callers.
package com.mojang.brigadier;

/** A text of a command error. */
public interface Message {
    String getString();
}
