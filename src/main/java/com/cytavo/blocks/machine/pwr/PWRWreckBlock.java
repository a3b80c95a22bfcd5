/*
 * Defines a wreckage block whose state combines a facing with an index into a geometry table,
 * either the stone table or the metal table, chosen by metal(). Collision shapes for every variant
 * and facing are built once from the table's bounding boxes, while the selection outline stays a
 * full cube. Each block has a PWRWreckBlockEntity holding the block it replaced and a scorch level
 * from 0 to 7. Scorch drives fire on contact and client heat particles, and the stored block
 * decides which fragments drop. The Stone and Metal subclasses only supply metal().
 */
package com.cytavo.blocks.machine.pwr;

import com.hbm.blocks.SectionGeometryProvider;
import com.cytavo.blockentity.machine.pwr.PWRDebrisKind;
import com.cytavo.blockentity.machine.pwr.PWRWreckBlockEntity;
import com.cytavo.blockentity.machine.pwr.PWRWreckGeometry;
import com.cytavo.blockentity.machine.pwr.PWRWreckGeometry.Erosion;
import com.cytavo.items.machine.PWRDebrisItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

public abstract class PWRWreckBlock extends Block implements EntityBlock, SectionGeometryProvider {
    @Override
    public boolean contextualGeometry() {
        return true;
    }

    public static final EnumProperty<Direction> FACING = BlockStateProperties.FACING;
    /**
     * Both properties share the name "variant" but each range matches its own table, and a block
     * registers only the one variantProperty() picks. The Block constructor calls
     * createBlockStateDefinition, so metal() must not read instance fields.
     */
    private static final IntegerProperty STONE_VARIANT = IntegerProperty.create("variant", 0, PWRWreckGeometry.STONE.length - 1);
    private static final IntegerProperty METAL_VARIANT = IntegerProperty.create("variant", 0, PWRWreckGeometry.METAL.length - 1);
    /**
     * Indexed as [variant index][Direction ordinal].
     */
    private static final VoxelShape[][] STONE_SHAPES = shapes(PWRWreckGeometry.STONE);
    private static final VoxelShape[][] METAL_SHAPES = shapes(PWRWreckGeometry.METAL);
    /**
     * Replaced on the client before use; until then animateTick throws here once a block is at
     * least heat 4.
     */
    public static HeatParticles CLIENT_PARTICLES = (level, position, heat, random) -> {
        throw new IllegalStateException("PWR wreck client particles not installed");
    };

    protected PWRWreckBlock(Properties properties) {
        super(properties);
        // The default faces DOWN and uses the first NORMAL-erosion variant, so each table must
        // contain at least one NORMAL entry or construction throws.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.DOWN).setValue(variantProperty(), first(Erosion.NORMAL)));
    }

    public abstract boolean metal();

    private IntegerProperty variantProperty() {
        return metal() ? METAL_VARIANT : STONE_VARIANT;
    }

    public PWRWreckGeometry.Variant[] variants() {
        return metal() ? PWRWreckGeometry.METAL : PWRWreckGeometry.STONE;
    }

    public PWRWreckGeometry.Variant variant(BlockState state) {
        return variants()[state.getValue(variantProperty())];
    }

    public int variantIndex(BlockState state) {
        return state.getValue(variantProperty());
    }

    public BlockState withVariant(BlockState state, int index) {
        return state.setValue(variantProperty(), index);
    }

    /**
     * Returns the lowest index whose erosion matches and throws when none does.
     */
    private int first(Erosion erosion) {
        PWRWreckGeometry.Variant[] values = variants();
        for (int i = 0; i < values.length; i++)
            if (values[i].erosion() == erosion)
                return i;
        throw new IllegalArgumentException("PWR wreck erosion " + erosion);
    }

    /**
     * Assumes variants of one erosion sit next to each other, counting the run that starts at
     * first. For example, if indices 2, 3 and 4 are NORMAL, first is 2, count is 3 and the result
     * is 2 plus nextInt(3), so 2 to 4.
     */
    private int randomVariant(Erosion erosion, RandomSource random) {
        int first = first(erosion), count = 0;
        PWRWreckGeometry.Variant[] values = variants();
        for (int i = first; i < values.length && values[i].erosion() == erosion; i++)
            count++;
        return first + random.nextInt(count);
    }

    /**
     * For each variant and each of the six directions, the union of the rotated boxes is merged
     * and then optimised.
     */
    private static VoxelShape[][] shapes(PWRWreckGeometry.Variant[] variants) {
        VoxelShape[][] result = new VoxelShape[variants.length][6];
        for (int index = 0; index < variants.length; index++)
            for (Direction facing : Direction.VALUES) {
                VoxelShape shape = Shapes.empty();
                for (AABB bound : PWRWreckGeometry.bounds(variants[index], facing))
                    shape = Shapes.or(shape, Shapes.create(bound));
                result[index][facing.ordinal()] = shape.optimize();
            }
        return result;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, variantProperty());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos position, BlockState state) {
        return new PWRWreckBlockEntity(position, state);
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos position, CollisionContext context) {
        // Collision follows the eroded geometry, while getShape returns a full cube for the
        // outline.
        return (metal() ? METAL_SHAPES : STONE_SHAPES)[variantIndex(state)][state.getValue(FACING).ordinal()];
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos position, CollisionContext context) {
        return Shapes.block();
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // A mirror becomes whatever rotation it implies for the current facing, so only FACING
        // changes and the variant is kept.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The wreck faces back toward the placer and gets a random NORMAL variant.
        return withVariant(defaultBlockState().setValue(FACING, context.getNearestLookingDirection().getOpposite()), randomVariant(Erosion.NORMAL, context.getLevel().getRandom()));
    }

    @Override
    public void setPlacedBy(Level level, BlockPos position, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, position, state, placer, stack);
        // The block entity is set up on the server only. The stored block is looked up by id and
        // throws if it is not registered, and scorch is a random value from 0 to 7.
        if (level.isClientSide())
            return;
        BlockState original = BuiltInRegistries.BLOCK.getOptional(Identifier.parse(metal() ? "hbm:block_thorium" : "hbm:brick_concrete")).orElseThrow().defaultBlockState();
        ((PWRWreckBlockEntity) level.getBlockEntity(position)).initialise(original, level.getRandom().nextInt(8));
    }

    public void create(
            ServerLevel level,
            BlockPos position,
            Direction facing,
            BlockState original,
            Erosion erosion,
            int scorch
    ) {
        // The range matches the 0..7 scorch values that stepOn and animateTick compare against.
        if (scorch < 0 || scorch > 7)
            throw new IllegalArgumentException("PWR wreck scorch outside 0..7: " + scorch);
        // The block has to be placed first so that its block entity exists before the cast below.
        level.setBlock(position, withVariant(defaultBlockState().setValue(FACING, facing), randomVariant(erosion, level.getRandom())), Block.UPDATE_ALL);
        ((PWRWreckBlockEntity) level.getBlockEntity(position)).initialise(original, scorch);
    }

    @Override
    public void stepOn(Level level, BlockPos position, BlockState state, Entity entity) {
        // Only scorch 5, 6 or 7 sets the entity on fire, for 4 seconds.
        if (level.getBlockEntity(position) instanceof PWRWreckBlockEntity wreck && wreck.display().scorch() > 4)
            entity.igniteForSeconds(4);
        super.stepOn(level, position, state, entity);
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos position, RandomSource random) {
        if (level.getBlockEntity(position) instanceof PWRWreckBlockEntity wreck) {
            int heat = wreck.display().scorch();
            // Heat 4 to 7 can emit particles, with a chance of 1 in 45 + 40 × (7 − heat): heat 7
            // gives 1 in 45, and heat 4 gives 1 in 165.
            if (heat >= 4 && random.nextInt(45 + 40 * (7 - heat)) == 0)
                CLIENT_PARTICLES.emit(level, position, heat, random);
        }
    }

    @Override
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
        // Nothing drops without a wreck entity or a stored original block.
        if (!(params.getOptionalParameter(LootContextParams.BLOCK_ENTITY) instanceof PWRWreckBlockEntity wreck) || wreck.display().original() == null)
            return List.of();
        ItemInstance tool = params.getOptionalParameter(LootContextParams.TOOL);
        Registry<Enchantment> enchantments = params.getLevel().registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
        int fortune = tool == null ? 0 : EnchantmentHelper.getItemEnchantmentLevel(enchantments.getOrThrow(Enchantments.FORTUNE), tool);
        RandomSource random = params.getLevel().getRandom();
        // Without Fortune this gives 3 to 5 fragments, and Fortune III gives 6 to 8.
        int count = 5 + fortune - random.nextInt(3);
        Float radius = params.getOptionalParameter(LootContextParams.EXPLOSION_RADIUS);
        ItemStack fragment = PWRDebrisItems.fragment(metal() ? PWRDebrisKind.SHRAPNEL : PWRDebrisKind.CONCRETE, wreck.display().original());
        ArrayList<ItemStack> result = new ArrayList<>(count);
        for (int i = 0; i < count; i++)
            if (radius == null || random.nextFloat() <= 1 / radius)
                result.add(fragment.copy());
        return result;
    }

    @FunctionalInterface
    public interface HeatParticles {
        void emit(Level level, BlockPos position, int heat, RandomSource random);
    }

    public static final class Stone extends PWRWreckBlock {
        public Stone(Properties properties) {
            super(properties);
        }

        @Override
        public boolean metal() {
            return false;
        }
    }

    public static final class Metal extends PWRWreckBlock {
        public Metal(Properties properties) {
            super(properties);
        }

        @Override
        public boolean metal() {
            return true;
        }
    }
}
