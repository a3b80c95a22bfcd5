// Stand-in for Minecraft: net.minecraft.client.Camera, written from the addon's callers.
package net.minecraft.client;

public class Camera {
}
