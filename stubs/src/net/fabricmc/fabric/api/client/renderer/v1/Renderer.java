// Stand-in for Fabric: net.fabricmc.fabric.api.client.renderer.v1.Renderer, written from the addon's callers.
package net.fabricmc.fabric.api.client.renderer.v1;

import java.util.function.Consumer;

import net.fabricmc.fabric.api.client.renderer.v1.mesh.MutableMesh;
import net.fabricmc.fabric.api.client.renderer.v1.mesh.QuadEmitter;
import net.fabricmc.fabric.api.client.renderer.v1.mesh.QuadView;
import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** Client only: there is no renderer here, so {@link #get} answers null. */
public interface Renderer {
    static Renderer get() {
        return null;
    }

    MutableMesh mutableMesh();

    /** An emitter that hands each emitted quad to the consumer. */
    QuadEmitter quadEmitter(Consumer<QuadView> output);

    ModelBlockRenderer altModelBlockRenderer(boolean ambientOcclusion, boolean cull, BlockColors colors);

    /** Tesselates block models into a quad emitter. */
    interface ModelBlockRenderer {
        void tesselateBlock(QuadEmitter output, float x, float y, float z, BlockAndTintGetter level, BlockPos pos, BlockState state,
                            BlockStateModel model, long seed);
    }
}
