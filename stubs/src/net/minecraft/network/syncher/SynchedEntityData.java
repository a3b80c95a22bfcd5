// Stand-in for Minecraft: net.minecraft.network.syncher.SynchedEntityData, written from the addon's callers.
package net.minecraft.network.syncher;

public class SynchedEntityData {
    public static class Builder {
    }
    public static class DataValue {
    }
}
