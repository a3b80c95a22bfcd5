// Stand-in for DataFixerUpper: com.mojang.datafixers.util.Unit, written from the addon's callers.
package com.mojang.datafixers.util;

public enum Unit {
    INSTANCE
}
