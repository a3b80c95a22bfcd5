// Stand-in for Minecraft: net.minecraft.client.resources.model.geometry.BakedQuad, written from the addon's callers.
package net.minecraft.client.resources.model.geometry;

import com.mojang.blaze3d.platform.Transparency;
import net.minecraft.client.renderer.chunk.ChunkSectionLayer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.core.Direction;
import org.joml.Vector3fc;

public record BakedQuad(Vector3fc position0, Vector3fc position1, Vector3fc position2, Vector3fc position3,
        long packedUV0, long packedUV1, long packedUV2, long packedUV3, Direction direction, MaterialInfo materialInfo) {
    public Vector3fc position(int vertex) {
        return switch (vertex) {
            case 0 -> position0;
            case 1 -> position1;
            case 2 -> position2;
            default -> position3;
        };
    }

    public long packedUV(int vertex) {
        return switch (vertex) {
            case 0 -> packedUV0;
            case 1 -> packedUV1;
            case 2 -> packedUV2;
            default -> packedUV3;
        };
    }

    public record MaterialInfo(TextureAtlasSprite sprite, Transparency transparency, int tintIndex, Direction lightFace,
            int lightEmission) {
        public static MaterialInfo of(Material.Baked material, Transparency transparency, int tintIndex, Direction lightFace,
                int lightEmission) {
            return new MaterialInfo(material.sprite(), transparency, tintIndex, lightFace, lightEmission);
        }

        /** The chunk layer the quads go in: solid, cutout for transparent pixels, or translucent. */
        public ChunkSectionLayer layer() {
            return switch (transparency) {
                case NONE -> ChunkSectionLayer.SOLID;
                case TRANSPARENT -> ChunkSectionLayer.CUTOUT;
                case TRANSLUCENT -> ChunkSectionLayer.TRANSLUCENT;
            };
        }

        /** The render type the quads draw with as part of an item. */
        public RenderType itemRenderType() {
            // Always null in this stub, where Minecraft returns an actual render type.
            return null;
        }

        /** The face the quads are shaded as, whatever their own facing (the light face). */
        public Direction shadeDirectionOverride() {
            return lightFace;
        }
    }
}
