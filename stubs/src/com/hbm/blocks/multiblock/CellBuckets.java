// Stand-in for the host mod (com.hbm): com.hbm.blocks.multiblock.CellBuckets, written from the addon's callers.
package com.hbm.blocks.multiblock;

import java.util.Locale;

import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.MapColor;

import org.jspecify.annotations.Nullable;

/** Cell blocks are shared by all multiblocks with the same material bucket. */
public final class CellBuckets {
    private CellBuckets() {
    }

    /**
     * A plain cell's material: hardness, blast resistance, map colour, the tool that mines it, its
     * light level and whether it occludes.
     */
    public record Plain(float hardness, float resistance, MapColor color, @Nullable TagKey<Block> tool, int light, boolean seeThrough) {
        public static Plain of(float hardness, float resistance, MapColor color) {
            return new Plain(hardness, resistance, color, BlockTags.MINEABLE_WITH_PICKAXE, 0, false);
        }

        public static Plain anyTool(float hardness, float resistance, MapColor color, TagKey<Block> tool) {
            return new Plain(hardness, resistance, color, tool, 0, false);
        }

        /** The same bucket with a light level and see-through cells. */
        public Plain traits(int light, boolean seeThrough) {
            return new Plain(hardness, resistance, color, tool, light, seeThrough);
        }

        /** The cell block's registry name for this bucket. */
        public String name() {
            return String.format(Locale.ROOT, "multiblock_cell_h%s_r%s_m%d", number(hardness), number(resistance), color.id);
        }

        private static String number(float value) {
            return value == (long) value ? Long.toString((long) value) : Float.toString(value).replace('.', 'p');
        }
    }

    /** A geometry cell bucket: partition, material, and how many shape variants its cells take. */
    public record Geometry(GeometryCellPartition partition, Plain plain, int variants) {
        public String name() {
            return "multiblock_geometry_cell_" + partition.name().toLowerCase(Locale.ROOT) + "_" + plain.name().substring("multiblock_cell_".length());
        }
    }

    public static Geometry addAddonGeometry(GeometryCellPartition partition, Plain plain, int variants) {
        return new Geometry(partition, plain, variants);
    }

    /** Whether cells of the bucket pass comparator output through to their core. */
    public static boolean supportsComparator(Plain key) {
        return false;
    }
}
