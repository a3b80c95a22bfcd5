// Stand-in for the host mod (com.hbm): com.hbm.client.render.ArmorHeadRenderer, written from the addon's callers.
package com.hbm.client.render;

import com.hbm.render.loader.HFRWavefrontObject;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/** Draws helmets and goggles as meshes on the head. Mixin target (resolve). */
public final class ArmorHeadRenderer {
    private ArmorHeadRenderer() {
    }

    /** The mask drawn for the stack worn on the head, or null for none. */
    private static @Nullable Mask resolve(ItemStack stack) {
        // Always null here, so no stack gets a mask.
        return null;
    }

    /** How a head item is drawn. */
    public interface Mask {
    }

    /** The whole mesh with one texture. */
    public record WholeMeshMask(HFRWavefrontObject mesh, Identifier texture) implements Mask {
    }
}
