package com.cytavo.client.gui;

import com.hbm.packet.PacketWire;
import com.cytavo.items.machine.ControlUpgradeItem;
import com.cytavo.packet.ControlUpgradePayload;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/**
 * The text box on the Control Upgrade. A plain screen rather than a container: it only edits the
 * frequency read from the stack, and on close pushes the text back to the server via
 * {@link ControlUpgradePayload}.
 */
public final class ControlUpgradeScreen extends Screen {
    /** GUI background (125x42). */
    private static final Identifier TEXTURE = Identifier.parse("cytavo:textures/gui/upgrade_control.png");
    private static final int X_SIZE = 125;
    private static final int Y_SIZE = 42;

    /**
     * Read once at construction. init() runs again on resize and refills the box from this value.
     */
    private final String startingFrequency;
    private int guiLeft;
    private int guiTop;
    private EditBox frequency;

    public ControlUpgradeScreen(ItemStack stack) {
        super(Component.translatable("item.cytavo.upgrade_control"));
        this.startingFrequency = ControlUpgradeItem.frequency(stack);
    }

    /** Wire the client hook {@link ControlUpgradeItem} calls when the chip is used. Call once at client init. */
    public static void register() {
        // Indirection through ControlUpgradeItem's hook, so the item never references this
        // client-only class.
        ControlUpgradeItem.OPEN_SCREEN = stack -> Minecraft.getInstance().gui.setScreen(new ControlUpgradeScreen(stack));
    }

    @Override
    protected void init() {
        // Centres the 125x42 panel. For example, a width of 427 gives a guiLeft of (427 - 125) / 2
        // = 151.
        this.guiLeft = (this.width - X_SIZE) / 2;
        this.guiTop = (this.height - Y_SIZE) / 2;

        // The box sits 4 px inside the field drawn at (25, 18) on the texture, with no border of
        // its own.
        this.frequency = new EditBox(this.font, this.guiLeft + 25 + 4, this.guiTop + 18 + 4, 82, 14, this.title);
        this.frequency.setTextColor(0xFF00FF00);
        // Same green either way, so the text colour doesn't change if the box stops being
        // editable.
        this.frequency.setTextColorUneditable(0xFF00FF00);
        this.frequency.setBordered(false);
        // Set before setValue so a stored frequency longer than 10 characters is cut to fit.
        this.frequency.setMaxLength(10);
        this.frequency.setValue(this.startingFrequency);
        this.addRenderableWidget(this.frequency);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, this.guiLeft, this.guiTop, 0, 0, X_SIZE, Y_SIZE, 256, 256);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        // x 62 is about the middle of the 125 px panel, so the title is centred over it.
        graphics.text(this.font, this.title, this.guiLeft + 62 - this.font.width(this.title) / 2, this.guiTop + 6, 0xFF404040, false);
    }

    /** Let the inventory key close the screen too, without swallowing it from the box while it's focused. */
    @Override
    public boolean keyPressed(KeyEvent event) {
        // canConsumeInput is true while the box is focused and editable. The inventory key then
        // types into the box instead of closing.
        if (this.minecraft != null && this.minecraft.options.keyInventory.matches(event) && !(this.getFocused() instanceof EditBox box && box.canConsumeInput())) {
            this.onClose();
            return true;
        }
        return super.keyPressed(event);
    }

    /** Packet the frequency back to the server on close. */
    @Override
    public void removed() {
        // Runs on every close, including when another screen replaces this one. The value is sent
        // even if it was not edited.
        PacketWire.sendToServer(new ControlUpgradePayload(this.frequency.getValue()));
        super.removed();
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
