// Stand-in for DataFixerUpper: com.mojang.serialization.MapCodec, written from the addon's callers.
package com.mojang.serialization;

public class MapCodec<T> {
}
