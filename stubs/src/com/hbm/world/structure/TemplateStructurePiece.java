// Stand-in for the host mod (com.hbm): com.hbm.world.structure.TemplateStructurePiece, written from the addon's callers.
package com.hbm.world.structure;

import com.hbm.world.gen.nbt.DungeonProcessorLists;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessor;

/**
 * A whole structure from one NBT template. The stand-in has no template manager: post-processing settles the
 * processors the template is placed with; its blocks are not written.
 */
public class TemplateStructurePiece {
    private final Identifier templateId;
    private final BlockPos origin;

    public TemplateStructurePiece(Identifier templateId, BlockPos origin) {
        this.templateId = templateId;
        this.origin = origin;
    }

    /** Places the template; returns the processors it was placed with. */
    public List<StructureProcessor> postProcess(WorldGenLevel level) {
        return DungeonProcessorLists.forTemplate(level, templateId);
    }
}
