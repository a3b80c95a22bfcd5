// Stand-in for Fabric: net.fabricmc.fabric.api.transfer.v1.storage.StorageView, written from the addon's callers.
package net.fabricmc.fabric.api.transfer.v1.storage;

public interface StorageView<T> {
}
