// Stand-in for the host mod (com.hbm): com.hbm.client.render.flywheel.ObjEntityVisual, written from the addon's callers.
package com.hbm.client.render.flywheel;

import com.hbm.render.loader.HFRWavefrontObject;

import java.util.function.Supplier;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

import org.joml.Matrix4f;

/** Draws an entity as a textured OBJ mesh. */
public final class ObjEntityVisual {
    private ObjEntityVisual() {
    }

    /** Registers the visual for the entity type; the spec is made once Flywheel needs it. */
    public static <T extends Entity> void register(EntityType<T> type, Supplier<Spec> spec) {
    }

    /** Mesh, texture and the groups to leave out. */
    public record Spec(HFRWavefrontObject mesh, Identifier texture, String[] excluded) {
        public static Spec of(HFRWavefrontObject mesh, Identifier texture, String[] excluded) {
            return new Spec(mesh, texture, excluded);
        }

        /** The same spec drawn without back-face culling. */
        public Spec unculled() {
            // This stub returns the same spec unchanged, and culling is not altered.
            return this;
        }

        /** The same spec with an extra transform applied to each frame's pose, after the entity's position. */
        public Spec pose(Posing posing) {
            // This stub ignores the posing and returns the same spec.
            return this;
        }
    }

    /** Turns the mesh for one frame. */
    @FunctionalInterface
    public interface Posing {
        void apply(Matrix4f pose, Entity entity, float partialTick);
    }
}
