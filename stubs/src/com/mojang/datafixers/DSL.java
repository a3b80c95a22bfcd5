// Stand-in for DataFixerUpper: com.mojang.datafixers.DSL, written from the addon's callers.
package com.mojang.datafixers;

public class DSL {
    public static class TypeReference {
    }
}
