// Stand-in for Minecraft (com.mojang): com.mojang.math.Axis, written from the addon's callers.
package com.mojang.math;

public class Axis {
}
