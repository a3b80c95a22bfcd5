// Stand-in for Brigadier: com.mojang.brigadier.CommandDispatcher, written from the addon's callers.
package com.mojang.brigadier;

public class CommandDispatcher<T> {
}
