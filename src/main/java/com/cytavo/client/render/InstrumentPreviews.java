/*
 * Draws flat GUI previews of control panel instruments into a rectangle, dimmed when selected.
 * draw() picks a path by control type: graphs get a sample plot, drawings and horizontal meters
 * replay InstrumentDraws previews scaled to pixels, and labels and text displays render scaled
 * font text. Digit displays tile texture strips, RBMK displays show a texture window with an
 * outline, and other controls draw their texture() image. Every shape ends in surface(), which
 * freezes the current pose, computes screen bounds clipped to the active scissor and queues a
 * Surface element that emits textured vertices with the GUI_TEXTURED pipeline.
 */
package com.cytavo.client.render;

import com.cytavo.control.Control;
import com.cytavo.control.PanelLayout;
import com.cytavo.control.controls.DialLarge;
import com.cytavo.control.controls.DisplaySevenSeg;
import com.cytavo.control.controls.DisplayText;
import com.cytavo.control.controls.Drawing;
import com.cytavo.control.controls.InstrumentValues;
import com.cytavo.control.controls.Label;
import com.cytavo.control.controls.MeterHorizontal;
import com.cytavo.control.controls.MeterVertical;
import com.cytavo.control.controls.NixieDisplay;
import com.cytavo.control.controls.RBMKDisplay;
import com.cytavo.control.controls.TextIndicator;
import com.cytavo.control.graph.GraphControl;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.TextureSetup;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.state.gui.GuiElementRenderState;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.DyeColor;

import org.joml.Matrix3x2f;
import org.joml.Matrix3x2fc;
import org.joml.Matrix4f;
import org.joml.Vector2f;
import org.joml.Vector3f;
import org.jspecify.annotations.Nullable;

/**
 * Draws flat GUI previews of control panel instruments.
 */
public final class InstrumentPreviews {
	/**
	 * Path prefix for textures kept with the integrated instrument set, used by several texture()
	 * cases.
	 */
	private static final String INTEGRATED = "textures/_integrated/control_panel/instruments/";
	private InstrumentPreviews() { }

	/**
	 * draw() reads this footprint as min x, min y, max x, max y in panel units.
	 */
	public static float[] box(Control control) {
		return PanelLayout.footprint(control).toArray();
	}

	/**
	 * Maps the registry name to a texture path; meter_v picks its image by needleOffset, the three
	 * solid-texture cases are drawn procedurally, and any other name throws
	 * IllegalArgumentException.
	 */
	public static Identifier texture(Control control) {
		String path = switch(control.registryName) {
			case "button_push" -> "textures/models/control_panel/button_push_gui.png";
			case "button_emergency_push" -> "textures/models/control_panel/button_emergency_push_gui.png";
			case "button_encased_push" -> "textures/models/control_panel/button_encased_push_gui.png";
			case "switch_toggle" -> "textures/models/control_panel/switch_toggle_gui.png";
			case "switch_rotary_toggle" -> "textures/models/control_panel/switch_rotary_toggle_gui.png";
			case "slider_vertical" -> "textures/models/control_panel/slider_vertical_gui.png";
			case "knob_control" -> "textures/models/control_panel/knob_control_gui.png";
			case "display_7seg", "display_text", "label" -> "textures/models/control_panel/display_7seg_gui.png";
			case "dial_square" -> "textures/models/control_panel/dial_square_gui.png";
			case "dial_large" -> "textures/models/control_panel/dial_large_gui.png";
			case "indicator_lamp", "indicator_lamp_rgb" -> "textures/models/control_panel/indicator_lamp_gui.png";
			case "cytavo_nixie" -> INTEGRATED+"nixie.png";
			case "cytavo_sbswitch" -> INTEGRATED+"starboundswitchlol.png";
			case "cytavo_sbbutton" -> INTEGRATED+"starboundbuttonlol.png";
			case "cytavo_textindicator" -> INTEGRATED+"textindicator.png";
			case "cytavo_rbmk" -> INTEGRATED+"rbmk.png";
			case "cytavo_meter_v" -> INTEGRATED+"meter_vertical_"+((MeterVertical)control).needleOffset+".png";
			case "cytavo_lever_h" -> INTEGRATED+"lever_horizontal.png";
			case "cytavo_lever_v" -> INTEGRATED+"lever_vertical.png";
			case "cytavo_graph", "cytavo_meter_h", "cytavo_drawing_box" -> "textures/solid.png";
			default -> throw new IllegalArgumentException("Unknown instrument preview: "+control.registryName);
		};
		return InstrumentCanvas.id(path);
	}

	public static void draw(Control control,GuiGraphicsExtractor graphics,int x,int y,int width,int height,boolean selected) {
		// An empty label draws nothing, not even a background.
		if(control instanceof Label label&&label.text.isEmpty())return;
		// Selection dims only the second (green) colour channel to 0.8, giving a magenta tint.
		float v = selected?0.8f:1f;
		int tint = InstrumentCanvas.packColor(1f,v,1f,1f);
		if(control instanceof GraphControl graph) { graph(graph,graphics,x,y,width,height,v); return; }
		if(control instanceof Drawing drawing) { procedural(control,graphics,x,y,width/drawing.width(),height/drawing.height(),v); return; }
		if(control instanceof MeterHorizontal meter){procedural(control,graphics,x,y,(float)width/meter.length(),height,v);return;}
		if(control instanceof Label||control instanceof DisplayText) {
			// sx and sy are pixels per footprint unit; the text is placed at the control's
			// position relative to the footprint's minimum corner.
			float[]box=box(control);float sx=width/(box[2]-box[0]),sy=height/(box[3]-box[1]);
			// Text displays get a dark backing quad; labels draw text only.
			if(control instanceof DisplayText)quad(graphics,InstrumentCanvas.id("textures/misc/white.png"),x,y,x+width,y+height,0,0,1,1,InstrumentCanvas.packColor(.2f,selected?0.1f:0.2f,.2f,1));
			String text=control instanceof Label l?l.text:control.getVar(InstrumentValues.TEXT).value();
			int color=control instanceof Label l?InstrumentCanvas.packColor(l.color[0],l.color[1]*(selected?0.5f:1),l.color[2],1):0xFF000000|((DyeColor)control.getVar(InstrumentValues.COLOR).value()).getTextureDiffuseColor();
			// The SCALE config is divided by 500, e.g. 50 gives 0.1, and is then stretched by the
			// pixel ratio.
			float scale=control.getConfig(InstrumentValues.SCALE).value()/500f;
			// The scissor keeps oversized text inside the preview rectangle.
			graphics.enableScissor(x,y,x+width,y+height);
			graphics.pose().pushMatrix();
			graphics.pose().translate(x+(control.posX()-box[0])*sx,y+(control.posY()-box[1])*sy);
			graphics.pose().scale(scale*sx,scale*sy);
			Font font = Minecraft.getInstance().font;
			graphics.text(font,text,0,0,color,false);
			graphics.pose().popMatrix();
			graphics.disableScissor();
		} else if(control instanceof DisplaySevenSeg display) {
			// Splits the width evenly, e.g. 60 px with 3 digits gives three 20 px tiles.
			for(int i = 0; i < display.digitCount(); i++)
				quad(graphics,texture(control),x+(float)width*i/display.digitCount(),y,x+(float)width*(i+1)/display.digitCount(),y+height,0,0,1,1,tint);
		} else if(control instanceof NixieDisplay nixie) {
			// Layout is 0.375 units of end cap on each side plus one unit per digit. E.g. length 4
			// and width 95: span 4.75, edge 7.5, digit 20, so digits sit at 7.5, 27.5, 47.5 and
			// 67.5 and the last ends at width minus edge. Caps use u 0 to 0.222 and 0.778 to 1,
			// and digits use the middle.
			float span = nixie.length()+0.75f;
			float edge = 0.375f/span*width;
			float digit = width/span;
			quad(graphics,texture(control),x,y,x+edge,y+height,0,0,0.22222222f,1,tint);
			quad(graphics,texture(control),x+width-edge,y,x+width,y+height,0.7777778f,0,1,1,tint);
			for(int i = 0; i < nixie.length(); i++) {
				// A single digit is placed right after the left cap, which also avoids dividing by
				// zero.
				float dx = nixie.length() == 1 ? x+edge : x+edge+(width-2*edge-digit)*i/(nixie.length()-1f);
				quad(graphics,texture(control),dx,y,dx+digit,y+height,0.22222222f,0,0.7777778f,1,tint);
			}
		} else if(control instanceof RBMKDisplay rbmk) {
			// Shows a window of the texture: both UV offset and size are halved, then the
			// rectangle is outlined in opaque white.
			quad(graphics,texture(control),x,y,x+width,y+height,rbmk.offsetU/2f,rbmk.offsetV/2f,rbmk.width()/2f+rbmk.offsetU/2f,rbmk.height()/2f+rbmk.offsetV/2f,tint);
			line(graphics,x,y,x+width,y,-1);
			line(graphics,x+width,y,x+width,y+height,-1);
			line(graphics,x+width,y+height,x,y+height,-1);
			line(graphics,x,y+height,x,y,-1);
		} else {
			// Large dials use only the top half of their texture.
			float vMax = control instanceof DialLarge ? 0.5f:1f;
			quad(graphics,texture(control),x,y,x+width,y+height,0,0,1,vMax,tint);
			if(control instanceof TextIndicator){
				float[]box=box(control);float sx=width/(box[2]-box[0]),sy=height/(box[3]-box[1]);
				graphics.enableScissor(x,y,x+width,y+height);
				graphics.pose().pushMatrix();
				// Text is centred on the rectangle and shifted up 3 font units, at 0.075 units per
				// font unit.
				graphics.pose().translate(x+width/2f,y+height/2f);
				graphics.pose().scale(0.075f*sx,0.075f*sy);
				Font font = Minecraft.getInstance().font;
				graphics.text(font,((TextIndicator)control).text,-font.width(((TextIndicator)control).text)/2,-3,0xFF4A4A4A,false);
				graphics.pose().popMatrix();
				graphics.disableScissor();
			}
		}
	}

	private static void procedural(Control control,GuiGraphicsExtractor graphics,float x,float y,float sx,float sy,float tint) {
		var frame = InstrumentDraws.preview(control,tint);
		graphics.pose().pushMatrix();
		graphics.pose().translate(x,y);
		graphics.pose().scale(sx,sy);
		for(var draw:frame.meshes()){
			float[]source=draw.vertices();
			// Source vertices have 8 floats each: floats 0 to 2 are position and 3 to 4 are UV.
			// Each is moved through the mesh pose and kept as x, y, u, v, the 4-float layout
			// surface() expects.
			float[]values=new float[source.length/8*4];
			for(int i = 0; i < source.length; i += 8){
				Vector3f p = draw.pose().transformPosition(new Vector3f(source[i],source[i+1],source[i+2]));
				int j = 4*(i/8);
				values[j] = p.x;
				values[j+1] = p.y;
				values[j+2] = source[i+3];
				values[j+3] = source[i+4];
			}
			surface(graphics,draw.surface().texture(),values,draw.color());
		}
		for(var text:frame.texts()){
			Matrix4f m = text.pose();
			graphics.pose().pushMatrix();
			// Reduces the 4x4 text pose to a 2D affine using its xy rotation and scale and its x/y
			// translation; z is dropped.
			graphics.pose().mul(new Matrix3x2f(m.m00(),m.m01(),m.m10(),m.m11(),m.m30(),m.m31()));
			graphics.text(Minecraft.getInstance().font, text.text(), (int)text.x(), (int)text.y(), text.color(), false);
			graphics.pose().popMatrix();
		}
		graphics.pose().popMatrix();
	}

	private static void graph(GraphControl graph,GuiGraphicsExtractor graphics,float x,float y,float width,float height,float fade) {
		Identifier solid = InstrumentCanvas.id("textures/solid.png");
		quad(graphics,solid,x,y,x+width,y+height,0,0,1,1,InstrumentCanvas.packColor(.25f,.25f*fade,.25f,1));
		// Insets by 0.1 units on each side of a graph width plus 0.2 units, e.g. 2 units over 110
		// px gives 5 px padding.
		float padX = width*0.1f/(graph.getWidth()+0.2f);
		float padY = height*0.1f/(graph.getHeight()+0.2f);
		x += padX;
		y += padY;
		width -= 2*padX;
		height -= 2*padY;
		var skin = graph.getSkin();
		quad(graphics,solid,x,y,x+width,y+height,0,0,1,1,tinted(skin.bgColor,fade));
		// Plot width excluding the label area at the right.
		float labelEdge = width*(graph.getWidth()-graph.getTextOffset())/graph.getWidth();
		if(skin.hasGrid){
			// Vertical grid lines every verticalLineSpan segments, spread from 0 to labelEdge; a
			// single segment puts its line at the left edge.
			for(int i = 0; i < graph.getSegments(); i += graph.getVerticalLineSpan()){
				float p = x+(graph.getSegments()>1?i/(graph.getSegments()-1f):0)*labelEdge;
				line(graphics,p,y,p,y+height,tinted(skin.gridColor,fade));
			}
			// Draws division + 1 horizontal lines; the loop check stops it for a division of zero
			// or less, avoiding division by zero.
			for(int i = 0; graph.getHorizontalLineDivision() > 0 && i <= graph.getHorizontalLineDivision(); i++){
				float p = y+height*i/graph.getHorizontalLineDivision();
				line(graphics,x,p,x+labelEdge,p,tinted(skin.gridColor,fade));
			}
		}
		// Fixed sample trace as normalized x,y pairs: 6 points, 5 segments.
		float[]points={0,.5f,.2f,.5f,.4f,1,.6f,0,.8f,.5f,1,.5f};
		int color = InstrumentCanvas.packColor(graph.getRed()/255f,graph.getGreen()/255f*fade,graph.getBlue()/255f,1);
		for(int i = 0; i < points.length-2; i += 2)
			line(graphics,x+points[i]*labelEdge,y+points[i+1]*height,x+points[i+2]*labelEdge,y+points[i+3]*height,color);
	}

	/**
	 * Unpacks 0xRRGGBB, fades the green channel like the selection tint, and forces full alpha.
	 */
	private static int tinted(int color,float fade) {
		return InstrumentCanvas.packColor((color>>16&255)/255f,(color>>8&255)/255f*fade,(color&255)/255f,1);
	}

	/**
	 * Emits corners (x0,y0), (x0,y1), (x1,y1), (x1,y0), each followed by its UV.
	 */
	private static void quad(GuiGraphicsExtractor graphics,Identifier texture,float x0,float y0,float x1,float y1,float u0,float v0,float u1,float v1,int color){
		surface(graphics,texture,new float[]{x0,y0,u0,v0,x0,y1,u0,v1,x1,y1,u1,v1,x1,y0,u1,v0},color);
	}

	private static void line(GuiGraphicsExtractor graphics,float x0,float y0,float x1,float y1,int color){
		// Endpoints are moved to screen space first so the thickness below is not scaled by the
		// pose; the quad is then built with an identity pose.
		Vector2f a = graphics.pose().transformPosition(x0,y0,new Vector2f());
		Vector2f b = graphics.pose().transformPosition(x1,y1,new Vector2f());
		float dx=b.x-a.x,dy=b.y-a.y,length=(float)Math.sqrt(dx*dx+dy*dy);
		if(length==0)return;
		// Offsets each side by half a GUI unit over the GUI scale along the normal, so lines stay
		// one window pixel thick.
		float half=0.5f/Minecraft.getInstance().getWindow().getGuiScale(),nx=-dy/length*half,ny=dx/length*half;
		Matrix3x2f pose=new Matrix3x2f();
		surface(graphics,InstrumentCanvas.id("textures/solid.png"),new float[]{a.x-nx,a.y-ny,0,0,a.x+nx,a.y+ny,0,0,b.x+nx,b.y+ny,0,0,b.x-nx,b.y-ny,0,0},color,pose);
	}

	private static void surface(GuiGraphicsExtractor graphics,Identifier texture,float[]points,int color){
		// Copies the pose, so later push, pop or scale calls on the stack do not alter this
		// element.
		surface(graphics,texture,points,color,new Matrix3x2f(graphics.pose()));
	}

	/**
	 * points are x, y, u, v groups. Screen bounds take the floor of the minimum and the ceiling of
	 * the maximum, e.g. x 1.3 to 4.2 gives x 1 with width 4. Bounds are intersected with the top
	 * scissor when one is active.
	 */
	private static void surface(GuiGraphicsExtractor graphics,Identifier texture,float[]points,int color,Matrix3x2fc pose){
		AbstractTexture sheet=Minecraft.getInstance().getTextureManager().getTexture(texture);
		float minX=Float.POSITIVE_INFINITY,minY=minX,maxX=Float.NEGATIVE_INFINITY,maxY=maxX;
		for(int i=0;i<points.length;i+=4){
			Vector2f p=pose.transformPosition(points[i],points[i+1],new Vector2f());
			minX=Math.min(minX,p.x);minY=Math.min(minY,p.y);maxX=Math.max(maxX,p.x);maxY=Math.max(maxY,p.y);
		}
		ScreenRectangle bounds=new ScreenRectangle(
			(int)Math.floor(minX),(int)Math.floor(minY),(int)Math.ceil(maxX)-(int)Math.floor(minX),(int)Math.ceil(maxY)-(int)Math.floor(minY));
		ScreenRectangle scissor=graphics.scissorStack.peek();
		graphics.guiRenderState.addGuiElement(new Surface(pose,TextureSetup.singleTexture(sheet.getTextureView(),sheet.getSampler()),points,color,scissor,scissor==null?bounds:bounds.intersection(scissor)));
	}

	/**
	 * Queued GUI element that writes each 4-float group as a vertex with the stored pose, UV and
	 * one colour.
	 */
	private record Surface(Matrix3x2fc pose,TextureSetup textureSetup,float[]points,int color,@Nullable ScreenRectangle scissorArea,@Nullable ScreenRectangle bounds)implements GuiElementRenderState{
		@Override public RenderPipeline pipeline(){return RenderPipelines.GUI_TEXTURED;}
		@Override public void buildVertices(VertexConsumer output){
			for(int i=0;i<points.length;i+=4)
				output.addVertexWith2DPose(pose,points[i],points[i+1]).setUv(points[i+2],points[i+3]).setColor(color);
		}
	}

}
