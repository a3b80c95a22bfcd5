// Stand-in for Minecraft: net.minecraft.world.level.levelgen.material.rule.MaterialRule, written from the addon's callers.
package net.minecraft.world.level.levelgen.material.rule;

import net.minecraft.world.level.levelgen.material.MaterialRuleContext;

/** A surface rule: compiled against a context into an evaluator. */
public interface MaterialRule {
    RuleEvaluator compile(MaterialRuleContext context);
}
