/*
 * Describes the rectangular x/z footprint of a reactor's top-down projection in terminal-local
 * coordinates. It sizes that footprint in unscaled pixels (18 per cell plus a 20-pixel border),
 * fits it onto the screen as a View, and converts block positions between world space and the
 * terminal's frame. View places slots in unscaled space, then multiplies by its scale, and also
 * positions the port sliders.
 */
package com.cytavo.blockentity.machine.pwr;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public record PWRTerminalLayout(int minX,int maxX,int minZ,int maxZ) {
	public PWRTerminalLayout {
		// Equal bounds are allowed, so a single cell is the smallest layout.
		if (minX > maxX || minZ > maxZ) throw new IllegalArgumentException("Empty PWR terminal projection");
	}
	public int rawWidth() {
		// Example: minX 0 and maxX 3 give (3 + 1) * 18 + 20 = 92. The exact arithmetic throws
		// ArithmeticException on overflow.
		return Math.addExact(Math.multiplyExact(Math.addExact(Math.subtractExact(maxX,minX),1),18),20);
	}
	public int rawHeight() {
		return Math.addExact(Math.multiplyExact(Math.addExact(Math.subtractExact(maxZ,minZ),1),18),20);
	}
	public View view(int width,int height) {
		// The scale fits the width into 176 pixels and the height into the screen height less 105.
		// It is capped at 1 on the next line, so the grid can shrink but never enlarge.
		var available = Math.min(176D / rawWidth(),(double)(height - 105) / rawHeight());
		var scale = Math.min(available,1D);
		// Example: rawHeight 92 at scale 1 gives 92 + 5 - 18 - 10 = 69, so imageHeight is 10 + 69
		// + 90 = 169.
		var containerOffset = (int)Math.round(rawHeight() * scale) + 5 - 18 - 10;
		var imageHeight = 10 + containerOffset + 90;
		var top = (height - imageHeight) / 2 - 5;
		var left = width / 2 - 45 - 88;
		return new View(this,scale,containerOffset,left,top,imageHeight);
	}
	public static BlockPos toLocal(Direction terminalFacing,BlockPos terminal,BlockPos position) {
		var relative = position.subtract(terminal);
		// Local frame: the direction opposite the terminal's facing becomes local north. For
		// example, a terminal facing east maps relative (2,0,5) to local (-5,0,2).
		return switch (terminalFacing.getOpposite()) {
			case NORTH -> relative;
			case SOUTH -> new BlockPos(-relative.getX(),relative.getY(),-relative.getZ());
			case WEST -> new BlockPos(-relative.getZ(),relative.getY(),relative.getX());
			case EAST -> new BlockPos(relative.getZ(),relative.getY(),-relative.getX());
			case UP,DOWN -> throw new IllegalArgumentException("Vertical PWR terminal facing");
		};
	}
	public static BlockPos toGlobal(Direction terminalFacing,BlockPos terminal,BlockPos local) {
		// Inverse of toLocal: local (-5,0,2) for an east-facing terminal returns offset (2,0,5).
		return switch (terminalFacing.getOpposite()) {
			case NORTH -> terminal.offset(local.getX(),local.getY(),local.getZ());
			case SOUTH -> terminal.offset(-local.getX(),local.getY(),-local.getZ());
			case WEST -> terminal.offset(local.getZ(),local.getY(),-local.getX());
			case EAST -> terminal.offset(-local.getZ(),local.getY(),local.getX());
			case UP,DOWN -> throw new IllegalArgumentException("Vertical PWR terminal facing");
		};
	}
	public record View(PWRTerminalLayout layout,double scale,int containerOffset,int left,int top,int imageHeight) {
		public int rawSlotX(int localX) {
			// Divides the screen centre (left + 133) by scale to work in unscaled pixels, centres
			// the raw width on it, then adds 18 per column and the 10-pixel border.
			return (int)((left + 45 + 88) / scale) - layout.rawWidth() / 2 + (localX - layout.minX()) * 18 + 10;
		}
		public int rawSlotY(int localZ) {
			return (int)(top / scale) + (localZ - layout.minZ()) * 18;
		}
		public double slotX(int localX) {
			return (rawSlotX(localX) + 1) * scale;
		}
		public double slotY(int localZ) {
			return (rawSlotY(localZ) + 1) * scale;
		}
		public int sliderX(int port) {
			return left + 244 + 19 * port;
		}
		public int sliderY() {
			return top + containerOffset + 7;
		}
		public double sliderPosition(double mouseY) {
			// The track is 88 pixels tall and its bottom sits at sliderY + 106. Example: with
			// sliderY 100, mouseY 206 gives 0, 162 gives 0.5 and 118 gives 1. Values outside the
			// track are clamped.
			return Math.clamp((mouseY - (sliderY() + 18 + 88)) / -88D,0D,1D);
		}
	}
}
