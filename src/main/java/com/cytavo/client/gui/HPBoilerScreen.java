/*
 * Container screen for a boiler that draws a heat gauge, the input and output fluid bars and a
 * two-character compression field. Right-clicking the save area checks that the field holds 1 to
 * 99, marks a request pending and sends it to the server. The server's reply reaches the open
 * screen through the static result(), which clears pending and either shows the accepted value and
 * starts a 20-tick cooldown or plays the invalid sound. While a request is pending or the cooldown
 * runs, submit() does nothing and a busy overlay covers the save area.
 */
package com.cytavo.client.gui;

import com.hbm.client.gui.InfoContainerScreen;
import com.hbm.packet.PacketWire;
import com.hbm.util.GameTime;
import com.cytavo.blockentity.machine.HPBoilerBlockEntity;
import com.cytavo.inventory.container.HPBoilerMenu;
import com.cytavo.packet.HPBoilerConfigurationPayload;
import com.cytavo.sound.CursedSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;

public final class HPBoilerScreen extends InfoContainerScreen<HPBoilerMenu> {

    private static final Identifier TEXTURE = Identifier.parse("cytavo:textures/_integrated/fluids/ntmf/ngf_hpboiler/gui.png");

    private EditBox field;
    /**
     * True from sending a request until a matching result() arrives.
     */
    private boolean pending;
    /**
     * Game tick before which submit() ignores clicks.
     */
    private long nextSaveTick;
    /**
     * Mouse button whose press this screen handled, so its release is swallowed too; -1 means
     * none.
     */
    private int handledButton = -1;

    public HPBoilerScreen(HPBoilerMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, 176, 185);
        inventoryLabelY = 91;
    }

    @Override
    protected void init() {
        // Read before a new field replaces the old one: the first init shows the block entity's
        // compression, later inits keep what the user typed.
        String value = field == null ? Integer.toString(menu.blockEntity().compression()) : field.getValue();
        super.init();
        field = addWidget(new EditBox(font, leftPos + 81, topPos + 40, 24, 10, Component.empty()));
        // Two characters are enough for the largest allowed value, 99.
        field.setMaxLength(2);
        field.setBordered(false);
        field.setTextColor(0xFF5BBC00);
        field.setTextColorUneditable(0xFF499500);
        field.setValue(value);
    }

    /**
     * Applies a server reply only when the open screen is a boiler screen with the same container
     * id and a request pending; other replies are ignored.
     */
    public static void result(int menu, boolean accepted, int compression) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.gui.screen() instanceof HPBoilerScreen screen && screen.menu.containerId == menu && screen.pending) {
            screen.pending = false;
            if (accepted) {
                screen.field.setValue(Integer.toString(compression));
                // Shows the value the server accepted and blocks another save for 20 ticks.
                screen.nextSaveTick = GameTime.ticks() + 20L;
                playClick();
            } else
                denied();
        }
    }

    private static void denied() {
        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(CursedSounds.CLICK_INVALID.get(), 1F));
    }

    private void submit() {
        // Clicks while waiting or cooling down are dropped without a sound.
        if (pending || GameTime.ticks() < nextSaveTick) return;
        int compression;
        try {
            // Empty or non-numeric text makes parseInt throw, which plays the invalid sound.
            compression = Integer.parseInt(field.getValue());
        } catch (NumberFormatException invalid) {
            denied();
            return;
        }
        if (compression < 1 || compression > 99) {
            denied();
            return;
        }
        // Set before sending so a second click cannot send another request before the reply.
        pending = true;
        PacketWire.sendToServer(new HPBoilerConfigurationPayload(menu.containerId, compression));
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor graphics, int x, int y) {
        HPBoilerBlockEntity boiler = menu.blockEntity();
        graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, 0, 0, 0, 0, 176, 185, 256, 256);
        // Gauge height scaled to 16 px, multiplying before dividing to keep integer precision:
        // heat 50 of 200 required gives 50*16/200 = 4 px; heat above the requirement is capped at
        // 16.
        int pixels = Math.min(boiler.heat * 16 / boiler.heatRequired(), 16);
        // Both the screen top and the texture top shift up by the height, so the bar grows upward
        // from y 33.
        graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, 85, 33 - pixels, 194, 30 - pixels, 6, pixels, 256, 256);
        // Busy overlay over the same 18x18 area that mouseClicked treats as the save button.
        if (pending || GameTime.ticks() < nextSaveTick)
            graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, 88, 52, 176, 14, 18, 18, 256, 256);
        if (field.isFocused()) graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, 72, 36, 176, 0, 32, 14, 256, 256);
        drawFluidBar(graphics, 44, 17, 16, 52, boiler.input);
        drawFluidBar(graphics, 116, 17, 16, 52, boiler.output);
        // Called after the background blits so the default labels are drawn on top.
        super.extractLabels(graphics, x, y);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int x, int y, float partial) {
        super.extractRenderState(graphics, x, y, partial);
        // addWidget registers the field for input but not for rendering, so it is drawn here.
        field.extractRenderState(graphics, x, y, partial);
    }

    @Override
    protected void extractTooltip(GuiGraphicsExtractor graphics, int x, int y) {
        super.extractTooltip(graphics, x, y);
        HPBoilerBlockEntity boiler = menu.blockEntity();
        drawFluidGaugeInfo(graphics, x, y, 44, 17, 16, 52, boiler.input);
        drawFluidGaugeInfo(graphics, x, y, 116, 17, 16, 52, boiler.output);
        if (checkClick(x, y, 84, 16, 8, 18))
            graphics.setTooltipForNextFrame(font, Component.translatable("cytavo.heat.tu", boiler.heat), x, y);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        handledButton = -1;
        // The superclass sees the click first; a right-click on the save area then submits and
        // reports the click handled whatever the superclass returned.
        boolean consumed = super.mouseClicked(event, doubleClick);
        if (event.button() == 1 && checkClick((int) event.x(), (int) event.y(), 88, 52, 18, 18)) {
            handledButton = event.button();
            submit();
            return true;
        }
        return consumed;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Swallows the release that pairs with a press this screen handled, so the superclass does
        // not get a lone release.
        if (event.button() == handledButton) {
            handledButton = -1;
            return true;
        }
        return super.mouseReleased(event);
    }

    @Override
    public void removed() {
        // Cleared so a stale value cannot swallow a release after the screen closes.
        handledButton = -1;
        super.removed();
    }
}
