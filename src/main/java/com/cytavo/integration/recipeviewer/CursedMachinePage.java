/*
 * Wraps an existing machine recipe page and redraws it with a panel chosen by Kind. Title, icon,
 * rows, row ids, catalysts, visibility and lookup filter all come from the wrapped page. layout
 * places item, blueprint and battery slots at fixed coordinates for each machine family and
 * registers fluids as lookup ingredients. fluidBars is the single source of gauge positions, and
 * layout, draw and tooltip all call it, so slots, drawn gauges and hover areas line up. draw
 * paints the background, the animations and the gauges, plus an ignition gauge for the plasma
 * forge.
 */
package com.cytavo.integration.recipeviewer;

import com.hbm.client.gui.SmoothGaugeElement;
import com.hbm.integration.recipeviewer.GenericMachinePage;
import com.hbm.integration.recipeviewer.PageLayout;
import com.hbm.integration.recipeviewer.PageSlot;
import com.hbm.integration.recipeviewer.RecipePage;
import com.hbm.inventory.fluid.FluidStackNTM;
import com.hbm.inventory.fluid.NTMFluids;
import com.hbm.inventory.recipes.PlasmaForgeRecipe;
import com.hbm.inventory.recipes.SolderingRecipe;
import com.hbm.inventory.recipes.ingredient.CountIngredient;
import com.hbm.inventory.recipes.loader.GenericRecipe;
import com.hbm.items.machine.BlueprintsItem;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.random.WeightedList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluids;

public final class CursedMachinePage<T extends GenericRecipe> extends RecipePage<T> {
	/**
	 * Shared empty array, so layout can treat a recipe whose inputItem is null as one with no item
	 * inputs.
	 */
	private static final CountIngredient[] NO_INPUTS = new CountIngredient[0];
	/**
	 * The wrapped page. Every non-visual query is forwarded to it unchanged.
	 */
	private final RecipePage<T> original;
	private final Kind kind;

	/** Panel texture and size for each machine family. */
	public enum Kind {
		CENTRIFUGE("centrifuge",163,55),
		CHEMPLANT("chemplant",163,55),
		ASSEMBLER("assembler",163,61),
		REFINERY("refinery",163,37),
		VACUUM("refinery_vacuum",145,37),
		CRACKING("cracking",145,37),
		REFORMER("reformer",127,37),
		HYDROTREATER("hydrotreater",127,37),
		ARC_WELDER("arc_welder",163,55),
		SOLDERING("solderer",163,55),
		ACIDIZER("acidizer",155,55),
		PUREX("purex",163,55),
		PLASMA_FORGE("plasma_forge",163,55);

		final Identifier texture;
		final int width;
		final int height;

		/**
		 * The sheet name completes the path cytavo:textures/gui/jei/<sheet>.png; for example,
		 * VACUUM loads refinery_vacuum.png.
		 */
		Kind(String sheet,int width,int height) {
			this.texture = Identifier.parse("cytavo:textures/gui/jei/"+sheet+".png");
			this.width = width;
			this.height = height;
		}
	}

	/** One fluid gauge on the panel: its contents, direction, position and size. */
	public record FluidBar(FluidStackNTM content,boolean input,int x,int y,int width,int height,boolean horizontal) {}


	public CursedMachinePage(RecipePage<T> original,Kind kind) {
		// Takes the wrapped page's id and row type, so this page lists the same recipes under the
		// same identity.
		super(original.id(),original.rowType());
		this.original = original;
		this.kind = kind;
	}

	public Kind kind() { return kind; }

	public Identifier texture() {
		return kind.texture;
	}

	@Override
	public Component title() {
		return original.title();
	}

	@Override
	public ItemStack icon() {
		return original.icon();
	}

	public int width() {
		return kind.width;
	}

	public int height() {
		return kind.height;
	}

	@Override
	public List<T> rows() {
		return original.rows();
	}

	@Override
	public Identifier rowId(T recipe) {
		return original.rowId(recipe);
	}

	@Override
	public List<ItemStack> catalysts() {
		return original.catalysts();
	}

	@Override
	public boolean hidden(T recipe) {
		return original.hidden(recipe);
	}

	@Override
	public RecipePage.LookupFilter lookupFilter() {
		return original.lookupFilter();
	}

	/** Slots past the end of the ingredient array stay empty. */
	private static void input(PageLayout page,CountIngredient[] inputs,int slot,int x,int y) {
		// Each slot is inset by one pixel from the frame coordinate passed in, the same inset that
		// fluid() and fluidTooltip() apply to gauges.
		if (slot < inputs.length) page.input(x + 1,y + 1).items(inputs[slot].displayStacks());
	}

	private static void output(PageLayout page,GenericRecipe recipe,int slot,int x,int y) {
		WeightedList<ItemStack>[] outputs = recipe.outputItems();
		// Recipes with no item outputs get no output slots. Slots whose weighted list is empty are
		// skipped as well.
		if (outputs == null) return;
		if (slot < outputs.length && !outputs[slot].unwrap().isEmpty()) GenericMachinePage.outputSlot(page.output(x + 1,y + 1),outputs[slot]);
	}

	private static void blueprint(PageLayout page,GenericRecipe recipe,int x,int y) {
		// Only the first pool of a pooled recipe is shown as a blueprint.
		if (recipe.isPooled() && recipe.getPools().length > 0) page.input(x+1,y+1).item(BlueprintsItem.make(recipe.getPools()[0]));
	}

	private static void battery(PageLayout page,int x,int y) {
		// A display-only slot that cycles through every battery; it is neither an input nor an
		// output of the recipe.
		page.display(x+1,y+1).items(CursedMachinePages.batteries());
	}

	@Override
	public void layout(T recipe,PageLayout page) {
		CountIngredient[] inputs = recipe.inputItem == null ? NO_INPUTS : recipe.inputItem;
		switch (kind) {
			case CENTRIFUGE -> {
				input(page,inputs,0,19,1);
				// Two columns 18 apart and two rows 36 apart: i=0→(127,1), 1→(145,1), 2→(127,37),
				// 3→(145,37).
				for (int i = 0; i < 4; i++) output(page,recipe,i,127 + i % 2 * 18,1 + i / 2 * 36);
				battery(page,19,37);
			}
			case CHEMPLANT,PUREX -> {
				for (int i = 0; i < 3; i++) input(page,inputs,i,37 + i * 18,37);
				blueprint(page,recipe,19,1);
				if (kind == Kind.CHEMPLANT) for (int i = 0; i < 3; i++) output(page,recipe,i,109 + i * 18,37);
				else for (int i = 0; i < 6; i++) output(page,recipe,i,109 + i % 2 * 18,1 + i / 2 * 18);
				battery(page,1,37);
			}
			case ASSEMBLER,PLASMA_FORGE -> {
				int x = kind == Kind.ASSEMBLER ? 28 : 37;
				// A 4×3 grid filled row by row; for example, i=5 goes to column 1, row 1, at
				// (x+18,19).
				for (int i = 0; i < 12; i++) input(page,inputs,i,x + i % 4 * 18,1 + i / 4 * 18);
				blueprint(page,recipe,kind==Kind.ASSEMBLER ? 109 : 127,1);
				output(page,recipe,0,kind==Kind.ASSEMBLER ? 136 : 145,19);
				if (kind == Kind.PLASMA_FORGE) battery(page,1,36);
			}
			case REFINERY -> output(page,recipe,0,145,10);
			case ARC_WELDER -> {
				for (int i = 0; i < 3; i++) input(page,inputs,i,37 + i * 18,10);
				output(page,recipe,0,127,10);
				battery(page,1,37);
			}
			case SOLDERING -> {
				// The cast through Object is needed because T is only known to be a GenericRecipe.
				// A non-soldering recipe on this page would throw ClassCastException here.
				SolderingRecipe solder = (SolderingRecipe)(Object)recipe;
				for (int i = 0; i < 3; i++) input(page,solder.toppings(),i,37 + i * 18,1);
				for (int i = 0; i < 2; i++) input(page,solder.pcb(),i,37 + i * 18,19);
				input(page,solder.solder(),0,73,19);
				output(page,recipe,0,127,10);
				battery(page,1,37);
			}
			case ACIDIZER -> {
				input(page,inputs,0,73,19);
				output(page,recipe,0,133,19);
				battery(page,1,37);
			}
			// VACUUM, CRACKING, REFORMER and HYDROTREATER have no item slots; their fluids come
			// only from the loop below.
			default -> {}
		}
		// Fluids are added to the lookup input and output lists rather than placed at a position,
		// so looking up a fluid still finds the recipe. Gauges holding the EMPTY fluid are
		// skipped.
		for (FluidBar bar : fluidBars(recipe)) {
			if (bar.content().type() == Fluids.EMPTY) continue;
			PageSlot slot = bar.input() ? page.lookupInput() : page.lookupOutput();
			slot.fluid(bar.content());
		}
	}

	/**
	 * Adds at most limit gauges, each shifted right by step. For example, limit 3 with two
	 * contents gives gauges at x and x+step.
	 */
	private static void bars(List<FluidBar> result,FluidStackNTM[] contents,int limit,boolean input,int x,int y,int width,int height,int step,boolean horizontal) {
		for (int i = 0; i < Math.min(contents.length,limit); i++) {
			result.add(new FluidBar(contents[i],input,x + i * step,y,width,height,horizontal));
		}
	}

	/** Fluid gauges of a recipe, laid out per machine family, including the fixed steam bars of cracking. */
	public List<FluidBar> fluidBars(T recipe) {
		List<FluidBar> result = new ArrayList<>();
		FluidStackNTM[] in = recipe.inputFluid;
		FluidStackNTM[] out = recipe.outputFluid;
		switch (kind) {
			case CHEMPLANT,PUREX -> {
				bars(result,in,3,true,37,1,16,26,18,false);
				if (kind == Kind.CHEMPLANT) bars(result,out,3,false,109,1,16,26,18,false);
				else bars(result,out,1,false,145,1,16,52,0,false);
			}
			case ASSEMBLER -> {
				bars(result,in,1,true,28,55,52,4,0,true);
				bars(result,out,1,false,100,55,52,4,0,true);
			}
			case REFINERY,VACUUM,REFORMER -> {
				// Shows the first input's type and pressure at a fixed 1000, not the recipe's own
				// amount.
				if (in.length > 0) result.add(new FluidBar(new FluidStackNTM(in[0].type(),1000,in[0].pressure()),true,37,1,16,34,false));
				bars(result,out,kind == Kind.REFORMER ? 3 : 4,false,73,1,16,34,18,false);
			}
			case CRACKING -> {
				bars(result,in,1,true,37,1,16,34,0,false);
				// The 200 steam input and 2 spent-steam output are fixed and are not read from the
				// recipe.
				result.add(new FluidBar(new FluidStackNTM(NTMFluids.STEAM,200),true,55,1,16,34,false));
				bars(result,out,2,false,91,1,16,34,18,false);
				result.add(new FluidBar(new FluidStackNTM(NTMFluids.SPENTSTEAM,2),false,127,1,16,34,false));
			}
			case HYDROTREATER -> {
				// The second input fluid is drawn leftmost at x=37. The first input follows at 55,
				// shown with a fixed 1000.
				if (in.length > 1) result.add(new FluidBar(in[1],true,37,1,16,34,false));
				if (in.length > 0) result.add(new FluidBar(new FluidStackNTM(in[0].type(),1000,in[0].pressure()),true,55,1,16,34,false));
				bars(result,out,2,false,91,1,16,34,18,false);
			}
			case ARC_WELDER,SOLDERING -> bars(result,in,1,true,37,37,52,16,0,true);
			case ACIDIZER -> bars(result,in,1,true,37,1,16,52,0,false);
			case PLASMA_FORGE -> bars(result,in,1,true,109,1,16,52,0,false);
			default -> {}
		}
		return result;
	}

	@Override
	public void draw(T recipe,GuiGraphicsExtractor graphics) {
		CursedRecipeDraws.background(graphics,kind.texture,width(),height());
		switch (kind) {
			case CENTRIFUGE -> {
				// Arguments after the texture are x, y, u, v, width, height, period in ticks, and
				// whether the reveal runs vertically.
				CursedRecipeDraws.animation(graphics,kind.texture,55,1,176,0,54,54,144,false);
				CursedRecipeDraws.animation(graphics,kind.texture,19,19,194,54,18,18,48,true);
				CursedRecipeDraws.animation(graphics,kind.texture,1,1,176,54,17,54,480,true);
			}
			case ASSEMBLER -> {
				CursedRecipeDraws.animation(graphics,kind.texture,100,19,16,104,36,18,48,false);
				CursedRecipeDraws.animation(graphics,kind.texture,2,2,0,104,16,58,480,true);
			}
			case ARC_WELDER,SOLDERING -> {
				CursedRecipeDraws.animation(graphics,kind.texture,2,2,176,0,16,34,480,true);
				CursedRecipeDraws.animation(graphics,kind.texture,93,11,192,0,32,14,144,false);
				CursedRecipeDraws.costs(graphics,recipe,width(),height());
			}
			case ACIDIZER -> {
				CursedRecipeDraws.animation(graphics,kind.texture,2,2,176,0,16,34,60,true);
				CursedRecipeDraws.animation(graphics,kind.texture,98,19,192,0,22,16,600,false);
			}
			case PUREX -> {}
			default -> CursedRecipeDraws.animation(graphics,kind.texture,2,2,176,0,16,34,480,true);
		}
		List<FluidBar> bars = fluidBars(recipe);
		// Every gauge is scaled against the largest amount on this recipe, so the biggest one is
		// full and the rest are relative to it.
		long maximum = 0L;
		for (FluidBar bar : bars) maximum = Math.max(maximum,bar.content().amount());
		for (FluidBar bar : bars) CursedRecipeDraws.fluid(graphics,bar,maximum);
		if (kind == Kind.PLASMA_FORGE) {
			// Starting at 1 avoids dividing by zero. The gauge shows this recipe's ignition
			// temperature against the highest over all rows; for example, 500 against 2000 fills
			// 0.25.
			long maximumIgnition = 1L;
			for (T candidate : rows()) maximumIgnition = Math.max(maximumIgnition,((PlasmaForgeRecipe)(Object)candidate).ignitionTemp);
			SmoothGaugeElement.draw(graphics,28,28,((PlasmaForgeRecipe)(Object)recipe).ignitionTemp / (double)maximumIgnition,5,2,1,0x00A00000,0);
		}
	}

	@Override
	public void tooltip(T recipe,double mouseX,double mouseY,Consumer<Component> output) {
		for (FluidBar bar : fluidBars(recipe)) CursedRecipeDraws.fluidTooltip(bar,mouseX,mouseY,output);
		// The hover box spans 19–37 on both axes around the gauge drawn at (28,28).
		if (kind == Kind.PLASMA_FORGE && mouseX >= 19 && mouseX <= 37 && mouseY >= 19 && mouseY <= 37) {
			output.accept(Component.translatable("gui.cytavo.recipe.ignition_value",CursedRecipeDraws.si(((PlasmaForgeRecipe)(Object)recipe).ignitionTemp,false)));
		}
	}
}
