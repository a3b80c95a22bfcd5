// Stand-in for DataFixerUpper: com.mojang.serialization.Dynamic, written from the addon's callers.
package com.mojang.serialization;

public class Dynamic<T> {
}
