// Stand-in for Minecraft: net.minecraft.client.gui.components.EditBox, written from the addon's callers.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private String value = "";
    private int maxLength = 32;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value.length() > maxLength ? value.substring(0, maxLength) : value;
        if (responder != null) {
            responder.accept(this.value);
        }
    }

    public void setMaxLength(int maxLength) {
        // Only stores the limit in this stub; the game also cuts a longer current value down to it
        // and reports the change.
        this.maxLength = maxLength;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setBordered(boolean bordered) {
    }

    public void setEditable(boolean editable) {
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setTextColor(int color) {
    }

    public void setTextColorUneditable(int color) {
    }

    public boolean canConsumeInput() {
        return visible && isFocused();
    }
}
