// Stand-in for Fabric: net.fabricmc.fabric.api.client.renderer.v1.sprite.SpriteFinder, written from the addon's callers.
package net.fabricmc.fabric.api.client.renderer.v1.sprite;

public class SpriteFinder {
}
