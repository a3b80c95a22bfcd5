/*
 * Describes each waste block family as an enum constant holding its registry id, texture folder,
 * hardness, resistance, sound, map colour, minimum contamination and three flags. Language keys
 * and sprite paths are derived from these values. state() builds a block state at a given
 * contamination for a registered waste block, choosing the property by the block's class.
 */
package com.cytavo.blocks.generic;

import com.hbm.registration.Reg;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.MapColor;

/** Descriptors for the waste block families. */
public final class CursedWasteContent {
    public enum Kind {
        TERRACOTTA("waste_terracotta", "terracotta", 4.0f, 4.8f,
                SoundType.STONE, MapColor.STONE, 0, true, false, false),
        RED_SAND("waste_sand_red", "red_sand", 0.5f, 0.6f,
                SoundType.SAND, MapColor.SAND, 0, false, true, false),
        RED_SANDSTONE("waste_red_sandstone", "red_sandstone", 3.0f, 3.6f,
                SoundType.STONE, MapColor.STONE, 0, true, false, true),
        SAND("waste_sand", "sand", 0.5f, 0.6f,
                SoundType.SAND, MapColor.SAND, 0, false, true, false),
        SANDSTONE("waste_sandstone", "sandstone", 3.0f, 3.6f,
                SoundType.STONE, MapColor.STONE, 0, true, false, true),
        GRAVEL("waste_gravel", "gravel", 0.5f, 0.6f,
                SoundType.GRAVEL, MapColor.DIRT, 0, false, true, false),
        DIRT("waste_dirt", "dirt", 0.5f, 0.6f,
                SoundType.GRAVEL, MapColor.DIRT, 0, false, false, false),
        SNOW_LAYER("waste_snow", "snow", 0.1f, 0.1f,
                SoundType.SNOW, MapColor.SNOW, 0, false, false, false),
        SNOW_BLOCK("waste_snow_block", "snow", 0.2f, 0.2f,
                SoundType.SNOW, MapColor.SNOW, 0, true, false, false),
        /**
         * The empty folder is never read, because sprite() returns a fixed path for ICE first.
         */
        ICE("waste_ice", "", 0.2f, 0.2f,
                SoundType.GLASS, MapColor.ICE, 0, false, false, false),
        SCORCHED("scorched_earth", "grass_scorched", 0.5f, 0.6f,
                SoundType.GRAVEL, MapColor.DIRT, 2, false, false, true);

        public final String id;
        public final String folder;
        public final float hardness;
        public final float resistance;
        public final SoundType sound;
        public final MapColor mapColor;
        public final int minimum;
        public final boolean metaItem;
        public final boolean falling;
        public final boolean bottomTop;

        Kind(String id, String folder, float hardness, float resistance,
             SoundType sound, MapColor mapColor, int minimum, boolean metaItem,
             boolean falling, boolean bottomTop) {
            this.id = id;
            this.folder = folder;
            this.hardness = hardness;
            this.resistance = resistance;
            this.sound = sound;
            this.mapColor = mapColor;
            this.minimum = minimum;
            this.metaItem = metaItem;
            this.falling = falling;
            this.bottomTop = bottomTop;
        }

        /**
         * Only ICE is capped at 0, which matches state() rejecting any nonzero contamination for
         * ice blocks.
         */
        public int maximum() { return this == ICE ? 0 : 6; }

        public String languageKey() {
            // metaItem kinds get a "_0" suffix, so TERRACOTTA gives "tile.waste_terracotta_0.name"
            // while GRAVEL gives "tile.waste_gravel.name".
            return "tile." + id + (metaItem ? "_0" : "") + ".name";
        }

        /**
         * grade is the contamination level. face only matters for bottomTop kinds and for
         * SCORCHED. For example, SANDSTONE with grade 3 and face "top" gives
         * "cytavo:block/contamination/sandstone/waste_sandstone_top_3".
         */
        public String sprite(int grade, String face) {
            // The special kinds are checked before the generic path, which would otherwise build
            // their sprite from folder and id.
            if (this == ICE)
                return "cytavo:block/contamination/waste_ice";
            if (this == RED_SAND)
                return "cytavo:block/contamination/red_sand/waste_red_sand_" + grade;
            if (this == SNOW_BLOCK)
                return "cytavo:block/contamination/snow/waste_snow_" + grade;
            if (this == SCORCHED) {
                // SCORCHED is bottomTop but is handled here. Grade 4 with face "bottom" gives
                // ".../dirt/waste_dirt_4", and face "side" gives
                // ".../grass_scorched/waste_grass_side_4".
                String prefix = face.equals("bottom")
                        ? "dirt/waste_dirt_" : "grass_scorched/waste_grass_" + face + "_";
                return "cytavo:block/contamination/" + prefix + grade;
            }
            // Kinds that are not bottomTop ignore face, so GRAVEL at grade 2 gives
            // "cytavo:block/contamination/gravel/waste_gravel_2".
            return "cytavo:block/contamination/" + folder + "/" + id
                    + (bottomTop ? "_" + face : "") + "_" + grade;
        }
    }

    private CursedWasteContent() {}

    @SuppressWarnings("unchecked")
    public static BlockState state(Reg.Handle<? extends Block> block, int contamination) {
        // The state starts from the block's default, so any other properties keep their default
        // values.
        BlockState state = block.get().defaultBlockState();
        // The ice check comes first, because ice only accepts 0 and returns its default state
        // unchanged.
        if (state.getBlock() instanceof CursedWasteIceBlock) {
            if (contamination != 0)
                throw new IllegalArgumentException("Contaminated ice has no source metadata");
            return state;
        }
        // Scorched blocks use their own 2..6 property, so asking for 0 or 1 there makes setValue
        // throw. Every other block is assumed to carry CursedWasteBlock.CONTAMINATION; setValue
        // throws if it does not, or if the value is outside 0..6.
        Property<Integer> property = state.getBlock() instanceof CursedScorchedBlock
                ? CursedScorchedBlock.CONTAMINATION : CursedWasteBlock.CONTAMINATION;
        return state.setValue((Property<Integer>) (Property<?>) property, contamination);
    }
}
