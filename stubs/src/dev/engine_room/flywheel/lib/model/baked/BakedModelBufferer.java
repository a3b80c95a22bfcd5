// Stand-in for Flywheel: dev.engine_room.flywheel.lib.model.baked.BakedModelBufferer, written from the addon's callers.
package dev.engine_room.flywheel.lib.model.baked;

import dev.engine_room.flywheel.api.model.Mesh;
import dev.engine_room.flywheel.api.model.Model;
import dev.engine_room.flywheel.lib.model.SimpleModel;

import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.block.MovingBlockRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

public final class BakedModelBufferer {
    public static final BakedModelBufferer INSTANCE = new BakedModelBufferer();

    private BakedModelBufferer() {
    }

    public Model bufferMovingBlock(MovingBlockRenderState state) {
        return new SimpleModel(List.of());
    }

    /** Buffers the item's quads as the current visual frame sees them, or null if it has none. */
    public @Nullable ItemMeshes bufferItemInVisualFrame(ItemStack stack, ItemDisplayContext display,
            @Nullable ItemOwner owner, int seed) {
        return null;
    }

    public record ItemMeshes(Map<LayerKey, Mesh> meshes, boolean foil) {
    }

    public record LayerKey(RenderType layer, boolean blocksAtlas) {
    }
}
