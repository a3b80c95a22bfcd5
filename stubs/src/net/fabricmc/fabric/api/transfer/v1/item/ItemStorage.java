// Stand-in for Fabric: net.fabricmc.fabric.api.transfer.v1.item.ItemStorage, written from the addon's callers.
package net.fabricmc.fabric.api.transfer.v1.item;

public class ItemStorage {
}
