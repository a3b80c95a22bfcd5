/*
 * Draws two panel instruments onto an InstrumentCanvas as immediate-mode quads: a line graph, and
 * a grid of colored cells for reactor columns. graph stacks a backing border, a clipped
 * background, grid lines with numeric labels and then the sample line, lifting each layer slightly
 * so it sits above the one before. rbmk draws a textured bezel, then either a translated error
 * message or one cell per column found around the single linked position; column and dot draw
 * those cells. Both public methods push a matrix and pop it on every return path. When
 * staticOnly() is set, both skip their live data.
 */
package com.cytavo.client;

import com.hbm.blockentity.machine.rbmk.ColumnSnapshot;
import com.hbm.blockentity.machine.rbmk.RBMKBaseBlockEntity;
import com.hbm.blocks.machine.rbmk.RBMKBlock;
import com.hbm.blocks.multiblock.MultiblockSurface;
import com.cytavo.client.render.InstrumentCanvas;
import com.cytavo.control.controls.RBMKDisplay;
import com.cytavo.control.graph.GraphControl;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.chunk.LevelChunk;

public final class InstrumentProcedural {
	/**
	 * Unpacks a 0xRRGGBB int into 0–1 channels; for example, 0xFF8000 gives red 1.0, green about
	 * 0.502 and blue 0.
	 */
	private record Color(int rgb) {
		float getRed() { return ((rgb>>16)&0xFF)/255F; }
		float getGreen() { return ((rgb>>8)&0xFF)/255F; }
		float getBlue() { return (rgb&0xFF)/255F; }
	}
	public static void graph(GraphControl control,InstrumentCanvas c) {
		float width = control.getWidth();
		float height = control.getHeight();
		float textOffset = control.getTextOffset();
		int verticalLineSpan = control.getVerticalLineSpan();
		int horizontalLineDivision = control.getHorizontalLineDivision();
		int decimalLength = control.getDecimalLength();
		float red = control.getRed();
		float green = control.getGreen();
		float blue = control.getBlue();
		GraphControl.GraphSkin skin = control.getSkin();
		float borderThickness = 0.1F;

		c.fixed(true);
		InstrumentCanvas.Font font = c.font();
		c.pushMatrix();
		// Moves the origin to the control's top-left corner. From here on, x runs across the
		// width, z runs down the height, and y only lifts layers.
		c.translate(control.posX()-width/2,0.001,control.posY()-height/2);
		{ // Backing border
			c.texture(InstrumentCanvas.id("textures/solid.png"));
			c.color(0.25F,0.25F,0.25F);
			c.startDrawingQuads();
			c.addVertexWithUV(-borderThickness,0,height+borderThickness,0,1);
			c.addVertexWithUV(width+borderThickness,0,height+borderThickness,1,1);
			c.addVertexWithUV(width+borderThickness,0,-borderThickness,1,0);
			c.addVertexWithUV(-borderThickness,0,-borderThickness,0,0);
			c.draw();
		}
		c.translate(0,0.001,0);
		// These four clip planes hold every later layer inside 0..width by 0..height. The border
		// above is drawn before them, so it can reach borderThickness outside that area.
		c.clip(1,0,0,0);
		c.clip(-1,0,0,width);
		c.clip(0,0,1,0);
		c.clip(0,0,-1,height);
		c.fixed(true);
		// In static-only mode both bounds are 0, so every grid label reads 0.
		double minValue = c.staticOnly() ? 0 : control.getMinValue();
		double maxValue = c.staticOnly() ? 0 : control.getMaxValue();
		{ // Background
			Color bgColor = new Color(skin.bgColor);
			c.color(bgColor.getRed(),bgColor.getGreen(),bgColor.getBlue());
			c.startDrawingQuads();
			c.addVertexWithUV(0,0,height,0,1);
			c.addVertexWithUV(width,0,height,1,1);
			c.addVertexWithUV(width,0,0,1,0);
			c.addVertexWithUV(0,0,0,0,0);
			c.draw();
		}
		c.translate(0,0.001,0);
		{ // Horizontal and vertical lines
			Color gridColor = new Color(skin.gridColor);
			c.color(gridColor.getRed(), gridColor.getGreen(), gridColor.getBlue());
			double thickness = 0.01;

			c.startDrawingQuads();
			// Draws a vertical line every verticalLineSpan segments. Positions are scaled by sc so
			// the right-hand textOffset strip stays free for labels. With width 4, textOffset 1, 5
			// segments and span 2, lines fall at x = 0, 1.5 and 3.
			for (int i = 0; i < control.getSegments(); i+=verticalLineSpan) {
				double x = control.getSegments() > 1?
						(i) / (control.getSegments()-1D) :
						0;
				double sc = (width-textOffset)/width;
				c.addVertexWithUV(x*width*sc-thickness,0,height,0,1);
				c.addVertexWithUV(x*width*sc+thickness,0,height,1,1);
				c.addVertexWithUV(x*width*sc+thickness,0,0,1,0);
				c.addVertexWithUV(x*width*sc-thickness,0,0,0,0);
			}
			c.draw();
			if (horizontalLineDivision > 0) {
				for (int i = 0; i <= horizontalLineDivision; i++) {
					c.startDrawingQuads();
					double y = (double)i/horizontalLineDivision;
					c.addVertexWithUV(0,0,y*height+thickness,0,1);
					c.addVertexWithUV(width-textOffset,0,y*height+thickness,1,1);
					c.addVertexWithUV(width-textOffset,0,y*height-thickness,1,0);
					c.addVertexWithUV(0,0,y*height-thickness,0,0);
					c.draw();

					// Labels run from maxValue on the top line to minValue on the bottom one. With
					// max 100, min 0 and 4 divisions, they read 100, 75, 50, 25 and 0.
					double value = maxValue+(minValue-maxValue)/horizontalLineDivision*i;
					c.pushMatrix();
					c.translate(width-textOffset,0,y*height);
					c.scale(0.02);
					c.rotate(90,1,0,0);
					int ypos = -3;
					// The top label is nudged down and the bottom label up so neither is cut by
					// the clip.
					if (i == 0) ypos = 0;
					if (i == horizontalLineDivision) ypos = -7;
					font.drawString(String.format("%01."+decimalLength+"f",value),1,ypos,skin.textColor);
					// Grid color and the solid texture are set again after the font call, before
					// the next line quad is drawn.
					c.color(gridColor.getRed(),gridColor.getGreen(),gridColor.getBlue());
					c.popMatrix();

					c.texture(InstrumentCanvas.id("textures/solid.png"));
				}
			}
		}
		if (!c.staticOnly()) {
			c.translate(0,0.001,0);
			c.fixed(false);
			// Line color components are on a 0–255 scale, hence the division.
			c.color(red/255F,green/255F,blue/255F);
			if (skin.emissive) {
				c.fullBright(true);
				c.disableLighting();
			}
			double thickness = 0.05;
			c.startDrawingQuads();
			double sc = (width-textOffset)/width;
			{
				double x0 = -1;
				double y0 = -1;
				double delta0 = 0;
				double value0 = 0;
				// This is the normalized x step between samples; for example, 5 samples gives
				// 0.25.
				double spacing = control.sampleCount() > 1 ?
						(double) 1 / (control.sampleCount()-1) :
						0;
				double upperPointX = 0;
				double upperPointY = 0;
				double lowerPointX = 0;
				double lowerPointY = 0;
				boolean hasPreviousSegment = false;
				// Joins each finite sample to the previous one with a quad of half-width
				// thickness. A non-finite sample or bound resets x0 to -1, so the line breaks
				// instead of bridging the gap.
				for (int i = 0; i < control.sampleCount(); i++) {
					double x = spacing * i;
					double y = control.scaleValue(control.sample(i));
					if (!Double.isFinite(minValue) || !Double.isFinite(maxValue) || !Double.isFinite(control.sample(i)) || !Double.isFinite(y)) {
						x0 = -1;
						delta0 = 0;
						value0 = 0;
						hasPreviousSegment = false;
						continue;
					}
					double x1 = x*width;
					double y1 = height*(1-y);
					double delta1 = control.scaleValue(control.sample(i))-value0;
					// The first point after a break has no predecessor, so its slope change counts
					// as 0.
					if (x0 < 0) delta1 = 0;
					if (x0 >= 0) {
						// The slope angle uses normalized units (delta over spacing), and ang2 is
						// perpendicular to it. yb is negated because screen z grows downward (y1 =
						// height*(1-y)).
						double ang1 = Math.atan2(delta1,spacing);
						double ang2 = ang1+Math.PI/2;
						double xb = Math.cos(ang2)*thickness;
						double yb = -Math.sin(ang2)*thickness;
						// When the slope rises or falls relative to the previous segment, this
						// adds a wedge (a quad with a repeated vertex) at the joint. It fills the
						// gap between the previous segment's end corner and this segment's start
						// corner.
						if (hasPreviousSegment && delta1 > delta0) {
							c.addVertexWithUV(x0*sc,0,y0,0,1);
							c.addVertexWithUV(lowerPointX,0,lowerPointY,1,1);
							c.addVertexWithUV(x0*sc-xb,0,y0-yb,1,0);
							c.addVertexWithUV(x0*sc,0,y0,0,0);
						}
						if (hasPreviousSegment && delta1 < delta0) {
							c.addVertexWithUV(x0*sc,0,y0,0,1);
							c.addVertexWithUV(x0*sc+xb,0,y0+yb,1,1);
							c.addVertexWithUV(upperPointX,0,upperPointY,1,0);
							c.addVertexWithUV(x0*sc,0,y0,0,0);
						}
						c.addVertexWithUV(x0*sc-xb,0,y0-yb,0,1);
						c.addVertexWithUV(x1*sc-xb,0,y1-yb,1,1);
						c.addVertexWithUV(x1*sc+xb,0,y1+yb,1,0);
						// These end corners are kept for the next joint's wedge.
						lowerPointX = x1*sc-xb;
						lowerPointY = y1-yb;
						upperPointX = x1*sc+xb;
						upperPointY = y1+yb;
						c.addVertexWithUV(x0*sc+xb,0,y0+yb,0,0);
						hasPreviousSegment = true;
					}
					delta0 = delta1;
					value0 = control.scaleValue(control.sample(i));
					x0 = x1; y0 = y1;
				}
			}
			c.draw();
			// Full-bright is cleared and lighting re-enabled whether or not the skin was emissive.
			c.fullBright(false);
			c.enableLighting();
		}
		{ // Reset
			c.color(1,1,1);
			c.popMatrix();
			c.clearClip();
		}
	}
	public static void rbmk(RBMKDisplay control,InstrumentCanvas c) {
		c.fixed(true);
		c.pushMatrix();
		c.translate(control.posX(),0.005,control.posY());
		{
			c.texture(InstrumentCanvas.id("textures/_integrated/control_panel/instruments/rbmk.png"));
			// The quad is centered on the control with half-extents from width and height. Its UVs
			// use the same halves shifted by offsetU/offsetV, so each size shows its own area of
			// the bezel texture.
			double w = (double)control.width()/2;
			double h = (double)control.height()/2;
			double u = control.offsetU/2D;
			double v = control.offsetV/2D;
			c.startDrawingQuads();
			c.addVertexWithUV(-w,0,+h,
					      u,    +h+v);
			c.addVertexWithUV(+w,0,+h,
					      +w+u, +h+v);
			c.addVertexWithUV(+w,0,-h,
					      +w+u, v);
			c.addVertexWithUV(-w,0,-h,
					      u,    v);
			c.draw();
		}
		if (c.staticOnly()) {
			c.popMatrix();
			return;
		}
		c.fixed(false);
		c.translate(0,0.005,0);
		String error = null;
		// Exactly one linked position is required; otherwise a translated message is shown
		// instead. Its lines are centered horizontally and stacked 11 units apart with the last at
		// 0; two lines land at -11 and 0.
		if (control.taggedLinks.isEmpty())
			error = "control.cytavo.rbmk_not_linked";
		else if (control.taggedLinks.size() > 1)
			error = "control.cytavo.rbmk_single_link";
		if (error != null) {
			c.rotate(90,1,0,0);
			c.scale(0.1);
			InstrumentCanvas.Font font = c.font();
			String[] lines = Component.translatable(error).getString().split("\n");
			for (int i = 0; i < lines.length; i++) {
				font.drawString(lines[i],-font.getStringWidth(lines[i])/2,(-(lines.length-1)+i)*11,0xFFFFFF);
			}
		} else {
			Level world = control.panel.parent.getControlWorld();
			BlockPos center = control.taggedLinks.values().iterator().next();
			// Cells are laid out relative to the opposite of the panel block's horizontal facing.
			Direction facing = world.getBlockState(control.panel.parent.getControlPos()).getValue(BlockStateProperties.HORIZONTAL_FACING).getOpposite();
			c.scale(8);
			c.rotate(90,0,1,0);
			c.rotate(90,0,0,1);
			c.disableTexture2D();
			// Centers the cell grid on the linked position. For width 4, startX is -1.5 and sx is
			// -2, so block offsets run from -2 to 1 while cells are drawn at -1.5 to 1.5. scale(8)
			// times 0.125 gives one unit per cell.
			float startX = -(control.width()-1)/2F;
			float startY = -(control.height()-1)/2F;
			int sx = (int)Math.floor(startX);
			int sy = (int)Math.floor(startY);
			for (int x = 0; x < control.width(); x++) {
				for (int y = 0; y < control.height(); y++) {
					BlockPos pos = center.relative(facing,-sy-y).relative(facing.getClockWise(),sx+x);
					// getChunkNow returns null for chunks that are not loaded, so those cells stay
					// blank.
					LevelChunk chunk = world.getChunkSource().getChunkNow(pos.getX()>>4,pos.getZ()>>4);
					if (chunk == null) continue;
					BlockState state = chunk.getBlockState(pos);
					if (!(state.getBlock() instanceof RBMKBlock)) continue;
					BlockPos core = MultiblockSurface.coreOfAny(world, pos, state);
					// The block entity is looked up in this chunk's own map at the core position.
					// If none matches, the cell is skipped.
					if (core == null || !(chunk.getBlockEntities().get(core) instanceof RBMKBaseBlockEntity rbmk)) continue;
					column(c,rbmk.getConsoleData(),(startY+y)*0.125,(startX+x)*0.125);
				}
			}
			c.enableTexture2D();
		}
		c.popMatrix();
	}
	/**
	 * Control columns with a dye index from 0 to 4 get a fixed color; any other index stays white.
	 * Every other column goes from grey to red with heat: heat 0 or a zero ceiling gives r 0.65,
	 * and half the ceiling gives 0.825.
	 */
	private static void column(InstrumentCanvas c,ColumnSnapshot column,double y,double z) {
		float r = 1;
		float g = 1;
		float b = 1;
		if (column instanceof ColumnSnapshot.Control control && control.dye >= 0)
			switch (control.dye) {
				case 0 -> {
					g = 0;
					b = 0;
				}
				case 1 -> b = 0;
				case 2 -> {
					r = 0;
					g = 0.5F;
					b = 0;
				}
				case 3 -> {
					r = 0;
					g = 0;
				}
				case 4 -> {
					r = 0.5F;
					g = 0;
				}
			}
		else {
			double heat = column.heatCeiling > 0 ? Math.min(column.heat/column.heatCeiling,1) : 0;
			r = (float)(0.65+0.35*heat);
			g = 0.65F;
			b = 0.65F;
		}
		c.color(r,g,b);

		// A half-width of 0.75/16 makes a 0.09375 square inside each 0.125 cell, leaving a gap
		// between cells.
		double w = 0.75D/16;
		c.startDrawingQuads();
		c.addVertexWithUV(0,y+w,z-w,0,0);
		c.addVertexWithUV(0,y+w,z+w,0,0);
		c.addVertexWithUV(0,y-w,z+w,0,0);
		c.addVertexWithUV(0,y-w,z-w,0,0);
		c.draw();
		// The dot is lifted 0.01 so it draws over the square. Fuel dots get brighter green with
		// enrichment, from 0.25 up to 1. Control dots are yellow and automatic control dots
		// magenta, with brightness following extraction. Other types get no dot.
		switch (column.type()) {
			case FUEL, FUEL_SIM -> dot(c,0.01,y,z,0,0.25F+(float)(((ColumnSnapshot.Fuel)column).enrichment*0.75),0);
			case CONTROL -> {
				float level = (float)((ColumnSnapshot.Control)column).extraction;
				dot(c,0.01,y,z,level,level,0);
			}
			case CONTROL_AUTO -> {
				float level = (float)((ColumnSnapshot.Control)column).extraction;
				dot(c,0.01,y,z,level,0,level);
			}
		}
	}
	private static void dot(InstrumentCanvas c,double x,double y,double z,float r,float g,float b) {
		// e is w/√2 (0.03125 × 0.7071 ≈ 0.0221), so the diagonal points lie on the same radius as
		// the axis points. The three quads together cover an octagon of radius 1/32.
		double w = 1D/32;
		double e = 0.022097;
		c.color(r,g,b);
		c.startDrawingQuads();
		c.addVertexWithUV(x,y+w,z,0,0);
		c.addVertexWithUV(x,y+e,z+e,0,0);
		c.addVertexWithUV(x,y,z+w,0,0);
		c.addVertexWithUV(x,y-e,z+e,0,0);
		c.addVertexWithUV(x,y+e,z-e,0,0);
		c.addVertexWithUV(x,y+w,z,0,0);
		c.addVertexWithUV(x,y-e,z-e,0,0);
		c.addVertexWithUV(x,y,z-w,0,0);
		c.addVertexWithUV(x,y+w,z,0,0);
		c.addVertexWithUV(x,y-e,z+e,0,0);
		c.addVertexWithUV(x,y-w,z,0,0);
		c.addVertexWithUV(x,y-e,z-e,0,0);
		c.draw();
	}
}
