// Stand-in for Minecraft (com.mojang): com.mojang.renderpearl.api.device.GpuDevice, written from the addon's callers.
package com.mojang.renderpearl.api.device;

public class GpuDevice {
}
