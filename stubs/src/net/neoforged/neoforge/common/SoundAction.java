// Stand-in for NeoForge: net.neoforged.neoforge.common.SoundAction, the type of SoundActions' constants.
package net.neoforged.neoforge.common;

public record SoundAction(String name) {
}
