/*
 * Lists every node type the editor can add, each under a colour-coded category, and decides from a
 * graph context whether the type may be offered and how to build it at a position. The static
 * available method filters entries by category and context for a menu. get maps a stored type
 * string back to its entry. create rechecks availability before constructing, so an entry reached
 * by type string still obeys the context.
 */
package com.cytavo.control.editor;

import com.cytavo.control.Control;
import com.cytavo.control.ControlEvent;
import com.cytavo.control.NodeSystem;
import com.cytavo.control.graph.GraphControl;
import com.cytavo.control.nodes.Node;
import com.cytavo.control.nodes.NodeBoolean;
import com.cytavo.control.nodes.NodeBuffer;
import com.cytavo.control.nodes.NodeCancelEvent;
import com.cytavo.control.nodes.NodeCompositeRead;
import com.cytavo.control.nodes.NodeCompositeWrite;
import com.cytavo.control.nodes.NodeConditional;
import com.cytavo.control.nodes.NodeEventBroadcast;
import com.cytavo.control.nodes.NodeFunction;
import com.cytavo.control.nodes.NodeGetVar;
import com.cytavo.control.nodes.NodeIC10;
import com.cytavo.control.nodes.NodeInput;
import com.cytavo.control.nodes.NodeMath;
import com.cytavo.control.nodes.NodeQueryBlock;
import com.cytavo.control.nodes.NodeRedstoneInput;
import com.cytavo.control.nodes.NodeRedstoneOutput;
import com.cytavo.control.nodes.NodeSetVar;
import com.cytavo.control.nodes.cursed.NodeAddString;
import com.cytavo.control.nodes.cursed.NodeBulkQuery;
import com.cytavo.control.nodes.cursed.NodeCache;
import com.cytavo.control.nodes.cursed.NodeClock;
import com.cytavo.control.nodes.cursed.NodeFormat;
import com.cytavo.control.nodes.cursed.NodeGraphAdd;
import com.cytavo.control.nodes.cursed.NodeGraphBounds;
import com.cytavo.control.nodes.cursed.NodeParseFloat;
import com.cytavo.control.nodes.cursed.NodePulse;
import com.cytavo.control.nodes.cursed.NodeRNG;
import com.cytavo.control.nodes.cursed.NodeRNGDecimal;
import com.cytavo.control.nodes.cursed.NodeRoRReceiver;
import com.cytavo.control.nodes.cursed.NodeRoRSender;
import com.cytavo.control.nodes.cursed.NodeSIPfx;
import com.cytavo.control.nodes.cursed.NodeSRLatch;
import com.cytavo.control.nodes.cursed.NodeSounder;
import com.cytavo.control.nodes.cursed.NodeSubString;
import com.cytavo.control.nodes.cursed.NodeSummarizer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.network.chat.Component;

/**
 * Registry of the node types the editor can create, with their display category, availability in a
 * given node system and construction.
 */
public final class NodeCatalog {
    private NodeCatalog() {}

    /**
     * Bundles what availability and construction read: the node system the node joins, its event,
     * the sendGraph flag, and the events a broadcast node may target.
     */
    public record Context(NodeSystem system, ControlEvent event, boolean sendGraph,
                          List<ControlEvent> broadcastableEvents) {}

    public enum Category {
        /**
         * Each category carries red, green and blue components, all within 0 to 1.
         */
        INPUT(0f, 1f, 0f), OUTPUT(1f, 0f, 0f), MATH(1f, 1f, 0f), BOOLEAN(1f, 0f, 1f),
        LOGIC(.4f, .4f, 1f), PACK(1f, .399f, .842f), TEXT(.2f, .8f, 1f), UTILITY(1f, .614f, .189f);

        public final float red;
        public final float green;
        public final float blue;
        Category(float red, float green, float blue) {
            this.red = red;
            this.green = green;
            this.blue = blue;
        }
        /**
         * Locale.ROOT keeps the key independent of the user's locale. Example: UTILITY becomes
         * "gui.cytavo.control.category.utility".
         */
        public String titleKey() { return "gui.cytavo.control.category." + name().toLowerCase(Locale.ROOT); }
        /**
         * The displayed text comes from the translation loaded for titleKey, so it follows the
         * user's language.
         */
        public Component title() { return Component.translatable(titleKey()); }
    }

    public enum Entry {
        /**
         * Each entry pairs a type string with its category; the string forms the translation key
         * and is what get matches. Declaration order is the order entries appear within a category
         * in available.
         */
        EVENT_DATA("input", Category.INPUT), GET_VARIABLE("getVar", Category.INPUT), QUERY_BLOCK("queryBlock", Category.INPUT),
        REDSTONE_INPUT("redstoneInput", Category.INPUT), BULK_QUERY("bulkQuery", Category.INPUT),
        GRAPH_BOUNDS("cytavo_graph_bounds", Category.INPUT), RECEIVE_ROR("cytavo_ror_receiver", Category.INPUT),
        BROADCAST("eventBroadcast", Category.OUTPUT), CANCEL("cancelEvent", Category.OUTPUT),
        SET_VARIABLE("setVar", Category.OUTPUT), REDSTONE_OUTPUT("redstoneOutput", Category.OUTPUT),
        PLAY_SOUND("sounder", Category.OUTPUT), GRAPH_ADD("cytavo_graph", Category.OUTPUT),
        TRANSMIT_ROR("cytavo_ror_sender", Category.OUTPUT),
        MATH_NODE("math", Category.MATH), BOOLEAN_NODE("boolean", Category.BOOLEAN), PULSE("cytavo_pulse", Category.BOOLEAN),
        SR_LATCH("cytavo_sr_latch", Category.BOOLEAN), FUNCTION("function", Category.LOGIC), BUFFER("buffer", Category.LOGIC),
        CONDITIONAL("conditional", Category.LOGIC),
        PACK_READ("composite_read", Category.PACK), PACK_WRITE("composite_write", Category.PACK), IC10_SEQUENCE("cytavo_ic10", Category.PACK),
        ADD_STRING("addString", Category.TEXT), SUBSTRING("subString", Category.TEXT), SI_PREFIX("sipfx", Category.TEXT),
        FORMAT("format", Category.TEXT),
        CACHE("cytavo_cache", Category.UTILITY), CLOCK("cytavo_clock", Category.UTILITY),
        RNG("cytavo_rng", Category.UTILITY), DECIMAL_RNG("cytavo_rng_d", Category.UTILITY),
        SUMMARIZER("cytavo_summarizer", Category.UTILITY), TEXT_TO_NUMBER("cytavo_parse_float", Category.UTILITY);

        public final String type;
        public final Category category;
        Entry(String type, Category category) {
            this.type = type;
            this.category = category;
        }
        /**
         * Example: SR_LATCH gives "gui.cytavo.control.node.cytavo_sr_latch".
         */
        public String titleKey() { return "gui.cytavo.control.node." + type; }
        public Component title() { return Component.translatable(titleKey()); }
        public boolean available(Context c) {
            return switch (this) {
                // BROADCAST needs sendGraph false and at least one broadcastable event, while
                // CANCEL needs sendGraph true, so the two are never offered together.
                case BROADCAST -> !c.sendGraph && !c.broadcastableEvents.isEmpty();
                case CANCEL -> c.sendGraph;
                // Both graph entries need the node system's parent to be a GraphControl;
                // GRAPH_BOUNDS and GRAPH_ADD receive that parent in their constructors.
                case GRAPH_BOUNDS, GRAPH_ADD -> c.system.parent instanceof GraphControl;
                default -> true;
            };
        }
        public Node create(Context c, float x, float y) {
            // Rechecking here covers callers that skip the menu filter, such as one resolving a
            // stored type through get.
            if (!available(c)) throw new IllegalArgumentException("Node " + type + " is unavailable in this graph");
            Control parent = c.system.parent;
            return switch (this) {
                // The event data node takes its field schema from the node system's eventFields.
                case EVENT_DATA -> new NodeInput(x, y, "Event Data").setSchema(c.system.eventFields());
                case GET_VARIABLE -> new NodeGetVar(x, y, parent);
                case QUERY_BLOCK -> new NodeQueryBlock(x, y, parent);
                case REDSTONE_INPUT -> new NodeRedstoneInput(x, y, parent);
                case BULK_QUERY -> new NodeBulkQuery(x, y, parent);
                case GRAPH_BOUNDS -> new NodeGraphBounds(x, y, parent);
                // World-bound nodes reach the world through the parent control's panel and then
                // that panel's parent, so this chain needs both to be set.
                case RECEIVE_ROR -> new NodeRoRReceiver(x, y, parent.panel.parent.getControlWorld());
                // The broadcast node gets the context's event list, which available has already
                // required to be non-empty.
                case BROADCAST -> new NodeEventBroadcast(x, y, c.broadcastableEvents);
                case CANCEL -> new NodeCancelEvent(x, y);
                case SET_VARIABLE -> new NodeSetVar(x, y, parent);
                case REDSTONE_OUTPUT -> new NodeRedstoneOutput(x, y);
                case PLAY_SOUND -> new NodeSounder(x, y);
                case GRAPH_ADD -> new NodeGraphAdd(x, y, parent);
                case TRANSMIT_ROR -> new NodeRoRSender(x, y, parent.panel.parent.getControlWorld());
                case MATH_NODE -> new NodeMath(x, y);
                case BOOLEAN_NODE -> new NodeBoolean(x, y);
                case PULSE -> new NodePulse(x, y);
                case SR_LATCH -> new NodeSRLatch(x, y);
                case FUNCTION -> new NodeFunction(x, y);
                case BUFFER -> new NodeBuffer(x, y);
                case CONDITIONAL -> new NodeConditional(x, y);
                case PACK_READ -> new NodeCompositeRead(x, y);
                case PACK_WRITE -> new NodeCompositeWrite(x, y);
                case IC10_SEQUENCE -> new NodeIC10(x, y, parent);
                case ADD_STRING -> new NodeAddString(x, y);
                case SUBSTRING -> new NodeSubString(x, y);
                case SI_PREFIX -> new NodeSIPfx(x, y);
                case FORMAT -> new NodeFormat(x, y);
                case CACHE -> new NodeCache(x, y);
                case CLOCK -> new NodeClock(x, y, parent.panel.parent.getControlWorld());
                case RNG -> new NodeRNG(x, y, parent.panel.parent.getControlWorld());
                case DECIMAL_RNG -> new NodeRNGDecimal(x, y, parent.panel.parent.getControlWorld());
                case SUMMARIZER -> new NodeSummarizer(x, y);
                // The switch has no default, so the compiler demands a case for every Entry
                // constant and a new entry cannot be left unbuildable.
                case TEXT_TO_NUMBER -> new NodeParseFloat(x, y);
            };
        }
    }

    /**
     * Walks entries in declaration order and keeps those in the category that the context allows.
     * The returned list is unmodifiable and may be empty.
     */
    public static List<Entry> available(Context context, Category category) {
        List<Entry> result = new ArrayList<>();
        for (Entry entry : Entry.values()) if (entry.category == category && entry.available(context)) result.add(entry);
        return List.copyOf(result);
    }

    public static Entry get(String type) {
        // Matching is linear, exact and case-sensitive, and an unknown type throws instead of
        // returning null.
        for (Entry entry : Entry.values()) if (entry.type.equals(type)) return entry;
        throw new IllegalArgumentException("Unknown editor node: " + type);
    }
}
