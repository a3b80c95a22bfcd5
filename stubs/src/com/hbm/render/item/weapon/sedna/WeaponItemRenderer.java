// Stand-in for the host mod (com.hbm): com.hbm.render.item.weapon.sedna.WeaponItemRenderer, written from the addon's callers.
package com.hbm.render.item.weapon.sedna;

import com.hbm.render.loader.HFRWavefrontObject;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;

/** Base of the host's gun item renderers. */
public abstract class WeaponItemRenderer {
    /** Moves the frame into the rest (held, not aimed) pose. */
    public static Matrix4f restFrame(Matrix4f frame, boolean leftFirstPerson) {
        // This stub returns the frame untouched, while the host's moves it into the rest pose.
        return frame;
    }

    /** Draws the held gun in first person, posed by its live animation state. */
    public void submitFirstPerson(ItemStack stack, PoseStack pose, SubmitNodeCollector collector, int light, boolean left) {
    }

    /** Draws the gun in first person at rest (not the local player's live gun). */
    public void submitRest(ItemStack stack, PoseStack pose, SubmitNodeCollector collector, int light, boolean left) {
    }

    /** Submits one OBJ group of the gun. */
    public static void submitPart(SubmitNodeCollector collector, PoseStack pose, RenderType type, HFRWavefrontObject mesh,
            int group, int light) {
    }

    /** The muzzle flash of a shot fired at the given time, shown for the duration in ms. */
    protected static void renderLaserFlash(SubmitNodeCollector collector, PoseStack pose, long firedAt, int duration,
            double size, int color) {
    }
}
