// Stand-in for DataFixerUpper: com.mojang.datafixers.util.Pair, written from the addon's callers.
package com.mojang.datafixers.util;

public class Pair<T, U> {
}
