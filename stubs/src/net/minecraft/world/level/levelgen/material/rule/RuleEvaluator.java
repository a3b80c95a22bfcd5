// Stand-in for Minecraft: net.minecraft.world.level.levelgen.material.rule.RuleEvaluator, written from the addon's callers.
package net.minecraft.world.level.levelgen.material.rule;

import net.minecraft.world.level.block.state.BlockState;
import org.jspecify.annotations.Nullable;

/** A compiled material rule: the block for a position, or null to leave it to the next rule. */
@FunctionalInterface
public interface RuleEvaluator {
    @Nullable BlockState tryApply(int x, int y, int z);
}
