// Stand-in for Minecraft: net.minecraft.util.ProblemReporter, written from the addon's callers.
package net.minecraft.util;

public class ProblemReporter {
}
