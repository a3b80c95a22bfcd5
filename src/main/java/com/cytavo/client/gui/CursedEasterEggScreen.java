package com.cytavo.client.gui;

import com.cytavo.sound.CursedSounds;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/**
 * The easter egg screen: covers the game for 440 ticks, fills a bedrock background with the
 * message in random shades of red, plays {@link CursedSounds#EASTER_EGG} and shows a countdown,
 * then closes itself in {@link #tick}.
 */
public final class CursedEasterEggScreen extends Screen {
    private static final Identifier BEDROCK = Identifier.parse("cytavo:textures/gui/title_bedrock.png");

    private final RandomSource random = RandomSource.create();
    private SoundInstance music;
    private int ticks;

    public CursedEasterEggScreen() {
        super(Component.translatable("splash.cytavo.easter_egg"));
    }

    @Override
    protected void init() {
        // init() runs again on every resize. Without this check each resize would start another
        // looping copy.
        if (this.music == null) {
            // Looping, non-attenuated, relative to the listener.
            this.music = new SimpleSoundInstance(((SoundEvent) CursedSounds.EASTER_EGG.get()).location(), SoundSource.MASTER,
                    1f, 1f, this.random, true, 0, SoundInstance.Attenuation.NONE, 0, 0, 0, true);
            this.minecraft.getSoundManager().play(this.music);
        }
    }

    @Override
    public void removed() {
        // Without this the looping sound would keep playing after the screen goes.
        if (this.music != null) this.minecraft.getSoundManager().stop(this.music);
        super.removed();
    }

    @Override
    public void tick() {
        // At 20 ticks a second, 440 ticks is 22 s. setScreen(null) leads to removed(), which stops
        // the music.
        if (++this.ticks >= 440)
            this.minecraft.gui.setScreen(null);
    }

    /**
     * Esc is also caught here and by shouldCloseOnEsc, so only the timer closes the screen.
     */
    @Override
    public boolean keyPressed(KeyEvent event) {
        // Swallow all input until the timer runs out.
        return true;
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return false;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Tile the 32-px bedrock texture across the screen, darkened; edge tiles are clipped.
        for (int y = 0; y < this.height; y += 32)
            for (int x = 0; x < this.width; x += 32) {
                // Clips edge tiles. At width 427 the last column starts at x 416 and is 11 px
                // wide.
                int w = Math.min(32, this.width - x);
                int h = Math.min(32, this.height - y);
                graphics.blit(RenderPipelines.GUI_TEXTURED, BEDROCK, x, y, 0, 0, w, h, w, h, 32, 32, 0xFF404040);
            }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Fill the screen with the message, each copy in a random shade of red.
        Component message = Component.translatable("splash.cytavo.easter_egg");
        int length = this.font.width(message);
        // The <= adds one more column and row, so partial copies cover the right and bottom edges.
        for (int x = 0; x <= this.width / length; x++)
            for (int y = 0; y <= this.height / 10; y++) {
                // Red channel 100 to 255, green and blue 0. Shades are rerolled every frame, so
                // the text flickers.
                graphics.text(this.font, message, x * length, y * 10, 0xFF000000 | ((100 + this.random.nextInt(156)) << 16), false);
            }

        // Seconds left, doubled in size and shaking at the screen centre.
        Component countdown = Component.literal(Integer.toString((440 - this.ticks + 19) / 20));
        graphics.pose().pushMatrix();
        graphics.pose().translate(this.width / 2f, this.height / 2f);
        graphics.pose().scale(2f, 2f);
        graphics.pose().translate(-this.font.width(countdown) / 2f, -4f);
        // Fresh Gaussian jitter each frame, applied after the 2x scale, so it is doubled on
        // screen.
        graphics.pose().translate((float) this.random.nextGaussian(), (float) this.random.nextGaussian());
        graphics.text(this.font, countdown, 0, 0, 0xFFFF0000, true);
        graphics.pose().popMatrix();
    }
}
