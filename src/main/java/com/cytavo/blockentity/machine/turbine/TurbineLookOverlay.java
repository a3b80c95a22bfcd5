/*
 * Fills a LookOverlay with the live status of the turbine block being looked at. The block entity
 * at the position is resolved to its controller, either directly or through a component's
 * controller() link. If no controller is found or it is unassembled, a blinking notice is shown.
 * Otherwise the panel lists turbulence warnings with their causes, rps, overdrive, weight and
 * turbulence. Fluid ports then add their identifier and input/output buffers, and component
 * entities add the controller's generated power.
 */
package com.cytavo.blockentity.machine.turbine;

import com.hbm.interfaces.LookOverlay;
import com.hbm.inventory.fluid.NTMFluidProperties;
import com.hbm.util.GameTime;
import com.cytavo.blocks.machine.turbine.TurbineComponentBlock;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class TurbineLookOverlay {
	private TurbineLookOverlay() {
	}

	public static void build(TurbineComponentBlock block,Level level,BlockPos position,LookOverlay info) {
		info.title(block.getName(),0xFF55FF,0x3F153F);
		// Any other block entity type, or none, leaves the overlay with just the title.
		BlockEntity entity = level.getBlockEntity(position);
		TurbineCoreBlockEntity core;
		if (entity instanceof TurbineCoreBlockEntity controller)
			core = controller;
		else if (entity instanceof TurbineComponentBlockEntity component)
			core = component.controller();
		else
			return;
		// component.controller() may return null for a loose component, so null and unassembled
		// share the same notice.
		if (core == null || !core.assembled())
			info.row(Component.translatable("info.turbine.assembly.unassembled"),blink());
		else {
			// Reasons are only listed once turbulence passes 20; below that the rows and causes
			// are hidden even if a reason flag is set.
			if (core.turbulence() > 20d) {
				info.row(Component.translatable("info.turbine.turbulence.warning"),blink());
				if (core.surgeReason() || core.inverseReason() || core.stackReason()) {
					info.row(Component.translatable("info.turbine.turbulence.reasons").withStyle(ChatFormatting.GOLD));
					if (core.surgeReason())
						reason(info,"surge");
					if (core.inverseReason())
						reason(info,"wrongblades");
					if (core.stackReason())
						reason(info,"toomanyblades");
				}
			}
			info.row(Component.translatable("info.turbine.rps",String.format("%01.2f",core.rps())));
			// overdriveBoost maps levels 1 to 3 to 10, 25 and 40, and anything else to 0, so an
			// idle turbine still shows "+0".
			info.row(
				Component.literal("- ").append(Component.translatable("info.turbine.overdrive",
					"+" + TurbineRotorMath.overdriveBoost(core.overdrive()))).withStyle(ChatFormatting.GRAY));
			if (core.overdrive() > 0)
				info.row(Component.literal("- ").append(Component.translatable("info.turbine.downgrade"))
					.withStyle(ChatFormatting.GRAY));
			info.row(Component.translatable("info.turbine.weight",
				Component.translatable("gui.cytavo.turbine.weight_unit",String.format("%01.2f",core.weight()))));
			info.row(Component.translatable("info.turbine.turbulence",
				Component.translatable("gui.cytavo.turbine.percent",String.format("%01.2f",core.turbulence()))));
		}
		// Ports are checked separately from the controller branch, so buffers show even when the
		// turbine is unassembled.
		if (entity instanceof TurbineFluidPortBlockEntity port) {
			info.row(
				Component.translatable("info.turbine.identifier",port.identifier() == null
					? Component.translatable("gui.cytavo.turbine.no_identifier")
					: NTMFluidProperties.getDisplayName(port.identifier())));
			TurbineStage stage = port.stageData();
			if (stage != null) {
				info.row(Component.literal("-> ").withStyle(ChatFormatting.GREEN).append(
					Component.translatable("gui.cytavo.turbine.buffer",
						NTMFluidProperties.getDisplayName(stage.input.getTankType()),stage.input.getFill(),
						stage.input.getMaxFill()).withStyle(ChatFormatting.WHITE)));
				info.row(Component.literal("<- ").withStyle(ChatFormatting.RED).append(
					Component.translatable("gui.cytavo.turbine.buffer",
						NTMFluidProperties.getDisplayName(stage.output.getTankType()),stage.output.getFill(),
						stage.output.getMaxFill()).withStyle(ChatFormatting.WHITE)));
			}
		}
		// Power is shown whenever a controller exists, assembled or not, but never when looking at
		// the core itself.
		if (entity instanceof TurbineComponentBlockEntity && core != null)
			info.row(Component.literal("-> ").withStyle(ChatFormatting.RED)
				.append(power(core.generated()).withStyle(ChatFormatting.WHITE)));
	}

	/**
	 * Alternates between two colours every 10 ticks of a 20-tick cycle, which makes warning rows
	 * flash.
	 */
	private static int blink() {
		return GameTime.ticks() % 20L < 10L ? 0xFF0000 : 0xFFFF00;
	}

	private static void reason(LookOverlay info,String suffix) {
		info.row(Component.literal("- ").append(Component.translatable("info.turbine.turbulence.reason." + suffix))
			.withStyle(ChatFormatting.GOLD));
	}

	/**
	 * Scales a power value into thousands-based units with two decimals. For example, 1,234,567
	 * gives exponent floor(log1000) = 2 and (123.4567 + 0.5) floored / 100 = 1.23 with suffix "M".
	 * Values below 1000, including negatives, skip the log and print raw with an empty suffix.
	 * Long.MAX_VALUE reaches exponent 6, the "E" case.
	 */
	private static MutableComponent power(long amount) {
		double value = amount;
		int exponent = amount < 1000L ? 0 : (int)Math.floor(Math.log(value) / Math.log(1000d));
		if (exponent == 0)
			return Component.translatable("gui.cytavo.turbine.power",Double.toString(value),"");
		double shown = Math.floor(value / Math.pow(1000d,exponent) * 100d + 0.5d) / 100d;
		String suffix = switch (exponent) {
			case 1 -> "k";
			case 2 -> "M";
			case 3 -> "G";
			case 4 -> "T";
			case 5 -> "P";
			case 6 -> "E";
			default -> throw new IllegalStateException("Turbine power exceeds long range");
		};
		return Component.translatable("gui.cytavo.turbine.power",Double.toString(shown),suffix);
	}
}
