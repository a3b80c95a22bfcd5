/*
 * Hooks the DFC client rendering into the game: two block entity renderer providers, one item
 * model codec, and Flywheel visualizers for HBM's core block entities, Cytavo's own DFC block
 * entities and three entity types. Most HBM visualizer factories check DfcRuntimeData.enabled()
 * each time a visual is built, so one registration yields either a DFC visual or HBM's own visual.
 * registerRetained first prepares the instance types and then registers every visualizer in one
 * pass. The Cytavo blocks and entities get their visual unconditionally.
 */
package com.cytavo.client.render;

import com.cytavo.blockentity.machine.dfc.DfcRuntimeData;
import com.cytavo.client.render.flywheel.DfcComponentVisual;
import com.cytavo.client.render.flywheel.DfcCoreVisual;

import net.minecraft.world.entity.EntityType;

/// Registers the DFC block entity renderers, the DFC item model and the Flywheel visualizers of
/// the DFC block entities and entities. Gated factories fall back to HBM's own visuals when the
/// runtime is off.
public final class DfcRenderers {
    private DfcRenderers() {}

    /**
     * Ignores the provider context, so every renderer built for a component block entity is a
     * fresh DfcComponentRenderer with no context state.
     */
    public static net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider<com.hbm.blockentity.MachineBlockEntity, DfcComponentRenderer.State> componentRenderer() {
        return context -> new DfcComponentRenderer();
    }

    /**
     * Same pattern for the chamber: each call of the provider builds a new DfcCoreRenderer without
     * using the context.
     */
    public static net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider<com.hbm.blockentity.machine.dfc.DfcChamberBlockEntity, DfcCoreRenderer.State> coreRenderer() {
        return context -> new DfcCoreRenderer();
    }

    /**
     * Registers the item model codec under cytavo:dfc_component through the given registrar,
     * passes the same id to CursedItemVisuals, and installs the Fabric constructor as
     * DfcConditionalModel.FACTORY.
     */
    public static void registerItemModel(java.util.function.BiConsumer<net.minecraft.resources.Identifier, com.mojang.serialization.MapCodec<? extends net.minecraft.client.renderer.item.ItemModel.Unbaked>> registrar) {
        var id = net.minecraft.resources.Identifier.parse("cytavo:dfc_component");
        registrar.accept(id, DfcItemModel.MAP_CODEC);
        com.cytavo.client.CursedItemVisuals.include(id);
        com.cytavo.client.model.DfcConditionalModel.FACTORY = FabricDfcConditionalModel::new;
    }

    public static void registerRetained() {
        // Instance types are initialised before any visualizer is registered, so they exist by the
        // time a factory below builds a visual.
        DfcBeamSegmentInstance.initType();
        DfcCoreEffectInstance.initTypes();
        DfcFloatColorInstance.initTypes();
        // the vanilla renderer only draws plain cores (type 0) while the runtime is on
        dev.engine_room.flywheel.lib.visualization.SimpleBlockEntityVisualizer.builder(com.hbm.blocks.ModBlockEntities.CORE_CORE.get())
            .factory((ctx, be, pt) -> DfcRuntimeData.enabled()
                ? new DfcCoreVisual(ctx, (com.hbm.blockentity.machine.dfc.DfcChamberBlockEntity) be, pt)
                : new com.hbm.client.render.flywheel.CoreVisual(ctx, (com.hbm.blockentity.machine.dfc.DfcChamberBlockEntity) be, pt))
            .skipVanillaRender(be -> !DfcRuntimeData.enabled() || be.dfc$coreType() != 0)
            .apply();
        // Emitter visuals switch on the runtime flag when each visual is created; unlike the core,
        // this builder sets no skipVanillaRender predicate.
        dev.engine_room.flywheel.lib.visualization.SimpleBlockEntityVisualizer.builder(
            com.hbm.blocks.ModBlockEntities.CORE_EMITTER.get())
            .factory((ctx, be, pt) -> DfcRuntimeData.enabled()
                ? new DfcComponentVisual(ctx, (com.hbm.blockentity.machine.dfc.DfcEmitterBlockEntity) be, pt)
                : new com.hbm.client.render.flywheel.CoreComponentVisual(ctx, (com.hbm.blockentity.machine.dfc.DfcEmitterBlockEntity) be, pt))
            .apply();
        if (com.cytavo.blockentity.machine.dfc.DfcRuntimeData.enabled())
            dev.engine_room.flywheel.lib.visualization.SimpleBlockEntityVisualizer.builder(
                com.hbm.blocks.ModBlockEntities.CORE_RECEIVER.get())
                .factory((ctx, be, pt) -> com.cytavo.blockentity.machine.dfc.DfcRuntimeData.enabled()
                    ? new DfcComponentVisual(ctx, (com.hbm.blockentity.machine.dfc.DfcReceiverBlockEntity) be, pt)
                    : new com.hbm.client.render.flywheel.CoreComponentVisual(ctx, (com.hbm.blockentity.machine.dfc.DfcReceiverBlockEntity) be, pt))
                .apply();
        // The injector follows the emitter pattern: the runtime flag is read when each visual is
        // built, not at registration.
        dev.engine_room.flywheel.lib.visualization.SimpleBlockEntityVisualizer.builder(
            com.hbm.blocks.ModBlockEntities.CORE_INJECTOR.get())
            .factory((ctx, be, pt) -> DfcRuntimeData.enabled()
                ? new DfcComponentVisual(ctx, (com.hbm.blockentity.machine.dfc.DfcInjectorBlockEntity) be, pt)
                : new com.hbm.client.render.flywheel.CoreComponentVisual(ctx, (com.hbm.blockentity.machine.dfc.DfcInjectorBlockEntity) be, pt))
            .apply();
        // Sets the stabilizer's visualizer to null, so Flywheel builds no visual for that block
        // entity type.
        dev.engine_room.flywheel.api.visualization.VisualizerRegistry.setVisualizer(
            com.hbm.blocks.ModBlockEntities.CORE_STABILIZER.get(), null);

        // Cytavo's own DFC blocks are not gated and always use the DFC visuals.
        dev.engine_room.flywheel.lib.visualization.SimpleBlockEntityVisualizer.builder(
            com.cytavo.blocks.CursedBlockEntities.DFC_REINFORCED.get())
            .factory(com.cytavo.client.render.flywheel.DfcReinforcedVisual::new)
            .apply();
        // The exchanger, the emitter variant and the pulser all reuse DfcComponentVisual through
        // its constructor reference.
        dev.engine_room.flywheel.lib.visualization.SimpleBlockEntityVisualizer.builder(
            com.cytavo.blocks.CursedBlockEntities.DFC_EXCHANGER.get())
            .factory(com.cytavo.client.render.flywheel.DfcComponentVisual::new)
            .apply();
        dev.engine_room.flywheel.lib.visualization.SimpleBlockEntityVisualizer.builder(
            com.cytavo.blocks.CursedBlockEntities.DFC_CEMITTER.get())
            .factory(com.cytavo.client.render.flywheel.DfcComponentVisual::new)
            .apply();
        dev.engine_room.flywheel.lib.visualization.SimpleBlockEntityVisualizer.builder(
            com.cytavo.blocks.CursedBlockEntities.DFC_PULSER.get())
            .factory(com.cytavo.client.render.flywheel.DfcComponentVisual::new)
            .apply();

        // The raw EntityType cast drops the generic parameter, so the builder accepts HBM's entity
        // type and DfcCloudVisual<> infers its own; both cloud entities share this visual.
        dev.engine_room.flywheel.lib.visualization.SimpleEntityVisualizer.builder(
                (EntityType) com.hbm.entity.ModEntities.CLOUD_FLEIJA.get())
            .factory((ctx, e, pt) -> new com.cytavo.client.render.flywheel.DfcCloudVisual<>(ctx, e, pt))
            .apply();
        dev.engine_room.flywheel.lib.visualization.SimpleEntityVisualizer.builder(
                (EntityType) com.hbm.entity.ModEntities.CLOUD_RAINBOW.get())
            .factory((ctx, e, pt) -> new com.cytavo.client.render.flywheel.DfcCloudVisual<>(ctx, e, pt))
            .apply();
        // Absorber shrapnel uses DfcShrapnelVisual and is not gated by the runtime flag.
        dev.engine_room.flywheel.lib.visualization.SimpleEntityVisualizer.builder(
                com.cytavo.entity.CursedEntities.ENTITY_DFC_ABSORBER_SHRAPNEL.get())
            .factory(com.cytavo.client.render.flywheel.DfcShrapnelVisual::new)
            .apply();
    }
}
