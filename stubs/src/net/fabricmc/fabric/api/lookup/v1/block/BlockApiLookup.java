// Stand-in for Fabric: net.fabricmc.fabric.api.lookup.v1.block.BlockApiLookup, written from the addon's callers.
package net.fabricmc.fabric.api.lookup.v1.block;

public class BlockApiLookup<T, U> {
    public static class BlockApiProvider {
    }
}
