// Stand-in for Minecraft: net.minecraft.client.gui.components.Checkbox, written from the addon's callers.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public class Checkbox extends AbstractWidget {
    private boolean selected;
    private final OnValueChange onValueChange;

    protected Checkbox(int x, int y, Component message, boolean selected, OnValueChange onValueChange) {
        // The width stays 17 here; the game's checkbox widens to fit its label.
        super(x, y, 17, 17, message);
        this.selected = selected;
        this.onValueChange = onValueChange;
    }

    /** A click flips the box and tells its OnValueChange. */
    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        selected = !selected;
        // A builder given no onValueChange leaves it null here, so a click throws; the game's
        // builder defaults to a no-op.
        onValueChange.onValueChange(this, selected);
    }

    public static Builder builder(Component message, Font font) {
        return new Builder(message);
    }

    public interface OnValueChange {
        void onValueChange(Checkbox checkbox, boolean selected);
    }

    public static class Builder {
        private final Component message;
        private int x;
        private int y;
        private boolean selected;
        private OnValueChange onValueChange;

        Builder(Component message) {
            this.message = message;
        }

        public Builder pos(int x, int y) {
            this.x = x;
            this.y = y;
            return this;
        }

        public Builder selected(boolean selected) {
            this.selected = selected;
            return this;
        }

        public Builder onValueChange(OnValueChange onValueChange) {
            this.onValueChange = onValueChange;
            return this;
        }

        public Checkbox build() {
            return new Checkbox(x, y, message, selected, onValueChange);
        }
    }
}
