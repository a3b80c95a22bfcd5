/*
 * Covers the building blocks and how they behave once placed: painted asphalt and railings under
 * dye, items and rotation, the full set of mixed concretes, radiating digamma, waste and ore
 * blocks, grass withering under radiation, burning and sparking oily coal, and letters and posters
 * facing their placer. Each world test uses its own x coordinate. The tests drive blocks through
 * the same entry points the game uses (useItemOn, useOn, BlockItem.place, randomTick, stepOn,
 * destroyBlockProgress), and then read states, effects or sent packets. The helpers at the end
 * build players, clicks and a custom digging tool.
 */
package com.cytavo.blocks.generic;

import static com.cytavo.TestServer.tick;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cytavo.TestServer;
import com.cytavo.blockentity.LetterSignBlockEntity;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.items.special.CursedMixedMaterials;
import com.cytavo.packet.MiningParticlesPayload;
import com.hbm.blocks.ModBlocks;
import com.hbm.extprop.LivingHazards;
import com.hbm.handler.radiation.RadiationSystemNT;
import com.hbm.packet.PacketWire;
import com.hbm.potion.HbmPotion;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** The building blocks and the rules they follow once placed. */
class BuildingBlocksTest {
	private final MinecraftServer server = TestServer.get();
	private final ServerLevel level = server.overworld();

	@Test
	void whiteDyePaintsLinesOntoAsphalt() {
		BlockPos pos = new BlockPos(40500, 100, 0);
		level.setBlock(pos, CursedBlocks.ASPHALT_LINED.get().defaultBlockState(), Block.UPDATE_ALL);
		// The player is added to the level so that using items, stepping on blocks and receiving
		// packets all work for it.
		ServerPlayer player = player("partd_painter");
		// The main hand paints the edge struck (west), the off hand a line along the axis struck.
		use(pos, new ItemStack(Items.WHITE_DYE), InteractionHand.MAIN_HAND, new Vec3(0.1, 1, 0.5), player);
		assertEquals(AsphaltPattern.WE, pattern(pos));
		use(pos, new ItemStack(Items.WHITE_DYE), InteractionHand.OFF_HAND, new Vec3(0.5, 1, 0.1), player);
		assertEquals(AsphaltPattern.ZWE, pattern(pos));
		// Red dye paints nothing, so the pattern is unchanged.
		use(pos, new ItemStack(Items.RED_DYE), InteractionHand.MAIN_HAND, new Vec3(0.5, 1, 0.9), player);
		assertEquals(AsphaltPattern.ZWE, pattern(pos));
		// A quarter turn carries the lines along: z becomes x, west north, east south.
		assertEquals(AsphaltPattern.XNS, level.getBlockState(pos).rotate(Rotation.CLOCKWISE_90).getValue(PaintedAsphaltBlock.PATTERN));
	}

	@Test
	void everyPairOfMaterialsHasOneMixedConcrete() {
		int materials = CursedMixedMaterials.ALL.size();
		// n materials form n(n-1)/2 unordered pairs; for example, 5 materials give 10 blocks.
		assertEquals(materials * (materials - 1) / 2, CursedBlocks.MIXED.size());
		// Distinct ids mean no pair was registered twice.
		assertEquals(CursedBlocks.MIXED.size(), CursedBlocks.MIXED.stream().map(CursedBuildingBlocks.Mixed::id).distinct().count());
		for (CursedBuildingBlocks.Mixed mixed : CursedBlocks.MIXED)
			assertInstanceOf(MixedConcreteBlock.class, BuiltInRegistries.BLOCK.getValue(mixed.block().id()));
	}

	@Test
	void denseDigammaBlocksDoseLivingThingsAround() {
		BlockPos pos = new BlockPos(40520, 100, 0);
		level.setBlock(pos, CursedBlocks.BLOCK_XANAXIUM.get().defaultBlockState(), Block.UPDATE_ALL);
		ServerPlayer near = player("partd_digamma_near");
		// The near player stands 4 blocks south of the block and the far one 40, which is outside
		// its reach.
		near.setPos(pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 4.5);
		ServerPlayer far = player("partd_digamma_far");
		far.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 40.5);

		// A single random tick is enough to dose the near player.
		level.getBlockState(pos).randomTick(level, pos, level.getRandom());

		assertTrue(LivingHazards.digamma(near) > 0D);
		assertEquals(0D, LivingHazards.digamma(far));
	}

	@Test
	void contaminatedWasteIrradiatesWhatStepsOnIt() {
		BlockPos pos = new BlockPos(40530, 100, 0);
		ServerPlayer player = player("partd_waste");
		level.setBlock(pos, CursedWasteContent.state(CursedBlocks.WASTE_TERRACOTTA, 0), Block.UPDATE_ALL);
		level.getBlockState(pos).getBlock().stepOn(level, pos, level.getBlockState(pos), player);
		// Grade 0 waste gives no radiation at all.
		assertFalse(player.hasEffect(HbmPotion.radiation()));
		level.setBlock(pos, CursedWasteContent.state(CursedBlocks.WASTE_TERRACOTTA, 6), Block.UPDATE_ALL);
		level.getBlockState(pos).getBlock().stepOn(level, pos, level.getBlockState(pos), player);
		// Grade 6 gives amplifier 12 here.
		assertEquals(12, player.getEffect(HbmPotion.radiation()).getAmplifier());
		// The host's waste earth takes the same grades.
		assertEquals(3, PWRFalloutContent.state(false, 3).getValue(CursedWasteBlock.CONTAMINATION));
	}

	@Test
	void radiationWithersGrassIntoWaste() {
		// A hot chunk decays a few of its surface columns; here every one of them is grass.
		int x0 = 40544, z0 = 0, y = 200;
		for (int x = x0; x < x0 + 16; x++) for (int z = z0; z < z0 + 16; z++) {
			level.setBlock(new BlockPos(x, y, z), Blocks.GRASS_BLOCK.defaultBlockState(), Block.UPDATE_ALL);
			level.setBlock(new BlockPos(x, y + 1, z), Blocks.SHORT_GRASS.defaultBlockState(), Block.UPDATE_ALL);
		}
		// x0 = 40544 and z0 = 0 are multiples of 16, so the loops cover exactly the one chunk that
		// receives the 5,000 rad.
		RadiationSystemNT.incrementRad(level, new BlockPos(x0, y, z0), 5000);

		tick(20);

		int withered = 0;
		for (int x = x0; x < x0 + 16; x++) for (int z = z0; z < z0 + 16; z++) {
			// Only withered columns are counted, and each must also have its grass block turned to
			// waste earth.
			if (!level.getBlockState(new BlockPos(x, y + 1, z)).is(CursedBlocks.WASTE_GRASS_TALL.get())) continue;
			withered++;
			assertTrue(level.getBlockState(new BlockPos(x, y, z)).is(ModBlocks.WASTE_EARTH.get()));
		}
		assertTrue(withered > 0 && withered <= 4, "withered " + withered);
	}

	@Test
	void coriumAndZetaliteOresRadiateTheirChunk() {
		for (BlockPos pos : List.of(new BlockPos(40560, 100, 0), new BlockPos(40576, 100, 0))) {
			// 40560 and 40576 start two neighbouring chunks, so each ore's reading is kept apart
			// from the other's.
			level.setBlock(pos, (pos.getX() == 40560 ? CursedBlocks.ORE_CORIUM_CHERNOBYLITE : CursedBlocks.ORE_CORIUM_ZETALITE).get().defaultBlockState(), Block.UPDATE_ALL);
			double before = RadiationSystemNT.getRadForCoord(level, pos);
			level.getBlockState(pos).randomTick(level, pos, level.getRandom());
			// One random tick adds exactly 10 to the chunk's radiation. The tolerance absorbs
			// floating-point error.
			assertEquals(before + 10D, RadiationSystemNT.getRadForCoord(level, pos), 1E-9);
		}
	}

	@Test
	void oilyCoalCatchesFireAndPassesItOn() {
		BlockPos pos = new BlockPos(40600, 100, 0);
		level.setBlock(pos, CursedBlocks.ORE_COAL_OIL.get().defaultBlockState(), Block.UPDATE_ALL);
		level.setBlock(pos.east(), CursedBlocks.ORE_COAL_OIL.get().defaultBlockState(), Block.UPDATE_ALL);
		// Fire next to the west block starts the chain.
		level.setBlock(pos.west(), Blocks.FIRE.defaultBlockState(), Block.UPDATE_ALL);

		tick(60);

		assertTrue(level.getBlockState(pos).getValue(OilyCoalBlock.BURNING));
		// The east block was never near the fire, so it must have caught from its burning
		// neighbour.
		assertTrue(level.getBlockState(pos.east()).getValue(OilyCoalBlock.BURNING));
		// Burning coal leaves fire where it is broken.
		level.setBlock(pos.east(), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
		assertTrue(level.getBlockState(pos.east()).is(Blocks.FIRE));
	}

	@Test
	void miningOilyCoalWithAMetalToolSparks() {
		BlockPos pos = new BlockPos(40610, 100, 0);
		level.setBlock(pos, CursedBlocks.ORE_COAL_OIL.get().defaultBlockState(), Block.UPDATE_ALL);
		ServerPlayer miner = player("partd_miner");
		// Standing on the ore, looking straight down at it.
		miner.snapTo(pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5, 0F, 90F);

		miner.setItemInHand(InteractionHand.MAIN_HAND, pickaxe(false));
		// With the wooden rule, the tool does not count as correct for the ore, and no sparks are
		// sent.
		assertEquals(0, sparks(miner, pos));
		miner.setItemInHand(InteractionHand.MAIN_HAND, pickaxe(true));
		assertTrue(sparks(miner, pos) > 0);
	}

	@Test
	void aRailingItemAddsTheArmNearestTheClick() {
		BlockPos pos = new BlockPos(40620, 100, 0);
		// NEG_Z is the north arm and the only one set at first.
		BlockState north = CursedBlocks.CATWALK_RAILING_CURVED.get().defaultBlockState().setValue(CatwalkRailingBlock.NEG_Z, true);
		level.setBlock(pos, north, Block.UPDATE_ALL);
		ItemStack stack = new ItemStack(CursedBlocks.CATWALK_RAILING_CURVED.get(), 2);
		ServerPlayer player = player("partd_railing");
		player.setItemInHand(InteractionHand.MAIN_HAND, stack);

		// The click at x 0.9, z 0.3 lies 0.1 from the east edge and 0.3 from the north edge, so
		// the east arm (POS_X) is added.
		stack.getItem().useOn(new net.minecraft.world.item.context.UseOnContext(player, InteractionHand.MAIN_HAND,
				new BlockHitResult(new Vec3(pos.getX() + 0.9, pos.getY() + 0.5, pos.getZ() + 0.3), Direction.UP, pos, false)));

		BlockState railing = level.getBlockState(pos);
		assertEquals(CatwalkRailingBlock.MASK_NEG_Z | CatwalkRailingBlock.MASK_POS_X, CatwalkRailingBlock.mask(railing));
		// Adding an arm to the existing railing uses one item from the stack of 2.
		assertEquals(1, stack.getCount());
		// Turning it a quarter clockwise moves north to east and east to south.
		assertEquals(CatwalkRailingBlock.MASK_POS_X | CatwalkRailingBlock.MASK_POS_Z, CatwalkRailingBlock.mask(railing.rotate(Rotation.CLOCKWISE_90)));
	}

	@Test
	void lettersAndPostersFaceTheirPlacerAndDyeRecoloursALetter() {
		BlockPos pos = new BlockPos(40630, 100, 0);
		ServerPlayer player = player("partd_signs");
		// The player looks north.
		player.setYRot(180F);
		place(new ItemStack(CursedBlocks.LETTER_SIGNS.get(10).get()), pos, player);
		place(new ItemStack(CursedBlocks.POSTER_SLIZE.get()), pos.east(), player);
		// The eleventh letter sign (index 10) carries the letter "A".
		assertEquals("A", ((LetterSignBlock) level.getBlockState(pos).getBlock()).letter());
		assertEquals(Direction.SOUTH, level.getBlockState(pos).getValue(LetterSignBlock.FACING));
		assertEquals(Direction.SOUTH, level.getBlockState(pos.east()).getValue(CursedPosterBlock.FACING));

		ItemStack dye = new ItemStack(Items.RED_DYE, 3);
		use(pos, dye, InteractionHand.MAIN_HAND, new Vec3(0.5, 0.5, 0.9), player);
		assertEquals(DyeColor.RED, ((LetterSignBlockEntity) level.getBlockEntity(pos)).color());
		// Recolouring uses one dye from the stack of 3.
		assertEquals(2, dye.getCount());
	}

	private AsphaltPattern pattern(BlockPos pos) {
		return level.getBlockState(pos).getValue(PaintedAsphaltBlock.PATTERN);
	}

	private void use(BlockPos pos, ItemStack stack, InteractionHand hand, Vec3 at, ServerPlayer player) {
		// The click offset is added to the block's lower corner, giving a point in world
		// coordinates on the top face.
		level.getBlockState(pos).useItemOn(stack, level, player, hand,
				new BlockHitResult(Vec3.atLowerCornerOf(pos).add(at), Direction.UP, pos, false));
	}

	private void place(ItemStack stack, BlockPos pos, ServerPlayer player) {
		((BlockItem) stack.getItem()).place(new BlockPlaceContext(level, player, InteractionHand.MAIN_HAND, stack,
				new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false)));
	}

	private ServerPlayer player(String name) {
		ServerPlayer player = new ServerPlayer(level, name);
		level.addFreshEntity(player);
		return player;
	}

	/** A digging tool; a wooden one is denied the drops of anything harder than wood. */
	private static ItemStack pickaxe(boolean metal) {
		ItemStack stack = new ItemStack(Items.COAL);
		Tool.Rule digs = new Tool.Rule(BuiltInRegistries.BLOCK.getOrThrow(BlockTags.MINEABLE_WITH_PICKAXE), Optional.of(6F), Optional.of(true));
		Tool.Rule wooden = new Tool.Rule(BuiltInRegistries.BLOCK.getOrThrow(BlockTags.INCORRECT_FOR_WOODEN_TOOL), Optional.empty(), Optional.of(false));
		// Tool rules are checked in order, so a leading wooden rule denies correct drops on blocks
		// in INCORRECT_FOR_WOODEN_TOOL before the digging rule can grant them.
		stack.set(DataComponents.TOOL, new Tool(metal ? List.of(digs) : List.of(wooden, digs), 1F, 1));
		return stack;
	}

	/** Breaks at the ore for forty progress steps and counts the sparks sent to the miner. */
	private int sparks(ServerPlayer miner, BlockPos pos) {
		// Only packets sent after this index are counted, so earlier traffic is ignored.
		int before = PacketWire.sent().size();
		// progress % 10 cycles through the break stages 0 to 9 four times.
		for (int progress = 0; progress < 40; progress++) level.destroyBlockProgress(miner.getId(), pos, progress % 10);
		return TestServer.sentTo(miner, MiningParticlesPayload.class, before).size();
	}
}
