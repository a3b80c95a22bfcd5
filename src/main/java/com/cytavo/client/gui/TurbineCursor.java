/*
 * Draws a rotated crosshair when the player looks at a multiblock whose core is a turbine blade
 * component, and returns whether it drew. It follows the block hit to its loaded block state, then
 * to the multiblock core, then to the loaded block entity there. Missing level or player, a
 * non-block hit, an unloaded block or block entity, no core, or a core that is not a blade
 * component each return false.
 */
package com.cytavo.client.gui;

import com.hbm.blocks.multiblock.MultiblockSurface;
import com.hbm.util.ChunkUtil;
import com.cytavo.blockentity.machine.turbine.TurbineComponentBlockEntity;
import com.cytavo.blockentity.machine.turbine.TurbinePart;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public final class TurbineCursor {
	private static final Identifier TEXTURE = Identifier.parse("cytavo:textures/_integrated/machines/modular_turbines/cursor.png");

	/**
	 * Has no instances; only the static extract is used.
	 */
	private TurbineCursor() {
	}

	public static boolean extract(GuiGraphicsExtractor graphics) {
		Minecraft minecraft = Minecraft.getInstance();
		if (minecraft.level == null || minecraft.player == null || !(minecraft.hitResult instanceof BlockHitResult bhr))
			return false;
		BlockState state = ChunkUtil.blockStateIfLoaded(minecraft.level, bhr.getBlockPos());
		if (state == null)
			return false;
		BlockPos origin = MultiblockSurface.coreOfAny(minecraft.level, bhr.getBlockPos(), state);
		if (origin == null)
			return false;
		if (ChunkUtil.blockEntityIfLoaded(minecraft.level, origin) instanceof TurbineComponentBlockEntity component && component.part().role() == TurbinePart.Role.BLADES) {
			// The angle is the component's facing yaw minus the player's yaw. When the player
			// looks upward, this is negated and turned 180 degrees. With a facing of 90 and a yaw
			// of 30, that gives 60 degrees looking down and 120 looking up.
			boolean inverted = minecraft.player.getXRot() < 0;
			float rotation = (component.direction().toYRot() - minecraft.player.getYRot()) * (inverted ? -1 : 1) + (inverted ? 180 : 0);
			// The push and pop keep the translation and rotation local to this blit.
			graphics.pose().pushMatrix();
			graphics.pose().translate(graphics.guiWidth() / 2f, graphics.guiHeight() / 2f).rotate((float)Math.toRadians(rotation));
			// A 12 by 12 sprite is offset by -6 so it is centered on the rotated screen middle.
			graphics.blit(RenderPipelines.CROSSHAIR, TEXTURE, -6, -6, 0, 0, 12, 12, 256, 256);
			graphics.pose().popMatrix();
			return true;
		}
		return false;
	}
}
