/*
 * Wires up client-side elevator rendering. It supplies renderer providers for the cabin and
 * counterweight entities and for the buffer and floor block entities, and installs client hooks on
 * the cabin entity and on the state and button-feedback packets. It also registers Flywheel
 * visualizers, registers the item model codec and exposes every elevator pipeline. The vanilla
 * entity renderers and the Flywheel entity visuals are built from the same frame functions
 * (ElevatorFrames::cabin and ::weight), so both paths draw from the same frame data.
 */
package com.cytavo.client.render;

import com.cytavo.blockentity.machine.elevator.ElevatorBufferBlockEntity;
import com.cytavo.blockentity.machine.elevator.ElevatorFloorBlockEntity;
import com.cytavo.blocks.CursedBlockEntities;
import com.cytavo.client.CursedItemVisuals;
import com.cytavo.client.render.flywheel.ElevatorBlockVisual;
import com.cytavo.client.render.flywheel.ElevatorEntityVisual;
import com.cytavo.client.sound.ElevatorRadioAudio;
import com.cytavo.entity.CursedEntities;
import com.cytavo.entity.logic.ElevatorCabinEntity;
import com.cytavo.entity.logic.ElevatorWeightEntity;
import com.cytavo.packet.ElevatorButtonFeedbackPayload;
import com.cytavo.packet.ElevatorStatePayload;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.serialization.MapCodec;

import dev.engine_room.flywheel.lib.visualization.SimpleBlockEntityVisualizer;
import dev.engine_room.flywheel.lib.visualization.SimpleEntityVisualizer;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.item.ItemModel;
import net.minecraft.resources.Identifier;

public final class ElevatorRenderers {
	private ElevatorRenderers() {}

	public static EntityRendererProvider<ElevatorCabinEntity> cabin() {
		// The cabin and weight renderers differ only in the frame function they pass.
		return context -> new ElevatorEntityRenderer<>(context, ElevatorFrames::cabin);
	}

	public static EntityRendererProvider<ElevatorWeightEntity> weight() {
		return context -> new ElevatorEntityRenderer<>(context, ElevatorFrames::weight);
	}

	/**
	 * Buffer and floor blocks share ElevatorBlockRenderer, which needs only the font from the
	 * context.
	 */
	public static BlockEntityRendererProvider<ElevatorBufferBlockEntity, ElevatorBlockRenderer.State> buffer() {
		return context -> new ElevatorBlockRenderer<>(context.font());
	}

	public static BlockEntityRendererProvider<ElevatorFloorBlockEntity, ElevatorBlockRenderer.State> floor() {
		return context -> new ElevatorBlockRenderer<>(context.font());
	}

	/**
	 * These are plain static field assignments, so each call replaces any hooks set earlier.
	 */
	public static void initializeClient() {
		ElevatorCabinEntity.CLIENT_TICK = ElevatorRadioAudio::tick;
		ElevatorCabinEntity.CLIENT_REMOVED = ElevatorRadioAudio::removed;
		ElevatorStatePayload.CLIENT = (payload, context) -> {
			var entity = context.player().level().getEntity(payload.entity);
			// A packet takes effect only when its entity id resolves to a cabin whose UUID equals
			// the owner field; otherwise it is dropped.
			if (entity instanceof ElevatorCabinEntity cabin && cabin.getUUID().equals(payload.owner)) {
				cabin.applyState(payload.revision, payload.buttons, payload.displays, payload.requested);
			}
		};
		ElevatorButtonFeedbackPayload.CLIENT = (payload, context) -> {
			var entity = context.player().level().getEntity(payload.entity);
			if (entity instanceof ElevatorCabinEntity cabin && cabin.getUUID().equals(payload.owner)) {
				cabin.feedback(payload.kind, payload.floor);
			}
		};
	}

	public static void registerRetained() {
		SimpleEntityVisualizer.builder(CursedEntities.ENTITY_ELEVATOR.get())
				.factory((context, entity, partial) -> new ElevatorEntityVisual<>(
						context, (ElevatorCabinEntity) entity, partial, ElevatorFrames::cabin))
				.apply();
		SimpleEntityVisualizer.builder(CursedEntities.ENTITY_COUNTERWEIGHT.get())
				.factory((context, entity, partial) -> new ElevatorEntityVisual<>(
						context, (ElevatorWeightEntity) entity, partial, ElevatorFrames::weight))
				.apply();
		// The predicate always returns true, so vanilla rendering of these block entities is
		// skipped whenever Flywheel visualizes them.
		SimpleBlockEntityVisualizer.builder(CursedBlockEntities.ELEVATOR_BUFFER.get())
				.factory(ElevatorBlockVisual::new)
				.skipVanillaRender(entity -> true)
				.apply();
		SimpleBlockEntityVisualizer.builder(CursedBlockEntities.ELEVATOR_FLOOR.get())
				.factory(ElevatorBlockVisual::new)
				.skipVanillaRender(entity -> true)
				.apply();
	}

	public static void registerItemModel(
			BiConsumer<Identifier, MapCodec<? extends ItemModel.Unbaked>> registrar
	) {
		// The same id registers the codec and is handed to CursedItemVisuals.include.
		var id = Identifier.parse("cytavo:elevator_body");
		registrar.accept(id, ElevatorItemModel.MAP_CODEC);
		CursedItemVisuals.include(id);
	}

	/**
	 * Delegates to ElevatorRenderTypes.forEach, which yields the unlit pipeline and the six item
	 * pipelines.
	 */
	public static void forEachPipeline(Consumer<RenderPipeline> output) {
		ElevatorRenderTypes.forEach(output);
	}
}
