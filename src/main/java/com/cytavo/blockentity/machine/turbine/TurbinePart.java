/*
 * Describes each kind of turbine piece as an immutable record of its role, size, weight and shape
 * offsets, built only through the static factories. Rotors, flywheels, separators and ports take
 * sizes from a fixed set and reject any others. compatible() decides whether a piece may sit next
 * to the previous one along the shaft. Role.separates and Role.port() classify pieces for the code
 * that walks the shaft.
 */
package com.cytavo.blockentity.machine.turbine;

public record TurbinePart(Role role,int size,int shaftHeight,double weight,int[] dimensions,int[][] extra,int offset,int acceptsSize,Skin skin) {
	public enum Role {
		CORE(true),
		SHAFT(true),
		BLADES(false),
		SEPARATOR(true),
		PORT(false),
		INLINE_PORT(true),
		FLYWHEEL(true),
		GENERATOR(true);
		final boolean separates;
		Role(boolean separates) {
			this.separates = separates;
		}

		boolean port() {
			return this == PORT || this == INLINE_PORT;
		}
	}

	public enum Skin {DEFAULT, GLASS, SMOOTH, GLASS_SMOOTH}

	public static TurbinePart core() {
		return new TurbinePart(Role.CORE,0,0,0d,new int[6],new int[0][],0,0,Skin.DEFAULT);
	}

	public static TurbinePart shaft() {
		return new TurbinePart(Role.SHAFT,1,0,0.001d,new int[6],new int[0][],0,0,Skin.DEFAULT);
	}

	public static TurbinePart blades(int size,Skin skin) {
		// Weight is 5 per size step above 1 except size 2, which is fixed at 5. Size 5 therefore
		// weighs 20 and size 9 weighs 40.
		return new TurbinePart(Role.BLADES,size,size / 2,size == 2 ? 5d : (size - 1) * 5d,
			new int[] {size == 2 ? 1 : (size + 1) / 2,0,0,0,size / 2,size / 2},rotorExtra(size),0,size,skin);
	}

	public static TurbinePart flywheel(int size) {
		// Flywheels are much heavier than blades: size 2 weighs 120 and size 5 weighs 320. A
		// size-2 flywheel declares acceptsSize 3, so it can pair with size-3 blades.
		return new TurbinePart(Role.FLYWHEEL,size,size / 2,size == 2 ? 120d : (size - 1) * 80d,
			new int[] {size == 2 ? 1 : (size + 1) / 2,0,0,0,size / 2,size / 2},rotorExtra(size),0,size == 2 ? 3 : size,
			Skin.DEFAULT);
	}

	public static TurbinePart separator(int size) {
		// Only sizes 3, 5, 7 and 9 are valid. The second switch repeats the same sizes, so its
		// default is reached only after the first has already thrown.
		int top = switch (size) {
			case 3 -> 2;
			case 5 -> 4;
			case 7 -> 5;
			case 9 -> 7;
			default -> throw new IllegalArgumentException("Invalid turbine separator size " + size);
		};
		int[][] extra = switch (size) {
			case 3,5 -> new int[0][];
			case 7 -> new int[][] {{6,-6,0,0,2,2}};
			case 9 -> new int[][] {{8,-8,0,0,3,3}};
			default -> throw new AssertionError();
		};
		return new TurbinePart(Role.SEPARATOR,size,size / 2,0.1d,new int[] {top,0,0,0,size / 2,size / 2},extra,0,0,
			Skin.DEFAULT);
	}

	public static TurbinePart port(int size,boolean inline) {
		// Ports reuse separator geometry and weight, so they accept the same sizes and throw the
		// same exception. acceptsSize 0 lets them sit next to any piece.
		var base = separator(size);
		return new TurbinePart(inline ? Role.INLINE_PORT : Role.PORT,size,base.shaftHeight,base.weight,base.dimensions,
			base.extra,0,0,Skin.DEFAULT);
	}

	public static TurbinePart generator() {
		return new TurbinePart(Role.GENERATOR,3,1,0.1d,new int[] {2,0,1,1,1,1},new int[0][],1,0,Skin.DEFAULT);
	}

	private static int[][] rotorExtra(int size) {
		return switch (size) {
			case 2 -> new int[][] {{2,-2,0,0,0,0}};
			case 3 -> new int[0][];
			case 5 -> new int[][] {{4,-4,0,0,1,1}};
			case 7 -> new int[][] {{6,-6,0,0,1,1},{5,-5,0,0,2,2}};
			case 9 -> new int[][] {{7,-7,0,0,2,2},{6,-6,0,0,3,3}};
			default -> throw new IllegalArgumentException("Invalid turbine rotor size " + size);
		};
	}

	/**
	 * Two neighbours fit if either accepts any size (0) or one's acceptsSize equals the other's
	 * size. Blades(3), with acceptsSize 3, fit after blades(3) but not after blades(5).
	 */
	boolean compatible(TurbinePart previous) {
		return acceptsSize == 0 || previous.acceptsSize == 0 || acceptsSize == previous.size
			|| previous.acceptsSize == size;
	}
}
