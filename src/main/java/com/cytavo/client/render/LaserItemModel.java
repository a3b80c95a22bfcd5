package com.cytavo.client.render;

import com.hbm.client.render.DetonatorLaserItemRenderer;
import com.hbm.client.render.DynamicSpecialWrapper;
import com.hbm.client.render.HandPass;
import com.hbm.items.ModItems;

import net.minecraft.client.renderer.item.ItemModel;
import net.minecraft.client.renderer.item.ModelRenderProperties;
import net.minecraft.client.resources.model.cuboid.ItemTransforms;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4fc;

/// The laser detonator's item model: the special renderer, its frames, and the sight frame used
/// while the local player aims.
public final class LaserItemModel {
    private LaserItemModel() { }

    /**
     * The third argument keeps the aiming context only for the local player while aiming, and the
     * fourth swaps in the sight frame for first-person arguments.
     */
    public static ItemModel bake(ItemModel.BakingContext context, Identifier model, Matrix4fc transform) {
        // Keeps the authored lighting and particle, but not the authored transforms: the frames
        // come from LaserItemFrames.
        ModelRenderProperties authored = DynamicSpecialWrapper.properties(context, model);
        ModelRenderProperties properties = new ModelRenderProperties(
                        authored.usesBlockLight(),
                        authored.particleMaterial(),
                        ItemTransforms.NO_TRANSFORMS);
        // The hand test is ((left-handed) != (main hand empty)) == (drawing the left first-person
        // hand). A right-handed player holding the detonator in the offhand gives false != true =
        // true, so only FIRST_PERSON_LEFT_HAND keeps its context.
        return new DynamicSpecialWrapper<>(
                new DetonatorLaserItemRenderer(),
                // Only the local player's aiming pass yields a context; everything else is NONE.
                (stack, display, owner) -> HandPass.local(display, owner)
                        && aiming((Player)(Object)owner)
                        // Only the hand that actually holds the detonator keeps its context.
                        ? ((Player)(Object)owner).getMainArm() == HumanoidArm.LEFT
                            != (((Player)(Object)owner).getMainHandItem().isEmpty())
                            == (display == ItemDisplayContext.FIRST_PERSON_LEFT_HAND)
                                ? display : ItemDisplayContext.NONE
                        : ItemDisplayContext.NONE,
                (argument, display, fallback) -> argument.firstPerson()
                        ? LaserItemFrames.ads()
                        : fallback,
                true,
                properties,
                LaserItemFrames.local(),
                transform);
    }

    /// Aiming means sneaking with the laser detonator as the only held item, in either hand.
    public static boolean aiming(Player player) {
        // Both hands empty or both full both mean not aiming: exactly one hand may hold something.
        if (!player.isShiftKeyDown()
                || player.getMainHandItem().isEmpty() == player.getOffhandItem().isEmpty())
            return false;

        // The hand that is not empty; the check above ensures there is exactly one.
        ItemStack held = player.getMainHandItem().isEmpty()
                ? player.getOffhandItem()
                : player.getMainHandItem();
        return held.is(ModItems.LASER_DETONATOR.get());
    }
}
