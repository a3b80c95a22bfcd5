// Stand-in for the host mod (com.hbm): com.hbm.explosion.ExplosionNukeCustom, written from the addon's callers.
package com.hbm.explosion;

import com.hbm.entity.effect.CloudFleijaEntity;
import com.hbm.entity.effect.NukeTorexEntity;
import com.hbm.entity.logic.BalefireEntity;
import com.hbm.entity.ModEntities;
import com.hbm.entity.logic.NukeExplosionMK3Entity;
import com.hbm.entity.logic.NukeExplosionMK5Entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/**
 * The blast of a custom nuke, by its strongest stage: euphemium (balefire), schrabidium (F.L.E.I.J.A.),
 * antimatter (a radiation-free MK5), thermonuclear or nuclear (an MK5 with fallout widened by the dirty
 * yield), else conventional.
 */
public final class ExplosionNukeCustom {
    private ExplosionNukeCustom() {
    }

    public static void explodeCustom(Level level, double x, double y, double z, float tnt, float nuke, float hydro,
                                     float amat, float dirty, float schrab, float euph) {
        if (!(level instanceof ServerLevel server)) return;
        if (euph > 0) {
            BalefireEntity balefire = new BalefireEntity(ModEntities.BALEFIRE.get(), server);
            balefire.setPos(x, y, z);
            balefire.destructionRange = (int) euph;
            server.addFreshEntity(balefire);
            NukeTorexEntity.statFacBale(server, x, y, z, euph);
        } else if (schrab > 0) {
            NukeExplosionMK3Entity fleija = NukeExplosionMK3Entity.statFacFleija(server, x, y, z, (int) schrab);
            if (!fleija.isRemoved()) {
                server.addFreshEntity(fleija);
                server.addFreshEntity(CloudFleijaEntity.statFac(server, (int) schrab, x, y, z));
            }
        } else if (amat > 0) {
            server.addFreshEntity(NukeExplosionMK5Entity.statFacNoRad(server, (int) amat, x, y, z));
        } else if (hydro > 0) {
            server.addFreshEntity(NukeExplosionMK5Entity.statFac(server, (int) hydro, x, y, z).moreFallout((int) dirty));
            NukeTorexEntity.statFac(server, x, y, z, hydro);
        } else if (nuke > 0) {
            server.addFreshEntity(NukeExplosionMK5Entity.statFac(server, (int) nuke, x, y, z).moreFallout((int) dirty));
            NukeTorexEntity.statFac(server, x, y, z, nuke);
        } else if (tnt > 0) {
            CompositeExplosion.detonate(level, x, y, z, tnt, (int) Math.min(tnt, 20));
        }
    }
}
