// Stand-in for Minecraft: net.minecraft.world.level.saveddata.SavedDataType, written from the addon's callers.
package net.minecraft.world.level.saveddata;

import com.mojang.serialization.Codec;
import java.util.function.Supplier;
import net.minecraft.resources.Identifier;

/**
 * What a kind of saved data is called, how a fresh one is made and how it is encoded. The last
 * component is Minecraft's data-fixer type; the addon passes null, and nothing here reads it.
 */
public record SavedDataType<T extends SavedData>(Identifier id, Supplier<T> constructor, Codec<T> codec, Object dataFixType) {
}
