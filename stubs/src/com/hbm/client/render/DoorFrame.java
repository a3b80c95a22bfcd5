// Stand-in for the host mod (com.hbm): com.hbm.client.render.DoorFrame, written from the addon's callers.
package com.hbm.client.render;

import com.hbm.render.loader.HFRWavefrontObject;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Vector3f;
import org.joml.Vector4f;

/** The posed parts of a door for one frame. */
public final class DoorFrame {
    private final List<Part> parts = new ArrayList<>();

    /** Adds a new part. */
    public Part push() {
        Part part = new Part();
        parts.add(part);
        return part;
    }

    public Part get(int index) {
        return parts.get(index);
    }

    /** One mesh group with its pose, slide and clip plane. */
    public static final class Part {
        public final Matrix4f pose = new Matrix4f();
        /** Offset along which the part slides, applied after the pose. */
        public final Vector3f slide = new Vector3f();
        /** Clip plane (normal and distance) the slid part is cut by. */
        public final Vector4f plane = new Vector4f();

        /**
         * Ignores the mesh and group here, where the host records which group the part draws.
         */
        public Part obj(HFRWavefrontObject mesh, int group) {
            return this;
        }

        /**
         * Ignores the texture here, where the host records it for the part.
         */
        public Part texture(Identifier texture) {
            return this;
        }

        public Part slide(float x, float y, float z) {
            slide.set(x, y, z);
            return this;
        }

        /** Clips the part to the slab on the plane with normal (x, y, z) at distance. */
        public Part slab(float x, float y, float z, float distance) {
            plane.set(x, y, z, distance);
            return this;
        }

        /** The pose with the slide applied. */
        public Matrix4fc drawPose() {
            return new Matrix4f(pose).translate(slide);
        }
    }
}
