/*
 * Moves fluid between two tanks by simulating the drain and the fill first, then committing only
 * the amount the target accepts.
 */
package com.cytavo.inventory.fluid;

public final class TaggedFluidTransfer {
    private TaggedFluidTransfer() { }

    /**
     * The same tank on both sides gives 0. Example: with 500 stored, a maximum of 1000 and 300
     * free in the target, 300 is filled and then 300 is drained.
     */
    public static int move(TaggedFluidTank source, TaggedFluidTank target, int maximum, boolean execute) {
        if(source == target)
            return 0;
        TaggedFluidStack offered = source.drain(maximum, false);
        int accepted = target.fill(offered, false);
        if(execute && accepted > 0) {
            target.fill(offered.withAmount(accepted), true);
            source.drain(accepted, true);
        }
        return accepted;
    }
}
