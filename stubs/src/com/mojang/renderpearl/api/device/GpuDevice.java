// Stand-in for Minecraft (com.mojang): com.mojang.renderpearl.api.device.GpuDevice, written from the addon's callers.
package com.mojang.renderpearl.api.device;

import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.commands.CommandEncoder;
import com.mojang.renderpearl.api.textures.GpuTexture;
import com.mojang.renderpearl.api.textures.GpuTextureView;
import java.nio.ByteBuffer;
import java.util.function.Supplier;

public interface GpuDevice {
    CommandEncoder createCommandEncoder();

    GpuBuffer createBuffer(Supplier<String> label, int usage, ByteBuffer data);

    GpuTexture createTexture(String label, int usage, GpuFormat format, int width, int height, int depthOrLayers, int mipLevels);

    GpuTexture createTexture(Supplier<String> label, int usage, GpuFormat format, int width, int height, int depthOrLayers, int mipLevels);

    GpuTextureView createTextureView(GpuTexture texture);

    GpuTextureView createTextureView(GpuTexture texture, int baseMipLevel, int mipLevels);

    DeviceInfo getDeviceInfo();

    interface DeviceInfo {
        Limits limits();
    }

    interface Limits {
        int minUniformOffsetAlignment();
    }
}
