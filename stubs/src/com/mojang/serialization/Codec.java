// Stand-in for DataFixerUpper: com.mojang.serialization.Codec, written from the addon's callers.
package com.mojang.serialization;

public class Codec<T> {
}
