/*
 * Builds five render pipelines for fuel bodies and heat overlays once, at class load, and memoizes
 * render types per texture and flag, so each combination yields one shared RenderType instance.
 * forEach hands every pipeline to a registration consumer. body() and heat() are how callers
 * choose among the cached types. Heat overlays drawn at an opacity other than 1 instead get a new
 * SourceDrawTint type. That type is built over a memoized setup that shares the heat pipeline.
 */
package com.cytavo.client.render;

import com.hbm.client.render.WorldRenderPipeline;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.renderpearl.api.pipeline.BlendFactor;
import com.mojang.renderpearl.api.pipeline.BlendFunction;
import com.mojang.renderpearl.api.pipeline.ColorTargetState;
import com.mojang.renderpearl.api.pipeline.DepthStencilState;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.client.renderer.BindGroupLayouts;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Util;
import net.minecraft.world.item.ItemDisplayContext;

/// Render pipelines and render types for fuel item bodies and their heat overlays.
public final class CytavoFuelRenderTypes {
    /**
     * forEach must list every one of these constants; a pipeline added here but not there would
     * never be passed to the consumer.
     */
    private static final RenderPipeline BODY = body(false, false);
    private static final RenderPipeline GUI_BODY = body(true, false);
    private static final RenderPipeline ATLAS_BODY = body(true, true);
    private static final RenderPipeline HEAT = heat(true);
    private static final RenderPipeline HEAT_UNCULLED = heat(false);
    /**
     * Util.memoize caches per (texture, gui) pair, so repeated calls for the same texture return
     * the same RenderType.
     */
    private static final BiFunction<Identifier, Boolean, RenderType> BODIES =
            Util.memoize((texture, gui) -> type(
                    "cytavo_fuel_body",
                    gui ? GUI_BODY : BODY,
                    texture));
    /**
     * Keyed by texture alone, because the atlas variant always uses ATLAS_BODY.
     */
    private static final Function<Identifier, RenderType> ATLAS_BODIES =
            Util.memoize(texture -> type(
                    "cytavo_fuel_body_gui_atlas",
                    ATLAS_BODY,
                    texture));
    /**
     * The cull flag selects between the culled and unculled heat pipelines; both share the name
     * cytavo_fuel_heat.
     */
    private static final BiFunction<Identifier, Boolean, RenderType> HEAT_TYPES =
            Util.memoize((texture, cull) -> type(
                    "cytavo_fuel_heat",
                    cull ? HEAT : HEAT_UNCULLED,
                    texture));
    /// Setups for heat overlays drawn at an opacity other than 1, shared by every such opacity.
    private static final BiFunction<Identifier, Boolean, RenderSetup> HEAT_SETUPS =
            Util.memoize((texture, cull) -> RenderSetup.builder(cull ? HEAT : HEAT_UNCULLED)
                    .withTexture("Sampler0", texture)
                    .useLightmap()
                    .createRenderSetup());
    private CytavoFuelRenderTypes() {}

    /**
     * Passes the five pipelines in a fixed order.
     */
    public static void forEach(Consumer<RenderPipeline> consumer) {
        consumer.accept(BODY);
        consumer.accept(GUI_BODY);
        consumer.accept(ATLAS_BODY);
        consumer.accept(HEAT);
        consumer.accept(HEAT_UNCULLED);
    }

    static RenderType body(Identifier texture, boolean gui, boolean retainedGui) {
        // The atlas type is chosen only when both flags are set; retainedGui is ignored outside
        // the GUI, so gui=false with retainedGui=true still yields BODY.
        return gui && retainedGui ? ATLAS_BODIES.apply(texture) : BODIES.apply(texture, gui);
    }

    /// Third-person hands and the head draw the heat overlay without face culling.
    static boolean heatCull(ItemDisplayContext display) {
        // Every other context, including GUI, FIXED and first-person, keeps culling on.
        return switch (display) {
            case THIRD_PERSON_LEFT_HAND, THIRD_PERSON_RIGHT_HAND, HEAD -> false;
            default -> true;
        };
    }

    static RenderType heat(Identifier texture, float opacity, boolean cull) {
        // The test is an exact float comparison, so only exactly 1 reaches the cached type. An
        // opacity of 0.5, for example, builds a tinted type with all four components set to 0.5.
        if (opacity == 1F) return HEAT_TYPES.apply(texture, cull);
        return SourceDrawTint.create("cytavo_fuel_heat",
                HEAT_SETUPS.apply(texture, cull), opacity, opacity, opacity, opacity);
    }

    /**
     * atlas takes precedence over gui, which also gives the location suffixes: fuel_body,
     * fuel_body_gui and fuel_body_gui_atlas.
     */
    private static RenderPipeline body(boolean gui, boolean atlas) {
        // Atlas bodies use the standard translucent blend, GUI bodies plain source-over, and world
        // bodies source-over on colour while keeping the destination alpha.
        BlendFunction blend = atlas ? BlendFunction.TRANSLUCENT
                : gui ? new BlendFunction(
                        BlendFactor.SRC_ALPHA,
                        BlendFactor.ONE_MINUS_SRC_ALPHA)
                : new BlendFunction(
                        BlendFactor.SRC_ALPHA,
                        BlendFactor.ONE_MINUS_SRC_ALPHA,
						BlendFactor.ONE,
                        BlendFactor.ZERO);
        // Face culling is always on for bodies, unlike heat, where it follows the cull flag.
        var builder = RenderPipeline.builder(RenderPipelines.MATRICES_FOG_LIGHT_DIR_SNIPPET)
                .withLocation(Identifier.parse("cytavo:pipeline/fuel_body"
                        + (atlas ? "_gui_atlas" : gui ? "_gui" : "")))
                .withVertexShader("core/entity")
                .withFragmentShader(Identifier.parse("cytavo:core/fuel_body"))
                .withShaderDefine("NO_OVERLAY")
                .withBindGroupLayout(BindGroupLayouts.SAMPLER0)
                .withBindGroupLayout(BindGroupLayouts.SAMPLER2)
                .withVertexBinding(0, DefaultVertexFormat.ENTITY)
                .withPrimitiveTopology(PrimitiveTopology.QUADS)
                .withDepthStencilState(DepthStencilState.DEFAULT)
                .withCull(true)
                .withColorTargetState(new ColorTargetState(blend));
        return WorldRenderPipeline.entity(builder, true);
    }

    /**
     * cull sets both the face culling and the _unculled location suffix. The defines turn off the
     * overlay and cardinal lighting and discard fully transparent fragments.
     */
    private static RenderPipeline heat(boolean cull) {
        return WorldRenderPipeline.entity(RenderPipeline.builder(RenderPipelines.MATRICES_FOG_LIGHT_DIR_SNIPPET)
                .withLocation(Identifier.parse("cytavo:pipeline/fuel_heat" + (cull ? "" : "_unculled")))
                .withVertexShader("core/entity")
                .withFragmentShader(Identifier.parse("cytavo:core/entity_zero_alpha"))
                .withShaderDefine("NO_OVERLAY")
                .withShaderDefine("NO_CARDINAL_LIGHTING")
                .withShaderDefine("DISCARD_ZERO_ALPHA")
                .withBindGroupLayout(BindGroupLayouts.SAMPLER0)
                .withBindGroupLayout(BindGroupLayouts.SAMPLER2)
                .withVertexBinding(0, DefaultVertexFormat.ENTITY)
                .withPrimitiveTopology(PrimitiveTopology.QUADS)
                .withDepthStencilState(DepthStencilState.DEFAULT)
                .withCull(cull)
                // Source times destination plus destination: brightens what is already drawn.
                .withColorTargetState(new ColorTargetState(new BlendFunction(
                        BlendFactor.DST_COLOR,
                        BlendFactor.ONE))), true);
    }

    /**
     * Binds the texture to Sampler0 and enables the lightmap, the same as HEAT_SETUPS, so tinted
     * and untinted heat types sample alike.
     */
    private static RenderType type(String name, RenderPipeline pipeline, Identifier texture) {
        return RenderType.create(name,
                RenderSetup.builder(pipeline)
                        .withTexture("Sampler0", texture)
                        .useLightmap()
                        .createRenderSetup());
    }
}
