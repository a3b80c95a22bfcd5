/*
 * Base block for molten-salt reactor parts that creates an MSRElementBlockEntity by default and
 * builds the overlay shown when a player looks at the block. The overlay reads the block entity's
 * tank and lists its fill. For a non-empty tank it adds the temperature, the fluid's traits and
 * the fuel mixture recorded in the stack's data, each fuel with its heat and decay functions.
 * MSRArbitraryBlock extends this class, swapping the block entity but keeping the overlay.
 */
package com.cytavo.blocks.machine.lftr;

import com.hbm.blocks.TickingEntityBlock;
import com.hbm.client.ModifierKeys;
import com.hbm.interfaces.LookOverlay;
import com.hbm.interfaces.LookOverlayProvider;
import com.hbm.inventory.fluid.NTMFluidProperties;
import com.hbm.inventory.fluid.NTMFluidProperty;
import com.hbm.inventory.fluid.trait.FluidTrait;
import com.hbm.inventory.fluid.trait.FluidTraitRegistry;
import com.hbm.util.TooltipStyle;
import com.cytavo.blockentity.machine.lftr.MSRBlockEntity;
import com.cytavo.blockentity.machine.lftr.MSRElementBlockEntity;
import com.cytavo.blockentity.machine.lftr.MSRFuel;
import com.cytavo.inventory.fluid.LftrFluidData;
import com.cytavo.inventory.fluid.TaggedFluidStack;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class MSRBlock extends Block implements TickingEntityBlock, LookOverlayProvider {

        public MSRBlock(Properties properties) {
            super(properties);
        }

        @Override public BlockEntity newBlockEntity(BlockPos position, BlockState state) {
            return new MSRElementBlockEntity(position, state);
        }

        @Override public void buildLookOverlay(Level level, BlockPos position, LookOverlay overlay) {
            overlay.title(getName(), 0xFF55FF, 0x3F153F);
            // Without an MSRBlockEntity at the position, only the title is shown.
            if (!(level.getBlockEntity(position) instanceof MSRBlockEntity msr))
                return;
            overlay.row(Component.translatable("tile.msr.status"), 0xFFAA00);
            if (msr instanceof MSRElementBlockEntity element) {
                // The int cast truncates the percentage, so a restriction of 0.456 shows as 45.
                overlay.row(Component.translatable("tile.msr_element.restriction", (int)(element.restriction() * 100.0)));
            }
            overlay.row(Component.translatable("tile.msr.fill",
                    msr.tank.contents().amount() + "/" + msr.tank.capacity() + "mB"));
            TaggedFluidStack tagged = msr.tank.contents();
            if (!tagged.isEmpty()) {
                double temperatureBase = MSRBlockEntity.baseTemperature(tagged);
                double temperatureChange = LftrFluidData.heat(tagged.data());
                // The temperature is the tank's base temperature plus the heat stored in the
                // stack's data, truncated to an int. For example, a base of 100.0 and a change of
                // 50.7 give 150, which is past the band below 100 and takes the 0xFFAA00 colour.
                // When the sum is exactly 27, no temperature row is shown.
                int temperature = (int) (temperatureBase + temperatureChange);
                if (temperature != 27) {
                    overlay.row(Component.translatable("desc.cytavo.msr.temperature", temperature),
                            temperature < -130 ? 0x00AAAA :
                                    temperature < 0 ? 0x55FFFF :
                                            temperature < 100 ? 0xFFFF55 :
                                                    temperature < 300 ? 0xFFAA00 :
                                                            temperature < 1000 ? 0xFF5555 :
                                                                    temperature < 3000 ? 0xAA0000 :
                                                                            temperature < 20000 ? 0xAA00AA : 0xFF55FF
                    );
                }
                NTMFluidProperty property = NTMFluidProperties.get(tagged.fluid());
                List<Component> components = new ArrayList<>();
                List<Component> hiddenExplanation = new ArrayList<>();
                // Traits appear in the registry's kind order, and kinds the fluid lacks are
                // skipped.
                for (Class<? extends FluidTrait> kind : FluidTraitRegistry.kinds()) {
                    FluidTrait trait = property.getTrait(kind);
                    if (trait == null)
                        continue;
                    trait.describe(components::add);
                    if (ModifierKeys.detailsHeld())
                        trait.describeDetails(components::add);
                    // Details always go into this second list. It is only checked for emptiness at
                    // the end, to decide whether to show the hold-details hint.
                    trait.describeDetails(hiddenExplanation::add);
                }
                for (Component component : components) {
                    overlay.row(component);
                }
                Map<String, Double> mixture = LftrFluidData.mixture(tagged.data());
                if (!mixture.isEmpty()) {
                    overlay.row(
                            Component.translatable("tile.msr.mixture"),
                            0xFF55FF);
                }
                for (Map.Entry<String, Double> entry : mixture.entrySet()) {
                    overlay.row(
                            Component.translatable("desc.cytavo.msr.component",
                            Component.translatable("tile.msr.fuel."+entry.getKey()),
                            String.format(Locale.ROOT,"%01.3f",entry.getValue())),
                            0xFF55FF);
                    // A mixture key with no matching MSRFuel gets only its fraction row. A decay
                    // row is added only when the decay rate is positive.
                    MSRFuel fuelData = MSRFuel.named(entry.getKey());
                    if (fuelData != null) {
                        overlay.row(Component.translatable("desc.cytavo.msr.heat_function",fuelData.functionString()),0xFF55FF);
                        if (fuelData.decayRate > 0)
                            overlay.row(Component.translatable("desc.cytavo.msr.decay_function",fuelData.decayRate),0xAA00AA);
                    }
                }
                // The hint appears only when some trait has details and they are not already being
                // shown.
                if (!hiddenExplanation.isEmpty() && !ModifierKeys.detailsHeld()) {
                    overlay.row(TooltipStyle.holdDetails());
                }
            }
        }
}
