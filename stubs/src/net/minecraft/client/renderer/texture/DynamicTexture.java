// Stand-in for Minecraft: net.minecraft.client.renderer.texture.DynamicTexture, written from the addon's callers.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;
import java.util.function.Supplier;

public class DynamicTexture extends AbstractTexture {
    /**
     * Ignores both arguments, so no GPU texture is made.
     */
    public DynamicTexture(Supplier<String> label, NativeImage image) {
    }
}
