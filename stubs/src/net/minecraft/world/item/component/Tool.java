// Stand-in for Minecraft: net.minecraft.world.item.component.Tool, written from the addon's callers.
package net.minecraft.world.item.component;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.HolderSet;
import net.minecraft.world.level.block.Block;

/** What a tool mines: its rules (blocks, optional speed, whether drops are correct), default speed and damage per block. */
public record Tool(List<Rule> rules, float defaultMiningSpeed, int damagePerBlock) {
    public record Rule(HolderSet<Block> blocks, Optional<Float> speed, Optional<Boolean> correctForDrops) {
    }
}
