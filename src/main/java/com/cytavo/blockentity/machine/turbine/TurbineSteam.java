/*
 * Maps the six steam grades to indices 0 to 5 and derives the per-stage numbers from each grade's
 * CoolableTrait: amounts per operation, released heat, mass equivalents and tank capacities. Each
 * trait names a product grade, and massEquivalent and remainingWork recurse down that chain until
 * they reach spent steam or a fluid with no trait. next steps one grade down when decompressing
 * and otherwise keeps the grade.
 */
package com.cytavo.blockentity.machine.turbine;

import com.hbm.inventory.fluid.NTMFluidProperties;
import com.hbm.inventory.fluid.NTMFluids;
import com.hbm.inventory.fluid.trait.CoolableTrait;
import com.cytavo.inventory.fluid.CursedFluids;

import net.minecraft.world.level.material.Fluid;

import org.jspecify.annotations.Nullable;

public final class TurbineSteam {
    private TurbineSteam() {}

    static Fluid fluid(int index) {
        return switch(index) {
            case 0 -> CursedFluids.deathsteam();
            case 1 -> NTMFluids.ULTRAHOTSTEAM;
            case 2 -> NTMFluids.SUPERHOTSTEAM;
            case 3 -> NTMFluids.HOTSTEAM;
            case 4 -> NTMFluids.STEAM;
            case 5 -> NTMFluids.SPENTSTEAM;
            default -> throw new IllegalArgumentException("Invalid turbine steam stage " + index);
        };
    }
    public static int index(@Nullable Fluid fluid) {
        for(int i = 0; i <= 5; i++)
            if(fluid == fluid(i))
                return i;
        return -1;
    }
    static @Nullable Fluid next(Fluid type,boolean decompress) {
        int index = index(type);
        // Spent steam is the last grade, so decompressing it has no product.
        if(index < 0 || decompress && index == 5)
            return null;
        return decompress ? fluid(index+1) : type;
    }
    static @Nullable CoolableTrait expansion(Fluid type) {
        return NTMFluidProperties.getTrait(type,CoolableTrait.class);
    }
    /**
     * Spent steam counts as 1; each grade is worth its product's equivalent times
     * produced/consumed. Example: consuming 1 to produce 10 of a product worth 1 gives 10.
     */
    static double massEquivalent(Fluid type) {
        if(type == NTMFluids.SPENTSTEAM)
            return 1;
        CoolableTrait expansion = expansion(type);
        return expansion == null ? 0 : massEquivalent(expansion.product())*expansion.produced()/expansion.consumed();
    }
    static double stepWork(Fluid type) {
        CoolableTrait expansion = expansion(type);
        if(expansion == null)
            return 0;
        double efficiency = expansion.efficiency(CoolableTrait.Mode.TURBINE);
        // A zero turbine efficiency is treated as full heat.
        if(efficiency == 0)efficiency = 1;
        return expansion.heat()*efficiency/expansion.consumed();
    }
    static double remainingWork(Fluid type) {
        CoolableTrait expansion = expansion(type);
        // Adds this step's work to the product's remaining work, scaled by how many product units
        // one consumed unit yields.
        return expansion == null ? 0 : stepWork(type)+remainingWork(expansion.product())*expansion.produced()/expansion.consumed();
    }
    static double specificRemainingWork(Fluid type) {
        return remainingWork(type)/massEquivalent(type);
    }
    /**
     * Works per unit of mass equivalent. Without decompression, only the partialExpansion fraction
     * of the remaining work is taken. With decompression, it is the drop to the next grade,
     * floored at zero; the last grade keeps all of its work.
     */
    static double specificStageWork(Fluid type,boolean decompress,double partialExpansion) {
        double specific = specificRemainingWork(type);
        if(!decompress)
            return specific*partialExpansion;
        Fluid next = next(type,true);
        return next == null ? specific : Math.max(specific-specificRemainingWork(next),0);
    }
    static double stageWork(Fluid type,boolean decompress,double partialExpansion) {
        return specificStageWork(type,decompress,partialExpansion)*125;
    }
    static int inputAmount(Fluid type,boolean decompress) {
        // A stage that does not decompress passes fluid through one to one.
        if(!decompress)
            return 1;
        CoolableTrait expansion = expansion(type);
        return expansion == null ? 0 : expansion.consumed();
    }
    static int outputAmount(Fluid type,boolean decompress) {
        if(!decompress)
            return 1;
        CoolableTrait expansion = expansion(type);
        return expansion == null ? 0 : expansion.produced();
    }
    static double outputRatio(Fluid type,boolean decompress) {
        int input = inputAmount(type,decompress);
        return input <= 0 ? 0 : (double)outputAmount(type,decompress)/input;
    }
    static int capacity(Fluid type,int blades,int size) {
        int index = index(type);
        // Scales with the grade index as 2.5 to the power index, linearly with blades, and as
        // 8^((size-1)/2), so size 3 holds 8 times size 1. The product is normalized by the
        // temperature of the index-0 fluid.
        double buffer = Math.pow(10,index)/Math.pow(4,index)*blades*Math.pow(8,(size-1)/2.0)*(4500.0/NTMFluidProperties.get(CursedFluids.deathsteam()).temperature())*12;
        if(type == NTMFluids.SPENTSTEAM)
            buffer /= 1000;
        // Clamps to the int range before narrowing.
        return (int)Math.min((long)buffer,Integer.MAX_VALUE);
    }
}
