/*
 * Gathers the rifle's shared setup. It reads the rifle state stored on a stack, and at startup it
 * registers the three rifle payloads, an entity-tracking callback, the recipe serializer and two
 * weapon-mod variants for the rifle item.
 */
package com.cytavo.items.weapon;

import com.hbm.items.weapon.sedna.GunConfig;
import com.hbm.items.weapon.sedna.Receiver;
import com.hbm.items.weapon.sedna.factory.XFactoryEnergy;
import com.hbm.items.weapon.sedna.mods.XWeaponModManager;
import com.hbm.registration.Registrar;
import com.cytavo.inventory.recipes.AMRifleRecipe;
import com.cytavo.items.CursedDataComponents;
import com.cytavo.items.CursedItems;
import com.cytavo.packet.AMRifleFanPayload;
import com.cytavo.packet.AMRifleMenuStatePayload;
import com.cytavo.packet.AMRifleStatePayload;

import net.fabricmc.fabric.api.networking.v1.EntityTrackingEvents;
import net.minecraft.world.item.ItemStack;

public final class AMRifleContent {
    private AMRifleContent() {
    }

    /**
     * Reads the stored state component directly and falls back to IDLE when the stack has none.
     * state(stack) below goes through AMRifleTicks instead, and that is the read the other rifle
     * classes use.
     */
    public static AMRifleState persisted(ItemStack stack) {
        return stack.getOrDefault(CursedDataComponents.STATE.get(), AMRifleState.IDLE);
    }

    public static AMRifleState state(ItemStack stack) {
        return AMRifleTicks.state(stack);
    }

    public static void register() {
        AMRifleFanPayload.register();
        AMRifleStatePayload.register();
        AMRifleMenuStatePayload.register();
        // Runs AMRifleTicks.startTracking each time a player starts tracking an entity.
        EntityTrackingEvents.START_TRACKING.register(AMRifleTicks::startTracking);
        Registrar.registerRecipeSerializer("cytavo:am_rifle", AMRifleRecipe.SERIALIZER);
        XWeaponModManager.variant(XWeaponModManager.ID_SCOPE, CursedItems.GUN_CYTAVO_AMRIFLE,
                ops -> ops.set(GunConfig.SCOPE_TEXTURE, XFactoryEnergy.scope_luna));
        // With the laser-shotgun mod installed, base damage is halved and split projectiles and
        // the crosshair are cleared. AMRifleItem.fire also passes 100 instead of 200 to the beam
        // in that case.
        XWeaponModManager.variant(XWeaponModManager.ID_LAS_SHOTGUN, CursedItems.GUN_CYTAVO_AMRIFLE, ops -> ops
                .scale(Receiver.BASE_DAMAGE, 0.5F).clear(Receiver.SPLIT_PROJECTILES).clear(GunConfig.CROSSHAIR));
    }
}
