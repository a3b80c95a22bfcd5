package com.cytavo.client.render;

import com.hbm.client.model.Meshes;
import com.hbm.render.loader.HFRWavefrontObject;
import com.cytavo.blockentity.machine.WindTurbineBlockEntity;

import dev.engine_room.flywheel.lib.util.RendererReloadCache;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.AABB;

import org.joml.Matrix4f;

/// Client model and texture identities for the wind turbine.
public final class WindTurbineMeshes {

    public static final Identifier MODEL = Identifier.parse("cytavo:models/windturbine_upgright.obj");
    public static final Identifier TEXTURE = Identifier.parse("cytavo:textures/_integrated/machines/wind_turbines/windturbine_upright.png");
    /**
     * Loaded once per identifier. The mesh must contain exactly the groups Base and Blades; the
     * length check also rejects duplicates.
     */
    private static final RendererReloadCache<Identifier, Parts> PARTS = new RendererReloadCache<>(id -> {
        HFRWavefrontObject model = Meshes.load(id);
        if (model.groups.length != 2 || !Set.copyOf(model.getGroupNames()).equals(Set.of("Base", "Blades")))
            throw new IllegalStateException("Unexpected wind turbine mesh groups: " + model.getGroupNames());
        return new Parts(model, model.partId("Base"), model.partId("Blades"));
    });

    private WindTurbineMeshes() {
    }

    /// The loaded model with the ids of its base and blades groups.
    public record Parts(HFRWavefrontObject model, int base, int blades) {
    }

    public static Parts parts() {
        return PARTS.get(MODEL);
    }

    /// Interpolates between the previous and current blade angles packed as float bits.
    public static float angle(WindTurbineBlockEntity turbine, float partial) {
        // The low 32 bits hold the previous angle's float bits, and the high 32 bits hold the
        // current one.
        long pair = turbine.bladeAngles;
        float previous = Float.intBitsToFloat((int) pair);
        float current = Float.intBitsToFloat((int) (pair >>> 32));
        // Example: previous 10, current 20 and partial 0.25 give 12.5.
        return previous + (current - previous) * partial;
    }

    /// Centers on the block and turns by the negative blade angle around the vertical axis.
    public static Matrix4f pose(Matrix4f pose, float angle) {
        // Rotating by -angle about y matches the native renderer's Axis.YN rotation; keep the two
        // in step.
        return pose.identity()
                .translate(.5F, 0F, .5F)
                .rotateY((float) Math.toRadians(-angle));
    }

    /// Render bounds around the block covering the turbine's height and rotor sweep.
    public static AABB bounds(WindTurbineBlockEntity turbine) {
        BlockPos p = turbine.getBlockPos();
        // Three blocks wide in x and z and nine tall, from one below the block to eight above it.
        return new AABB(p.getX() - 1, p.getY() - 1, p.getZ() - 1,
                p.getX() + 2, p.getY() + 8, p.getZ() + 2);
    }
}
