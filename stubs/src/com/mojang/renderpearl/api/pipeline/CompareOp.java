// Stand-in for Minecraft (com.mojang): com.mojang.renderpearl.api.pipeline.CompareOp, written from the addon's callers.
package com.mojang.renderpearl.api.pipeline;

public enum CompareOp {
    ALWAYS_PASS,
    LESS_THAN_OR_EQUAL,
    GREATER_THAN_OR_EQUAL
}
