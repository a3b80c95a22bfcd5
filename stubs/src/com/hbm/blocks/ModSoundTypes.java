// Stand-in for the host mod (com.hbm): com.hbm.blocks.ModSoundTypes, written from the addon's callers.
package com.hbm.blocks;

import net.minecraft.world.level.block.SoundType;

public final class ModSoundTypes {
    public static final SoundType PIPE = SoundType.METAL;

    private ModSoundTypes() {
    }
}
