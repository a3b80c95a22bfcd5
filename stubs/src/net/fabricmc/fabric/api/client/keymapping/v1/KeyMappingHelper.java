// Stand-in for Fabric: net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper, written from the addon's callers.
package net.fabricmc.fabric.api.client.keymapping.v1;

public class KeyMappingHelper {
}
