/*
 * Server-side target lock, active only while the refractor mod is installed. Each main-hand tick,
 * tick() projects every entity tracked by the player into view space and keeps those inside a cone
 * with clear line of sight through AMRifleRay. It then keeps the previous target or picks the one
 * nearest it on screen, raising the lock counter once per tick and sending beep sounds to the
 * shooter. committed() is asked at shot time and returns the locked entity only if the lock is
 * complete and the entity is still present and visible.
 */
package com.cytavo.items.weapon;

import com.hbm.items.weapon.sedna.GunBaseNTItem;
import com.cytavo.sound.CursedSounds;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.game.ClientboundSoundEntityPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public final class AMRifleTargeting {
    private AMRifleTargeting() {
    }

    /**
     * Converts a world point into the viewer's frame: x to the right, y up, z along the look
     * direction, built from the look vector's yaw and pitch. For example, look (0,0,-1) gives yaw
     * 0 and pitch 0, so forward is (0,0,-1), right is (1,0,0), and a point 5 blocks ahead gets z =
     * 5.
     */
    public static Vec3 relative(Vec3 origin, Vec3 look, Vec3 point) {
        double yaw = Math.atan2(-look.x, -look.z);
        double pitch = Math.atan2(look.y, Math.sqrt(look.x * look.x + look.z * look.z));
        double sinYaw = Math.sin(yaw);
        double cosYaw = Math.cos(yaw);
        double sinPitch = Math.sin(pitch);
        double cosPitch = Math.cos(pitch);
        Vec3 right = new Vec3(cosYaw, 0, -sinYaw);
        Vec3 up = new Vec3(sinYaw * sinPitch, cosPitch, cosYaw * sinPitch);
        Vec3 forward = new Vec3(-sinYaw * cosPitch, sinPitch, -cosYaw * cosPitch);
        Vec3 delta = point.subtract(origin);
        return new Vec3(delta.dot(right), delta.dot(up), delta.dot(forward));
    }

    /**
     * Square cone test. The point must be in front, and both x/z and y/z must be within the
     * inclination. An inclination of 0.45 allows about 24 degrees each way, and 0.1 about 5.7.
     */
    public static boolean within(Vec3 point, double inclination) {
        return point.z > 0 && Math.abs(point.x / point.z) <= inclination && Math.abs(point.y / point.z) <= inclination;
    }

    /**
     * Casts eye to eye using collider shapes and ignoring fluids. The target is visible only when
     * no block is hit.
     */
    public static boolean visible(ServerPlayer player, Entity target) {
        return AMRifleRay.clip(player.level(), new ClipContext(player.getEyePosition(), target.getEyePosition(),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player)).getType() == HitResult.Type.MISS;
    }

    /**
     * The entity is looked up by id among the entities the player tracks, and a single-element
     * array carries the match out of the lambda.
     */
    public static @Nullable Entity committed(ServerPlayer player, ItemStack stack) {
        var lock = AMRifleTicks.lock(stack);
        if (!lock.locked())
            return null;
        Entity[] target = new Entity[1];
        player.level().getChunkSource().chunkMap.forEachEntityTrackedBy(player, candidate -> {
            if (candidate.getId() == lock.targetId())
                target[0] = candidate;
        });
        return target[0] != null && !target[0].isRemoved() && visible(player, target[0]) ? target[0] : null;
    }

    public static void tick(ServerPlayer player, ItemStack stack) {
        var state = AMRifleContent.state(stack);
        // While charging, the lock is left untouched, so fire sees the lock held when the charge
        // began.
        if (state.phase() == 1)
            return;
        var old = AMRifleTicks.lock(stack);
        // The aim counter climbs by one per aiming tick up to 4 and falls by one otherwise. At 4
        // the cone narrows from 0.45 to 0.1.
        int aim = GunBaseNTItem.getIsAiming(stack) ? Math.min(4, old.aimTicks() + 1) : Math.max(0, old.aimTicks() - 1);
        // After a shot, or without the refractor, the target is cleared but the aim counter is
        // kept.
        if (state.phase() == 2 || !AMRifleItem.hasRefractor(stack)) {
            set(stack, new AMRifleLock(-1, 0, aim));
            return;
        }
        Vec3 origin = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        Entity previous = old.targetId() < 0 ? null : player.level().getEntity(old.targetId());
        // With no previous target the pivot projects the eye onto itself, giving (0,0,0), the
        // screen center. The candidate nearest the crosshair then wins.
        Vec3 pivot = relative(origin, look, previous == null ? origin : previous.getEyePosition());
        double inclination = aim == 4 ? 0.1 : 0.45;
        Entity[] chosen = new Entity[1];
        boolean[] retained = new boolean[1];
        double[] distance = new double[]{Double.POSITIVE_INFINITY};
        player.level().getChunkSource().chunkMap.forEachEntityTrackedBy(player, candidate -> {
            if (candidate == player || candidate.isRemoved())
                return;
            Vec3 point = relative(origin, look, candidate.getEyePosition());
            if (!(within(point, inclination) && visible(player, candidate)))
                return;
            // A previous target that still passes both checks is kept, whatever the other
            // candidates score.
            if (candidate == previous)
                retained[0] = true;
            // Prefer the candidate closest to the previous target on screen
            double dx = point.x - pivot.x;
            double dy = point.y - pivot.y;
            double score = dx * dx + dy * dy;
            if (score < distance[0]) {
                distance[0] = score;
                chosen[0] = candidate;
            }
        });
        // A kept target retains its counter, while a newly chosen one starts at 0. Switching
        // targets therefore restarts the 32-tick lock.
        Entity target = retained[0] ? previous : chosen[0];
        int timer = retained[0] ? old.ticks() : 0;
        if (target == null) {
            set(stack, new AMRifleLock(-1, 0, aim));
            return;
        }
        var next = new AMRifleLock(target.getId(), timer, aim);
        // The beep uses the counter before it is raised, and the sound goes only to this player's
        // connection. The counter stops at 33, which is silent, so after the sound at 32 a held
        // lock makes no further beeps.
        int beep = next.beep();
        if (beep >= 0)
            player.connection.send(new ClientboundSoundEntityPacket(BuiltInRegistries.SOUND_EVENT.wrapAsHolder(CursedSounds.LOCK_SOUNDS.get(beep).get()),
                    SoundSource.MASTER, player, 0.5f, 1, player.level().getRandom().nextLong()));
        set(stack, new AMRifleLock(target.getId(), Math.min(33, timer + 1), aim));
    }

    private static void set(ItemStack stack, AMRifleLock state) {
        AMRifleTicks.lock(stack, state);
    }
}
