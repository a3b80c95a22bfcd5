// Stand-in for the host mod (com.hbm): com.hbm.client.render.DoorRenderDefinition, written from the addon's callers.
package com.hbm.client.render;

import com.hbm.blockentity.door.DoorType;
import com.hbm.render.loader.HFRWavefrontObject;

import java.util.function.Supplier;

import net.minecraft.resources.Identifier;

import org.joml.Vector3f;
import org.joml.Vector3fc;

/** How a door type is drawn: mesh, parts, motion, animations and skins. */
public final class DoorRenderDefinition {
    private DoorRenderDefinition() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public float getYaw() {
        return 0F;
    }

    public Vector3fc getOffset() {
        return new Vector3f();
    }

    /** The extent of the door from its core: min x, y, z then max x, y, z. */
    public float[] getExtent() {
        return new float[6];
    }

    public Identifier getSkin(int index) {
        return null;
    }

    public static final class Builder {
        private Builder() {
        }

        public Builder motion(DoorMotion motion) {
            return this;
        }

        public Builder clips(DoorAnimations clips) {
            return this;
        }

        public Builder model(Supplier<HFRWavefrontObject> model) {
            return this;
        }

        public Builder staticParts(String[] parts) {
            return this;
        }

        public Builder movingParts(String[] parts) {
            return this;
        }

        public Builder externalParts(String[] parts) {
            return this;
        }

        public Builder skins(DoorTextures skins) {
            return this;
        }

        public DoorRenderDefinition build(DoorType door) {
            return new DoorRenderDefinition();
        }
    }
}
