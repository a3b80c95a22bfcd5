// Stand-in for the host mod (com.hbm): com.hbm.world.gen.component.NtmComponentPiece, written from the addon's callers.
package com.hbm.world.gen.component;

import com.hbm.world.gen.nbt.DungeonProcessorLists;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessor;

/**
 * A piece of a host structure built from an NBT template. The stand-in has no template manager, so placing
 * a piece settles its processors and its origin; the template's blocks are not written.
 */
public abstract class NtmComponentPiece {
    protected final Identifier template;
    protected final BlockPos origin;

    protected NtmComponentPiece(Identifier template, BlockPos origin) {
        this.template = template;
        this.origin = origin;
    }

    /** Places the template at the origin; returns the processors it was placed with. */
    protected List<StructureProcessor> placeTemplate(WorldGenLevel level) {
        return DungeonProcessorLists.forTemplate(level, template);
    }
}
