// Stand-in for Fabric: net.fabricmc.fabric.api.transfer.v1.storage.base.CombinedStorage, written from the addon's callers.
package net.fabricmc.fabric.api.transfer.v1.storage.base;

public class CombinedStorage {
}
