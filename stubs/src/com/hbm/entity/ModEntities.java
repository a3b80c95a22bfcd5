// Stand-in for the host mod (com.hbm): com.hbm.entity.ModEntities, written from the addon's callers.
package com.hbm.entity;

import com.hbm.entity.effect.CloudFleijaEntity;
import com.hbm.entity.effect.CloudFleijaRainbowEntity;
import com.hbm.entity.effect.FalloutRainEntity;
import com.hbm.entity.effect.NukeTorexEntity;
import com.hbm.entity.logic.BalefireEntity;
import com.hbm.entity.logic.NukeExplosionMK3Entity;
import com.hbm.entity.logic.NukeExplosionMK5Entity;
import com.hbm.entity.projectile.BoxcarEntity;
import com.hbm.entity.projectile.BulletBaseMK4Entity;
import com.hbm.entity.projectile.BurningFOEQEntity;
import com.hbm.entity.projectile.ChemicalEntity;
import com.hbm.entity.projectile.FallingNukeEntity;
import com.hbm.entity.projectile.MeteorEntity;
import com.hbm.entity.projectile.RBMKDebrisEntity;
import com.hbm.entity.projectile.ZirnoxDebrisEntity;
import com.hbm.registration.Reg;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

/** The host's entity types. */
public final class ModEntities {
    private static final Reg.Namespace REG = Reg.in("hbm", ModEntities.class);

    public static final Reg.EntityHandle<BalefireEntity> BALEFIRE = REG.entity("balefire",
            () -> EntityType.Builder.<BalefireEntity>of(BalefireEntity::new, MobCategory.MISC).sized(1F, 1F).build(key("balefire")));
    public static final Reg.EntityHandle<NukeExplosionMK3Entity> NUKE_MK3 = REG.entity("nuke_mk3",
            () -> EntityType.Builder.<NukeExplosionMK3Entity>of(NukeExplosionMK3Entity::new, MobCategory.MISC).sized(1F, 1F).build(key("nuke_mk3")));
    public static final Reg.EntityHandle<NukeExplosionMK5Entity> NUKE_MK5 = REG.entity("nuke_mk5",
            () -> EntityType.Builder.<NukeExplosionMK5Entity>of(NukeExplosionMK5Entity::new, MobCategory.MISC).sized(1F, 1F).build(key("nuke_mk5")));
    public static final Reg.EntityHandle<FalloutRainEntity> FALLOUT_RAIN = REG.entity("fallout_rain",
            () -> EntityType.Builder.<FalloutRainEntity>of(FalloutRainEntity::new, MobCategory.MISC).sized(1F, 1F).build(key("fallout_rain")));
    public static final Reg.EntityHandle<CloudFleijaEntity> CLOUD_FLEIJA = REG.entity("cloud_fleija",
            () -> EntityType.Builder.<CloudFleijaEntity>of(CloudFleijaEntity::new, MobCategory.MISC).sized(1F, 1F).build(key("cloud_fleija")));
    public static final Reg.EntityHandle<CloudFleijaRainbowEntity> CLOUD_RAINBOW = REG.entity("cloud_rainbow",
            () -> EntityType.Builder.<CloudFleijaRainbowEntity>of(CloudFleijaRainbowEntity::new, MobCategory.MISC).sized(1F, 1F).build(key("cloud_rainbow")));
    public static final Reg.EntityHandle<NukeTorexEntity> NUKE_TOREX = REG.entity("nuke_torex",
            () -> EntityType.Builder.<NukeTorexEntity>of(NukeTorexEntity::new, MobCategory.MISC).sized(20F, 40F).build(key("nuke_torex")));
    public static final Reg.EntityHandle<FallingNukeEntity> FALLING_NUKE = REG.entity("falling_nuke",
            () -> EntityType.Builder.<FallingNukeEntity>of(FallingNukeEntity::new, MobCategory.MISC).sized(1F, 1F).build(key("falling_nuke")));
    public static final Reg.EntityHandle<MeteorEntity> METEOR = REG.entity("meteor",
            () -> EntityType.Builder.<MeteorEntity>of(MeteorEntity::new, MobCategory.MISC).sized(4F, 4F).build(key("meteor")));
    public static final Reg.EntityHandle<RBMKDebrisEntity> RBMK_DEBRIS = REG.entity("rbmk_debris",
            () -> EntityType.Builder.<RBMKDebrisEntity>of(RBMKDebrisEntity::new, MobCategory.MISC).sized(1F, 1F).build(key("rbmk_debris")));
    public static final Reg.EntityHandle<ZirnoxDebrisEntity> ZIRNOX_DEBRIS = REG.entity("zirnox_debris",
            () -> EntityType.Builder.<ZirnoxDebrisEntity>of(ZirnoxDebrisEntity::new, MobCategory.MISC).sized(1F, 1F).build(key("zirnox_debris")));
    public static final Reg.EntityHandle<BoxcarEntity> BOXCAR = REG.entity("boxcar",
            () -> EntityType.Builder.<BoxcarEntity>of(BoxcarEntity::new, MobCategory.MISC).sized(2F, 2F).build(key("boxcar")));
    public static final Reg.EntityHandle<BurningFOEQEntity> BURNING_FOEQ = REG.entity("burning_foeq",
            () -> EntityType.Builder.<BurningFOEQEntity>of(BurningFOEQEntity::new, MobCategory.MISC).sized(2F, 2F).build(key("burning_foeq")));
    public static final Reg.EntityHandle<BulletBaseMK4Entity> BULLET_MK4 = REG.entity("bullet_mk4",
            () -> EntityType.Builder.<BulletBaseMK4Entity>of(BulletBaseMK4Entity::new, MobCategory.MISC).sized(0.5F, 0.5F).build(key("bullet_mk4")));
    public static final Reg.EntityHandle<ChemicalEntity> CHEMICAL = REG.entity("chemical",
            () -> EntityType.Builder.<ChemicalEntity>of(ChemicalEntity::new, MobCategory.MISC).sized(0.5F, 0.5F).build(key("chemical")));

    private ModEntities() {
    }

    private static ResourceKey<EntityType<?>> key(String path) {
        return ResourceKey.create(Registries.ENTITY_TYPE, Identifier.fromNamespaceAndPath("hbm", path));
    }
}
