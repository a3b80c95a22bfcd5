/*
 * Shows the events a control can receive and send as two paged columns of three buttons each, and
 * opens the node graph editor for the event that is clicked. Receivable events are the control's
 * own in and out events plus every endpoint's out events; sendable events are the endpoints' in
 * events. Opening an event with no graph yet creates one in the matching mode and hands it to the
 * control before the editor page is pushed. Each tick compares the screen's endpoint revision with
 * the one captured at init and asks the screen to rebuild when it has changed.
 */
package com.cytavo.client.gui;

import com.cytavo.control.Control;
import com.cytavo.control.ControlEvent;
import com.cytavo.control.NodeSystem;
import com.cytavo.control.PanelEndpoint;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

final class EventPage implements PanelPage {

    private final ControlPanelScreen screen;
    private final Control control;
    private final List<ControlEvent> receive = new ArrayList<>();
    private final List<ControlEvent> send = new ArrayList<>();
    private int receivePage;
    private int sendPage;
    /**
     * Endpoint revision seen by the last init; tick compares it with the screen's current value.
     */
    private long endpointsRevision;

    EventPage(ControlPanelScreen screen, Control control) {
        this.screen = screen;
        this.control = control;
    }

    @Override
    public void init() {
        // LinkedHashSet drops a name listed by several sources while keeping first-seen order, so
        // each event gets one button and the order stays stable.
        Set<String> receivable = new LinkedHashSet<>();
        Set<String> sendable = new LinkedHashSet<>();
        receivable.addAll(control.getOutEvents());
        receivable.addAll(control.getInEvents());
        for (PanelEndpoint endpoint : screen.endpoints(control)) {
            receivable.addAll(endpoint.outEvents());
            sendable.addAll(endpoint.inEvents());
        }
        receive.clear();
        send.clear();
        for (String name : receivable) receive.add(ControlEvent.getRegisteredEvent(name));
        for (String name : sendable) send.add(ControlEvent.getRegisteredEvent(name));
        // Keeps a remembered page valid after the list shrinks; pages() is at least 1, so the
        // upper bound is never negative. Example: 7 events (3 pages) dropping to 4 (2 pages) moves
        // page 2 back to 1.
        receivePage = Math.clamp(receivePage, 0, pages(receive) - 1);
        sendPage = Math.clamp(sendPage, 0, pages(send) - 1);
        endpointsRevision = screen.endpointsRevision();
        screen.button("gui.cytavo.control.nodes.back", 7, 13, 30, 20, screen::pop);
        screen.button("gui.cytavo.control.nodes.done", 66, 220, 170, 20, screen::finishControlEdit);
        // Arrow buttons exist only when there is a page in that direction; each one changes the
        // page and then asks the screen to rebuild.
        if (receivePage > 0) screen.button(Component.literal("<"), 66, 99, 20, 20, () -> {
            receivePage--;
            screen.rebuild();
        });
        if (receivePage + 1 < pages(receive)) screen.button(Component.literal(">"), 216, 99, 20, 20, () -> {
            receivePage++;
            screen.rebuild();
        });
        if (sendPage > 0) screen.button(Component.literal("<"), 66, 198, 20, 20, () -> {
            sendPage--;
            screen.rebuild();
        });
        if (sendPage + 1 < pages(send)) screen.button(Component.literal(">"), 216, 198, 20, 20, () -> {
            sendPage++;
            screen.rebuild();
        });
        // Receive rows start 28 px below the panel top and send rows 133 px below; the flag tells
        // open() which graph map and mode to use.
        buttons(receive, receivePage, 28, false);
        buttons(send, sendPage, 133, true);
    }

    /**
     * Rounds size/3 up with a minimum of 1, so an empty list still reads "1/1": 0 gives 1, 3 gives
     * 1, 4 gives 2, 7 gives 3.
     */
    private static int pages(List<?> values) {
        return Math.max(1, (values.size() + 2) / 3);
    }

    private void buttons(List<ControlEvent> events, int page, int top, boolean sending) {
        // Covers indices page*3 up to three entries, so the last page may be short; i % 3 picks
        // the row slot, 25 px apart, e.g. index 4 on page 1 sits in slot 1, 25 px below the first
        // row.
        for (int i = page * 3; i < Math.min(events.size(), page * 3 + 3); i++) {
            ControlEvent event = events.get(i);
            screen.widget(new EventButton(screen.left() + 66, screen.top() + top + i % 3 * 25,
                    Component.literal(event.name), () -> open(event, sending)));
        }
    }

    private void open(ControlEvent event, boolean sending) {
        // Graphs are looked up by event name in the send or receive map; on a miss a new graph is
        // built and passed to control.setGraph before the editor opens.
        Map<String, NodeSystem> map = sending ? control.sendNodeMap : control.receiveNodeMap;
        NodeSystem graph = map.get(event.name);
        if (graph == null) {
            graph = new NodeSystem(control, sending ? NodeSystem.GraphMode.SEND : NodeSystem.GraphMode.RECEIVE, event.name);
            control.setGraph(sending ? NodeSystem.GraphMode.SEND : NodeSystem.GraphMode.RECEIVE, event.name, graph);
        }
        // The editor also gets the full sendable list, not only the chosen event.
        screen.push(new NodePage(screen, control, event, sending, send, graph));
    }

    @Override
    public void tick() {
        if (endpointsRevision != screen.endpointsRevision()) screen.rebuild();
    }

    @Override
    public void background(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        screen.base(graphics, NodeDraw.BACKGROUND);
    }

    @Override
    public void foreground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.centeredText(screen.fontRenderer(), Component.translatable("gui.cytavo.control.nodes.receivable"), screen.left() + 150, screen.top() + 16, 0xFF777777);
        graphics.centeredText(screen.fontRenderer(), Component.translatable("gui.cytavo.control.nodes.sendable"), screen.left() + 150, screen.top() + 123, 0xFF777777);
        // Page numbers are stored from 0 and shown from 1 over the page total.
        graphics.text(screen.fontRenderer(), Component.literal(receivePage + 1 + "/" + pages(receive)), screen.left() + 140,
                screen.top() + 107, 0xFF777777, false);
        graphics.text(screen.fontRenderer(), Component.literal(sendPage + 1 + "/" + pages(send)), screen.left() + 140,
                screen.top() + 204, 0xFF777777, false);
    }

    /**
     * Fixed 170x20 button whose label is replaced by the edit hint while the cursor is over it.
     */
    private static final class EventButton extends Button.Plain {

        private final Component hover = Component.translatable("gui.cytavo.control.nodes.edit_hint");

        EventButton(int x, int y, Component label, Runnable action) {
            super(x, y, 170, 20, label, button -> action.run(), DEFAULT_NARRATION);
        }

        @Override
        public Component getMessage() {
            return isHovered() ? hover : super.getMessage();
        }
    }
}
