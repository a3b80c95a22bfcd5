// Stand-in for DataFixerUpper: com.mojang.serialization.DynamicOps, written from the addon's callers.
package com.mojang.serialization;

public class DynamicOps<T> {
}
