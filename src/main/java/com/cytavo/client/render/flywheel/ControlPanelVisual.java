/*
 * Draws a control panel's instrument frames as Flywheel instances. request() has the client main
 * thread capture a new frame when the block entity's revision changes, or on every new game tick
 * for panels holding an RBMKDisplay. beforeFrame() and frame() compare the captured frame with the
 * one already applied. apply() turns each non-fixed mesh into one posed model instance or one
 * instance per triangle, reusing unchanged draw slots, and keeps one WorldText per frame text.
 */
package com.cytavo.client.render.flywheel;

import com.hbm.client.render.flywheel.EffectVisuals;
import com.hbm.client.render.flywheel.LightBounds;
import com.hbm.client.render.flywheel.MeshPart;
import com.hbm.client.render.flywheel.PackedQuadMesh;
import com.hbm.client.render.flywheel.WorldText;
import com.hbm.util.GameTime;
import com.cytavo.blockentity.machine.ControlPanelBlockEntity;
import com.cytavo.client.render.InstrumentCanvas;
import com.cytavo.client.render.InstrumentFrames;
import com.cytavo.client.render.InstrumentTriangleInstance;
import com.cytavo.control.controls.RBMKDisplay;

import dev.engine_room.flywheel.api.instance.Instance;
import dev.engine_room.flywheel.api.material.CardinalLightingMode;
import dev.engine_room.flywheel.api.material.Transparency;
import dev.engine_room.flywheel.api.material.WriteMask;
import dev.engine_room.flywheel.api.model.Model;
import dev.engine_room.flywheel.api.visual.DynamicVisual;
import dev.engine_room.flywheel.api.visual.ShaderLightVisual;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.lib.instance.InstanceTypes;
import dev.engine_room.flywheel.lib.instance.PosedInstance;
import dev.engine_room.flywheel.lib.material.CutoutShaders;
import dev.engine_room.flywheel.lib.material.LightShaders;
import dev.engine_room.flywheel.lib.material.SimpleMaterial;
import dev.engine_room.flywheel.lib.material.SimpleMaterialShaders;
import dev.engine_room.flywheel.lib.util.RendererReloadCache;
import dev.engine_room.flywheel.lib.util.ResourceUtil;
import dev.engine_room.flywheel.lib.util.ShaderWarmupRegistry;
import dev.engine_room.flywheel.lib.visual.AbstractDynamicExtentBlockEntityVisual;
import dev.engine_room.flywheel.lib.visual.CulledDynamicVisual;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.phys.AABB;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.jspecify.annotations.Nullable;

public final class ControlPanelVisual extends AbstractDynamicExtentBlockEntityVisual<ControlPanelBlockEntity> implements ShaderLightVisual, CulledDynamicVisual {
	// Unit triangle as one quad; each vertex is x, y, z, u, v, nx, ny, nz
	private static final float[] TRIANGLE = {
			0, 0, 0, 0, 0, 1, 0, 0,
			1, 0, 0, 1, 0, 0, 1, 0,
			0, 1, 0, 0, 1, 0, 0, 1,
			0, 1, 0, 0, 1, 0, 0, 1
	};
	private static final RendererReloadCache<ModelKey, Model> MODELS = new RendererReloadCache<>(ControlPanelVisual::model);

	/**
	 * Draw slots in order; apply() addresses them by index and keeps an instance while its key
	 * still matches.
	 */
	private final ArrayList<Draw> draws = new ArrayList<>();
	private final ArrayList<Label> labels = new ArrayList<>();
	/**
	 * Written by the task that request() posts to the main thread and read by the render side,
	 * hence volatile; applied is the frame last built into draws and labels, compared by
	 * reference.
	 */
	private volatile InstrumentCanvas.@Nullable Frame captured;
	private InstrumentCanvas.@Nullable Frame applied;
	/**
	 * One entry per non-fixed mesh: the mesh last built there, its first draw index and its draw
	 * count; apply() skips a mesh only when the same object sits in the same slot at the same
	 * start.
	 */
	private InstrumentCanvas.@Nullable Mesh[] appliedMeshes = new InstrumentCanvas.Mesh[0];
	private int[] meshStarts = new int[0];
	private int[] meshDrawCounts = new int[0];
	private volatile long requestedRevision = Long.MIN_VALUE;
	private long requestedTick = Long.MIN_VALUE;
	/**
	 * Recomputed on each capture; while set, request() captures again on every new tick even if
	 * the revision is unchanged.
	 */
	private volatile boolean remote;
	private volatile boolean deleted;
	private @Nullable AABB lastLightBounds;
	/**
	 * Scratch matrix shared by frame(), apply() and triangle(); each use resets it with
	 * translation() before multiplying.
	 */
	private final Matrix4f world = new Matrix4f();

	public ControlPanelVisual(VisualizationContext context, ControlPanelBlockEntity entity, float partial) { super(context, entity, partial); request(); }
	private static Model model(ModelKey key) {
		InstrumentCanvas.Surface surface = key.surface();
		SimpleMaterial material = material(surface.blend(), surface.lighting(), surface.depthWrite(), surface.text(), surface.grayscale()).texture(surface.texture()).build();
		return MeshPart.create(PackedQuadMesh.of(key.vertices(), null, null), material).model();
	}
	/**
	 * Three variants per blend, all unlit and depth-writing: the non-text material, and text with
	 * and without grayscale.
	 */
	public static void registerWarmupVariants() {
		for (InstrumentCanvas.Blend blend : InstrumentCanvas.Blend.values()) {
			ShaderWarmupRegistry.register(material(blend, false, true, false, false).variant());
			for (boolean grayscale : new boolean[] { false, true }) ShaderWarmupRegistry.register(material(blend, false, true, true, grayscale).variant());
		}
	}
	/**
	 * The base has no mipmap, overlay or ambient occlusion, smooth shader light, a one-tenth
	 * cutout and backface culling. Text turns culling off and always blends. Non-text ALPHA and
	 * ADDITIVE never write depth; other blends write depth only when depthWrite is set.
	 */
	private static SimpleMaterial.Builder material(InstrumentCanvas.Blend blend, boolean lighting, boolean depthWrite, boolean text, boolean grayscale) {
		SimpleMaterial.Builder builder = SimpleMaterial.builder()
				.mipmap(false).useOverlay(false).light(LightShaders.SMOOTH).ambientOcclusion(false)
				.cutout(CutoutShaders.ONE_TENTH)
				.cardinalLightingMode(lighting ? CardinalLightingMode.CHUNK : CardinalLightingMode.OFF)
				.backfaceCulling(true);
		if (blend == InstrumentCanvas.Blend.ADDITIVE) builder.fog(EffectVisuals.FADE);
		if (text) {
			builder.backfaceCulling(false)
					.transparency(blend == InstrumentCanvas.Blend.ADDITIVE ? Transparency.ORDER_INDEPENDENT_ADDITIVE : Transparency.TRANSLUCENT)
					.writeMask(depthWrite ? WriteMask.COLOR_DEPTH : WriteMask.COLOR);
			if (blend == InstrumentCanvas.Blend.ADDITIVE) builder.cutout(CutoutShaders.OFF);
			if (grayscale) builder.shaders(new SimpleMaterialShaders(ResourceUtil.rl("material/default.vert"), ResourceUtil.rl("material/nametag.frag")));
		} else if (blend == InstrumentCanvas.Blend.ALPHA) {
			builder.transparency(Transparency.ORDER_INDEPENDENT).writeMask(WriteMask.COLOR);
		} else if (blend == InstrumentCanvas.Blend.ADDITIVE) {
			builder.transparency(Transparency.ORDER_INDEPENDENT_ADDITIVE).writeMask(WriteMask.COLOR);
		} else {
			builder.writeMask(depthWrite ? WriteMask.COLOR_DEPTH : WriteMask.COLOR);
		}
		return builder;
	}

	/**
	 * Skips when this revision was already requested and, for remote panels, this tick too. The
	 * capture runs later on the main thread and checks deleted, so a visual removed in between
	 * captures nothing.
	 */
	private void request() {
		long revision = blockEntity.clientRevision();
		long tick = GameTime.ticks();
		if (revision == requestedRevision && (!remote || tick == requestedTick)) return;
		requestedRevision = revision;
		requestedTick = tick;
		Minecraft.getInstance().execute(() -> {
			if (deleted) return;
			remote = blockEntity.panel().controls.stream().anyMatch(control -> control instanceof RBMKDisplay);
			captured = InstrumentFrames.current(blockEntity);
		});
	}

	/**
	 * Rebuilds only when a new frame object arrived. labels now match this frame's texts one to
	 * one, and their poses are rewritten every frame.
	 */
	@Override public void frame(DynamicVisual.Context context) {
		request();
		InstrumentCanvas.Frame frame = captured;
		if (frame == null) return;
		if (applied != frame) {
			apply(frame);
			applied = frame;
			refreshVisibleBounds();
		}
		for (int i = 0; i < labels.size(); i++) {
			labels.get(i).text().write(world.translation(visualPos.getX(), visualPos.getY(), visualPos.getZ()).mul(frame.texts().get(i).pose()));
		}
	}

	@Override public void beforeFrame() {
		request();
		// Refreshing here, before frame() applies the new frame, lets culling use the new bounds
		// at once, since getRenderBoundingBox() reads captured.
		if (captured != applied) refreshVisibleBounds();
		lastLightBounds = LightBounds.sections(lightSections, getRenderBoundingBox().inflate(1), lastLightBounds);
	}

	private void apply(InstrumentCanvas.Frame frame) {
		int count = frame.meshes().size();
		// Grows all three slot arrays together, at least doubling: with 3 slots and 5 meshes the
		// capacity becomes max(5, 6) = 6.
		if (appliedMeshes.length < count) {
			int capacity = Math.max(count, appliedMeshes.length * 2);
			appliedMeshes = Arrays.copyOf(appliedMeshes, capacity);
			meshStarts = Arrays.copyOf(meshStarts, capacity);
			meshDrawCounts = Arrays.copyOf(meshDrawCounts, capacity);
		}
		int index = 0, meshIndex = 0;
		for (InstrumentCanvas.Mesh mesh : frame.meshes()) {
			if (mesh.fixed()) continue;
			// Same mesh at the same start: its draws are still in place, so step over them.
			if (appliedMeshes[meshIndex] == mesh && meshStarts[meshIndex] == index) {
				index += meshDrawCounts[meshIndex++];
				continue;
			}
			int first = index;
			// Named sources become one instance of a shared model; procedural and #clip meshes
			// become one instance per triangle.
			if (!mesh.source().equals("procedural") && !mesh.source().endsWith("#clip")) {
				ModelKey key = new ModelKey(mesh.source(), mesh.surface(), mesh.vertices());
				Draw draw = draw(index++, key, false);
				world.translation(visualPos.getX(), visualPos.getY(), visualPos.getZ()).mul(mesh.pose());
				draw.instance().setTransform(world, world.normal(new Matrix3f()));
				write(draw.instance(), mesh);
			}
			else {
				float[] data = mesh.vertices();
				// Every 32 floats form a quad of four 8-float vertices, drawn as A-B-C and A-C-D;
				// 64 floats give up to four draws, fewer when a triangle is degenerate.
				for (int q = 0; q < data.length; q += 32) {
					index = triangle(index, mesh, q, q + 8, q + 16);
					index = triangle(index, mesh, q, q + 16, q + 24);
				}
			}
			appliedMeshes[meshIndex] = mesh;
			meshStarts[meshIndex] = first;
			meshDrawCounts[meshIndex++] = index - first;
		}
		while (meshIndex < appliedMeshes.length) appliedMeshes[meshIndex++] = null;
		while (draws.size() > index) draws.removeLast().instance().delete();
		for (int i = 0; i < frame.texts().size(); i++) {
			InstrumentCanvas.Text text = frame.texts().get(i);
			// A label's style is fixed when it is created, so a change in additive or fullBright
			// replaces it; otherwise only its contents are set.
			if (i < labels.size() && (labels.get(i).additive() != text.additive() || labels.get(i).fullBright() != text.fullBright())) {
				labels.get(i).text().delete();
				labels.set(i, label(text));
			} else if (i == labels.size()) labels.add(label(text));
			labels.get(i).text().set(text.text(), text.x(), text.y(), text.color());
		}
		while (labels.size() > frame.texts().size()) labels.removeLast().text().delete();
	}
	private Label label(InstrumentCanvas.Text text) {
		return new Label(new WorldText(instancerProvider(), text.additive() ? WorldText.Style.ADDITIVE : WorldText.Style.NORMAL, text.fullBright()), text.additive(), text.fullBright());
	}

	/**
	 * Replaces the draw at index when its key differs and appends when index equals the size.
	 * apply() walks indices upward from zero, so index never passes draws.size().
	 */
	private Draw draw(int index, ModelKey key, boolean triangle) {
		if (index < draws.size() && !draws.get(index).key().equals(key)) {
			draws.get(index).instance().delete();
			draws.set(index, create(key, triangle));
		} else if (index == draws.size()) draws.add(create(key, triangle));
		return draws.get(index);
	}
	/**
	 * Only opaque draws that are not full-bright get the block-breaking overlay.
	 */
	private Draw create(ModelKey key, boolean triangle) {
		PosedInstance instance = triangle
				? instancerProvider().instancer(InstrumentTriangleInstance.TYPE, MODELS.get(key)).createInstance()
				: instancerProvider().instancer(InstanceTypes.POSED, MODELS.get(key)).createInstance();
		return new Draw(key, instance, key.surface().blend() == InstrumentCanvas.Blend.OPAQUE && !key.surface().fullBright());
	}
	private void write(PosedInstance instance, InstrumentCanvas.Mesh mesh) {
		instance.setVisible(true);
		instance.colorArgb(mesh.color())
				.light(mesh.surface().fullBright() ? LightTexture.FULL_BRIGHT : 0);
		instance.overlay(OverlayTexture.NO_OVERLAY);
		instance.setChanged();
	}
	/**
	 * Returns index unchanged for a zero-area triangle, else index + 1. The local matrix has
	 * columns u = B - A, w = C - A, their cross product and A. So the unit corners land on A, B
	 * and C: for A=(0,0,0), B=(2,0,0), C=(0,3,0), u=(2,0,0), w=(0,3,0) and the normal column is
	 * (0,0,6).
	 */
	private int triangle(int index, InstrumentCanvas.Mesh mesh, int vertexA, int vertexB, int vertexC) {
		float[] vertices = mesh.vertices();
		Vector3f origin = new Vector3f(vertices[vertexA], vertices[vertexA + 1], vertices[vertexA + 2]);
		Vector3f u = new Vector3f(vertices[vertexB], vertices[vertexB + 1], vertices[vertexB + 2]).sub(origin);
		Vector3f w = new Vector3f(vertices[vertexC], vertices[vertexC + 1], vertices[vertexC + 2]).sub(origin);
		Vector3f normal = new Vector3f(u).cross(w);
		if (normal.lengthSquared() == 0) return index;
		ModelKey key = new ModelKey("triangle", mesh.surface(), TRIANGLE);
		Draw draw = draw(index++, key, true);
		InstrumentTriangleInstance instance = (InstrumentTriangleInstance)draw.instance();
		Matrix4f local = new Matrix4f()
				.m00(u.x).m01(u.y).m02(u.z).m10(w.x).m11(w.y).m12(w.z)
				.m20(normal.x).m21(normal.y).m22(normal.z)
				.m30(origin.x).m31(origin.y).m32(origin.z);
		world.translation(visualPos.getX(), visualPos.getY(), visualPos.getZ()).mul(mesh.pose()).mul(local);
		// The columns hold the three corners' normals, moved into the mesh pose; each
		// unit-triangle normal selects its own corner's column.
		Matrix3f normals = new Matrix3f()
				.setColumn(0, new Vector3f(vertices[vertexA + 5], vertices[vertexA + 6], vertices[vertexA + 7]))
				.setColumn(1, new Vector3f(vertices[vertexB + 5], vertices[vertexB + 6], vertices[vertexB + 7]))
				.setColumn(2, new Vector3f(vertices[vertexC + 5], vertices[vertexC + 6], vertices[vertexC + 7]));
		mesh.pose().normal(new Matrix3f()).mul(normals, normals);
		instance.setTransform(world, normals);
		// A's UV plus the UV steps to B and C, matching the unit triangle's UVs (0,0), (1,0),
		// (0,1).
		instance.uv(
				vertices[vertexA + 3], vertices[vertexA + 4],
				vertices[vertexB + 3] - vertices[vertexA + 3], vertices[vertexB + 4] - vertices[vertexA + 4],
				vertices[vertexC + 3] - vertices[vertexA + 3], vertices[vertexC + 4] - vertices[vertexA + 4]);
		write(instance, mesh);
		return index;
	}

	/**
	 * Just the block until the first capture; afterwards the frame's block-relative bounds moved
	 * to pos.
	 */
	@Override protected AABB getRenderBoundingBox() {
		InstrumentCanvas.Frame frame = captured;
		return frame == null ? new AABB(pos) : frame.bounds().move(pos);
	}

	@Override public void collectCrumblingInstances(Consumer<Instance> output) {
		for (Draw draw : draws) if (draw.crumbling()) output.accept(draw.instance());
	}

	@Override protected void _delete() {
		deleted = true;
		for (Draw draw : draws) draw.instance().delete();
		for (Label label : labels) label.text().delete();
	}

	/**
	 * Equality and hash use only source and surface. Keys with different vertices therefore share
	 * one cached model, built from whichever vertices came first.
	 */
	private record ModelKey(String source, InstrumentCanvas.Surface surface, float[] vertices) {
		@Override public boolean equals(Object other) { return other instanceof ModelKey key && source.equals(key.source) && surface.equals(key.surface); }
		@Override public int hashCode() { return 31 * source.hashCode() + surface.hashCode(); }
	}

	private record Draw(ModelKey key, PosedInstance instance, boolean crumbling) {
	}
	private record Label(WorldText text, boolean additive, boolean fullBright) {
	}
}
