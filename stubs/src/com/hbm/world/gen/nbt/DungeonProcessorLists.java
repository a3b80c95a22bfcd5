// Stand-in for the host mod (com.hbm): com.hbm.world.gen.nbt.DungeonProcessorLists, written from the addon's callers.
package com.hbm.world.gen.nbt;

import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessor;

/** The structure processors each dungeon template is placed with. */
public final class DungeonProcessorLists {
    private DungeonProcessorLists() {
    }

    /** The stand-in declares no processor lists: every template is placed as it is. */
    public static List<StructureProcessor> forTemplate(LevelReader level, Identifier template) {
        return List.of();
    }
}
