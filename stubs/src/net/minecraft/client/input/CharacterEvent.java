// Stand-in for Minecraft: net.minecraft.client.input.CharacterEvent, written from the addon's callers.
package net.minecraft.client.input;

public record CharacterEvent(int codepoint, int modifiers) {
    /**
     * Always false here; the game tests the codepoint.
     */
    public boolean isAllowedChatCharacter() {
        return false;
    }

    public String codepointAsString() {
        return Character.toString(codepoint);
    }
}
