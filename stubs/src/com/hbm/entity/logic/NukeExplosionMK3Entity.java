// Stand-in for the host mod (com.hbm): com.hbm.entity.logic.NukeExplosionMK3Entity, written from the addon's callers.
package com.hbm.entity.logic;

import com.hbm.entity.ModEntities;
import com.hbm.explosion.spiral.ExplosionColumnProcessor;
import com.hbm.explosion.spiral.SoliniumColumnProcessor;
import com.hbm.explosion.spiral.SpiralExplosion;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * The MK3 blast: a F.L.E.I.J.A. sphere (extType 0, every block inside removed) or a solinium sphere
 * (extType 1, blocks converted), swept column by column. Active anti-tamper jammers ({@link #at}) stop a
 * F.L.E.I.J.A. within their range.
 */
public class NukeExplosionMK3Entity extends ExplosionChunkloadingEntity {
    /** Active anti-tamper jammers and the game time each expires at; they cover JAMMER_RANGE blocks. */
    public static final Map<ATEntry, Long> at = new ConcurrentHashMap<>();
    public static final double JAMMER_RANGE = 300;
    public int age;
    public boolean did;
    public int extType;
    public int destructionRange;
    public int speed = 1;
    private SpiralExplosion exp;

    public NukeExplosionMK3Entity(EntityType<? extends NukeExplosionMK3Entity> type, Level level) {
        super(type, level);
    }

    /** A jammer at a position of a dimension. */
    public record ATEntry(ResourceKey<Level> dim, int x, int y, int z) {
    }

    /** A F.L.E.I.J.A. blast; removed at once when a jammer covers the position. */
    public static NukeExplosionMK3Entity statFacFleija(ServerLevel level, double x, double y, double z, int range) {
        NukeExplosionMK3Entity entity = new NukeExplosionMK3Entity(ModEntities.NUKE_MK3.get(), level);
        entity.setPos(x, y, z);
        entity.destructionRange = range;
        entity.extType = 0;
        if (findJammer(level, x, y, z)) entity.discard();
        return entity;
    }

    private static boolean findJammer(Level level, double x, double y, double z) {
        for (Map.Entry<ATEntry, Long> jammer : at.entrySet()) {
            ATEntry entry = jammer.getKey();
            if (entry.dim() != level.dimension() || jammer.getValue() < level.getGameTime()) continue;
            double dx = entry.x() - x, dy = entry.y() - y, dz = entry.z() - z;
            if (dx * dx + dy * dy + dz * dz <= JAMMER_RANGE * JAMMER_RANGE) return true;
        }
        return false;
    }

    @Override
    public void tick() {
        super.tick();
        if (!(level() instanceof ServerLevel)) return;
        if (!did) {
            initExplosion();
            did = true;
        }
        speed++;
        for (int i = 0; i < speed; i++) {
            if (exp.advanceColumn()) {
                discard();
                return;
            }
        }
        age++;
    }

    protected void initExplosion() {
        exp = new SpiralExplosion(level(), (int) getX(), (int) getY(), (int) getZ(), destructionRange,
                extType == 1 ? SoliniumColumnProcessor.INSTANCE : FLEIJA);
    }

    /** F.L.E.I.J.A.: the part of the column inside the sphere is removed. */
    private static final ExplosionColumnProcessor FLEIJA = (sweep, level, originX, originZ) -> {
        int radius = sweep.getRadius();
        int horizontal = originX * originX + originZ * originZ;
        if (horizontal > radius * radius) return;
        int reach = (int) Math.sqrt(radius * radius - horizontal);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int y = Math.max(level.getMinY(), sweep.getOriginY() - reach); y <= Math.min(level.getMaxY(), sweep.getOriginY() + reach); y++) {
            pos.set(sweep.getOriginX() + originX, y, sweep.getOriginZ() + originZ);
            if (!level.getBlockState(pos).isAir()) level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
        }
    };

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        age = input.getIntOr("age", 0);
        destructionRange = input.getIntOr("destructionRange", 0);
        extType = input.getIntOr("extType", 0);
        speed = input.getIntOr("speed", 1);
        did = input.getBooleanOr("did", false);
        if (did) {
            initExplosion();
            exp.resume(input.getIntOr("columns", 0));
        }
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putInt("age", age);
        output.putInt("destructionRange", destructionRange);
        output.putInt("extType", extType);
        output.putInt("speed", speed);
        output.putBoolean("did", did);
        if (exp != null) output.putInt("columns", exp.progress());
    }
}
