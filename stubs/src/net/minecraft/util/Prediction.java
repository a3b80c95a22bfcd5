// Stand-in for Minecraft: net.minecraft.util.Prediction, written from the addon's callers.
package net.minecraft.util;

public class Prediction {
}
