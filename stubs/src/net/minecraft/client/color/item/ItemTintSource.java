// Stand-in for Minecraft: net.minecraft.client.color.item.ItemTintSource, written from the callers (NeoForge's RegisterColorHandlersEvent.ItemTintSources).
package net.minecraft.client.color.item;

/** Client only: a source of an item model layer's tint. */
public interface ItemTintSource {
}
