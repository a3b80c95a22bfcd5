/*
 * Turns each panel control into draw calls on an InstrumentCanvas, choosing geometry, pose,
 * material and colour from the control's type and current variables. Graph and RBMK controls go
 * straight to InstrumentProcedural; every other control is built up in a fresh InstrumentRecipe by
 * a per-type helper and then emitted to the canvas in one call. When the recipe is static-only,
 * the state readers report unlit, unpushed, off and zero, and many helpers skip their moving or
 * glowing parts. What remains is the geometry that does not depend on live state. Poses are joml
 * matrices derived from recipe.basis(), and rotations always work on copies so a shared pose is
 * not changed.
 */
package com.cytavo.client.render;

import com.cytavo.client.InstrumentProcedural;
import com.cytavo.client.InstrumentScaleLayouts;
import com.cytavo.control.Control;
import com.cytavo.control.PanelLayout;
import com.cytavo.control.controls.ButtonEmergencyPush;
import com.cytavo.control.controls.ButtonEncasedPush;
import com.cytavo.control.controls.ButtonPush;
import com.cytavo.control.controls.DialLarge;
import com.cytavo.control.controls.DialSquare;
import com.cytavo.control.controls.DisplaySevenSeg;
import com.cytavo.control.controls.DisplayText;
import com.cytavo.control.controls.Drawing;
import com.cytavo.control.controls.IndicatorLamp;
import com.cytavo.control.controls.IndicatorLampRGB;
import com.cytavo.control.controls.InstrumentValues;
import com.cytavo.control.controls.KnobControl;
import com.cytavo.control.controls.Label;
import com.cytavo.control.controls.LargeButton;
import com.cytavo.control.controls.LargeSwitch;
import com.cytavo.control.controls.LeverHorizontal;
import com.cytavo.control.controls.LeverVertical;
import com.cytavo.control.controls.MeterHorizontal;
import com.cytavo.control.controls.MeterVertical;
import com.cytavo.control.controls.NixieDisplay;
import com.cytavo.control.controls.RBMKDisplay;
import com.cytavo.control.controls.SliderVertical;
import com.cytavo.control.controls.SwitchRotaryToggle;
import com.cytavo.control.controls.SwitchToggle;
import com.cytavo.control.controls.TextIndicator;
import com.cytavo.control.graph.GraphControl;

import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.item.DyeColor;

import org.joml.Matrix4d;

final class InstrumentDraws {
	/**
	 * Path prefix for textures of the integrated instrument models, joined with a file name to
	 * form full texture identifiers.
	 */
	private static final String INTEGRATED = "textures/_integrated/control_panel/instruments/";
	private static final Identifier WHITE = InstrumentCanvas.id("textures/misc/white.png");
	private static final Identifier SOLID = InstrumentCanvas.id("textures/solid.png");
	private static final Identifier EMISSIVE = InstrumentCanvas.id("textures/solid_emissive.png");
	/**
	 * Shared materials. UNTEXTURED and SOLID_FACE are opaque and lit. GLOW is opaque, unlit and
	 * full-bright, used for the horizontal meter's coloured needle.
	 */
	private static final InstrumentCanvas.Surface UNTEXTURED = surface(WHITE);
	private static final InstrumentCanvas.Surface SOLID_FACE = surface(SOLID);
	private static final InstrumentCanvas.Surface GLOW = material(EMISSIVE, InstrumentCanvas.Blend.OPAQUE, false, true, true);
	/**
	 * Segment masks indexed by digit value 0 to 15, so the same table serves decimal and
	 * hexadecimal displays. Bit n of an entry decides whether model member "seg_" + (6 - n) is
	 * drawn bright or dimmed.
	 */
	private static final byte[] SEGMENTS = {126, 48, 109, 121, 51, 91, 95, 112, 127, 123, 119, 31, 78, 61, 79, 71};

	/**
	 * A model identifier paired with the material its parts are drawn with by default.
	 */
	private record Asset(Identifier model, InstrumentCanvas.Surface material) {
	}

	/**
	 * Button variant. The base members are drawn fixed at the control's position. The top members
	 * sink by travel when pushed. cover adds a hinged alpha-blended cover.
	 */
	private record ButtonSkin(Asset asset, List<String> base, List<String> top, float travel, boolean cover) {
	}

	/**
	 * Dial variant. pivotX and pivotZ offset the needle pivot from the control position, with
	 * pivotX 0 meaning no X offset. sweep is the needle's full arc in degrees at a reading of 100.
	 * The label fields place the caption text.
	 */
	private record DialFace(Asset asset, float pivotX, float pivotZ, float sweep, List<InstrumentScaleLayouts.Label> labels, int labelX, int labelY, int labelWidth) {
	}

	/**
	 * One copy of a nixie glyph, offset by x and y in glyph units, pushed back by z and drawn in
	 * the given colour.
	 */
	private record GlyphLayer(float x, float y, float z, int color) {
	}

	/**
	 * Push and encased buttons sink 0.1 when pushed and the emergency button sinks 0.125. Only the
	 * encased skin has a cover.
	 */
	private static final ButtonSkin PUSH = new ButtonSkin(panel("button_push", "button_push"), List.of("base", "btn_base"), List.of("btn_top", "btn_top_top"), 0.1f, false);
	private static final ButtonSkin ENCASED = new ButtonSkin(panel("button_encased_push", "button_encased_push"), List.of("base"), List.of("btn_top", "btn_top_top"), 0.1f, true);
	private static final ButtonSkin EMERGENCY = new ButtonSkin(panel("button_emergency_push", "button_emergency_push"), List.of("base"), List.of("top"), 0.125f, false);
	/**
	 * The large dial pivots at Z +0.77 and sweeps 180 degrees. The square dial pivots at +0.77 on
	 * both axes and sweeps 90 degrees.
	 */
	private static final DialFace LARGE_DIAL = new DialFace(panel("dial_large", "dial_large"), 0.0f, 0.77f, 180.0f, InstrumentScaleLayouts.LARGE, -31, -10, 70);
	private static final DialFace SQUARE_DIAL = new DialFace(panel("dial_square", "dial_square"), 0.77f, 0.77f, 90.0f, InstrumentScaleLayouts.SQUARE, -8, -5, 50);

	/**
	 * The indicator lamp reuses the push button's texture with its own model.
	 */
	private static final Asset LAMP = panel("indicator_lamp", "button_push");
	private static final Asset KNOB = panel("knob_control", "knob_control");
	private static final Asset SLIDER = panel("slider_vertical", "slider_vertical");
	private static final Asset TOGGLE = panel("switch_toggle", "switch_toggle");
	private static final Asset ROTARY = panel("switch_rotary_toggle", "switch_rotary_toggle");
	private static final Asset SEVEN_SEGMENT = panel("display_seven_seg", "display_7seg");

	/**
	 * Models under the integrated path are coloured with vertex colours over a plain solid texture
	 * or over a shared palette texture.
	 */
	private static final Asset LEVER = integrated("lever", SOLID_FACE);
	private static final Asset VERTICAL_METER = integrated("meter_vertical", SOLID_FACE);
	private static final Asset NIXIE = integrated("nixie", SOLID_FACE);
	private static final InstrumentCanvas.Surface PALETTE = surface(InstrumentCanvas.id(INTEGRATED + "largeswitch_palette.png"));
	private static final Asset LARGE_BUTTON = integrated("starboundbuttonlol", PALETTE);
	private static final Asset LARGE_SWITCH = integrated("starboundswitchlol", PALETTE);
	private static final Asset TEXT_INDICATOR = integrated("textindicator", SOLID_FACE);
	private static final InstrumentCanvas.Surface INDICATOR_LIGHT = surface(InstrumentCanvas.id(INTEGRATED + "textindicator_light.png"));

	/**
	 * The first layer is the bright glyph at zero offset. The other eight are dimmer copies
	 * shifted a quarter or half unit left, right, down and up, each pushed a further 0.01 back so
	 * the layers do not overlap at equal depth.
	 */
	private static final List<GlyphLayer> NIXIE_GLYPH = List.of(
			new GlyphLayer(0.0f, 0.0f, 0.0f, 0xFFA746),
			new GlyphLayer(-0.25f, 0.0f, -0.01f, 0x724615),
			new GlyphLayer(0.25f, 0.0f, -0.02f, 0x724615),
			new GlyphLayer(0.0f, -0.25f, -0.03f, 0x724615),
			new GlyphLayer(0.0f, 0.25f, -0.04f, 0x724615),
			new GlyphLayer(-0.5f, 0.0f, -0.05f, 0x724615),
			new GlyphLayer(0.5f, 0.0f, -0.06f, 0x724615),
			new GlyphLayer(0.0f, -0.5f, -0.07f, 0x724615),
			new GlyphLayer(0.0f, 0.5f, -0.08f, 0x724615));

	private InstrumentDraws() {
	}

	/**
	 * Dispatches one control to its renderer. Unknown control types throw IllegalArgumentException
	 * rather than drawing nothing.
	 */
	static void draw(Control control, InstrumentCanvas canvas) {
		// The two procedural controls draw directly onto the canvas and return before a recipe is
		// created, so nothing is emitted for them here.
		if (control instanceof GraphControl graph) {
			InstrumentProcedural.graph(graph, canvas);
			return;
		}
		if (control instanceof RBMKDisplay rbmk) {
			InstrumentProcedural.rbmk(rbmk, canvas);
			return;
		}
		InstrumentRecipe recipe = new InstrumentRecipe(canvas);
		// Type-pattern switch; each case reads only the state its renderer needs and passes
		// neutral values in a static-only pass.
		switch (control) {
			// Emergency buttons never light, and colour -1 packs every channel at full, leaving
			// the texture untinted.
			case ButtonEmergencyPush button -> button(recipe, button, EMERGENCY, false, -1, false);
			// Encased buttons are always red, at full strength when lit and at 0.6 when not. The
			// cover opens only in a live pass.
			case ButtonEncasedPush button -> button(recipe, button, ENCASED, lit(recipe, button),
					dye(DyeColor.RED, lit(recipe, button) ? 1.0f : 0.6f),
					!recipe.staticOnly() && button.getVar(InstrumentValues.IS_COVER_OPEN).value());
			// Plain push buttons take their dye colour from the COLOR variable, dimmed to 0.6 when
			// unlit, or opaque black in a static pass.
			case ButtonPush button -> button(recipe, button, PUSH, lit(recipe, button), recipe.staticOnly() ? 0xFF000000
					: dye(button.getVar(InstrumentValues.COLOR).value(), lit(recipe, button) ? 1.0f : 0.6f), false);
			case DialLarge dial -> dial(recipe, dial, LARGE_DIAL, dial.label);
			case DialSquare dial -> dial(recipe, dial, SQUARE_DIAL, dial.label);
			case DisplaySevenSeg display -> sevenSegment(recipe, display);
			// In a static pass, text and colour are replaced by an empty string and 0, though
			// textPanel returns early in that case anyway.
			case DisplayText display -> textPanel(recipe, display, display.scale, recipe.staticOnly() ? ""
					: display.getVar(InstrumentValues.TEXT).value(), recipe.staticOnly() ? 0
					: display.getVar(InstrumentValues.COLOR).value().getTextureDiffuseColor(), true, true);
			case IndicatorLamp lamp -> {
				lampHousing(recipe, lamp);
				boolean lit = lit(recipe, lamp);
				// Lit lamps use 1.5 times the dye colour and unlit ones 0.5. Channels can exceed
				// 1.0 before packing.
				int color = recipe.staticOnly() ? 0xFF000000 : dye(lamp.getVar(InstrumentValues.COLOR).value(), lit ? 1.5f : 0.5f);
				part(recipe, LAMP, at(recipe, lamp), bright(LAMP.material, lit), color, false, "lamp");
			}
			case IndicatorLampRGB lamp -> {
				lampHousing(recipe, lamp);
				Matrix4d pose = at(recipe, lamp);
				// Draws a grey base lamp, then overlays an additive copy scaled by 1.01 so the RGB
				// colour sits just outside it. In a static pass the overlay is black, so it adds
				// no light.
				part(recipe, LAMP, pose, LAMP.material, rgb(0.25f, 0.25f, 0.25f), true, "lamp");
				int color = recipe.staticOnly() ? 0xFF000000
						: rgb(lamp.getVar(InstrumentValues.RED).value() / 255.0f,
						lamp.getVar(InstrumentValues.GREEN).value() / 255.0f,
						lamp.getVar(InstrumentValues.BLUE).value() / 255.0f);
				part(recipe, LAMP, new Matrix4d(pose).scale(1.01), material(LAMP.material.texture(), InstrumentCanvas.Blend.ADDITIVE, true, true, true),
						color, false, "lamp");
			}
			case KnobControl knob -> knob(recipe, knob);
			// Packs float channels in 0..1 into 0xRRGGBB with no alpha byte, e.g. {1, 0.5, 0}
			// gives 0xFF7F00.
			case Label label -> textPanel(recipe, label, label.scale, label.text,
					(int) (label.color[0] * 255) << 16 | (int) (label.color[1] * 255) << 8 | (int) (label.color[2] * 255), false, false);
			case SliderVertical slider -> slider(recipe, slider);
			case SwitchRotaryToggle toggle -> {
				Matrix4d pose = at(recipe, toggle);
				part(recipe, ROTARY, pose, ROTARY.material, -1, true, "base");
				// The lever is turned -90 degrees about Y while the switch is on; the base never
				// moves.
				part(recipe, ROTARY, on(recipe, toggle) ? yaw(pose, -90.0) : pose, ROTARY.material, -1, false, "lever");
			}
			case SwitchToggle toggle -> toggle(recipe, toggle);
			// Drawings and horizontal meters are stood upright by a 90 degree pitch and shifted so
			// the control position is not their corner: 0.5 for a drawing, and 2.5 and 0.5 for a
			// meter.
			case Drawing drawing -> drawing(recipe, drawing, pitch(at(recipe, drawing.posX() - 0.5, 0.0, drawing.posY() - 0.5), 90.0), 1.0f);
			case LeverHorizontal lever -> lever(recipe, lever, lever.curLevel, true);
			case LeverVertical lever -> lever(recipe, lever, lever.curLevel, false);
			case MeterHorizontal meter -> {
				float sample = number(recipe, meter);
				// Maps the reading to 0..1 across min..max, e.g. min 0, max 200 and sample 50 give
				// 0.25. Readings outside the range are clamped. A non-finite sample or range, or
				// min equal to max, yields NaN, which later suppresses the needle.
				float value = Float.isFinite(sample) && Float.isFinite(meter.max - meter.min) && meter.max != meter.min
						? Mth.clamp((sample - meter.min) / (meter.max - meter.min), 0.0f, 1.0f) : Float.NaN;
				horizontalMeter(recipe, meter, pitch(at(recipe, meter.posX() - 2.5, 0.0, meter.posY() - 0.5), 90.0), 1.0f, value);
			}
			case MeterVertical meter -> verticalMeter(recipe, meter);
			case NixieDisplay display -> nixie(recipe, display);
			case LargeButton button -> {
				// The whole model is scaled by 3, so the -0.125 push offset below moves the cap
				// 0.375 units in basis space.
				Matrix4d pose = at(recipe, button).scale(3.0);
				recipe.except(pose, LARGE_BUTTON.material, -1, LARGE_BUTTON.model, "Circle.001");
				// The housing comes through except, naming the cap member "Circle.001". The cap
				// itself is drawn only in a live pass, full-bright and untinted when lit, or at
				// half grey otherwise.
				if (!recipe.staticOnly())
					part(recipe, LARGE_BUTTON, pushed(recipe, button) ? new Matrix4d(pose).translate(0.0, -0.125, 0.0) : pose,
							bright(PALETTE, lit(recipe, button)), lit(recipe, button) ? -1 : rgb(0.5f, 0.5f, 0.5f), false, "Circle.001");
			}
			case LargeSwitch toggle -> {
				Matrix4d pose = at(recipe, toggle).scale(3.0);
				recipe.except(pose, LARGE_SWITCH.material, -1, LARGE_SWITCH.model, "Switch");
				if (!recipe.staticOnly() && Float.isFinite(toggle.curLevel)) {
					// Tilts the switch about a pivot 0.125 up by -65 * (1 - level / 50) degrees.
					// For example, level 0 gives -65, 50 gives 0 and 100 gives +65. A non-finite
					// level draws no switch.
					part(recipe, LARGE_SWITCH, pivot(pose, 0.125, -65.0f * (1.0f - toggle.curLevel / 50.0f)),
							PALETTE, -1, false, "Switch");
				}
			}
			case TextIndicator indicator -> textIndicator(recipe, indicator);
			default -> throw new IllegalArgumentException("Unregistered instrument renderer: " + control.registryName);
		}
		// Emission happens only after the switch has added every part, so a throwing default case
		// emits nothing.
		recipe.emit(canvas);
	}

	/**
	 * Builds a standalone frame for a drawing or horizontal meter on a fresh canvas with an
	 * identity matrix. The tint scales the green channel of the fill, and the meter is drawn with
	 * a reading of 0. Any other control type throws.
	 */
	static InstrumentCanvas.Frame preview(Control control, float tint) {
		InstrumentCanvas canvas = new InstrumentCanvas(new Matrix4d(), false);
		InstrumentRecipe recipe = new InstrumentRecipe(canvas);
		if (control instanceof Drawing drawing) drawing(recipe, drawing, recipe.basis(), tint);
		else if (control instanceof MeterHorizontal meter) horizontalMeter(recipe, meter, recipe.basis(), tint, 0.0f);
		else throw new IllegalArgumentException("Instrument has no procedural preview: " + control.registryName);
		recipe.emit(canvas);
		return canvas.finish();
	}

	/**
	 * Panel assets pair a model under models/control_panel with a same-tree texture; the texture
	 * name may differ from the model name.
	 */
	private static Asset panel(String model, String texture) {
		return new Asset(InstrumentCanvas.id("models/control_panel/" + model + ".obj"),
				surface(InstrumentCanvas.id("textures/models/control_panel/" + texture + ".png")));
	}

	private static Asset integrated(String model, InstrumentCanvas.Surface material) {
		return new Asset(InstrumentCanvas.id("models/control_panel/instruments/" + model + ".obj"), material);
	}

	/**
	 * Default surface: opaque, affected by lighting, not full-bright, writing depth.
	 */
	private static InstrumentCanvas.Surface surface(Identifier texture) {
		return material(texture, InstrumentCanvas.Blend.OPAQUE, true, false, true);
	}

	/**
	 * The last two Surface flags are always false for materials made here.
	 */
	private static InstrumentCanvas.Surface material(Identifier texture, InstrumentCanvas.Blend blend,
			boolean lighting, boolean fullBright, boolean depthWrite) {
		return new InstrumentCanvas.Surface(texture, blend, lighting, fullBright, depthWrite, false, false);
	}

	/**
	 * Copies every property of the material except fullBright, which is replaced.
	 */
	private static InstrumentCanvas.Surface bright(InstrumentCanvas.Surface material, boolean fullBright) {
		return material(material.texture(), material.blend(), material.lighting(), fullBright, material.depthWrite());
	}

	private static int rgb(float red, float green, float blue) {
		return rgba(red, green, blue, 1.0f);
	}

	private static int rgba(float red, float green, float blue, float alpha) {
		return InstrumentCanvas.packColor(red, green, blue, alpha);
	}

	/**
	 * Unpacks the dye's 0xRRGGBB diffuse colour into channels and scales each one, e.g. a
	 * multiplier of 0.6 keeps 60 percent of every channel.
	 */
	private static int dye(DyeColor dye, float multiplier) {
		int value = dye.getTextureDiffuseColor();
		return rgb((value >> 16 & 0xFF) / 255.0f * multiplier, (value >> 8 & 0xFF) / 255.0f * multiplier,
				(value & 0xFF) / 255.0f * multiplier);
	}

	private static float lerp(float start, float end, float ratio) {
		return start + (end - start) * ratio;
	}

	/**
	 * The state readers below return false or 0 in a static pass without touching the control's
	 * variables.
	 */
	private static boolean lit(InstrumentRecipe recipe, Control control) {
		return !recipe.staticOnly() && control.getVar(InstrumentValues.IS_LIT).value();
	}

	private static boolean pushed(InstrumentRecipe recipe, Control control) {
		return !recipe.staticOnly() && control.getVar(InstrumentValues.IS_PUSHED).value();
	}

	private static boolean on(InstrumentRecipe recipe, Control control) {
		return !recipe.staticOnly() && control.getVar(InstrumentValues.IS_ON).value();
	}

	private static float number(InstrumentRecipe recipe, Control control) {
		return recipe.staticOnly() ? 0.0f : control.getVar(InstrumentValues.NUMBER_VALUE).value();
	}

	/**
	 * Places the pose at the control's panel position with Y 0. Panel Y maps to model Z.
	 */
	private static Matrix4d at(InstrumentRecipe recipe, Control control) {
		return at(recipe, control.posX(), 0.0, control.posY());
	}

	private static Matrix4d at(InstrumentRecipe recipe, double x, double y, double z) {
		return recipe.basis().translate(x, y, z);
	}

	/**
	 * pitch and yaw rotate a copy, so the pose passed in is left unchanged for later reuse.
	 */
	private static Matrix4d pitch(Matrix4d pose, double angle) {
		return new Matrix4d(pose).rotate(Math.toRadians(angle), 1.0, 0.0, 0.0);
	}

	private static Matrix4d yaw(Matrix4d pose, double angle) {
		return new Matrix4d(pose).rotate(Math.toRadians(angle), 0.0, 1.0, 0.0);
	}

	/**
	 * Rotates about the X axis through a point height above the pose's origin by moving there,
	 * pitching, and moving back.
	 */
	private static Matrix4d pivot(Matrix4d pose, double height, double angle) {
		return pitch(new Matrix4d(pose).translate(0.0, height, 0.0), angle).translate(0.0, -height, 0.0);
	}

	/**
	 * Draws one named member of the asset's model with the given material and colour.
	 */
	private static void part(InstrumentRecipe recipe, Asset asset, Matrix4d pose,
			InstrumentCanvas.Surface material, int color, boolean fixed, String member) {
		recipe.part(pose, material, color, fixed, asset.model, member);
	}

	/**
	 * x and y equal half the control's width and height; for example, a size of 3 by 1 gives x 1.5
	 * and y 0.5, and the layout footprint is shifted back by those amounts.
	 */
	private static PanelLayout.Rectangle renderFootprint(Control control) {
		float[] size = control.getSize();
		float x = 0.5f + (size[0] - 1.0f) / 2.0f;
		float y = 0.5f + (size[1] - 1.0f) / 2.0f;
		return PanelLayout.footprint(control).translated(-x, -y);
	}

	/**
	 * Converts the rectangle to a recipe clip in the order left, top, right, bottom. xz selects
	 * the clip plane variant passed to InstrumentRecipe.rectangle.
	 */
	private static InstrumentRecipe.Clip clip(Matrix4d basis, PanelLayout.Rectangle rectangle, boolean xz) {
		return InstrumentRecipe.rectangle(basis, rectangle.left(), rectangle.top(), rectangle.right(),
				rectangle.bottom(), xz);
	}

	/**
	 * Every base member shares the same unmoved pose. The top members share a pose lowered by the
	 * skin's travel while pushed.
	 */
	private static void button(InstrumentRecipe recipe, Control control, ButtonSkin skin,
			boolean lit, int color, boolean open) {
		Matrix4d pose = at(recipe, control);
		for (String member : skin.base) part(recipe, skin.asset, pose, skin.asset.material, -1, true, member);
		Matrix4d top = at(recipe, control.posX(), pushed(recipe, control) ? -skin.travel : 0.0, control.posY());
		for (String member : skin.top)
			part(recipe, skin.asset, top, bright(skin.asset.material, lit), color, false, member);
		if (skin.cover) {
			// The cover hinge sits 0.625 above the panel and 0.75 toward negative Z. When open,
			// the cover is pitched -75 degrees about that hinge.
			Matrix4d hinge = at(recipe, control.posX(), 0.625, control.posY() - 0.75f);
			Matrix4d cover = open ? pitch(hinge, -75.0) : hinge;
			InstrumentCanvas.Surface material = material(skin.asset.material.texture(),
					InstrumentCanvas.Blend.ALPHA, true, false, true);
			recipe.parts(cover, material, -1, false, skin.asset.model, "cover", "cover2");
		}
	}

	/**
	 * The reading is truncated to an int before scaling, so the large dial at 42.7 turns 42 * 1.8
	 * = 75.6 degrees. Any reading above 100 is pinned at the full sweep, and any negative reading
	 * at 0.
	 */
	private static void dial(InstrumentRecipe recipe, Control control, DialFace face, String caption) {
		part(recipe, face.asset, at(recipe, control), face.asset.material, -1, true, "base");
		float pivotX = face.pivotX == 0.0f ? control.posX() : control.posX() + face.pivotX;
		Matrix4d needle = yaw(at(recipe, pivotX, 0.0, control.posY() + face.pivotZ),
				-Mth.clamp((int) number(recipe, control) * (face.sweep / 100.0f), 0.0f, face.sweep));
		part(recipe, face.asset, needle, face.asset.material, -1, false, "dial");
		// Scale labels and caption share one pose: 0.07 above the face, scaled to 0.023, and
		// pitched flat. Both are drawn in dark grey 0x303030.
		Matrix4d labels = pitch(at(recipe, control.posX(), 0.07f, control.posY()).scale(0.023f), 90.0);
		recipe.labels(labels, face.asset.material, face.labels, 0x303030);
		recipe.wrapped(labels, face.asset.material, caption, face.labelX, face.labelY, face.labelWidth, 0x303030);
	}

	/**
	 * The knob turns -(int) value * 360 / positions degrees, e.g. 8 positions at value 3 give
	 * -135. The knob is lowered 0.04 into its base.
	 */
	private static void knob(InstrumentRecipe recipe, KnobControl control) {
		part(recipe, KNOB, at(recipe, control), KNOB.material, -1, true, "base");
		part(recipe, KNOB, yaw(at(recipe, control.posX(), -0.04f, control.posY()),
				-((int) number(recipe, control) * (360.0f / control.positions))), KNOB.material, -1, false, "knob");
		Matrix4d labels = pitch(at(recipe, control.posX(), 0.07f, control.posY()).scale(0.028f), 90.0);
		recipe.labels(labels, KNOB.material, InstrumentScaleLayouts.knob(control.positions), 0x282828);
	}

	/**
	 * The housing is drawn untextured in dark grey, fixed in place.
	 */
	private static void lampHousing(InstrumentRecipe recipe, Control control) {
		part(recipe, LAMP, at(recipe, control), UNTEXTURED, rgb(0.3f, 0.3f, 0.3f), true, "base");
	}

	private static void slider(InstrumentRecipe recipe, SliderVertical control) {
		// The position is the absolute reading truncated and wrapped into 0..5, e.g. 7 gives 1.
		// Each step moves the slider 0.3125 toward negative Z.
		int position = (int) Math.abs(number(recipe, control)) % 6;
		Matrix4d pose = at(recipe, control);
		part(recipe, SLIDER, pose, SLIDER.material, -1, true, "base");
		part(recipe, SLIDER, at(recipe, control.posX(), 0.0, control.posY() - 0.3125f * position), UNTEXTURED, rgb(0.2f, 0.2f, 0.2f), false, "slider");
		// Lights light0 through light{position} are drawn full-bright green, so position 0 still
		// shows one light.
		for (int index = 0; index <= position; index++)
			part(recipe, SLIDER, pose, bright(UNTEXTURED, true), rgb(0.0f, 1.0f, 0.0f), false, "light" + index);
	}

	private static void toggle(InstrumentRecipe recipe, SwitchToggle control) {
		Matrix4d pose = at(recipe, control);
		boolean on = on(recipe, control);
		part(recipe, TOGGLE, pose, TOGGLE.material, -1, true, "base");
		// The lamp matching the current state is full-bright and boosted by 3; the other is dimmed
		// to 0.4. The lever tips -60 degrees when on.
		float active = on ? 3.0f : 0.4f;
		float inactive = on ? 0.4f : 3.0f;
		part(recipe, TOGGLE, pose, bright(UNTEXTURED, on), rgb(0.031f * active, 0.17f * active, 0.024f * active), false, "lamp_on");
		part(recipe, TOGGLE, pose, bright(UNTEXTURED, !on), rgb(0.25f * inactive, 0.04f * inactive, 0.04f * inactive), false, "lamp_off");
		part(recipe, TOGGLE, pitch(pose, on ? -60.0 : 0.0), TOGGLE.material, -1, false, "lever");
	}

	private static void lever(InstrumentRecipe recipe, Control control, float level, boolean horizontal) {
		Matrix4d pose = at(recipe, control);
		// A horizontal lever is the vertical model turned -90 degrees. Both are then drawn at half
		// size.
		if (horizontal) pose = yaw(pose, -90.0);
		pose.scale(0.5);
		part(recipe, LEVER, pose, SOLID_FACE, rgb(0.306f, 0.306f, 0.306f), true, "Base");
		part(recipe, LEVER, pose, SOLID_FACE, rgb(0.765f, 0.765f, 0.765f), true, "Base.001");
		// Tilts the handle -50 * (level / 50 - 1) degrees about a pivot 0.1 up. Level 0 gives +50,
		// 50 gives 0 and 100 gives -50.
		if (!recipe.staticOnly() && Float.isFinite(level))
			part(recipe, LEVER, pivot(pose, 0.1, -50.0f * (level / 50.0f - 1.0f)), SOLID_FACE,
					rgb(0.533f, 0.533f, 0.533f), false, "Lever");
	}

	private static void sevenSegment(InstrumentRecipe recipe, DisplaySevenSeg control) {
		// NaN and negative readings become 0 through the int cast and the max.
		int value = Math.max(0, (int) number(recipe, control));
		int base = control.isDecimal ? 10 : 16;
		for (int digit = 0; digit < control.digitCount(); digit++) {
			// Digits are taken least significant first. For example, 305 in decimal over three
			// digits yields 5, then 0, then 3.
			byte character = SEGMENTS[value % base];
			value /= base;
			// Each further digit is placed one control width plus an overlap of 0.125 further
			// toward negative X. With a width of 1, digit 1 sits at offset 0.875 and digit 2 at
			// 1.75.
			float offset = digit * control.getSize()[0] - digit * (digit > 0 ? 0.125f : 0.0f);
			Matrix4d pose = at(recipe, control.posX() - offset, 0.0, control.posY());
			part(recipe, SEVEN_SEGMENT, pose, SEVEN_SEGMENT.material, -1, true, "base");
			part(recipe, SEVEN_SEGMENT, pose, UNTEXTURED, rgb(0.31f, 0.31f, 0.31f), true, "border");
			// Segment bits are only drawn in a live pass. Unset segments stay visible at 10
			// percent of the colour.
			if (!recipe.staticOnly()) {
				for (int segment = 0; segment < 7; segment++) {
					float multiplier = (character & 1 << segment) != 0 ? 1.0f : 0.1f;
					part(recipe, SEVEN_SEGMENT, pose, bright(UNTEXTURED, true),
							rgb(control.color[0] * multiplier, control.color[1] * multiplier, control.color[2] * multiplier),
							false, "seg_" + (6 - segment));
				}
			}
		}
	}

	private static void textPanel(InstrumentRecipe recipe, Control control, float scale, String text,
			int color, boolean depthWrite, boolean background) {
		// Text panels and labels draw nothing in a static pass, including the background.
		if (recipe.staticOnly()) return;
		PanelLayout.Rectangle rectangle = renderFootprint(control);
		// A scale of 50 gives glyphs at 0.1 units per text unit. The Y scale is negated before the
		// 90 degree pitch, and the text is lifted 0.03 above the panel.
		float size = scale / 500.0f;
		Matrix4d pose = pitch(recipe.basis().translate(rectangle.left(), 0.0, rectangle.top())
				.translate(0.0, 0.03f, 0.0).scale(size, -size, size), 90.0);
		recipe.text(pose, material(WHITE, InstrumentCanvas.Blend.OPAQUE, false, lit(recipe, control), depthWrite),
				clip(recipe.basis(), rectangle, true), InstrumentRecipe.Face.DEFAULT, text, 0.0f, 0.0f, color);
		// Two quads form the background: a black fill inset by 0.05 on every side, offset 0.01
		// from a grey quad covering the full footprint, which leaves a grey border.
		if (background) {
			Matrix4d back = pitch(recipe.basis(), 90.0).translate(0.0, 0.0, -0.01f);
			float inset = 0.05f;
			xyQuad(recipe, back, UNTEXTURED, rgb(0.0f, 0.0f, 0.0f), false, null,
					rectangle.left() + inset, rectangle.top() + inset,
					rectangle.right() - inset, rectangle.bottom() - inset, -0.01f);
			xyQuad(recipe, back, UNTEXTURED, rgb(0.3f, 0.3f, 0.3f), false, null,
					rectangle.left(), rectangle.top(), rectangle.right(), rectangle.bottom(), 0.0);
		}
	}

	/**
	 * The fill colour comes from r, g and b in 0..100, with tint scaling only the green channel.
	 * The quad spans the control's width by height with UVs 0..1.
	 */
	private static void drawing(InstrumentRecipe recipe, Drawing control, Matrix4d basis, float tint) {
		Matrix4d face = new Matrix4d(basis).translate(0.0, 0.0, -0.002);
		recipe.quad(face, SOLID_FACE,
				rgb(control.r / 100.0f, control.g / 100.0f * tint, control.b / 100.0f), true, null,
				0.0, control.height(), 0.0, 0.0, 1.0,
				control.width(), control.height(), 0.0, 1.0, 1.0,
				control.width(), 0.0, 0.0, 1.0, 0.0,
				0.0, 0.0, 0.0, 0.0, 0.0);
		// Blank text skips the caption.
		if (!control.text.isBlank()) {
			float scale = control.scale / 500.0f;
			// The caption is centred in the drawing by moving to the midpoint and shifting left by
			// half its scaled width. It is clipped to the drawing's rectangle.
			Matrix4d pose = new Matrix4d(face).translate(control.width() / 2.0f, control.height() / 2.0f, -0.002)
					.scale(scale).translate(-recipe.width(control.text, InstrumentRecipe.Face.DEFAULT) / 2.0, 0.0, 0.0);
			InstrumentRecipe.Clip clip = InstrumentRecipe.rectangle(face, 0.0f, 0.0f, control.width(), control.height(), false);
			recipe.text(pose, SOLID_FACE, clip, InstrumentRecipe.Face.DEFAULT, control.text, 0.0f, -3.0f,
					control.white ? 0xFFFFFF : 0x000000);
		}
	}

	/**
	 * Emits a rectangle at depth z, with left and top mapped to UV 0 and right and bottom to UV 1.
	 */
	private static void xyQuad(InstrumentRecipe recipe, Matrix4d pose, InstrumentCanvas.Surface material, int color,
			boolean fixed, InstrumentRecipe.Clip clip, double left, double top, double right, double bottom, double z) {
		recipe.quad(pose, material, color, fixed, clip, left, top, z, 0.0, 0.0, left, bottom, z, 0.0, 1.0,
				right, bottom, z, 1.0, 1.0, right, top, z, 1.0, 0.0);
	}

	/**
	 * Ticks are drawn in units of 0.025. A tick spans Y from 22 - height up to 25, so height 7
	 * covers 10 units, or 0.25. The returned pose anchors the tick's label.
	 */
	private static Matrix4d horizontalTick(InstrumentRecipe recipe, Matrix4d basis, float position, int height) {
		Matrix4d pose = new Matrix4d(basis).translate(position, 0.0, 0.0).scale(0.025).translate(-0.5, 0.0, 0.0);
		recipe.quad(pose, SOLID_FACE, -16777216, true, null,
				0.0, 25.0, 0.0, 0.0, 1.0, 1.0, 25.0, 0.0, 1.0, 1.0, 1.0, 22 - height, 0.0, 1.0, 0.0, 0.0, 22 - height, 0.0, 0.0, 0.0);
		return pose;
	}

	/**
	 * Layers are stacked 0.002 apart in order: dark backing, white inset face, ticks and labels,
	 * track, needle outline and glowing needle.
	 */
	private static void horizontalMeter(InstrumentRecipe recipe, MeterHorizontal control, Matrix4d basis,
			float tint, float value) {
		Matrix4d back = new Matrix4d(basis).translate(0.0, 0.0, -0.002);
		recipe.quad(back, SOLID_FACE, rgb(0.1f, 0.1f * tint, 0.1f), true, null,
				0.0, 1.0, 0.0, 0.0, 1.0, control.length(), 1.0, 0.0, 1.0, 1.0, control.length(), 0.0, 0.0, 1.0, 0.0, 0.0, 0.0, 0.0, 1.0, 0.0);
		Matrix4d face = new Matrix4d(back).translate(0.0, 0.0, -0.002);
		// The white face is inset 0.1 on each side and squashed to 80 percent height.
		Matrix4d inset = new Matrix4d(face).translate(0.1, 0.1, 0.0).scale(1.0, 0.8, 1.0);
		float innerLength = control.length() - 0.2f;
		recipe.quad(inset, SOLID_FACE, rgb(1.0f, 1.0f * tint, 1.0f), true, null,
				0.0, 1.0, 0.0, 0.0, 1.0, innerLength, 1.0, 0.0, 1.0, 1.0, innerLength, 0.0, 0.0, 1.0, 0.0, 0.0, 0.0, 0.0, 1.0, 0.0);

		Matrix4d ticks = new Matrix4d(face).translate(0.0, 0.0, -0.002).translate(0.0, 0.1, 0.0);
		float padding = 0.4f;
		float endpoint = control.length() - padding;
		for (int division = 0; division < control.divisions; division++) {
			// Major ticks run from padding 0.4 to length - 0.4. With 5 divisions they fall at
			// ratios 0, 0.25, 0.5, 0.75 and 1.
			float ratio = (float) division / (control.divisions - 1);
			if (control.subdivisions > 0 && division < control.divisions - 1) {
				// With 3 subdivisions between ratios 0.25 apart, the increment is 0.0625. The
				// middle minor tick of an odd count is drawn at height 5 and the others at 3.
				float increment = 1.0f / (control.divisions - 1) / (control.subdivisions + 1);
				for (int minor = 1; minor <= control.subdivisions; minor++)
					horizontalTick(recipe, ticks, lerp(padding, endpoint, ratio + increment * minor),
							control.subdivisions % 2 == 1 && minor - 1 == control.subdivisions / 2 ? 5 : 3);
			}
			Matrix4d tick = horizontalTick(recipe, ticks, lerp(padding, endpoint, ratio), 7);
			// Formats min..max at this ratio with the given decimal count, e.g. 1 decimal at 12.5
			// gives "12.5". The label is centred under its tick.
			String label = String.format("%01." + control.decimals + "f", lerp(control.min, control.max, ratio));
			recipe.text(tick, SOLID_FACE, null, InstrumentRecipe.Face.CONTROL, label,
					-(recipe.width(label, InstrumentRecipe.Face.CONTROL) - 1) / 2, 7.0f, 0);
		}
		// The track is a black bar 0.1 tall ending at height 0.7. It extends 0.05 past the
		// outermost tick positions at both ends.
		Matrix4d track = new Matrix4d(ticks).translate(0.0, 0.0, -0.002);
		float width = 0.05f;
		float height = 0.7f;
		recipe.quad(track, SOLID_FACE, -16777216, true, null,
				padding - width, height, 0.0, 0.0, 1.0,
				endpoint + width, height, 0.0, 1.0, 1.0,
				endpoint + width, height - width * 2.0f, 0.0, 1.0, 0.0,
				padding - width, height - width * 2.0f, 0.0, 0.0, 0.0);
		// Needles appear only in a live pass with a finite value. With length 5 and value 0.25, x
		// is 0.4 + 4.2 * 0.25 = 1.45.
		if (!recipe.staticOnly() && Float.isFinite(value)) {
			Matrix4d needle = new Matrix4d(track).translate(0.0, 0.0, -0.002);
			float outline = width / 3.0f;
			float x = lerp(padding, endpoint, value);
			// A five-point fan: a box with a point below it. A black copy, enlarged by a third of
			// the width on each side, outlines the coloured copy drawn in front of it.
			recipe.fan(needle, SOLID_FACE, -16777216,
					x - width - outline, height - width * 2.0f - outline, 0.0, 0.0, 0.0,
					x - width - outline, height + outline, 0.0, 0.0, 1.0,
					x + width + outline, height + outline, 0.0, 1.0, 1.0,
					x + width + outline, height - width * 2.0f - outline, 0.0, 1.0, 0.0,
					x, height - width * 3.0f - outline, 0.0, 0.0, 0.0);
			recipe.fan(new Matrix4d(needle).translate(0.0, 0.0, -0.002), GLOW,
					rgb(control.r / 255.0f, control.g / 255.0f * tint, control.b / 255.0f),
					x - width, height - width * 2.0f, 0.0, 0.0, 0.0,
					x - width, height, 0.0, 0.0, 1.0,
					x + width, height, 0.0, 1.0, 1.0,
					x + width, height - width * 2.0f, 0.0, 1.0, 0.0,
					x, height - width * 3.0f, 0.0, 0.0, 0.0);
		}
	}

	/**
	 * Tick geometry is raised 2.9 along the rotated face, stood up, and scaled to 0.025. It then
	 * spans X from end to 22, so a major tick (10) is longer than a minor tick (14).
	 */
	private static Matrix4d verticalTick(InstrumentRecipe recipe, Matrix4d basis,
			InstrumentRecipe.Clip clip, int end) {
		Matrix4d pose = pitch(new Matrix4d(basis).translate(0.0, 2.9, 0.0), 90.0).scale(0.025).translate(0.0, -0.5, 0.0);
		recipe.quad(pose, SOLID_FACE, -16777216, false, clip,
				end, 1.0, 0.0, 0.0, 1.0, 22.0, 1.0, 0.0, 1.0, 1.0, 22.0, 0.0, 0.0, 1.0, 0.0, end, 0.0, 0.0, 0.0, 0.0);
		return pose;
	}

	private static void verticalMeter(InstrumentRecipe recipe, MeterVertical control) {
		Matrix4d base = at(recipe, control);
		part(recipe, VERTICAL_METER, base, SOLID_FACE, rgb(0.1f, 0.1f, 0.1f), true, "Base");
		InstrumentRecipe.Clip clip = InstrumentRecipe.above(base);
		// The whole meter face swings on a pivot 1.75 below the base. needleOffset shifts the
		// needle in steps of 11.25 degrees. Everything is clipped to the region above the base.
		Matrix4d needle = pivot(base, -1.75, -control.needleOffset * 11.25f);
		recipe.part(needle, SOLID_FACE, -1, true, clip, VERTICAL_METER.model, "Needle");
		// The face, ticks and labels depend on curAngle and are only drawn when it is finite in a
		// live pass.
		if (!recipe.staticOnly() && Float.isFinite(control.curAngle)) {
			Matrix4d face = pivot(needle, -1.75, control.curAngle);
			recipe.part(face, SOLID_FACE, -1, false, clip, VERTICAL_METER.model, "Meter");
			// Divisions are inclusive of both ends, so n divisions give n + 1 major ticks, each
			// pitched by getAngleForRatio about the pivot.
			for (int division = 0; division <= control.divisions; division++) {
				float ratio = (float) division / control.divisions;
				Matrix4d tick = pitch(new Matrix4d(face).translate(0.0, -1.75, 0.0), control.getAngleForRatio(ratio));
				if (control.subdivisions > 0 && division < control.divisions) {
					float increment = 1.0f / control.divisions / (control.subdivisions + 1);
					for (int minor = 1; minor <= control.subdivisions; minor++)
						verticalTick(recipe, pitch(tick, control.getAngleForRatio(minor * increment + 0.5f)), clip, 14);
				}
				Matrix4d labelPose = verticalTick(recipe, tick, clip, 10);
				// Labels are right-aligned so their right edge sits at X 12 in tick units, near
				// the tick's inner end.
				String label = String.format("%01." + control.decimals + "f", lerp(control.min, control.max, ratio));
				recipe.text(labelPose, SOLID_FACE, clip, InstrumentRecipe.Face.CONTROL, label,
						12 - recipe.width(label, InstrumentRecipe.Face.CONTROL), -3.0f, 0);
			}
		}
	}

	/**
	 * Adds the end piece on the first tube and a 180 degree turned copy on the last. A single-tube
	 * display therefore gets both.
	 */
	private static void ends(InstrumentRecipe recipe, Matrix4d pose, int index, int length, String member, int color) {
		if (index == 0) part(recipe, NIXIE, pose, SOLID_FACE, color, true, member);
		if (index == length - 1) part(recipe, NIXIE, yaw(pose, 180.0), SOLID_FACE, color, true, member);
	}

	/**
	 * The housing is drawn one unit per tube along X in every pass. Only the glowing digits and
	 * glass need the live text.
	 */
	private static void nixie(InstrumentRecipe recipe, NixieDisplay control) {
		for (int index = 0; index < control.length(); index++) {
			Matrix4d pose = at(recipe, control.posX() + index, 0.0, control.posY());
			part(recipe, NIXIE, pose, SOLID_FACE, rgb(0.1f, 0.1f, 0.1f), true, "Border");
			ends(recipe, pose, index, control.length(), "BorderLeft", rgb(0.1f, 0.1f, 0.1f));
			ends(recipe, pose, index, control.length(), "Screws", rgb(0.5f, 0.5f, 0.5f));
			part(recipe, NIXIE, pose, SOLID_FACE, rgb(0.02f, 0.02f, 0.02f), true, "Inside");
			ends(recipe, pose, index, control.length(), "InsideLeft", rgb(0.02f, 0.02f, 0.02f));
		}
		if (recipe.staticOnly()) return;
		String value = control.getVar(InstrumentValues.TEXT_VALUE).value();
		InstrumentCanvas.Surface glow = material(SOLID, InstrumentCanvas.Blend.ADDITIVE, true, true, true);
		InstrumentCanvas.Surface glass = material(SOLID, InstrumentCanvas.Blend.ALPHA, true, false, true);
		for (int index = 0; index < control.length(); index++) {
			Matrix4d pose = at(recipe, control.posX() + index, 0.0, control.posY());
			// Each tube shows one char of the text in order. Tubes past its end get an empty
			// string and show only glass.
			String text = index < value.length() ? value.substring(index, index + 1) : "";
			// The glyph is stood up 0.562 in front of the tube and scaled to 0.15625. It is
			// centred by half its width, plus a half-unit nudge.
			Matrix4d glyph = pitch(pose, 90.0).translate(0.0, 0.0, 0.562).translate(0.0, -0.1, 0.0).scale(0.15625)
					.translate(-recipe.width(text, InstrumentRecipe.Face.UNICODE) / 2.0f + 0.5f, -3.5, 0.0);
			for (GlyphLayer layer : NIXIE_GLYPH) {
				recipe.text(layer.z == 0.0f ? glyph : new Matrix4d(glyph).translate(layer.x, layer.y, layer.z),
						glow, null, InstrumentRecipe.Face.UNICODE, text, 0.0f, 0.0f, layer.color);
			}
			// The glass is drawn after the glyph layers in translucent orange at alpha 0.2.
			part(recipe, NIXIE, pose, glass, rgba(1.0f, 0.462f, 0.076f, 0.2f), false, "Tube");
		}
	}

	private static void textIndicator(InstrumentRecipe recipe, TextIndicator control) {
		// The model is drawn at two thirds size. Its base plate, "Plane.001", is tinted from the
		// control colour.
		Matrix4d pose = at(recipe, control).scale(2.0f / 3.0f);
		recipe.except(pose, SOLID_FACE, rgb(0.29f, 0.29f, 0.29f), TEXT_INDICATOR.model, "Plane.001");
		// The base tint is scaled down to a quarter and lifted by a floor of 20/255. For red 255
		// this gives about 0.232 + 0.078 = 0.31, and for red 0 it gives 0.078.
		float offset = 20.0f;
		part(recipe, TEXT_INDICATOR, pose, INDICATOR_LIGHT,
				rgb(control.red / (255.0f + offset) * 0.25f + offset / 255.0f,
						control.green / (255.0f + offset) * 0.25f + offset / 255.0f,
						control.blue / (255.0f + offset) * 0.25f + offset / 255.0f), true, "Plane.001");
		if (recipe.staticOnly()) return;
		// The overlay uses a floor of 80/255 and no quarter scale, so red 255 gives about 1.075.
		// Its alpha is sqrt(current / 3), e.g. current 0.75 gives 0.5.
		offset = 80.0f;
		Matrix4d overlay = new Matrix4d(pose).translate(0.0, 0.001, 0.0);
		part(recipe, TEXT_INDICATOR, overlay, material(INDICATOR_LIGHT.texture(), InstrumentCanvas.Blend.ADDITIVE, true, true, true),
				rgba(control.red / (255.0f + offset) + offset / 255.0f,
						control.green / (255.0f + offset) + offset / 255.0f,
						control.blue / (255.0f + offset) + offset / 255.0f,
						(float) Math.pow(control.current / 3.0f, 0.5)), false, "Plane.001");
		Matrix4d text = pitch(new Matrix4d(overlay).translate(0.0, 0.376, 0.0).scale(0.1), 90.0);
		// The text pose's 0.1 scale times the model's 2/3 scale is 1/15, or 4/60. Dividing
		// footprint units by that factor converts them to text units. The footprint is also
		// shifted back by the control's position, because the text pose already includes it.
		double glyphScale = 4.0f / 60.0f;
		PanelLayout.Rectangle rectangle = renderFootprint(control).translated(-control.posX(), -control.posY());
		InstrumentRecipe.Clip clip = InstrumentRecipe.rectangle(text, (float) (rectangle.left() / glyphScale),
				(float) (rectangle.top() / glyphScale), (float) (rectangle.right() / glyphScale),
				(float) (rectangle.bottom() / glyphScale), false);
		// Control text is centred horizontally on the plate in grey and clipped to the footprint.
		recipe.text(text, INDICATOR_LIGHT, clip, InstrumentRecipe.Face.DEFAULT, control.text,
				-recipe.width(control.text, InstrumentRecipe.Face.DEFAULT) / 2, -3.0f, 0x4A4A4A);
	}
}
