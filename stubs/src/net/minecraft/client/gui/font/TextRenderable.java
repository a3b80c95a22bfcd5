// Stand-in for Minecraft: net.minecraft.client.gui.font.TextRenderable, written from the addon's callers.
package net.minecraft.client.gui.font;

import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.rendertype.RenderType;
import org.joml.Matrix4f;

public interface TextRenderable {
    RenderType renderType(Font.DisplayMode mode);

    void render(Matrix4f pose, VertexConsumer output, int packedLight, boolean flat);

    float left();

    float top();

    float right();

    float bottom();
}
