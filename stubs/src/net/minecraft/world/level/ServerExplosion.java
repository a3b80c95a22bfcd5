// Stand-in for Minecraft: net.minecraft.world.level.ServerExplosion, written from the addon's callers.
package net.minecraft.world.level;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Minecraft's explosion: 16×16×16 rays from the centre lose strength to the blocks' explosion
 * resistance; reached blocks get onExplosionHit (which drops and removes them), entities within
 * twice the radius take damage and knockback scaled by distance and by how much of them the
 * centre sees; with fire, a third of the emptied places that stand on a block catch fire.
 */
public class ServerExplosion implements Explosion {
    private final ServerLevel level;
    private final Entity source;
    private final Vec3 center;
    private final float radius;
    private final boolean fire;
    private final BlockInteraction blockInteraction;

    public ServerExplosion(ServerLevel level, Entity source, double x, double y, double z, float radius, boolean fire, BlockInteraction blockInteraction) {
        this.level = level;
        this.source = source;
        this.center = new Vec3(x, y, z);
        this.radius = radius;
        this.fire = fire;
        this.blockInteraction = blockInteraction;
    }

    @Override
    public ServerLevel level() {
        return level;
    }

    @Override
    public Vec3 center() {
        return center;
    }

    @Override
    public float radius() {
        return radius;
    }

    @Override
    public Entity getDirectSourceEntity() {
        return source;
    }

    @Override
    public BlockInteraction getBlockInteraction() {
        return blockInteraction;
    }

    public void explode() {
        if (radius < 1.0E-5F) return;
        List<BlockPos> blocks = calculateExplodedPositions();
        hurtEntities();
        if (blockInteraction != BlockInteraction.KEEP) {
            for (BlockPos pos : blocks) {
                BlockState state = level.getBlockState(pos);
                // Drops are popped at once for each block through Block.popResource; Minecraft
                // instead gathers every block's drops, merges equal stacks and pops them after all
                // blocks are hit.
                if (!state.isAir()) state.onExplosionHit(level, pos, this, (stack, at) -> Block.popResource(level, at, stack));
            }
        }
        if (fire) {
            for (BlockPos pos : blocks) {
                // Here the block below only has to be non-air; Minecraft asks for a solid-render
                // block below.
                if (level.getRandom().nextInt(3) == 0 && level.getBlockState(pos).isAir() && !level.getBlockState(pos.below()).isAir()) {
                    // This always places plain fire, unlike Minecraft, which uses
                    // BaseFireBlock.getState, so soul soil gets soul fire.
                    level.setBlockAndUpdate(pos, Blocks.FIRE.defaultBlockState());
                }
            }
        }
    }

    private List<BlockPos> calculateExplodedPositions() {
        Set<BlockPos> positions = new LinkedHashSet<>();
        for (int i = 0; i < 16; i++) {
            for (int j = 0; j < 16; j++) {
                for (int k = 0; k < 16; k++) {
                    if (i != 0 && i != 15 && j != 0 && j != 15 && k != 0 && k != 15) continue;
                    double dx = i / 15.0F * 2.0F - 1.0F;
                    double dy = j / 15.0F * 2.0F - 1.0F;
                    double dz = k / 15.0F * 2.0F - 1.0F;
                    double length = Math.sqrt(dx * dx + dy * dy + dz * dz);
                    dx /= length;
                    dy /= length;
                    dz /= length;
                    float strength = radius * (0.7F + level.getRandom().nextFloat() * 0.6F);
                    double x = center.x, y = center.y, z = center.z;
                    for (; strength > 0.0F; strength -= 0.22500001F) {
                        BlockPos pos = BlockPos.containing(x, y, z);
                        if (!level.isInWorldBounds(pos)) break;
                        BlockState state = level.getBlockState(pos);
                        FluidState fluid = state.getFluidState();
                        if (!state.isAir() || !fluid.isEmpty()) {
                            // Resistance is read straight from the block and fluid; Minecraft asks
                            // the explosion's damage calculator, which may also keep a block
                            // through shouldBlockExplode.
                            float resistance = Math.max(state.getBlock().getExplosionResistance(), fluid.getExplosionResistance());
                            strength -= (resistance + 0.3F) * 0.3F;
                        }
                        if (strength > 0.0F) positions.add(pos);
                        x += dx * 0.3F;
                        y += dy * 0.3F;
                        z += dz * 0.3F;
                    }
                }
            }
        }
        List<BlockPos> result = new ObjectArrayList<>(positions);
        java.util.Collections.shuffle(result, new java.util.Random(level.getRandom().nextLong()));
        return result;
    }

    private void hurtEntities() {
        float reach = radius * 2.0F;
        AABB area = new AABB(center.x - reach - 1, center.y - reach - 1, center.z - reach - 1,
                center.x + reach + 1, center.y + reach + 1, center.z + reach + 1);
        // Both direct and causing entity are the source; Minecraft names the explosion's indirect
        // source, such as a TNT's igniter, as the cause.
        DamageSource damage = level.damageSources().explosion(source, source);
        for (Entity entity : level.getEntities(source, area)) {
            if (entity.ignoreExplosion(this)) continue;
            double distance = Math.sqrt(entity.distanceToSqr(center)) / reach;
            if (distance > 1.0) continue;
            // Eye height is used for every entity; Minecraft uses the feet for primed TNT.
            double dx = entity.getX() - center.x, dy = entity.getEyeY() - center.y, dz = entity.getZ() - center.z;
            double length = Math.sqrt(dx * dx + dy * dy + dz * dz);
            if (length == 0.0) continue;
            double impact = (1.0 - distance) * seenPercent(entity);
            entity.hurtServer(level, damage, (float) ((impact * impact + impact) / 2.0 * 7.0 * reach + 1.0));
            // Knockback is never reduced here, unlike Minecraft, which scales it by a living
            // entity's explosion knockback resistance.
            entity.setDeltaMovement(entity.getDeltaMovement().add(dx / length * impact, dy / length * impact, dz / length * impact));
        }
    }

    /** The share of sample points on the entity's box that the centre sees without a block between. */
    private float seenPercent(Entity entity) {
        AABB box = entity.getBoundingBox();
        double stepX = 1.0 / ((box.maxX - box.minX) * 2.0 + 1.0);
        double stepY = 1.0 / ((box.maxY - box.minY) * 2.0 + 1.0);
        double stepZ = 1.0 / ((box.maxZ - box.minZ) * 2.0 + 1.0);
        double offsetX = (1.0 - Math.floor(1.0 / stepX) * stepX) / 2.0;
        double offsetZ = (1.0 - Math.floor(1.0 / stepZ) * stepZ) / 2.0;
        int seen = 0, total = 0;
        for (double a = 0.0; a <= 1.0; a += stepX) {
            for (double b = 0.0; b <= 1.0; b += stepY) {
                for (double c = 0.0; c <= 1.0; c += stepZ) {
                    Vec3 point = new Vec3(box.minX + (box.maxX - box.minX) * a + offsetX, box.minY + (box.maxY - box.minY) * b,
                            box.minZ + (box.maxZ - box.minZ) * c + offsetZ);
                    if (level.clip(new ClipContext(point, center, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity)).getType() == HitResult.Type.MISS) {
                        seen++;
                    }
                    total++;
                }
            }
        }
        return total == 0 ? 0.0F : (float) seen / total;
    }
}
