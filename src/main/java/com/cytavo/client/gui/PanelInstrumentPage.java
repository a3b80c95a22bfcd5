/*
 * Edits one instrument control's settings before it is linked. The definitions in the chosen
 * category form the variants list, and the working control is either a new one from the first
 * variant or an existing one passed in. Its settings are copied into configs. Every widget writes
 * to configs and reapplies them straight away to a separate preview control, which is drawn scaled
 * inside a framed box. The working control only receives configs when Done passes canClose. The
 * screen then takes it as current, and a PanelLinkerPage is pushed.
 */
package com.cytavo.client.gui;

import com.cytavo.client.render.InstrumentPreviews;
import com.cytavo.control.Control;
import com.cytavo.control.ControlRegistry;
import com.cytavo.control.EditOutcome;
import com.cytavo.control.PanelFormatException;
import com.cytavo.control.PanelLayout;
import com.cytavo.control.ValueKey;
import com.cytavo.control.controls.ControlInstruments;
import com.cytavo.control.controls.InstrumentValues;
import com.cytavo.control.editor.ValueLiterals;
import com.cytavo.control.graph.GraphControl;
import com.cytavo.control.types.DataValue;
import com.cytavo.control.types.DataValueBoolean;
import com.cytavo.control.types.DataValueConversions;
import com.cytavo.control.types.DataValueFloat;
import com.cytavo.control.types.DataValueString;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Checkbox;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

import org.jspecify.annotations.Nullable;

final class PanelInstrumentPage implements PanelPage {
	private final ControlPanelScreen screen;
	/**
	 * Definitions in the chosen category, in ControlInstruments.ALL order. variant indexes into
	 * this list, and the arrow buttons step through it.
	 */
	private final List<ControlInstruments.Definition> variants;
	/**
	 * True when editing a control that was passed in. Variant switching is then disabled, and Done
	 * must also pass the layout replacement check.
	 */
	private final boolean existing;
	/**
	 * Validity of each text box built by text(), keyed by the box. canClose refuses while any
	 * entry is false.
	 */
	private final Map<EditBox,Boolean> valid = new LinkedHashMap<>();
	private Control control;
	/**
	 * A separate control with the same registry name that shows the pending configs, so the
	 * working control is left unchanged until Done.
	 */
	private Control preview;
	/**
	 * Pending settings, each copied from the working control, so editing them does not touch the
	 * control's own values.
	 */
	private Map<String,DataValue> configs;
	private int variant;
	/**
	 * Preview frame as x, y, width and height, relative to the screen's left and top edges.
	 */
	private int[] rectangle;
	/**
	 * Failure from the last replacement check. It is null when the last refusal came from invalid
	 * text or when nothing failed, and foreground picks its message from it.
	 */
	private EditOutcome.@Nullable Failure layoutProblem;

	PanelInstrumentPage(ControlPanelScreen screen,PanelPlacementPage placement,String category,@Nullable Control existing) {
		this.screen = screen;
		this.existing = existing != null;
		variants = ControlInstruments.ALL.stream()
			.filter(d -> d.category().equals(category))
			.toList();
		// A new control starts on the first variant. An existing control keeps its own configs,
		// and its variant is found by matching registry names; it stays 0 if no name matches.
		if (existing == null)
			choose(0);
		else {
			control = existing;
			for (int i = 0; i < variants.size(); i++)
				if (variants.get(i).id().equals(existing.registryName))
					variant = i;
			copyConfigs();
		}
	}

	/**
	 * Replaces the working control with a fresh one from the chosen definition and resets configs
	 * and preview from it, so edits made on the previous variant are dropped. The arrows' active
	 * flags keep index in range.
	 */
	private void choose(int index) {
		variant = index;
		control = variants.get(index).create(screen.panel());
		copyConfigs();
	}

	/**
	 * Copies each config value with copy(). It then builds the preview from the registry and
	 * places it at the control's position, so the preview bounds match where the control sits.
	 */
	private void copyConfigs() {
		configs = new LinkedHashMap<>();
		control.getConfigs().forEach((k,v) -> configs.put(k,v.copy()));
		preview = ControlRegistry.getNew(control.registryName,screen.panel());
		preview.applyConfigs(configs);
		preview.setPosition(control.posX(),control.posY());
	}

	@Override
	public void init() {
		// Text boxes are registered again on each init, so stale entries would otherwise keep
		// deciding whether Done is allowed.
		valid.clear();
		// Default frame, kept when a registry name sets no rectangle of its own.
		rectangle = new int[] { 84,80,88,88 };
		Button previous = screen.button(Component.literal("<"),98,24,15,20,() -> {
			choose(variant-1);
			screen.rebuild();
		});
		Button next = screen.button(Component.literal(">"),143,24,15,20,() -> {
			choose(variant+1);
			screen.rebuild();
		});
		// Switching variant would replace an existing control, so both arrows stay off for one.
		// For a new control they stop at the ends of the list, which keeps choose in range.
		previous.active = !existing && variant > 0;
		next.active = !existing && variant+1 < variants.size();
		screen.button("gui.cytavo.control.nodes.done",43,220,170,20,() -> {
			// Configs reach the working control only at this point, after validation. The linker
			// page is told whether the control is new.
			if (!canClose())
				return;
			control.applyConfigs(configs);
			screen.currentControl(control);
			screen.push(new PanelLinkerPage(screen,control,!existing));
		});
		// Each registry name gets its own widgets and preview frame, and the widgets read their
		// starting values from configs. Names not listed get only the arrows and Done.
		switch (control.registryName) {
			case "knob_control" -> {
				slide(InstrumentValues.POSITIONS,"positions",43,70,80,1,11,1,true);
				rect(149,64,88,88);
			}
			case "dial_square","dial_large" -> {
				text(InstrumentValues.LABEL,118,70,120,20);
				rect(18,69,88,88);
			}
			case "display_text" -> {
				slide(InstrumentValues.SCALE,"scale",43,70,80,10,100,1,true);
				slide(InstrumentValues.WIDTH,"width",43,90,80,0.1,10,1,false);
				slide(InstrumentValues.HEIGHT,"height",43,110,80,0.1,10,1,false);
				rect(149,64,88,88);
			}
			case "display_7seg" -> {
				colors(InstrumentValues.COLOR_R,InstrumentValues.COLOR_G,InstrumentValues.COLOR_B,100,100);
				slide(InstrumentValues.DIGIT_COUNT,"digits",138,70,75,0,8,1,true);
				check(InstrumentValues.IS_DECIMAL,"decimal",138,92);
				rect(132,112,88,88);
			}
			case "label" -> {
				colors(InstrumentValues.COLOR_R,InstrumentValues.COLOR_G,InstrumentValues.COLOR_B,100,100);
				slide(InstrumentValues.SCALE,"scale",43,140,80,10,100,1,true);
				slide(InstrumentValues.WIDTH,"width",43,160,80,0.1,10,1,false);
				slide(InstrumentValues.HEIGHT,"height",43,180,80,0.1,10,1,false);
				text(InstrumentValues.TEXT,138,70,100,30);
				rect(137,116,88,88);
			}
			case "cytavo_textindicator" -> {
				colors(InstrumentValues.RED,InstrumentValues.GREEN,InstrumentValues.BLUE,255,1);
				text(InstrumentValues.TEXT,138,70,100,30);
				rect(137,116,88,88);
			}
			case "cytavo_nixie" -> {
				slide(InstrumentValues.LENGTH,"digits",138,70,75,0,8,1,true);
				rect(132,112,88,88);
			}
			case "cytavo_rbmk" -> {
				slide(InstrumentValues.WIDTH,"width",43,70,80,1,27,1,true);
				slide(InstrumentValues.HEIGHT,"height",43,90,80,1,27,1,true);
				check(InstrumentValues.OFFSET_U,"offset_x",138,72);
				check(InstrumentValues.OFFSET_V,"offset_y",138,92);
				rect(132,112,88,88);
			}
			case "cytavo_graph" -> {
				colors(InstrumentValues.RED,InstrumentValues.GREEN,InstrumentValues.BLUE,255,1);
				slide(InstrumentValues.WIDTH,"width",43,130,80,1,10,1,false);
				slide(InstrumentValues.HEIGHT,"height",43,150,80,1,10,1,false);
				slide(InstrumentValues.SEGMENTS,"segments",138,70,80,1,200,1,true);
				slide(InstrumentValues.VERTICAL_LINE_SPAN,"x_span",138,90,80,1,20,1,true);
				slide(InstrumentValues.HORIZONTAL_LINE_DIVISION,"y_div",138,110,80,0,20,1,true);
				slide(InstrumentValues.DECIMAL_LENGTH,"decimals",138,130,80,0,5,1,true);
				slide(InstrumentValues.TEXT_OFFSET,"text_offset",138,150,80,0,1,1,false);
				// The label shows the current skin name. Each click moves to the next GraphSkin in
				// values() order and wraps around; with three skins, the third goes back to the
				// first.
				screen.button(Component.translatable("gui.cytavo.panel.config.theme",config(InstrumentValues.SKIN).value()),138,170,80,20,() -> {
					List<GraphControl.GraphSkin> skins = GraphControl.GraphSkin.values();
					int at = 0;
					while (!skins.get(at).name.equals(config(InstrumentValues.SKIN).value()))
						at++;
					setConfig(InstrumentValues.SKIN,new DataValueString(skins.get((at+1) % skins.size()).name));
					screen.rebuild();
				});
				rect(60,167,44,44);
			}
			case "cytavo_meter_h" -> {
				colors(InstrumentValues.R,InstrumentValues.G,InstrumentValues.B,255,1);
				text(InstrumentValues.MAX_VALUE,138,70,80,15);
				text(InstrumentValues.MIN_VALUE,138,90,80,15);
				slide(InstrumentValues.LENGTH,"length",138,110,80,3,10,1,true);
				slide(InstrumentValues.DECIMALS,"decimals",138,130,80,0,3,1,true);
				slide(InstrumentValues.DIVISIONS,"divisions",138,150,80,2,20,1,true);
				slide(InstrumentValues.SUBDIVISIONS,"subdivisions",138,170,80,0,10,1,true);
				rect(50,134,66,66);
			}
			case "cytavo_meter_v" -> {
				text(InstrumentValues.MAX_VALUE,43,70,80,15);
				text(InstrumentValues.MIN_VALUE,43,90,80,15);
				slide(InstrumentValues.NEEDLE_OFFSET,"offset",138,70,80,-3,3,1,true);
				slide(InstrumentValues.DECIMALS,"decimals",138,90,80,0,3,1,true);
				slide(InstrumentValues.DIVISIONS,"divisions",138,110,80,5,30,1,true);
				slide(InstrumentValues.SUBDIVISIONS,"subdivisions",138,130,80,0,10,1,true);
				check(InstrumentValues.CLAMP,"clamp",138,152);
				rect(40,112,88,88);
			}
			case "cytavo_drawing_box" -> {
				colors(InstrumentValues.RED,InstrumentValues.GREEN,InstrumentValues.BLUE,100,1);
				slide(InstrumentValues.WIDTH,"width",138,70,80,0.1,10,1,false);
				slide(InstrumentValues.HEIGHT,"height",138,90,80,0.1,10,1,false);
				slide(InstrumentValues.SCALE,"text_scale",43,140,80,10,100,1,true);
				text(InstrumentValues.TEXT,23,160,100,30);
				check(InstrumentValues.WHITE,"white_text",43,197);
				rect(132,112,88,88);
			}
			default -> { }
		}
	}

	// Sets the frame in which the preview is drawn.
	private void rect(int x,int y,int width,int height) {
		rectangle = new int[] { x,y,width,height };
	}

	/**
	 * Reads a pending value by the key's name and passes it through the key type's check to get a
	 * typed value.
	 */
	private <T extends DataValue>T config(ValueKey<T> key) {
		return key.type(). check(configs.get(key.name()));
	}

	/**
	 * Every widget edit goes through here, so the preview is refreshed on each change while the
	 * working control stays as it was.
	 */
	private <T extends DataValue>void setConfig(ValueKey<T> key,T value) {
		configs.put(key.name(),value);
		preview.applyConfigs(configs);
	}

	/**
	 * Builds three stacked sliders at x 43 and y 70, 90 and 110, each running from 0 to maximum.
	 * scale turns stored values into shown ones: (255, 1) edits whole numbers directly, while
	 * (100, 100) shows a stored 0.5 as 50. Integer stepping is used only when scale is 1.
	 */
	private void colors(ValueKey<DataValueFloat> red,ValueKey<DataValueFloat> green,ValueKey<DataValueFloat> blue,double maximum,double scale) {
		slide(red,"red",43,70,80,0,maximum,scale,scale == 1);
		slide(green,"green",43,90,80,0,maximum,scale,scale == 1);
		slide(blue,"blue",43,110,80,0,maximum,scale,scale == 1);
	}

	/**
	 * The slider shows the stored value times scale and stores its own value divided by scale, as
	 * a float. A non-integer slider with scale 1 rounds to one decimal first, so 2.46 becomes 2.5.
	 */
	private void slide(ValueKey<DataValueFloat> key,String name,int x,int y,int width,double minimum,double maximum,double scale,boolean integer) {
		screen.widget(new PanelSlider(screen,"gui.cytavo.panel.config."+name,x,y,width,minimum,maximum,config(key).value()*scale,integer,value -> {
			if (! integer && scale == 1)
				value = Math.round(value*10)/10.0;
			setConfig(key,new DataValueFloat((float)(value/scale)));
		}));
	}

	/**
	 * A checkbox placed at the given offset from the screen's corner. It starts from the pending
	 * value and writes back each toggle.
	 */
	private void check(ValueKey<DataValueBoolean> key,String name,int x,int y) {
		screen.widget(Checkbox.builder(Component.translatable("gui.cytavo.panel.config."+name),screen.fontRenderer())
			.pos(screen.left() + x,screen.top() + y)
			.selected(config(key).value())
			.onValueChange((checkbox,checked) -> setConfig(key,new DataValueBoolean(checked)))
			.build());
	}

	// Direct text editor for a typed value. Invalid text leaves the preview unchanged.
	private <T extends DataValue>void text(ValueKey<T> key,int x,int y,int width,int height) {
		// The box starts with the current value as text and counts as valid until an edit fails to
		// parse.
		EditBox box = screen.textBox("gui.cytavo.panel.config."+key.name(),x,y,width,height,DataValueConversions.text(config(key)));
		valid.put(box,true);
		box.setResponder(value -> {
			// Parses the text by the key type's kind. A null result marks the box red and invalid
			// until a later edit parses.
			DataValue parsed = ValueLiterals.parse(key.type().kind(),value);
			if (parsed == null) {
				valid.put(box,false);
				box.setTextColor(0xFFFF7777);
				return;
			}
			valid.put(box,true);
			box.setTextColor(0xFFFFFFFF);
			// The parsed value passes through the type check before it is stored.
			setConfig(key,key.type().check(parsed));
		});
	}

	@Override
	public boolean canClose() {
		// Any invalid text box blocks closing. layoutProblem is cleared so that the generic
		// invalid-number message shows.
		if (! valid.values().stream().allMatch(Boolean::booleanValue)) {
			layoutProblem = null;
			return false;
		}
		// New controls skip the layout check.
		if (!existing) {
			layoutProblem = null;
			return true;
		}
		// An edited existing control must still fit the panel layout as a replacement.
		try {
			// Checks that the preview could replace the existing control in the panel. A
			// PanelFormatException carries the failure that is shown under the preview.
			PanelLayout.validateReplacement(screen.panel(),control,preview);
			layoutProblem = null;
			return true;
		} catch (PanelFormatException invalid) {
			layoutProblem = invalid.outcome();
			return false;
		}
	}

	@Override
	public void background(GuiGraphicsExtractor graphics,int mouseX,int mouseY,float partialTick) {
		screen.base(graphics,ControlPanelScreen.BASE);
	}

	@Override
	public void foreground(GuiGraphicsExtractor graphics,int mouseX,int mouseY,float partialTick) {
		Component title = Component.translatable("gui.cytavo.panel.instrument."+control.registryName);
		graphics.text(screen.fontRenderer(),title,screen.left()+128-screen.fontRenderer().width(title)/2,screen.top()+11,0xFF777777,false);
		graphics.text(screen.fontRenderer(),variant+1+"/"+variants.size(),screen.left()+118,screen.top()+30,0xFF777777,false);
		// The frame is a dark border with a lighter fill one pixel in.
		int x = screen.left()+rectangle[0], y = screen.top()+rectangle[1], w = rectangle[2], h = rectangle[3];
		graphics.fill(x,y,x+w,y+h,0xD9171C1A);
		graphics.fill(x+1,y+1,x+w-1,y+h-1,0xF2292E2B);
		float[] bounds = InstrumentPreviews.box(preview);
		// The preview bounds are scaled to fit the frame less 12 pixels and then centered, with
		// sizes below 0.1 clamped so the division stays finite. For example, an 88 by 88 frame
		// with bounds 2 by 1 gives factor min(76/2, 76/1) = 38. The preview is drawn 76 by 38 at
		// offsets 6 and 25, and the drawn size is at least 1.
		float bw = Math.max(bounds[2]-bounds[0],0.1f), bh = Math.max(bounds[3]-bounds[1],0.1f);
		float factor = Math.min((w-12f)/bw,(h-12f)/bh);
		InstrumentPreviews.draw(preview,graphics,(int)(x+(w-bw*factor)/2f),(int)(y+(h-bh*factor)/2f),Math.max(1,(int)(bw*factor)),Math.max(1,(int)(bh*factor)),false);
		// canClose runs every frame, so layoutProblem stays current. A null problem means the
		// refusal came from invalid text.
		if (! canClose()) {
			MutableComponent message = layoutProblem == null
				? Component.translatable("gui.cytavo.panel.invalid_number")
				: Component.translatable(layoutProblem.error().translationKey(),layoutProblem.path().displayValue());
			graphics.text(screen.fontRenderer(),message,screen.left()+43,screen.top()+208,0xFFAA0000,false);
		}
	}
}
