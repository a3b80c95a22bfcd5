// Stand-in for Fabric: net.fabricmc.fabric.api.transfer.v1.storage.Storage, written from the addon's callers.
package net.fabricmc.fabric.api.transfer.v1.storage;

public interface Storage<T> {
}
