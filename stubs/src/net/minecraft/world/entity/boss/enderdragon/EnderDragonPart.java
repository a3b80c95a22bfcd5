// Stand-in for Minecraft: net.minecraft.world.entity.boss.enderdragon.EnderDragonPart, written from the addon's callers.
package net.minecraft.world.entity.boss.enderdragon;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** One hit box of a many-part mob; hits on it go to the mob. */
public class EnderDragonPart extends Entity {
    public final Mob parentMob;
    public final String name;

    /**
     * Takes no size here; Minecraft's part is given a width and height.
     */
    public EnderDragonPart(Mob parentMob, String name) {
        super(parentMob.getType(), parentMob.level());
        this.parentMob = parentMob;
        this.name = name;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Passes the hit straight on; Minecraft first checks the part's invulnerability.
        return parentMob.hurtServer(level, source, amount);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
    }
}
