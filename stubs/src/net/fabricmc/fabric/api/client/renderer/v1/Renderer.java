// Stand-in for Fabric: net.fabricmc.fabric.api.client.renderer.v1.Renderer, written from the addon's callers.
package net.fabricmc.fabric.api.client.renderer.v1;

public class Renderer {
}
