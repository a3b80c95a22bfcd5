// Stand-in for Minecraft: net.minecraft.client.input.KeyEvent, written from the addon's callers.
package net.minecraft.client.input;

public record KeyEvent(int key, int scancode, int modifiers) implements InputWithModifiers {
    /**
     * Every key test here answers false; the game compares key codes.
     */
    public boolean isEscape() {
        return false;
    }

    public boolean isConfirmation() {
        return false;
    }

    public boolean isLeft() {
        return false;
    }

    public boolean isRight() {
        return false;
    }

    public boolean isUp() {
        return false;
    }

    public boolean isDown() {
        return false;
    }

    public boolean isSelectAll() {
        return false;
    }

    public boolean isCopy() {
        return false;
    }

    public boolean isCut() {
        return false;
    }

    public boolean isPaste() {
        return false;
    }
}
