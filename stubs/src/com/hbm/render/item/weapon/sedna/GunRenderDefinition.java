// Stand-in for the host mod (com.hbm): com.hbm.render.item.weapon.sedna.GunRenderDefinition, written from the addon's callers.
package com.hbm.render.item.weapon.sedna;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4fc;
import org.jspecify.annotations.Nullable;

/** How a gun is posed and drawn in first person and at rest, built from its rig. */
public final class GunRenderDefinition {
    private GunRenderDefinition() {
    }

    /**
     * In this stub the rig and every builder argument are ignored, and the built definition
     * neither sets up nor draws anything, whereas the host's poses and draws the gun from them.
     */
    public static Builder on(GunAnimationChannels rig) {
        return new Builder();
    }

    public void setupFirstPerson(GunRenderState render, PoseStack pose) {
    }

    public void renderFirstPerson(GunRenderState render, PoseStack pose, SubmitNodeCollector collector, int light) {
    }

    public void restBody(ItemStack stack, RestBody body) {
    }

    public static final class Builder {
        private Builder() {
        }

        /** Moves the whole gun. */
        public Builder shift(double x, double y, double z) {
            return this;
        }

        /** Chooses the aim pose by the predicate. */
        public Builder either(Predicate<GunRenderState> test, UnaryOperator<Aim> whenTrue, UnaryOperator<Aim> whenFalse) {
            return this;
        }

        public Body body() {
            return new Body();
        }
    }

    /** The aim pose. */
    public static final class Aim {
        private Aim() {
        }

        public Aim aim(double x, double y, double z, double roll, double sightY, double sightZ) {
            return this;
        }
    }

    /** The drawn body: parts shown when their predicate holds. */
    public static final class Body {
        private Body() {
        }

        public Body when(Predicate<GunRenderState> test, UnaryOperator<Part> part) {
            return this;
        }

        public GunRenderDefinition build() {
            return new GunRenderDefinition();
        }
    }

    /** A part of the body, with its size and animated motions. */
    public static final class Part {
        private Part() {
        }

        public Part size(double size) {
            return this;
        }

        /** Turns about the hinge point by the channel. */
        public Part hinge(double x, double y, double z, Axis axis, GunAnimationChannels.Scalar channel) {
            return this;
        }

        public Part slideZ(GunAnimationChannels.Scalar channel) {
            return this;
        }

        /** Draws with custom code in first person and, when rest is given, at rest. */
        public Part custom(Consumer<Drawing> draw, @Nullable RestDraw rest) {
            return this;
        }
    }

    /** A custom part's rest drawing. */
    @FunctionalInterface
    public interface RestDraw {
        void draw(GunRenderState render, Matrix4fc pose, RestBody body);
    }

    /** What a custom part draws with. */
    public interface Drawing {
        ItemStack stack();

        PoseStack pose();

        SubmitNodeCollector collector();

        int light();

        GunRenderState frame();

        /** The channel's current value. */
        double get(GunAnimationChannels.Scalar channel);
    }
}
