/*
 * Bakes the fixed, opaque meshes of an instrument frame into a static block model. Each fixed
 * draw's texture is resolved to a sprite in the block atlas. tiles splits its quads into pieces
 * whose UVs fit one texture repeat. Every piece is transformed by the draw's pose and emitted into
 * one Fabric mesh with shared lighting metadata. Draws that are not fixed are skipped, and a fixed
 * draw with any blend other than OPAQUE throws.
 */
package com.cytavo.client.render;

import com.hbm.client.model.PaddedSpriteContents;
import com.hbm.client.model.QuadLighting;
import com.mojang.blaze3d.platform.Transparency;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.renderer.v1.Renderer;
import net.fabricmc.fabric.api.client.renderer.v1.mesh.MutableMesh;
import net.fabricmc.fabric.api.client.renderer.v1.mesh.QuadAtlas;
import net.fabricmc.fabric.api.client.renderer.v1.mesh.QuadEmitter;
import net.fabricmc.fabric.api.client.renderer.v1.model.MeshQuadCollection;
import net.fabricmc.fabric.api.util.TriState;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.builders.UVPair;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.SimpleModelWrapper;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.client.resources.model.sprite.SpriteId;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;

import org.joml.Matrix3f;
import org.joml.Vector3f;

public final class InstrumentStaticModels {
	private InstrumentStaticModels() {}
	public static BlockStateModelPart bake(InstrumentCanvas.Frame frame,Material.Baked particle) {
		MutableMesh mesh = Renderer.get().mutableMesh();
		QuadEmitter emitter = mesh.emitter();
		for (var draw : frame.meshes()) {
			if (!draw.fixed()) continue;
			if (draw.surface().blend() != InstrumentCanvas.Blend.OPAQUE)
				throw new IllegalStateException("Blended surface cannot join static panel: " + draw.source());
			var texture = draw.surface().texture().getPath();
			// Drops the first nine and last four characters of the texture path, so
			// "textures/block/dial.png" becomes "block/dial"; a path shorter than thirteen
			// characters throws.
			Identifier spriteId = draw.surface().texture().withPath(texture.substring(9,texture.length() - 4));
			TextureAtlasSprite sprite = Minecraft.getInstance().getAtlasManager()
					.get(new SpriteId(TextureAtlas.LOCATION_BLOCKS,spriteId));
			// Padded sprite contents scale UVs so that 0..1 covers only the unpadded region; any
			// other contents use a scale of 1.
			float uScale = (Object)sprite.contents() instanceof PaddedSpriteContents padded ? padded.uScale() : 1;
			float vScale = (Object)sprite.contents() instanceof PaddedSpriteContents padded ? padded.vScale() : 1;
			var material = new Material.Baked(sprite,false);
			// Shade direction is UP when lighting is off, and full-bright surfaces get light
			// emission 15, which later marks the quad emissive.
			BakedQuad.MaterialInfo info = QuadLighting.copy(BakedQuad.MaterialInfo.of(material,Transparency.TRANSPARENT,-1,
					draw.surface().lighting() ? null : Direction.UP,draw.surface().fullBright() ? 15 : 0),
					1212153856,false);
			// Normals go through the pose's normal matrix and are renormalized after the
			// transform.
			var normalMatrix = draw.pose().normal(new Matrix3f());
			var vertices = draw.vertices();
			// A draw's vertex array holds quads of 32 floats, 8 per corner, in the layout
			// InstrumentRecipe.quad writes.
			for (int at = 0; at < vertices.length; at += 32) {
				// One source quad can expand to several pieces when its UVs cross whole-number
				// boundaries.
				for (var quad : tiles(vertices,at)) {
					var positions = new Vector3f[4];var normals = new Vector3f[4];var uv = new long[4];
					for (int corner = 0; corner < 4; corner++) {
						int v = corner * 8;
						positions[corner] = draw.pose().transformPosition(new Vector3f(quad[v],quad[v + 1],quad[v + 2]));
						normals[corner] = normalMatrix.transform(new Vector3f(quad[v + 5],quad[v + 6],quad[v + 7])).normalize();
						uv[corner] = UVPair.pack(sprite.getU(quad[v + 3] * uScale),sprite.getV(quad[v + 4] * vScale));
					}
					// The cross product of the first three corners picks the nominal face; the
					// fourth corner repeats the third, because tiles emits triangles.
					var cross = new Vector3f(positions[1]).sub(positions[0]).cross(new Vector3f(positions[2]).sub(positions[0]));
					var direction = Direction.getApproximateNearest(cross.x,cross.y,cross.z);
					for (int i = 0; i < 4; i++) {
						emitter.pos(i,positions[i]).normal(i,normals[i])
								.uv(i,sprite.getU(quad[i * 8 + 3] * uScale),sprite.getV(quad[i * 8 + 4] * vScale));
					}
					// All four corners share the draw color, and ambient occlusion is off.
					emitter.color(draw.color(),draw.color(),draw.color(),draw.color()).nominalFace(direction)
							.tag(QuadLighting.fabricTag(info)).atlas(QuadAtlas.ofLocation(sprite.atlasLocation()))
							.chunkLayer(info.layer()).itemRenderType(info.itemRenderType())
							.animated(sprite.contents().isAnimated()).tintIndex(-1)
							.ambientOcclusion(TriState.FALSE).emissive(info.lightEmission() >= 15);
					emitter.shadeDirectionOverride(info.shadeDirectionOverride());
					emitter.emit();
				}
			}
		}
		return new SimpleModelWrapper(new MeshQuadCollection(mesh.immutableCopy()),false,particle);
	}

	/**
	 * Splits the quad at offset into pieces that each lie in one unit UV cell, shifting their UVs
	 * into 0..1 so sprite.getU and getV stay inside the sprite. Each piece is a triangle stored as
	 * a quad with its last corner repeated, so even a quad inside a single cell returns two
	 * pieces.
	 */
	private static List<float[]> tiles(float[] input,int offset) {
		List<double[]> polygon = new ArrayList<>(4);
		double minU=Double.POSITIVE_INFINITY,minV=minU,maxU=Double.NEGATIVE_INFINITY,maxV=maxU;
		for (int i=0;i<4;i++) {
			var vertex = new double[8];
			for (int j=0;j<8;j++) vertex[j] = input[offset+i*8+j];
			polygon.add(vertex);
			minU = Math.min(minU,vertex[3]);maxU = Math.max(maxU,vertex[3]);
			minV = Math.min(minV,vertex[4]);maxV = Math.max(maxV,vertex[4]);
		}
		// Cells run from floor(min) to ceil(max)-1: u from 0.5 to 2.0 gives cells 0 and 1, and u
		// from 0 to 1 gives only cell 0. The max keeps one cell when all u are the same integer.
		int firstU = (int)Math.floor(minU),lastU = Math.max(firstU,(int)Math.ceil(maxU) - 1);
		int firstV = (int)Math.floor(minV),lastV = Math.max(firstV,(int)Math.ceil(maxV) - 1);
		var result = new ArrayList<float[]>();
		for (int u=firstU;u<=lastU;u++) for (int v=firstV;v<=lastV;v++) {
			// Clips in turn against u >= cell, u <= cell+1, v >= cell and v <= cell+1.
			var clipped = cut(cut(cut(cut(polygon,3,u,true),3,u + 1,false),4,v,true),4,v + 1,false);
			// Fewer than three corners means the cell missed the quad or only touched it.
			if (clipped.size() < 3) continue;
			for (int i=1;i+1<clipped.size();i++) {
				var quad = new float[32];
				double[][] corners = {clipped.getFirst(),clipped.get(i),clipped.get(i + 1),clipped.get(i + 1)};
				for (int c=0;c<4;c++) for (int j=0;j<8;j++)
					quad[c * 8 + j] = (float)(corners[c][j] - (j == 3 ? u : j == 4 ? v : 0));
				result.add(quad);
			}
		}
		return result;
	}

	/**
	 * One Sutherland-Hodgman pass against an axis-aligned edge on component 3 (u) or 4 (v); lower
	 * keeps values >= edge, otherwise values <= edge are kept. The walk starts from the last
	 * vertex, so the closing edge is included.
	 */
	private static List<double[]> cut(List<double[]> input,int component,double edge,boolean lower) {
		var output = new ArrayList<double[]>();
		if (input.isEmpty()) return output;
		var a = input.getLast();var ain = lower ? a[component] >= edge : a[component] <= edge;
		for (var b : input) {
			boolean bin = lower ? b[component] >= edge : b[component] <= edge;
			if (ain != bin) {
				// Reached only when one end is inside and the other outside, so the components
				// differ and the divisor is nonzero; all 8 slots are interpolated, including
				// position and normal.
				double t = (edge - a[component]) / (b[component] - a[component]);
				var c = new double[8];
				for (int i=0;i<8;i++) c[i] = a[i] + (b[i] - a[i]) * t;
				output.add(c);
			}
			if (bin) output.add(b);
			a = b;ain = bin;
		}
		return output;
	}
}
