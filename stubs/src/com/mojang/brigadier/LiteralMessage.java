// Stand-in for Brigadier: com.mojang.brigadier.LiteralMessage, written from the addon's callers.
package com.mojang.brigadier;

public record LiteralMessage(String getString) implements Message {
    @Override
    public String toString() {
        return getString;
    }
}
