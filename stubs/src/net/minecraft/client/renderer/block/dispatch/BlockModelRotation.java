// Stand-in for Minecraft: net.minecraft.client.renderer.block.dispatch.BlockModelRotation, written from the addon's callers.
package net.minecraft.client.renderer.block.dispatch;

import com.mojang.math.OctahedralGroup;

public final class BlockModelRotation implements ModelState {
    public static final BlockModelRotation IDENTITY = new BlockModelRotation(OctahedralGroup.IDENTITY);

    private final OctahedralGroup orientation;

    private BlockModelRotation(OctahedralGroup orientation) {
        this.orientation = orientation;
    }

    public static BlockModelRotation get(OctahedralGroup orientation) {
        return orientation == OctahedralGroup.IDENTITY ? IDENTITY : new BlockModelRotation(orientation);
    }
}
