// Stand-in for Minecraft: net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate, written from the addon's callers.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import org.jspecify.annotations.Nullable;

/** A saved box of blocks that can be placed into a level. */
public class StructureTemplate {
    private final Vec3i size;
    private final List<StructureBlockInfo> blocks;

    /** A template of the given size; the block positions are relative to its corner. */
    public StructureTemplate(Vec3i size, List<StructureBlockInfo> blocks) {
        this.size = size;
        this.blocks = List.copyOf(blocks);
    }

    public Vec3i getSize() {
        return size;
    }

    /**
     * Places the blocks at pos: each is turned about the pivot, run through the processors (block
     * by block, then as a whole), and set when inside the clip box. Block entity data isn't
     * loaded. Returns false for an empty template.
     */
    public boolean placeInWorld(ServerLevelAccessor level, BlockPos pos, BlockPos pivot, StructurePlaceSettings settings, RandomSource random, int flags) {
        if (blocks.isEmpty())
            return false;
        List<StructureBlockInfo> original = new ArrayList<>();
        List<StructureBlockInfo> processed = new ArrayList<>();
        for (StructureBlockInfo block : blocks) {
            BlockPos target = transform(settings, block.pos()).offset(pos);
            // The state is rotated before the processors see it, and no mirror is applied at all,
            // unlike Minecraft. Minecraft gives processors the unrotated state and mirrors and
            // rotates it only when the block is set.
            StructureBlockInfo placed = new StructureBlockInfo(target, block.state().rotate(settings.getRotation()), block.nbt());
            for (StructureProcessor processor : settings.getProcessors()) {
                if (placed == null)
                    break;
                placed = processor.processBlock(level, pos, pivot, block.pos(), placed, settings);
            }
            original.add(block);
            if (placed != null)
                processed.add(placed);
        }
        for (StructureProcessor processor : settings.getProcessors())
            processed = processor.finalizeProcessing(level, pos, pivot, original, processed, settings);
        BoundingBox clip = settings.getBoundingBox();
        for (StructureBlockInfo block : processed)
            if (clip == null || clip.isInside(block.pos()))
                level.setBlock(block.pos(), block.state(), flags);
        return true;
    }

    /**
     * A template from its stored form: "size" [x, y, z], "palette" (block states by "Name" and
     * "Properties") and "blocks" (each "pos" [x, y, z], "state" as a palette index and an optional
     * "nbt"). Unknown blocks read as air, unknown properties are left at the default.
     */
    public static StructureTemplate load(HolderGetter<Block> blockLookup, CompoundTag tag) {
        ListTag sizeList = tag.getList("size").orElseThrow(() -> new IllegalArgumentException("Structure template without size"));
        Vec3i size = new Vec3i(intAt(sizeList, 0), intAt(sizeList, 1), intAt(sizeList, 2));
        List<BlockState> palette = new ArrayList<>();
        ListTag paletteList = tag.getList("palette").orElseGet(ListTag::new);
        for (int i = 0; i < paletteList.size(); i++)
            palette.add(readState(blockLookup, paletteList.getCompound(i).orElseGet(CompoundTag::new)));
        List<StructureBlockInfo> blocks = new ArrayList<>();
        ListTag blockList = tag.getList("blocks").orElseGet(ListTag::new);
        for (int i = 0; i < blockList.size(); i++) {
            CompoundTag block = blockList.getCompound(i).orElseGet(CompoundTag::new);
            ListTag pos = block.getList("pos").orElseThrow(() -> new IllegalArgumentException("Structure block without pos"));
            int state = block.getIntOr("state", 0);
            if (state < 0 || state >= palette.size()) throw new IllegalArgumentException("Structure block state " + state + " outside the palette");
            blocks.add(new StructureBlockInfo(new BlockPos(intAt(pos, 0), intAt(pos, 1), intAt(pos, 2)), palette.get(state),
                block.getCompound("nbt").orElse(null)));
        }
        return new StructureTemplate(size, blocks);
    }

    private static int intAt(ListTag list, int index) {
        return ((IntTag) list.get(index)).value();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static BlockState readState(HolderGetter<Block> blockLookup, CompoundTag tag) {
        Identifier name = Identifier.parse(tag.getStringOr("Name", "minecraft:air"));
        BlockState state = blockLookup.get(ResourceKey.create(Registries.BLOCK, name))
            .map(holder -> holder.value().defaultBlockState()).orElse(Blocks.AIR.defaultBlockState());
        CompoundTag properties = tag.getCompound("Properties").orElse(null);
        if (properties == null) return state;
        for (String key : properties.keySet()) {
            Property property = state.getBlock().getStateDefinition().getProperty(key);
            if (property == null) continue;
            Optional<Comparable> value = property.getValue(properties.getStringOr(key, ""));
            if (value.isPresent()) state = state.setValue(property, value.get());
        }
        return state;
    }

    /** A relative position turned about the settings' pivot. */
    private static BlockPos transform(StructurePlaceSettings settings, BlockPos relative) {
        BlockPos pivot = settings.getRotationPivot();
        int x = relative.getX() - pivot.getX();
        int z = relative.getZ() - pivot.getZ();
        Rotation rotation = settings.getRotation();
        int rx = switch (rotation) {
            case NONE -> x;
            case CLOCKWISE_90 -> -z;
            case CLOCKWISE_180 -> -x;
            case COUNTERCLOCKWISE_90 -> z;
        };
        int rz = switch (rotation) {
            case NONE -> z;
            case CLOCKWISE_90 -> x;
            case CLOCKWISE_180 -> -z;
            case COUNTERCLOCKWISE_90 -> -x;
        };
        return new BlockPos(rx + pivot.getX(), relative.getY(), rz + pivot.getZ());
    }

    /** One block of a template: where, what, and its block entity data. */
    public record StructureBlockInfo(BlockPos pos, BlockState state, @Nullable CompoundTag nbt) {
    }
}
