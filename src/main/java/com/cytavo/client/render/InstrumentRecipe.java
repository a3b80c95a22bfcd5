/*
 * Records an instrument's draw calls as immutable commands and replays them onto an
 * InstrumentCanvas later. Each recording method copies the pose it receives, so a caller can keep
 * mutating one matrix between calls. emit walks the commands in recording order. For each one it
 * sets paint state, then applies its clip planes, then issues a model part, an excluded-model, raw
 * quad or text draw. The shared font's unicode flag is switched for each text command and reset to
 * the canvas default at the end.
 */
package com.cytavo.client.render;

import com.cytavo.client.InstrumentScaleLayouts;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.resources.Identifier;

import org.joml.Matrix4d;

final class InstrumentRecipe {
	enum Face { DEFAULT, CONTROL, UNICODE }
	private record Plane(double x, double y, double z, double w) {}
	/**
	 * Copies the basis matrix and the plane list, so later changes to the caller's matrix or list
	 * do not alter a recorded clip.
	 */
	record Clip(Matrix4d basis,List<Plane> planes) {
		Clip {basis = new Matrix4d(basis);planes = List.copyOf(planes);}
	}
	/**
	 * Every command carries the state that emit passes to canvas.paint before drawing; clip is
	 * null when the command is unclipped.
	 */
	private sealed interface Command permits Part,Except,Geometry,Text {
		Matrix4d pose();InstrumentCanvas.Surface material();int argb();boolean fixed();Clip clip();
	}
	private record Part(Matrix4d pose,InstrumentCanvas.Surface material,int argb,boolean fixed,Clip clip,
			Identifier model,String member) implements Command {}
	private record Except(Matrix4d pose,InstrumentCanvas.Surface material,int argb,boolean fixed,Clip clip,
			Identifier model,Set<String> excluded) implements Command {}
	private record Geometry(Matrix4d pose,InstrumentCanvas.Surface material,int argb,boolean fixed,Clip clip,
			float[] vertices) implements Command {}
	private record Text(Matrix4d pose,InstrumentCanvas.Surface material,int argb,boolean fixed,Clip clip,Face face,
			String value,float x,float y,int wrapWidth) implements Command {}

	private final Matrix4d basis;
	private final boolean staticOnly;
	private final InstrumentCanvas.Font font;
	private final boolean defaultUnicode;
	private final List<Command> commands = new ArrayList<>();
	InstrumentRecipe(InstrumentCanvas canvas) {
		// Basis, static flag and font are read once from the canvas; defaultUnicode is the flag
		// emit restores after drawing text.
		basis = canvas.basis();staticOnly = canvas.staticOnly();font = canvas.font();defaultUnicode = font.getUnicodeFlag();
	}
	/**
	 * Returns a copy so callers cannot change the stored basis.
	 */
	Matrix4d basis() { return new Matrix4d(basis); }
	boolean staticOnly() { return staticOnly; }
	int width(String value,Face face) {
		// Sets the font flag for the face before measuring, because the width depends on which
		// glyph set is active; the flag is left as set.
		font.setUnicodeFlag(unicode(face));return font.getStringWidth(value);
	}
	/**
	 * DEFAULT uses the flag captured at construction, CONTROL forces it off and UNICODE forces it
	 * on.
	 */
	private boolean unicode(Face face) {
		return switch (face) {
			case DEFAULT -> defaultUnicode;
			case CONTROL -> false;
			case UNICODE -> true;
		};
	}
	/**
	 * Each plane's value x·px+y·py+z·pz+w is zero on one edge and positive inside the rectangle;
	 * with left=2 the first plane gives px-2. When xz is true, the top and bottom bounds use z
	 * instead of y, for rectangles lying flat.
	 */
	static Clip rectangle(Matrix4d basis,float left,float top,float right,float bottom,boolean xz) {
		return new Clip(basis,List.of(new Plane(1,0,0,-left),new Plane(-1,0,0,right),
				new Plane(0,xz ? 0 : 1,xz ? 1 : 0,-top),new Plane(0,xz ? 0 : -1,xz ? -1 : 0,bottom)));
	}
	/**
	 * A single plane whose value is y, zero at y=0 and positive above it.
	 */
	static Clip above(Matrix4d basis) { return new Clip(basis,List.of(new Plane(0,1,0,0))); }
	void part(Matrix4d pose,InstrumentCanvas.Surface material,int argb,boolean fixed,Identifier model,String member) {
		part(pose,material,argb,fixed,null,model,member);
	}
	void part(Matrix4d pose,InstrumentCanvas.Surface material,int argb,boolean fixed,Clip clip,Identifier model,String member) {
		commands.add(new Part(new Matrix4d(pose),material,argb,fixed,clip,model,member));
	}
	void parts(Matrix4d pose,InstrumentCanvas.Surface material,int argb,boolean fixed,Identifier model,String... members) {
		for (var member : members) part(pose,material,argb,fixed,model,member);
	}
	void except(Matrix4d pose,InstrumentCanvas.Surface material,int argb,Identifier model,String member) {
		// Except commands are always fixed and unclipped, and they exclude exactly the one named
		// member.
		commands.add(new Except(new Matrix4d(pose),material,argb,true,null,model,Set.of(member)));
	}
	void quad(Matrix4d pose,InstrumentCanvas.Surface material,int argb,boolean fixed,Clip clip,double... vertices) {
		// Input is four (x, y, z, u, v) tuples, one per corner in order.
		if (vertices.length != 20) throw new IllegalArgumentException("An instrument quad needs four position/UV tuples");
		// Output is 8 floats per corner: slots 0-4 copy position and UV, slots 5 and 6 stay 0 and
		// slot 7 is set to 1. This gives the normal (0,0,1) that InstrumentStaticModels reads from
		// slots 5-7.
		var interleaved = new float[32];
		for (int vertex = 0; vertex < 4; vertex++) {
			for (int component = 0; component < 5; component++) interleaved[vertex * 8 + component] = (float)vertices[vertex * 5 + component];
			interleaved[vertex * 8 + 7] = 1;
		}
		commands.add(new Geometry(new Matrix4d(pose),material,argb,fixed,clip,interleaved));
	}
	void fan(Matrix4d pose,InstrumentCanvas.Surface material,int argb,double... vertices) {
		// Triangulates a fan around the first vertex and sends each triangle as a quad whose last
		// corner repeats. Five vertices give (0,1,2), (0,2,3) and (0,3,4); fewer than three give
		// nothing, and doubles left over past a multiple of five are ignored.
		for (int vertex = 1; vertex + 1 < vertices.length / 5; vertex++) {
			var quad = new double[20];
			int[] corners = {0,vertex,vertex + 1,vertex + 1};
			for (int corner = 0; corner < 4; corner++)
				System.arraycopy(vertices,corners[corner] * 5,quad,corner * 5,5);
			quad(pose,material,argb,false,null,quad);
		}
	}
	void text(Matrix4d pose,InstrumentCanvas.Surface material,Clip clip,Face face,String value,float x,float y,int color) {
		// A wrapWidth of 0 marks a single-line draw in emit.
		commands.add(new Text(new Matrix4d(pose),material,color,false,clip,face,value,x,y,0));
	}
	void wrapped(Matrix4d pose,InstrumentCanvas.Surface material,String value,int x,int y,int width,int color) {
		// A width of 0 here is also drawn as a single unwrapped line.
		commands.add(new Text(new Matrix4d(pose),material,color,false,null,Face.DEFAULT,value,x,y,width));
	}
	void labels(Matrix4d pose,InstrumentCanvas.Surface material,List<InstrumentScaleLayouts.Label> labels,int color) {
		for (var label : labels) text(pose,material,null,Face.DEFAULT,label.value(),label.x(),label.y(),color);
	}
	void emit(InstrumentCanvas canvas) {
		for (var command : commands) {
			// Paint state is set before the clip planes and the draw call that belong to this
			// command.
			canvas.paint(command.pose(),command.material(),command.argb(),command.fixed());
			var clip = command.clip();
			if (clip != null) for (var plane : clip.planes()) canvas.clipAt(clip.basis(),plane.x(),plane.y(),plane.z(),plane.w());
			switch (command) {
				case Part part -> canvas.part(part.model(),part.member());
				case Except except -> canvas.except(except.model(),except.excluded());
				case Geometry geometry -> canvas.geometry(geometry.vertices());
				case Text text -> {
					font.setUnicodeFlag(unicode(text.face()));
					// Split strings take integer coordinates, so x and y are truncated in that
					// branch.
					if (text.wrapWidth() == 0) font.drawString(text.value(),text.x(),text.y(),text.argb(),false);
					else font.drawSplitString(text.value(),(int)text.x(),(int)text.y(),text.wrapWidth(),text.argb());
				}
			}
		}
		// The command list is not cleared, so emit can replay the same recipe again.
		font.setUnicodeFlag(defaultUnicode);
	}
}
