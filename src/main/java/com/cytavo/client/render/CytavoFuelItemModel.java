/*
 * Bakes the fuel item model by decoding it from JSON with one of two codecs that differ only in
 * the fixed retained flag. The casing model's top geometry becomes a CytavoFuelRenderer draw, and
 * two fixed overlay sprites are looked up beside it. Baking produces either a retained or a native
 * renderer. That one renderer is then wrapped twice: a world model, and a GUI model that passes
 * true as the extra argument flag. Both shift the item by the argument's shake offsets. Scoped
 * chooses between the two wrappers on every update.
 */
package com.cytavo.client.render;

import com.hbm.client.render.DynamicSpecialWrapper;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Map;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.block.dispatch.BlockModelRotation;
import net.minecraft.client.renderer.item.ItemModel;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.item.ModelRenderProperties;
import net.minecraft.client.renderer.item.TrackingItemStackRenderState;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.client.resources.model.ResolvableModel;
import net.minecraft.client.resources.model.ResolvedModel;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.client.resources.model.sprite.TextureSlots;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.jspecify.annotations.Nullable;

/// Item model for fuel items: the casing model's geometry plus the heat overlays, with a separate
/// model for tracked GUI rendering.
public record CytavoFuelItemModel(
        Identifier base,
        Identifier casing,
        boolean special,
        boolean shake,
        boolean retained
) implements ItemModel.Unbaked {
    /**
     * Both codecs read the same four fields, and type() returns the one that matches retained, so
     * re-encoding keeps the variant.
     */
    public static final MapCodec<CytavoFuelItemModel> NATIVE = codec(false);
    public static final MapCodec<CytavoFuelItemModel> RETAINED = codec(true);

    /**
     * retained never comes from JSON; it is fixed by which codec is used. special and shake
     * default to false when absent.
     */
    private static MapCodec<CytavoFuelItemModel> codec(boolean retained) {
        return RecordCodecBuilder.mapCodec(instance -> instance.group(
                Identifier.CODEC.fieldOf("base").forGetter(CytavoFuelItemModel::base),
                Identifier.CODEC.fieldOf("casing").forGetter(CytavoFuelItemModel::casing),
                Codec.BOOL.optionalFieldOf("special", false).forGetter(CytavoFuelItemModel::special),
                Codec.BOOL.optionalFieldOf("shake", false).forGetter(CytavoFuelItemModel::shake)
        ).apply(instance, (base, casing, special, shake) ->
                new CytavoFuelItemModel(base, casing, special, shake, retained)));
    }

    @Override
    public void resolveDependencies(ResolvableModel.Resolver resolver) {
        // Both identifiers must be marked here so that bake can fetch the casing model and read
        // the base model's properties.
        resolver.markDependency(base);
        resolver.markDependency(casing);
    }

    @Override
    public ItemModel bake(ItemModel.BakingContext context, Matrix4fc transformation) {
        ModelBaker baker = context.blockModelBaker();
        ResolvedModel casingModel = baker.getModel(this.casing);
        TextureSlots slots = casingModel.getTopTextureSlots();
        // Only the casing's geometry is used, baked at identity rotation with its own top-level
        // texture slots; the base model contributes no quads.
        CytavoFuelRenderer.Draw draw = CytavoFuelRenderer.casing(
                casingModel.bakeTopGeometry(slots, baker, BlockModelRotation.IDENTITY).getAll(),
                this.special);

        // The overlay textures are fixed and do not depend on base or casing; base only supplies
        // the label passed to the lookup.
        TextureAtlasSprite overlay = baker
                .materials()
                .get(new Material(Identifier.parse("cytavo:item/cytavo/rod_cytavo_overlay")), this.base::toString)
                .sprite();
        TextureAtlasSprite overlay2 = baker
                .materials()
                .get(new Material(Identifier.parse("cytavo:item/cytavo/rod_cytavo_overlay_draconic")), this.base::toString)
                .sprite();
        // This check runs before either renderer is built, so a retained model with special set
        // fails to bake rather than silently dropping special.
        if (this.retained && this.special) {
            throw new IllegalArgumentException("Special fuel body requires native compositing");
        }
        // The Retained constructor takes no special flag; the check above guarantees special is
        // false on that branch.
        CytavoFuelRenderer renderer = this.retained
                ? new CytavoFuelRenderer.Retained(draw, overlay, overlay2)
                : new CytavoFuelRenderer(draw, overlay, overlay2, this.special);
        // Takes the base model's particle and transforms, but always uses block light.
        ModelRenderProperties authored = DynamicSpecialWrapper.properties(context, this.base);
        ModelRenderProperties properties = new ModelRenderProperties(
                    true,
                    authored.particleMaterial(),
                    authored.transforms());
        // The returned matrix only translates in X and Y by the argument's shake offsets, and it
        // ignores display and the fallback transform.
        ItemModel world = new DynamicSpecialWrapper<>(
                renderer,
                renderer::argument,
                (argument, display, fallback) ->
                        new Matrix4f().translate(
                                argument.shakeX(),
                                argument.shakeY(),
                                0f),
                this.shake,
                properties,
                Map.of(),
                transformation);
        // Identical to the world wrapper except that it calls the four-argument argument method
        // with true.
        ItemModel gui = new DynamicSpecialWrapper<>(
                renderer,
                (stack, display, owner) -> renderer.argument(stack, display, owner, true),
                (argument, display, fallback) ->
                        new Matrix4f().translate(
                                argument.shakeX(),
                                argument.shakeY(),
                                0f),
                this.shake,
                properties,
                Map.of(),
                transformation);
        return new Scoped(world, gui);
    }

    @Override
    public MapCodec<? extends ItemModel.Unbaked> type() {
        // Returning the matching codec lets the model be written back in the same form it was read
        // from.
        return this.retained ? RETAINED : NATIVE;
    }

    private record Scoped(ItemModel world, ItemModel gui) implements ItemModel {
        @Override
        public void update(
                ItemStackRenderState output,
                ItemStack item,
                ItemModelResolver resolver,
                ItemDisplayContext display,
                @Nullable ClientLevel level,
                @Nullable ItemOwner owner,
                int seed
        ) {
            // The GUI wrapper is used only when the context is GUI and the state is a tracking
            // state; a GUI draw into a plain ItemStackRenderState takes the world model.
            ItemModel model = display == ItemDisplayContext.GUI && output instanceof TrackingItemStackRenderState
                    ? this.gui
                    : this.world;
            model.update(output, item, resolver, display, level, owner, seed);
        }
    }
}
