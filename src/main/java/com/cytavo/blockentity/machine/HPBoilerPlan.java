/*
 * Builds a boiler plan by following a fluid's boiler heating steps up to the requested
 * compression. It merges the chain into one batch of input, output and heat, then discounts the
 * heat by 1.5 per extra step and reduces all three by their common divisor. It returns null for an
 * empty fluid, a compression outside 1 to 99, a fluid with no boiler step, zero heat after the
 * discount, or amounts too large for int tank capacities. The resulting compression can be lower
 * than requested when the chain ends early.
 */
package com.cytavo.blockentity.machine;

import com.google.common.math.LongMath;
import com.hbm.inventory.fluid.NTMFluidProperties;
import com.hbm.inventory.fluid.trait.HeatableTrait;

import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

import org.jspecify.annotations.Nullable;

public record HPBoilerPlan(Fluid output, int compression, int inputAmount, int outputAmount, int heatRequired) {
    public static final int MAX_COMPRESSION = 99;
    /**
     * Each tank holds this many batches, so inputCapacity is 64,000 × inputAmount.
     */
    public static final int RESERVE_BATCHES = 64_000;

    public int inputCapacity() { return Math.multiplyExact(RESERVE_BATCHES, inputAmount); }
    public int outputCapacity() { return Math.multiplyExact(RESERVE_BATCHES, outputAmount); }

    public static @Nullable HPBoilerPlan resolve(Fluid input, int requested) {
        if (input == Fluids.EMPTY || requested < 1 || requested > MAX_COMPRESSION) return null;
        var current = NTMFluidProperties.kindOf(input); var output = Fluids.EMPTY; var compression = 0;
        long inputAmount = 0; long outputAmount = 0; long heat = 0;
        for (var stepIndex = 0; stepIndex < requested; stepIndex++) {
            var trait = NTMFluidProperties.getTrait(current, HeatableTrait.class);
            // The chain stops at a fluid without a heatable trait or with no boiler efficiency.
            if (trait == null || trait.efficiency(HeatableTrait.Mode.BOILER) <= 0D) break;
            var step = trait.first(); var produced = step.product();
            if (produced == Fluids.EMPTY) break;
            if (step.consumed() <= 0 || step.produced() <= 0 || step.heat() <= 0)
                throw new IllegalStateException("Invalid high-pressure boiler heating step for " + current);
            if (compression == 0) { inputAmount = step.consumed(); outputAmount = step.produced(); heat = step.heat(); }
            else {
                // To feed the previous output into this step, both sides are scaled up to their
                // least common multiple. For example, if the previous batch makes 10 and the step
                // consumes 4, the divisor is 2, the prefix is 2 and the suffix is 5. Two old
                // batches then feed five steps, and heat becomes heat × 2 + stepHeat × 5.
                var divisor = LongMath.gcd(outputAmount, step.consumed());
                var prefix = step.consumed() / divisor; var suffix = outputAmount / divisor;
                inputAmount = Math.multiplyExact(inputAmount, prefix);
                outputAmount = Math.multiplyExact(step.produced(), suffix);
                heat = Math.addExact(Math.multiplyExact(heat, prefix), Math.multiplyExact(step.heat(), suffix));
            }
            compression++; current = produced; output = produced;
        }
        if (compression == 0) return null;
        // The compound division converts to double and back to long. For example, compression 3
        // divides the heat by 2.25.
        heat /= Math.pow(1.5, compression - 1);
        if (heat <= 0) return null;

        // For example, 200 input, 20 output and 40 heat share a divisor of 20, giving 10, 1 and 2.
        var divisor = LongMath.gcd(LongMath.gcd(inputAmount, outputAmount), heat);
        inputAmount /= divisor; outputAmount /= divisor; heat /= divisor;
        // Keeps the reserve tank capacities and the heat cost within int range.
        if (inputAmount > Integer.MAX_VALUE / RESERVE_BATCHES
                || outputAmount > Integer.MAX_VALUE / RESERVE_BATCHES
                || heat > Integer.MAX_VALUE)
            return null;
        return new HPBoilerPlan(output, compression, (int)inputAmount, (int)outputAmount, (int)heat);
    }
}
