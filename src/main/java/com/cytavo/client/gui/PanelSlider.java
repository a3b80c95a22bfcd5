/*
 * Slider that maps its 0 to 1 position onto a numeric range, labels itself with the translated key
 * and the current number, and passes each new number to a callback.
 */
package com.cytavo.client.gui;

import java.util.Locale;
import java.util.function.DoubleConsumer;

import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.network.chat.Component;

final class PanelSlider extends AbstractSliderButton {
	private final String key;
	private final double minimum;
	private final double maximum;
	private final boolean integral;
	private final DoubleConsumer changed;

	PanelSlider(ControlPanelScreen screen, String key, int x, int y, int width,
			double minimum, double maximum, double initial, boolean integral, DoubleConsumer changed) {
		// Turns the initial number into a slider fraction; for example, 25 in the range 0 to 100
		// gives 0.25.
		super(screen.left() + x, screen.top() + y, width, 15, Component.empty(),
				(initial - minimum) / (maximum - minimum));
		this.key = key;
		this.minimum = minimum;
		this.maximum = maximum;
		this.integral = integral;
		this.changed = changed;
		updateMessage();
	}

	double number() {
		// value is the base slider's 0 to 1 position. With integral set, 0.256 on a 0 to 100 range
		// gives 25.6, which rounds to 26.
		double result = minimum + value * (maximum - minimum);
		return integral ? Math.round(result) : result;
	}

	@Override
	protected void updateMessage() {
		setMessage(Component.translatable(key,
				integral ? Long.toString(Math.round(number())) : String.format(Locale.ROOT, "%.2f", number())));
	}

	@Override
	protected void applyValue() {
		// The base slider calls this when the value changes.
		changed.accept(number());
	}
}
