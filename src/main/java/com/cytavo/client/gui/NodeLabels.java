/*
 * Picks the display text for node headers and port names: known names become translation keys and
 * anything else is shown as literal text.
 */
package com.cytavo.client.gui;

import com.cytavo.control.NodeConnection;
import com.cytavo.control.editor.NodeCatalog;
import com.cytavo.control.nodes.Node;
import com.cytavo.control.nodes.NodeBoolean;
import com.cytavo.control.nodes.NodeInput;
import com.cytavo.control.nodes.NodeMath;

import java.util.Locale;
import java.util.Set;

import net.minecraft.network.chat.Component;

/// Presentation strings for node headers and ports.
final class NodeLabels {
	/**
	 * Only port names in this set are turned into translation keys; any other name is shown as
	 * written.
	 */
	private static final Set<String> PORTS = Set.of("Output","Input","Delay","do cancel","Value","Signal","Key","Modified Signal","Enable","Base Signal","Default","Cancel","Min","Max","Strength","Pulse","Set","Reset","Highest","Lowest","Volume","Pitch","Error","Line","Frequency","Input 1","Input 2","Shortened","Show Full","Start","End","Clock Signal","Uptime","Downtime","Is Error","Random","Summary","New Value","Clear","Trim Count");
	private NodeLabels() {}
	/**
	 * Checks run in order: math nodes use their operation key, boolean nodes their operation name,
	 * and input nodes their own name except "Event Data"; three types have dedicated header keys,
	 * and all others take their catalog title.
	 */
	static Component title(Node node) {
		if (node instanceof NodeMath math) return NodeFields.mathName(math.operation());
		if (node instanceof NodeBoolean bool) return Component.literal(bool.operation().name());
		if (node instanceof NodeInput input && !input.name().equals("Event Data")) return Component.literal(input.name());
		return switch(node.type()) { case "cancelEvent","bulkQuery","addString" -> Component.translatable("gui.cytavo.control.header." + node.type()); default -> NodeCatalog.get(node.type()).title(); };
	}
	/**
	 * Ports on input nodes keep their literal names.
	 */
	static Component port(NodeConnection<?> connection) {
		if (connection.parent instanceof NodeInput) return Component.literal(connection.name);
		// Matches "Input " followed by digits and passes the digits as the key argument, e.g.
		// "Input 3" gives "3" because substring(6) skips "Input ".
		if (connection.name.matches("Input \\d+")) return Component.translatable("gui.cytavo.control.port.input_index",connection.name.substring(6));
		// The key is the lowercased name with each run of other characters turned into one
		// underscore and edge underscores trimmed, e.g. "Modified Signal" gives "modified_signal"
		// and "do cancel" gives "do_cancel".
		if (PORTS.contains(connection.name)) return Component.translatable("gui.cytavo.control.port." + connection.name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+","_").replaceAll("^_|_$",""));
		return Component.literal(connection.name);
	}
}
