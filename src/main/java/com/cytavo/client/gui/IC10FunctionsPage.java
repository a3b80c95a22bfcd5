/*
 * Scrollable list of function entries, each an 11 px row inside a 175x229 clipped view, with a 15
 * px thumb moving along a 214 px track. The wheel scrolls by 10 px, dragging the track jumps and
 * follows the cursor, and hovering a row shows its help as a tooltip. Right-clicking a row pops
 * this page and then runs that entry's select action; Escape only pops. Scroll is clamped again
 * each frame, so it always stays between 0 and maxScroll().
 */
package com.cytavo.client.gui;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

final class IC10FunctionsPage implements PanelPage {

    record Entry(String name, List<Component> help, Runnable select) {}

    private static final Identifier BACKGROUND = Identifier.parse("cytavo:textures/gui/control_panel/gui_ic10_funcs.png");
    private static final Identifier EXTRA = Identifier.parse("cytavo:textures/gui/control_panel/gui_ic10_funcs_extra.png");
    private final ControlPanelScreen screen;
    private final List<Entry> entries;
    private int scroll;
    private boolean dragging;

    IC10FunctionsPage(ControlPanelScreen screen, List<Entry> entries) {
        this.screen = screen;
        // List.copyOf makes an unmodifiable copy, so later changes to the caller's list do not
        // reach the page; it throws on null entries.
        this.entries = List.copyOf(entries);
    }

    @Override
    public void init() {
        screen.button("gui.cytavo.control.nodes.back", 7, 13, 30, 20, screen::pop);
    }

    @Override
    public void background(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        screen.base(graphics, NodeDraw.BACKGROUND);
        graphics.blit(RenderPipelines.GUI_TEXTURED, BACKGROUND, screen.left(), screen.top(), 0, 0, 251, 251, 256, 256);
    }

    private int maxScroll() {
        // Content height past the 229 px view: 30 entries give 330 - 229 = 101; 20 entries give
        // 220, so 0 and no scrolling.
        return Math.max(0, entries.size() * 11 - 229);
    }

    @Override
    public void foreground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int max = maxScroll();
        scroll = Math.clamp(scroll, 0, max);
        // The thumb moves over 214 px, the view height less its 15 px height; scroll 50 of 101
        // puts it 105 px down.
        int position = max == 0 ? 0 : (int) ((double) scroll / max * 214);
        graphics.blit(RenderPipelines.GUI_TEXTURED, EXTRA, screen.left() + 236, screen.top() + 13 + position,
                max > 0 ? 0 : 12, 0, 12, 15, 256, 256);
        int left = screen.left() + 55;
        int top = screen.top() + 13;
        graphics.enableScissor(left, top, left + 175, top + 229);
        // Starts at the first row that is even partly visible and stops once a row begins below
        // the view; the scissor clips the part rows at both edges.
        for (int i = Math.max(0, scroll / 11); i < entries.size(); i++) {
            int y = top + i * 11 - scroll;
            if (y >= top + 229) break;
            panel(graphics, left, y);
            graphics.text(screen.fontRenderer(), Component.literal(entries.get(i).name()), left + 2, y + 2, -1, false);
        }
        graphics.disableScissor();
        if (NodeDraw.inside(mouseX, mouseY, left, top, left + 175, top + 229)) {
            // Adds scroll to the cursor offset before dividing: 50 px below the top with scroll 20
            // gives row 6.
            int row = (mouseY - top + scroll) / 11;
            if (row < entries.size())
                NodeDraw.tooltip(graphics, screen.fontRenderer(), entries.get(row).help(), mouseX + 1, mouseY + 6, 0.5F);
        }
    }

    private void panel(GuiGraphicsExtractor graphics, int x, int y) {
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                // Builds a 175x11 row as nine slices, each stretched from a single texel at u 24
                // to 26: 1 px corners and edges around a 173x9 middle.
                int width = column == 1 ? 173 : 1;
                int height = row == 1 ? 9 : 1;
                int dx = column == 0 ? 0 : column == 1 ? 1 : 174;
                int dy = row == 0 ? 0 : row == 1 ? 1 : 10;
                graphics.blit(RenderPipelines.GUI_TEXTURED, EXTRA, x + dx, y + dy, 24 + column, row, width, height, 1, 1, 256, 256);
            }
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Only mouse button 1 is handled; other buttons are left to the caller.
        if (event.button() != 1) return false;
        // A press anywhere on the track starts dragging and moves the thumb to the cursor at once.
        if (NodeDraw.inside(event.x(), event.y(), screen.left() + 236, screen.top() + 13, screen.left() + 248, screen.top() + 242)) {
            dragging = true;
            drag(event.y());
            return true;
        }
        if (!NodeDraw.inside(event.x(), event.y(), screen.left() + 55, screen.top() + 13, screen.left() + 230, screen.top() + 242)) return false;
        // Clicks below the last row are consumed without running anything.
        int row = (int) (event.y() - screen.top() - 13 + scroll) / 11;
        if (row < entries.size()) {
            screen.pop();
            entries.get(row).select().run();
        }
        return true;
    }

    private void drag(double y) {
        // Centers the thumb on the cursor by taking off 7.5 px, maps the track to 0..1 and scales
        // to maxScroll, rounding by adding 0.5: with max 101 and the cursor 114.5 px below the
        // track top, 0.5 * 101 + 0.5 gives 51.
        scroll = (int) ((Math.clamp((y - screen.top() - 13 - 7.5) / 214, 0, 1) * maxScroll()) + 0.5);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        // Dragging goes on while the button is held, even after the cursor leaves the track.
        if (!dragging) return false;
        drag(event.y());
        return true;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Ends any drag; reports the release handled only if a drag was active.
        if (event.button() != 1) return false;
        boolean handled = dragging;
        dragging = false;
        return handled;
    }

    @Override
    public boolean mouseScrolled(double x, double y, double dx, double dy) {
        if (!NodeDraw.inside(x, y, screen.left() + 55, screen.top() + 13, screen.left() + 248, screen.top() + 242)) return false;
        // Each wheel event moves a fixed 10 px whatever its size; positive dy scrolls toward the
        // top.
        scroll = Math.clamp(scroll - (int) Math.signum(dy) * 10, 0, maxScroll());
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Escape is consumed and pops this page; all other keys are left unhandled.
        if (!event.isEscape()) return false;
        screen.pop();
        return true;
    }
}
