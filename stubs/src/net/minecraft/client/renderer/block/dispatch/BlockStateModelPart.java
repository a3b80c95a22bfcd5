// Stand-in for Minecraft: net.minecraft.client.renderer.block.dispatch.BlockStateModelPart, written from the addon's callers.
package net.minecraft.client.renderer.block.dispatch;

import java.util.List;
import java.util.function.Predicate;
import net.fabricmc.fabric.api.client.renderer.v1.mesh.QuadEmitter;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.core.Direction;

/** emitQuads is the method Fabric's renderer API adds to this interface. */
public interface BlockStateModelPart {
    List<BakedQuad> getQuads(Direction direction);

    Material.Baked particleMaterial();

    int materialFlags();

    /**
     * Emits nothing here; Fabric's default emits the part's quads for sides not culled.
     */
    default void emitQuads(QuadEmitter emitter, Predicate<Direction> cullTest) {
    }
}
