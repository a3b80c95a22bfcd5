/*
 * Records what a renderer writes into a vertex consumer so tests can inspect it afterwards.
 * addVertex appends a fresh Vertex, and every setter after it writes into the last one appended.
 * Setters must therefore follow an addVertex, or getLast throws on the empty list. UV1, UV3 and
 * line width are accepted and dropped.
 */
package com.cytavo.client.render;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

/** A vertex consumer that keeps what it is given, one vertex per addVertex. */
final class Recorded implements VertexConsumer {
	static final class Vertex {
		float x, y, z, u, v, nx, ny, nz;
		int color, light;
	}

	final List<Vertex> vertices = new ArrayList<>();

	private Vertex last() {
		return vertices.getLast();
	}

	@Override
	public VertexConsumer addVertex(float x, float y, float z) {
		Vertex vertex = new Vertex();
		vertex.x = x;
		vertex.y = y;
		vertex.z = z;
		vertices.add(vertex);
		return this;
	}

	@Override
	public VertexConsumer setColor(int red, int green, int blue, int alpha) {
		// Packs into ARGB: red 0x12, green 0x34, blue 0x56 and alpha 0xFF give 0xFF123456.
		return setColor(alpha << 24 | red << 16 | green << 8 | blue);
	}

	@Override
	public VertexConsumer setColor(int color) {
		last().color = color;
		return this;
	}

	@Override
	public VertexConsumer setUv(float u, float v) {
		last().u = u;
		last().v = v;
		return this;
	}

	@Override
	public VertexConsumer setUv1(int u, int v) {
		return this;
	}

	@Override
	public VertexConsumer setUv2(int u, int v) {
		// Packs v into the high 16 bits and u into the low ones: u 240 and v 15 give 0x000F00F0.
		return setLight(v << 16 | u);
	}

	@Override
	public VertexConsumer setUv3(float u, float v) {
		return this;
	}

	@Override
	public VertexConsumer setNormal(float x, float y, float z) {
		last().nx = x;
		last().ny = y;
		last().nz = z;
		return this;
	}

	@Override
	public VertexConsumer setLineWidth(float width) {
		return this;
	}

	@Override
	public VertexConsumer setLight(int light) {
		last().light = light;
		return this;
	}
}
