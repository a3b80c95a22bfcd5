// Stand-in for Minecraft (com.mojang): com.mojang.renderpearl.api.commands.RenderPass, written from the addon's callers.
package com.mojang.renderpearl.api.commands;

public class RenderPass {
    public static class RenderArea {
    }
}
