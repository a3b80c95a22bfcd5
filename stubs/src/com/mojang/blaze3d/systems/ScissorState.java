// Stand-in for Minecraft (com.mojang): com.mojang.blaze3d.systems.ScissorState, written from the addon's callers.
package com.mojang.blaze3d.systems;

public class ScissorState {
}
