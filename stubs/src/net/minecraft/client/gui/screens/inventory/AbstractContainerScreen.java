// Stand-in for Minecraft: net.minecraft.client.gui.screens.inventory.AbstractContainerScreen, written from the addon's callers.
package net.minecraft.client.gui.screens.inventory;

import com.cytavo.client.FuzzyTankPressHistory;
import java.util.HashSet;
import java.util.Set;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;

/**
 * Implements the addon's duck FuzzyTankPressHistory (MixinAbstractContainerScreen supplies the
 * body on a client). lastClickSlot, private in the game and shadowed by that mixin, is protected
 * here because the addon's subclasses read it.
 */
public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen implements FuzzyTankPressHistory {
    protected int imageWidth = 176;
    protected int imageHeight = 166;
    protected int titleLabelY;
    protected int inventoryLabelX;
    protected int inventoryLabelY;
    protected final T menu;
    protected final Component playerInventoryTitle;
    protected int leftPos;
    protected int topPos;
    protected Slot hoveredSlot;
    protected Slot lastClickSlot;
    private boolean doubleclick;
    private boolean skipNextRelease;
    protected boolean isQuickCrafting;
    protected final Set<Slot> quickCraftSlots = new HashSet<>();

    public AbstractContainerScreen(T menu, Inventory inventory, Component title) {
        super(title);
        this.menu = menu;
        // The inventory argument is ignored: the game takes this title from the inventory's
        // display name, while this stub repeats the screen title.
        this.playerInventoryTitle = title;
    }

    public AbstractContainerScreen(T menu, Inventory inventory, Component title, int imageWidth, int imageHeight) {
        this(menu, inventory, title);
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
    }

    /** Centres the image on the screen. */
    @Override
    protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    public T getMenu() {
        return menu;
    }

    /**
     * Ticks the screen, then its container part, as the game does (the game first checks that its client
     * player is alive, and closes the container if not; there is no client player here).
     */
    @Override
    public final void tick() {
        super.tick();
        containerTick();
    }

    protected void containerTick() {
    }

    public void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
    }

    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
    }

    protected void extractTooltip(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
    }

    protected void extractSlot(GuiGraphicsExtractor graphics, Slot slot, int mouseX, int mouseY) {
    }

    protected boolean isHovering(int x, int y, int width, int height, double mouseX, double mouseY) {
        // Always false in this stub, so no region ever counts as hovered; the game tests whether
        // the mouse lies in the rectangle offset by leftPos and topPos.
        return false;
    }

    @Override
    public void fuzzy$handledPress() {
        throw new UnsupportedOperationException();
    }
}
