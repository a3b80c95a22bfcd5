// Stand-in for the host mod (com.hbm): com.hbm.render.item.weapon.sedna.GunRenderState, written from the addon's callers.
package com.hbm.render.item.weapon.sedna;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.item.ItemStack;

/** What a gun is drawn from this frame. */
public interface GunRenderState {
    ItemStack stack();

    /** Whether the gun is held in steady aim. */
    boolean steadyAim();

    PoseStack pose();

    SubmitNodeCollector collector();

    float getPartialTick();
}
