// Stand-in for Minecraft: net.minecraft.client.renderer.texture.SpriteContents, written from the addon's callers.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;
import net.minecraft.client.resources.metadata.animation.FrameSize;
import net.minecraft.resources.Identifier;

public class SpriteContents implements AutoCloseable {
    private final Identifier name;
    private final int width;
    private final int height;

    public SpriteContents(Identifier name, FrameSize size, NativeImage image) {
        this.name = name;
        this.width = size.width();
        this.height = size.height();
    }

    public Identifier name() {
        return name;
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    /**
     * Always false here; Minecraft reports true when animation metadata is present.
     */
    public boolean isAnimated() {
        return false;
    }

    @Override
    public void close() {
    }

    public class AnimationState {
        public boolean needsToDraw() {
            return false;
        }
    }
}
