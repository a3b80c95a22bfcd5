/*
 * Draws a crate's text labels and label icon on its four sides. The constructor makes five text
 * slots and one item per side, each text slot with a posing callback. The callback places the text
 * by side, part, text width and the current middle label length. Each frame reads the seven label
 * strings and the icon, rebuilds only the text whose string or visibility changed, and rewrites
 * every pose.
 */
package com.cytavo.client.render.flywheel;

import com.hbm.blockentity.machine.storage.CrateBlockEntity;
import com.hbm.client.render.flywheel.LightBounds;
import com.hbm.client.render.flywheel.WorldItem;
import com.hbm.client.render.flywheel.WorldText;
import com.cytavo.blockentity.machine.storage.CrateLabels;
import com.cytavo.client.render.CrateLabelPoses;

import dev.engine_room.flywheel.api.instance.Instance;
import dev.engine_room.flywheel.api.visual.DynamicVisual;
import dev.engine_room.flywheel.api.visual.ShaderLightVisual;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.lib.visual.AbstractBoundedBlockEntityVisual;
import dev.engine_room.flywheel.lib.visual.CulledDynamicVisual;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

import org.joml.Matrix4f;
import org.jspecify.annotations.Nullable;

public final class CrateLabelVisual extends AbstractBoundedBlockEntityVisual<CrateBlockEntity> implements ShaderLightVisual, CulledDynamicVisual {
	/**
	 * Indexed side * 5 + kind; side 2, kind 3 is slot 13.
	 */
	private final WorldText[] text = new WorldText[20];
	private final WorldText.Posing[] textPoses = new WorldText.Posing[20];
	private final WorldItem[] icons = new WorldItem[4];
	/**
	 * Components are rebuilt only when a string differs; the strings start null, so the first
	 * frame fills all seven.
	 */
	private final String[] previous = new String[7];
	private final Component[] components = new Component[7];
	/**
	 * The last component given to each slot, compared by reference, so set() runs only when a
	 * slot's content or visibility changes.
	 */
	private final Component[] requested = new Component[20];
	private ItemStack previousIcon = ItemStack.EMPTY;
	private final Matrix4f local = new Matrix4f();
	private final Matrix4f world = new Matrix4f();
	private @Nullable AABB lastLightBounds;
	/**
	 * Length of label 5, set each frame before the pose callbacks run and read by all of them.
	 */
	private int middleLength;

	public CrateLabelVisual(VisualizationContext context, CrateBlockEntity crate, float partialTick) {
		super(context, crate, partialTick);
		for (int side = 0; side < 4; side++) {
			icons[side] = new WorldItem(context, crate.getLevel(), crate.getBlockPos(), true);
			for (int kind = 0; kind < 5; kind++) {
				// Copies of the loop variables, because the lambda needs effectively final values.
				int orientation = side;
				int part = kind;
				int at = side * 5 + kind;
				text[at] = new WorldText(instancerProvider(), WorldText.Style.COLOR_ONLY, true);
				textPoses[at] = (width, pose) -> {
					CrateLabelPoses.text(pose, orientation, part, width, middleLength);
					// Moves the crate-local pose to the visual position by adding it to the
					// translation column.
					pose.m30(pose.m30() + visualPos.getX()).m31(pose.m31() + visualPos.getY()).m32(pose.m32() + visualPos.getZ());
				};
			}
		}
	}

	@Override
	public void frame(DynamicVisual.Context context) {
		CrateLabels labels = (CrateLabels)blockEntity;
		for (int index = 0; index < previous.length; index++) {
			String value = labels.label(index);
			if (!value.equals(previous[index])) {
				previous[index] = value;
				components[index] = Component.literal(value);
			}
		}
		middleLength = previous[5].length();
		ItemStack icon = labels.labelIcon();
		// Compared by reference; a new icon is pushed to all four side items.
		if (icon != previousIcon) {
			previousIcon = icon;
			for (WorldItem item : icons) item.set(icon, ItemDisplayContext.FIXED);
		}
		for (int side = 0; side < 4; side++) {
			for (int kind = 0; kind < 5; kind++) {
				// Maps the side and part to one of the seven labels.
				int index = CrateLabelPoses.labelIndex(side, kind);
				int at = side * 5 + kind;
				// the second label part is hidden while an icon is shown
				boolean visible = !previous[index].isEmpty() && !(kind == 1 && !icon.isEmpty());
				Component next = visible ? components[index] : null;
				if (requested[at] != next) {
					requested[at] = next;
					text[at].set(next, 0, 0, 0xffffffff);
				}
				text[at].write(textPoses[at]);
			}
			CrateLabelPoses.icon(local, side);
			world.translation(visualPos.getX(), visualPos.getY(), visualPos.getZ()).mul(local);
			icons[side].write(world, context.partialTick());
		}
	}

	@Override
	public void beforeFrame() { lastLightBounds = LightBounds.sections(lightSections, getRenderBoundingBox().inflate(1), lastLightBounds); }

	@Override
	protected AABB getRenderBoundingBox() { return new AABB(pos).inflate(0.01); }

	@Override
	public void collectCrumblingInstances(Consumer<Instance> collector) { }

	@Override
	protected void _delete() {
		for (WorldText value : text) value.delete();
		for (WorldItem value : icons) value.delete();
	}
}
