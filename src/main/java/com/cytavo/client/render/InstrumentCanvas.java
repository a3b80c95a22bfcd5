/*
 * Records drawing calls from an immediate-mode style API (matrix stack, colour and texture state,
 * quad and fan batches, font calls, clip planes) as mesh and text entries with a bounding box.
 * Calls mutate the canvas's current matrix and surface state, and each emitted entry snapshots
 * that state with a float copy of the matrix and a rising draw order. Entries flow through mesh or
 * drawString into an Accumulator, and finish turns it into a Frame. A canvas can keep only fixed
 * geometry, only moving geometry, or both, and with clip planes set it cuts geometry and text on
 * the CPU. Models come from a static cache that a static-only canvas needs preloaded.
 */
package com.cytavo.client.render;

import com.hbm.render.loader.GroupObject;
import com.hbm.render.loader.HFRWavefrontObject;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.font.TextRenderable;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FontDescription;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.phys.AABB;

import org.joml.Matrix4d;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public final class InstrumentCanvas {
	public enum Blend { OPAQUE, ALPHA, ADDITIVE }
	/**
	 * Render state for a run of meshes; surface() compares it field by field to decide whether a
	 * new instance is needed.
	 */
	public record Surface(
			Identifier texture,Blend blend,boolean lighting,boolean fullBright,boolean depthWrite,boolean text,
			boolean grayscale
	) {}
	/**
	 * Vertices hold 8 floats per vertex (x, y, z, u, v, normal x, y, z) and 32 per quad; clipped
	 * output carries an identity pose because its positions are already transformed.
	 */
	public record Mesh(float[] vertices,Matrix4f pose,Surface surface,int color,boolean fixed,String source,int order) {}
	/**
	 * drawString creates these with additive false; x and y are in the pose's local units.
	 */
	public record Text(Component text,Matrix4f pose,float x,float y,int color,boolean additive,boolean fullBright,int order) {}
	public record Frame(List<Mesh> meshes,List<Text> texts,AABB bounds) {}
	private static final Identifier WHITE = id("textures/misc/white.png");
	/**
	 * Shared by every canvas and keyed by full identifier; the concurrent map lets loading and
	 * lookups from different threads settle on one instance per id.
	 */
	private static final Map<Identifier, HFRWavefrontObject> MODELS = new ConcurrentHashMap<>();
	private final Accumulator output;
	/**
	 * Aliases of the accumulator's lists, so entries added through output show up here.
	 */
	final List<Mesh> meshes;
	final List<Text> texts;
	/**
	 * Holds copies, so in-place changes to matrix never alter a saved level.
	 */
	private final ArrayDeque<Matrix4d> stack = new ArrayDeque<>();
	/**
	 * Planes in the space the matrix maps into, as (a, b, c, d); the kept side is a*x + b*y + c*z
	 * + d >= 0.
	 */
	private final List<org.joml.Vector4d> planes = new ArrayList<>();
	private static final double[] EMPTY_VERTICES = new double[0];
	/**
	 * Eight doubles per pending vertex, reused across batches; it grows and never shrinks.
	 */
	private double[] pending = EMPTY_VERTICES;
	private int pendingVertices;
	private final Matrix4d basis;
	private Matrix4d matrix;
	private Identifier texture = WHITE;
	private Blend blend = Blend.OPAQUE;
	private boolean textured = true;
	private boolean lighting = true;
	private boolean fullBright;
	private boolean depthWrite = true;
	private boolean fixed;
	/**
	 * -1 is 0xFFFFFFFF, opaque white.
	 */
	private int color = -1;
	private boolean textSurface;
	private boolean grayscale;
	private Surface preparedSurface;
	private boolean fan;
	private final boolean staticOnly;
	private final boolean dynamicOnly;
	/**
	 * Selects the fixedPart table and the nixie blend override in surface().
	 */
	private String kind;
	private int drawOrder;
	void kind(String value) { kind = value; }
	void startOrder(int value) { drawOrder = value; }
	/**
	 * Uses a fresh accumulator and keeps moving geometry as well.
	 */
	InstrumentCanvas(Matrix4d transform,boolean staticOnly) {
		this(transform,staticOnly,false,new Accumulator());
	}
	InstrumentCanvas(Matrix4d transform,boolean staticOnly,boolean dynamicOnly,Accumulator output) {
		basis = new Matrix4d(transform);
		matrix = new Matrix4d(transform);
		this.staticOnly = staticOnly;
		this.dynamicOnly = dynamicOnly;
		this.output = output;
		meshes = output.meshes;
		texts = output.texts;
		// Continues numbering in a shared accumulator: one already holding 3 meshes and 2 texts
		// makes this canvas start at 5.
		drawOrder = meshes.size() + texts.size();
	}
	public static Identifier id(String path) {
		return Identifier.fromNamespaceAndPath("cytavo",path);
	}
	public static void clearModels() {
		MODELS.clear();
	}
	/**
	 * Eagerly loads instrument models; put replaces any cached entry for the same id, so calling
	 * this again reloads them.
	 */
	public static void preloadModels(ResourceManager resources) {
		for (String name : List.of(
				"button_push",
				"button_emergency_push",
				"button_encased_push",
				"switch_toggle",
				"switch_rotary_toggle",
				"slider_vertical",
				"knob_control",
				"display_seven_seg",
				"dial_large",
				"dial_square",
				"indicator_lamp"
		)) preload(resources,id("models/control_panel/"+name+".obj"));
		for (String name : List.of(
				"nixie",
				"starboundswitchlol",
				"starboundbuttonlol",
				"textindicator",
				"meter_vertical",
				"lever"
		)) preload(resources,id("models/control_panel/instruments/"+name+".obj"));
	}
	private static void preload(ResourceManager resources,Identifier id) {
		MODELS.put(id,new HFRWavefrontObject(resources,id));
	}
	/**
	 * Bounds cover every entry in the accumulator, including those added by other canvases sharing
	 * it.
	 */
	public Frame finish() { return output.finish(); }
	/**
	 * Rebuilds a frame from existing entries, recomputing bounds from scratch.
	 */
	static Frame frame(List<Mesh> meshes,List<Text> texts) {
		Accumulator output = new Accumulator();
		for (Mesh mesh : meshes) output.add(mesh);
		for (Text text : texts) output.add(text);
		return output.finish();
	}
	static final class Accumulator {
		final List<Mesh> meshes = new ArrayList<>();
		final List<Text> texts = new ArrayList<>();
		private final Vector3f point = new Vector3f();
		/**
		 * Mins start at 0 and maxes at 1, so the box always contains the unit cube: one point at
		 * (2, -1, 0.5) gives (0, -1, 0) to (2, 1, 1).
		 */
		private double minX,minY,minZ,maxX = 1,maxY = 1,maxZ = 1;
		void add(Mesh mesh) {
			meshes.add(mesh);
			float[] vertices = mesh.vertices();
			// Steps by the 8-float stride and reads only the position at offsets 0 to 2.
			for (int index = 0;index<vertices.length;index += 8) {
				mesh.pose().transformPosition(point.set(vertices[index],vertices[index+1],vertices[index+2]));
				include();
			}
		}
		void add(Text text) {
			texts.add(text);
			var font = Minecraft.getInstance().font;
			// Text extent is the font's width of the component by one line height; its four
			// corners are pushed through the pose at z 0.
			int width = font.width(text.text()), height = font.lineHeight;
			for (int x = 0;x < 2;x++) for (int y = 0;y < 2;y++) {
				text.pose().transformPosition(point.set(text.x()+x*width,text.y()+y*height,0));
				include();
			}
		}
		private void include() {
			minX = Math.min(minX,point.x);
			minY = Math.min(minY,point.y);
			minZ = Math.min(minZ,point.z);
			maxX = Math.max(maxX,point.x);
			maxY = Math.max(maxY,point.y);
			maxZ = Math.max(maxZ,point.z);
		}
		Frame finish() {
			// Copies snapshot the lists, so later adds do not change this frame.
			return new Frame(
					List.copyOf(meshes),List.copyOf(texts),
					new AABB(minX,minY,minZ,maxX,maxY,maxZ));
		}
	}
	/**
	 * Marks following geometry as static; Model render calls overwrite it per group.
	 */
	public void fixed(boolean value) { fixed = value; }
	public boolean staticOnly() { return staticOnly; }
	public void pushMatrix() { stack.push(new Matrix4d(matrix)); }
	/**
	 * ArrayDeque.pop throws NoSuchElementException when there is no matching push.
	 */
	public void popMatrix() { matrix = stack.pop(); }
	public void translate(double x,double y,double z) { matrix.translate(x,y,z); }
	public void scale(double value) { scale(value,value,value); }
	public void scale(double x,double y,double z) { matrix.scale(x,y,z); }
	/**
	 * Angle is in degrees.
	 */
	public void rotate(double angle,double x,double y,double z) { matrix.rotate(Math.toRadians(angle),x,y,z); }
	public void color(float r,float g,float b) { color(r,g,b,1); }
	public void color(float r,float g,float b,float a) { color = packColor(r,g,b,a); }
	/**
	 * Channels are truncated and clamped: color(1, 0.5, 0, 1) gives 255, 127, 0, 255 and packs to
	 * 0xFF7F0000.
	 */
	public static int packColor(float r,float g,float b,float a) {
		return channel(a)<<24|channel(r)<<16|channel(g)<<8|channel(b);
	}
	private static int channel(float value) {
		return Math.min(255,Math.max(0,(int)(value*255)));
	}
	public void texture(Identifier value) { texture = value; }
	/**
	 * Keeps the chosen texture; surface() substitutes WHITE until texturing is enabled again.
	 */
	public void disableTexture2D() { textured = false; }
	public void enableTexture2D() { textured = true; }
	public void disableLighting() { lighting = false; }
	public void enableLighting() { lighting = true; }
	public void fullBright(boolean value) { fullBright = value; }
	public void depthMask(boolean value) { depthWrite = value; }
	public void blend(Blend value) { blend = value; }
	public void clearClip() { planes.clear(); }
	public void clip(double x,double y,double z,double w) {
		// Inverse-transpose moves the plane from current local coordinates into the matrix's
		// target space, where mesh measures already-transformed points; planes outlive push and
		// pop until clearClip or paint.
		planes.add(new Matrix4d(matrix).invert().transpose().transform(new org.joml.Vector4d(x,y,z,w)));
	}
	private Surface surface() {
		// Fixed nixie parts drawn with ALPHA are stored as OPAQUE.
		Blend material = fixed && "NixieDisplay".equals(kind) && blend == Blend.ALPHA
				? Blend.OPAQUE : blend;
		Identifier selected = textured ? texture : WHITE;
		// Reuses the previous instance while nothing changed, so consecutive meshes with equal
		// state share one Surface object.
		if (preparedSurface == null || !preparedSurface.texture().equals(selected)
				|| preparedSurface.blend() != material || preparedSurface.lighting() != lighting
				|| preparedSurface.fullBright() != fullBright || preparedSurface.depthWrite() != depthWrite
				|| preparedSurface.text() != textSurface || preparedSurface.grayscale() != grayscale)
			preparedSurface = new Surface(selected,material,lighting,fullBright,depthWrite,textSurface,grayscale);
		return preparedSurface;
	}
	private HFRWavefrontObject resolveModel(Identifier id) {
		HFRWavefrontObject object = MODELS.get(id);
		if (object == null) {
			// Static-only canvases refuse to load; others load lazily with the game's resource
			// manager, and computeIfAbsent makes concurrent misses load once.
			if (staticOnly) throw new IllegalStateException("Instrument model was not preloaded: "+id);
			object = MODELS.computeIfAbsent(id,key -> new HFRWavefrontObject(Minecraft.getInstance().getResourceManager(),key));
		}
		return object;
	}
	/**
	 * Path is inside the cytavo namespace and includes the extension, as in
	 * "models/control_panel/dial_large.obj".
	 */
	public Model model(String path) { return new Model(resolveModel(id(path))); }
	Matrix4d basis() { return new Matrix4d(basis); }
	/**
	 * Replaces the whole drawing state from a pose and material, forces texturing on and drops all
	 * clip planes, so any clipAt calls must come after it.
	 */
	void paint(Matrix4d pose,Surface material,int argb,boolean isFixed) {
		matrix.set(pose);
		texture = material.texture();
		blend = material.blend();
		lighting = material.lighting();
		fullBright = material.fullBright();
		depthWrite = material.depthWrite();
		textSurface = material.text();
		grayscale = material.grayscale();
		textured = true;
		color = argb;
		fixed = isFixed;
		planes.clear();
	}
	void clipAt(Matrix4d pose,double x,double y,double z,double w) {
		// Same transform as clip, but the plane is given in the supplied pose's space.
		planes.add(new Matrix4d(pose).invert().transpose().transform(new org.joml.Vector4d(x,y,z,w)));
	}
	void part(Identifier model,String member) {
		// Keeps the caller's fixed flag, while Model decides it from the group name.
		if (staticOnly && !fixed || dynamicOnly && fixed) return;
		HFRWavefrontObject object = resolveModel(model);
		mesh(object.groups[object.partId(member)].quads(true),object.source+"#"+member);
	}
	void except(Identifier model,Set<String> excluded) {
		if (staticOnly && !fixed || dynamicOnly && fixed) return;
		HFRWavefrontObject object = resolveModel(model);
		for (GroupObject group : object.groups) if (!excluded.contains(group.name))
			mesh(group.quads(true),object.source+"#"+group.name);
	}
	void geometry(float[] vertices) { mesh(vertices,"procedural"); }
	public final class Model {
		private final HFRWavefrontObject object;
		private Model(HFRWavefrontObject object) { this.object = object; }
		/**
		 * Requires kind to be set; the fixed flag chosen for this part stays in effect afterwards.
		 */
		public void renderPart(String name) {
			int index = object.partId(name);
			fixed = fixedPart(name);
			mesh(object.groups[index].quads(true),object.source+"#"+name);
		}
		public void renderAllExcept(String... names) {
			List<String> excluded = Arrays.asList(names);
			for (GroupObject group : object.groups) if (!excluded.contains(group.name)) {
				fixed = fixedPart(group.name);
				mesh(group.quads(true),object.source+"#"+group.name);
			}
		}
	}
	// Whether a model group belongs to the static (non-animated) part of the instrument
	private boolean fixedPart(String name) {
		// A null kind makes the string switch throw NullPointerException; for IndicatorLampRGB the
		// lamp counts as static only when not drawn additively, and for TextIndicator everything
		// is static except Plane.001 drawn additively.
		return switch (kind) {
            case "NixieDisplay" -> !name.equals("Tube") && !name.equals("ClipPlane");
            case "ButtonPush" -> name.equals("base") || name.equals("btn_base");
            case "ButtonEmergencyPush","ButtonEncasedPush","SwitchToggle","SwitchRotaryToggle","SliderVertical",
			     "KnobControl","DialLarge","DialSquare","IndicatorLamp" -> name.equals("base");
            case "IndicatorLampRGB" -> name.equals("base") || name.equals("lamp") && blend != Blend.ADDITIVE;
            case "MeterVertical" -> name.equals("Base") || name.equals("Needle");
            case "TextIndicator" -> !name.equals("Plane.001") || blend != Blend.ADDITIVE;
            case "LeverHorizontal", "LeverVertical" -> !name.equals("Lever");
            case "LargeButton" -> !name.equals("Circle.001");
            case "LargeSwitch" -> !name.equals("Switch");
            case "DisplaySevenSeg" -> name.equals("base") || name.equals("border");
            default -> throw new IllegalArgumentException("Unknown instrument mesh: "+kind);
        };
	}
	private void mesh(float[] vertices,String source) {
		// staticOnly keeps only fixed geometry, dynamicOnly only moving geometry, and with both
		// false everything passes.
		if (staticOnly && !fixed || dynamicOnly && fixed) return;
		if (planes.isEmpty()) {
			// Unclipped vertices stay in local space next to a float snapshot of the matrix.
			output.add(new Mesh(vertices,new Matrix4f(matrix),surface(),color,fixed,source,drawOrder++));
			return;
		}
		// With clip planes active, quads are transformed here, clipped and re-emitted as triangles in world space
		org.joml.Matrix3d normalMatrix = matrix.normal(new org.joml.Matrix3d());
		org.joml.Vector3d point = new org.joml.Vector3d();
		org.joml.Vector3d normal = new org.joml.Vector3d();
		// Expects the array in whole quads of 32 floats.
		for (int q = 0;q < vertices.length;q += 32) {
			List<double[]> polygon = new ArrayList<>(4);
			for (int v = 0;v<4;v++) {
				int at = q+v*8;
				matrix.transformPosition(point.set(vertices[at],vertices[at+1],vertices[at+2]));
				normalMatrix.transform(normal.set(vertices[at+5],vertices[at+6],vertices[at+7])).normalize();
				polygon.add(new double[]{
						point.x,point.y,point.z,vertices[at+3],vertices[at+4],normal.x,normal.y,normal.z});
			}
			// Each plane cuts the result of the previous one, so a quad can grow to a pentagon or
			// vanish.
			for (org.joml.Vector4d plane : planes) polygon = clip(polygon,plane);
			// Fan triangulation gives n - 2 triangles, each stored as a quad with its last corner
			// repeated: a pentagon yields 3 meshes, an empty polygon none.
			for (int v = 1;v+1 < polygon.size();v++) {
				float[] triangle = new float[32];
				double[][] corners = {
						polygon.getFirst(),polygon.get(v),polygon.get(v+1),polygon.get(v+1)
				};
				for (int i = 0;i<4;i++) for (int j = 0;j<8;j++) triangle[i*8+j] = (float)corners[i][j];
				output.add(new Mesh(triangle,new Matrix4f(),surface(),color,fixed,source+"#clip",drawOrder++));
			}
		}
	}
	// Clips a polygon against one plane, keeping the side with non-negative distance
	private static List<double[]> clip(List<double[]> input,org.joml.Vector4d p) {
		// Sutherland-Hodgman step over one plane.
		List<double[]> output = new ArrayList<>();
		if (input.isEmpty()) return output;
		// Starting from the last vertex covers the wrap-around edge back to the first.
		double[] a = input.getLast();
		double da = distance(a,p);
		for (double[] b : input) {
			double db = distance(b,p);
			if (da >= 0 != db >= 0) {
				// t is where the distance crosses zero: da = 1 and db = -3 give t = 0.25, and all
				// 8 attributes, uv and normal included, are interpolated.
				double t = da/(da-db);
				double[] intersection = new double[8];
				for (int i = 0;i<8;i++) intersection[i] = a[i]+(b[i]-a[i])*t;
				output.add(intersection);
			}
			// Vertices exactly on the plane are kept.
			if (db >= 0) output.add(b);
			a = b;
			da = db;
		}
		return output;
	}
	private static double distance(double[] v,org.joml.Vector4d p) {
		return v[0]*p.x+v[1]*p.y+v[2]*p.z+p.w;
	}
	public void startDrawingQuads() { pendingVertices = 0; fan = false; }
	public void startFan() { pendingVertices = 0; fan = true; }
	public void addVertexWithUV(double x,double y,double z,double u,double v) {
		// Growth example: the first vertex grows the empty buffer to 32 doubles (4 vertices); the
		// fifth needs 40 and doubles it to 64.
		int at = pendingVertices++*8;
		if (at+8 > pending.length) pending = Arrays.copyOf(pending,Math.max(32,Math.max(at+8,pending.length*2)));
		pending[at] = x;
		pending[at+1] = y;
		pending[at+2] = z;
		pending[at+3] = u;
		pending[at+4] = v;
		// Procedural vertices get normal (0, 0, 1).
		pending[at+5] = 0;
		pending[at+6] = 0;
		pending[at+7] = 1;
	}
	public void draw() {
		if (fan) {
			// Each fan triangle is emitted as a quad with a repeated last vertex
			for (int index = 1;index+1 < pendingVertices;index++) emit(0,index,index+1,index+1);
		} else {
			// Throws before the reset, so the pending count survives.
			if (pendingVertices%4 != 0) throw new IllegalStateException(
					"Incomplete instrument quad: "+pendingVertices);
			for (int index = 0;index < pendingVertices;index += 4)
				emit(index,index+1,index+2,index+3);
		}
		// The fan flag is left as is, so a batch without a start call keeps the same mode.
		pendingVertices = 0;
	}
	private void emit(int a,int b,int c,int d) {
		float[] data = new float[32];
		copyVertex(a,data,0);
		copyVertex(b,data,8);
		copyVertex(c,data,16);
		copyVertex(d,data,24);
		// Going through mesh applies the static and dynamic filters and the clip planes.
		mesh(data,"procedural");
	}
	private void copyVertex(int source,float[] target,int at) {
		int start = source*8;
		for (int component = 0;component<8;component++)
			target[at+component] = (float)pending[start+component];
	}
	public void coloredQuad(double... values) {
		if (values.length != 24) throw new IllegalArgumentException("Expected four colored vertices");
		int previous = color;
		// Six values per vertex (x, y, z, u, v, colour); only the first vertex's colour, cast to
		// int, colours the whole quad, and the previous colour is restored afterwards.
		color = (int)values[5];
		startDrawingQuads();
		for (int i = 0;i<24;i += 6) addVertexWithUV(values[i],values[i+1],values[i+2],values[i+3],values[i+4]);
		draw();
		color = previous;
	}
	public Font font() { return new Font(); }
	public final class Font {
		/**
		 * Static-only canvases never touch the game font, so height is 0.
		 */
		public final int FONT_HEIGHT = staticOnly ? 0 : Minecraft.getInstance().font.lineHeight;
		private boolean unicode = !staticOnly && Minecraft.getInstance().options.forceUnicodeFont().get();
		public boolean getUnicodeFlag() { return unicode; }
		public void setUnicodeFlag(boolean value) { unicode = value; }
		private MutableComponent component(String text) {
			// Picks the default-namespace "uniform" font when the unicode flag is on, otherwise
			// cytavo's control_default.
			return Component.literal(text).withStyle(Style.EMPTY.withFont(
					new FontDescription.Resource(unicode
							? Identifier.withDefaultNamespace("uniform")
							: id("control_default"))));
		}
		public int getStringWidth(String text) {
			return staticOnly ? 0 : Minecraft.getInstance().font.width(component(text));
		}
		public void drawString(String text,float x,float y,int argb) {
			drawString(text,x,y,argb,false);
		}
		public void drawString(String text,float x,float y,int argb,boolean shadow) {
			if (staticOnly || text.isEmpty()) return;
			if (shadow) throw new IllegalArgumentException("Instrument text has no authored shadow");
			// An alpha byte below 4 counts as opaque: 0x00FF0000 becomes 0xFFFF0000, while
			// 0x80FF0000 is unchanged.
			int rgba = (argb & 0xfc000000) == 0 ? argb|0xff000000 : argb;
			// A Text entry is kept only without clip planes, additive blending or disabled depth
			// writes; otherwise the text becomes glyph quads.
			if (planes.isEmpty() && blend != Blend.ADDITIVE && depthWrite)
				output.add(new Text(component(text),new Matrix4f(matrix),x,y,rgba,false,
						fullBright,drawOrder++));
			else clippedText(component(text),x,y,rgba);
		}
		public void drawSplitString(String text,int x,int y,int width,int argb) {
			if (staticOnly) return;
			int line = 0;
			// Wraps by pixel width; each line's code points are rebuilt into a plain string,
			// restyled in drawString and offset by FONT_HEIGHT.
			for (var chars : Minecraft.getInstance().font.split(component(text),width)) {
				StringBuilder value = new StringBuilder();
				chars.accept((index,style,codepoint) -> {
					value.appendCodePoint(codepoint);
					return true;
				});
				drawString(value.toString(),x,y+line++*FONT_HEIGHT,argb);
			}
		}
	}
	// Renders text as glyph quads so that clip planes and blending apply to it
	private void clippedText(Component component,float x,float y,int argb) {
		// textSurface and grayscale are not saved; both end as false.
		Identifier savedTexture = texture;
		Blend savedBlend = blend;
		boolean savedLighting = lighting;
		boolean savedFixed = fixed;
		boolean savedDepth = depthWrite;
		texture = WHITE;
		lighting = false;
		// Glyph quads count as moving geometry and are unlit.
		fixed = false;
		textSurface = true;
		// OPAQUE becomes ALPHA so glyph coverage blends; ADDITIVE stays.
		if (blend == Blend.OPAQUE) blend = Blend.ALPHA;
		Minecraft.getInstance().font.prepareText(component.getVisualOrderText(),x,y,argb,false,false,0)
				.visit(new net.minecraft.client.gui.Font.GlyphVisitor() {
					public void acceptRenderable(TextRenderable glyph) {
						net.minecraft.client.renderer.rendertype.RenderType type = glyph.renderType(
								net.minecraft.client.gui.Font.DisplayMode.NORMAL);
						// Each glyph brings its own texture from the render type's Sampler0
						// binding, and the grayscale text pipeline sets grayscale.
						texture = ((RenderSetup.TextureBinding)type.state.textures.get("Sampler0")).location();
						grayscale = type.pipeline() == net.minecraft.client.renderer.RenderPipelines.TEXT_GRAYSCALE;
						GlyphCapture capture = new GlyphCapture();
						// Rendering with an identity matrix keeps glyph vertices in text-local
						// units; mesh later applies the canvas matrix and clip planes.
						glyph.render(new Matrix4f(),capture,LightTexture.FULL_BRIGHT,false);
						capture.flush();
					}
				});
		texture = savedTexture;
		blend = savedBlend;
		lighting = savedLighting;
		fixed = savedFixed;
		depthWrite = savedDepth;
		textSurface = false;
		grayscale = false;
	}
	/**
	 * Only position, uv and colour are used from the glyph's vertex stream.
	 */
	private final class GlyphCapture implements VertexConsumer {
		private final List<float[]> vertices = new ArrayList<>();
		private int glyphColor;
		@Override
		public VertexConsumer addVertex(float x,float y,float z) {
			vertices.add(new float[]{x,y,z,0,0,0,0,1});
			return this;
		}
		public VertexConsumer setColor(int r,int g,int b,int a) {
			glyphColor = a<<24|r<<16|g<<8|b;
			return this;
		}
		@Override
		public VertexConsumer setColor(int color) {
			glyphColor = color;
			return this;
		}
		@Override
		public VertexConsumer setUv(float u,float v) {
			// Writes into the last added vertex, so addVertex must come first; on an empty list
			// getLast throws NoSuchElementException.
			float[] vertex = vertices.getLast();
			vertex[3] = u;
			vertex[4] = v;
			return this;
		}
		public VertexConsumer setUv1(int u,int v) { return this; }
		public VertexConsumer setUv2(int u,int v) { return this; }
		public VertexConsumer setUv3(float u,float v) { return this; }
		public VertexConsumer setNormal(float x,float y,float z) { return this; }
		public VertexConsumer setLineWidth(float value) { return this; }
		void flush() {
			// The last colour set applies to every quad; the canvas colour is swapped in so mesh
			// records it, then restored.
			int savedColor = color;
			color = glyphColor;
			if (vertices.size()%4 != 0) throw new IllegalStateException("Incomplete instrument glyph");
			for (int at = 0;at < vertices.size();at += 4) {
				float[] quad = new float[32];
				for (int c = 0;c<4;c++) System.arraycopy(vertices.get(at+c),0,quad,c*8,8);
				mesh(quad,"glyph#clip");
			}
			color = savedColor;
		}
	}
}
