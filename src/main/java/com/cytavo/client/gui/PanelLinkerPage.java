/*
 * Lets the player give each linked block position of a control a unique text tag, showing three
 * positions per page. Tags are kept position-to-tag in tags, inverted from the control's tagged
 * links on construction and back again by commit. validate marks duplicate tags red and disables
 * continuing. The accept button sends an import request to the server, and tick clears the
 * importing flag once an endpoint result arrives and merges imported positions under coordinate
 * tags. Continuing commits, seeds default nodes for a new control and opens the event page;
 * closing commits only valid tags and asks the server to return the scratch item.
 */
package com.cytavo.client.gui;

import com.hbm.items.tool.MultiDetonatorItem;
import com.hbm.packet.PacketWire;
import com.cytavo.control.Control;
import com.cytavo.control.ControlEvent;
import com.cytavo.control.EditError;
import com.cytavo.control.EditOutcome;
import com.cytavo.control.EditPath;
import com.cytavo.control.EditorSession;
import com.cytavo.control.PanelEndpoint;
import com.cytavo.inventory.container.ControlPanelMenu;
import com.cytavo.packet.PanelEndpointRequest;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;

final class PanelLinkerPage implements PanelPage {
	private static final Identifier BACKGROUND = Identifier.parse("cytavo:textures/gui/control_panel/gui_linker_add_element.png");

	private final ControlPanelScreen screen;
	private final Control control;
	/**
	 * Position-to-tag, the inverse of control.taggedLinks; insertion order fixes the order rows
	 * appear in across pages.
	 */
	private final Map<BlockPos, String> tags = new LinkedHashMap<>();
	private final Map<BlockPos, EditBox> fields = new LinkedHashMap<>();
	/**
	 * True only for a freshly created control until the first successful continue, which populates
	 * its default nodes once.
	 */
	private boolean seed;
	/**
	 * Set while an import request is outstanding; blocks both continuing and closing until tick
	 * sees an endpoint result.
	 */
	private boolean importing;
	private int page;
	private Button accept;
	private Button cont;

	PanelLinkerPage(ControlPanelScreen screen, Control control, boolean newControl) {
		this.screen = screen;
		this.control = control;
		seed = newControl;
		// Each tag maps to one position, so inverting keeps every entry; two tags on the same
		// position would collapse to the last one.
		control.taggedLinks.forEach((tag, position) -> tags.put(position, tag));
		((ControlPanelMenu) screen.getMenu()).clearEndpointResult();
		// Clearing the old result first means a failure shown in the foreground always belongs to
		// this page's requests.
		screen.requestEndpoints(tags.keySet());
	}

	@Override
	public void init() {
		((ControlPanelMenu) screen.getMenu()).linkerOpen = true;
		fields.clear();
		screen.button("gui.cytavo.control.nodes.back", 219, 13, 30, 20, screen::pop);
		screen.button("gui.cytavo.panel.clear", 7, 35, 40, 20, () -> {
			tags.clear();
			screen.rebuild();
		});
		// Ignored while an import is pending; clearing the result lets tick detect the reply,
		// since importing ends only once endpointResult becomes non-null.
		accept = screen.button(Component.literal(">"), 27, 12, 20, 20, () -> {
			if (importing)
				return;
			((ControlPanelMenu) screen.getMenu()).clearEndpointResult();
			importing = true;
			accept.active = false;
			validate();
			PacketWire.sendToServer(new PanelEndpointRequest(EditorSession.of((ControlPanelMenu) screen.getMenu()), PanelEndpointRequest.Mode.IMPORT));
		});
		// Ceiling division by three with at least one page, e.g. 7 tags gives (7+2)/3 = 3 pages, 0
		// tags gives 1; page is then clamped after tags were removed.
		int pages = Math.max(1,(tags.size()+2)/3);
		page = Math.min(page,pages-1);
		Button previous = screen.button(Component.literal("<"),68,112,20,20,() -> {
			page--;
			screen.rebuild();
		});
		Button next = screen.button(Component.literal(">"),218,112,20,20,() -> {
			page++;
			screen.rebuild();
		});
		previous.active = page > 0;
		next.active = page+1 < pages;
		cont = screen.button("gui.cytavo.panel.continue",68,134,170,20,() -> {
			if (!canClose())
				return;
			commit();
			// Events are de-duplicated by name, first occurrence wins, in the order control
			// out-events, control in-events, then out-events of each linked endpoint.
			if (seed) {
				LinkedHashMap<String,ControlEvent> events = new LinkedHashMap<>();
				control.getOutEvents().forEach(name -> events.putIfAbsent(name,ControlEvent.newEvent(name)));
				control.getInEvents().forEach(name -> events.putIfAbsent(name,ControlEvent.newEvent(name)));
				for (PanelEndpoint endpoint : screen.endpoints(control))
					endpoint.outEvents().forEach(name -> events.putIfAbsent(name,ControlEvent.newEvent(name)));
				control.populateDefaultNodes(List.copyOf(events.values()));
				seed = false;
			}
			screen.push(PanelNodeEditors.events(screen,control));
		});
		int index = 0;
		// Only the current page's slice is built, so fields holds at most three boxes; e.g. page 1
		// shows tags four to six.
		for (Map.Entry<BlockPos,String> entry : tags.entrySet().stream().skip(page*3L).limit(3).toList()) {
			BlockPos position = entry.getKey();
			int y = 38+index++*22;
			EditBox field = screen.textBox("gui.cytavo.panel.link_tag",55,y,150,20,entry.getValue());
			fields.put(position,field);
			// Typing updates tags directly without a rebuild, so the box keeps focus while
			// duplicates are rechecked.
			field.setResponder(value -> {
				tags.put(position,value);
				validate();
			});
			screen.button(Component.literal("X"),207,y,18,20,() -> {
				tags.remove(position);
				screen.rebuild();
			});
		}
		validate();
	}

	private void validate() {
		HashMap<String,Integer> counts = new HashMap<>();
		tags.values().forEach(tag -> counts.merge(tag,1,Integer::sum));
		// Only visible fields are recolored; a tag used by two positions turns both red even if
		// one is on another page.
		fields.forEach((position,field) -> field.setTextColor(counts.get(tags.get(position))>1?0xFFFF0000:0xFFFFFFFF));
		// Continuing requires every tag to occur once, the same rule canClose applies through a
		// set size check.
		cont.active = !importing && counts.values().stream().noneMatch(count -> count>1);
	}

	private void commit() {
		LinkedHashMap<String,BlockPos> links = new LinkedHashMap<>();
		// Tags are unique whenever this runs, because both callers check canClose first, so no
		// link is overwritten.
		tags.forEach((position,tag) -> links.put(tag,position));
		control.replaceLinks(links);
	}

	@Override
	public boolean canClose() {
		// Two equal tags shrink the set below the map size, e.g. three positions tagged a, a, b
		// give a set of two.
		return !importing && new HashSet<>(tags.values()).size() == tags.size();
	}

	@Override
	public void close() {
		if (canClose())
			commit();
		PacketWire.sendToServer(new PanelEndpointRequest(EditorSession.of((ControlPanelMenu) screen.getMenu()), PanelEndpointRequest.Mode.RETURN_SCRATCH));
	}

	@Override
	public void tick() {
		ControlPanelMenu menu = (ControlPanelMenu) screen.getMenu();
		// Any non-null result, success or failure, ends the import.
		if (importing && menu.endpointResult() != null)
			importing = false;
		// Accept is only offered when the scratch slot holds a multi-detonator item and no import
		// is running.
		accept.active = !importing && menu.scratch.getItem(0).getItem() instanceof MultiDetonatorItem;
		List<BlockPos> imported = menu.takeImportedLinks();
		if (!imported.isEmpty()) {
			LinkedHashMap<BlockPos,String> merged = new LinkedHashMap<>(tags);
			for (BlockPos position : imported)
				merged.putIfAbsent(position,position.getX()+", "+position.getY()+", "+position.getZ());
			// More than 256 links rejects the whole import and reports a limit failure instead of
			// merging part of it.
			if (merged.size() > 256)
				menu.endpointResult(new EditOutcome.Failure(EditError.LIMIT_EXCEEDED,EditPath.of(EditPath.Field.LINKS)));
			else {
				tags.clear();
				tags.putAll(merged);
				screen.rebuild();
			}
		}
		validate();
	}

	@Override
	public void background(GuiGraphicsExtractor graphics,int mouseX,int mouseY,float partialTick) {
		screen.base(graphics,BACKGROUND);
	}

	@Override
	public void foreground(GuiGraphicsExtractor graphics,int mouseX,int mouseY,float partialTick) {
		MutableComponent title = Component.translatable("gui.cytavo.panel.create_links");
		graphics.text(screen.fontRenderer(),title,screen.left()+138-screen.fontRenderer().width(title)/2,screen.top()+18,0xFF777777,false);
		// Page counter uses the same ceiling formula as init, shown one-based, e.g. "2/3".
		graphics.text(screen.fontRenderer(),page+1+"/"+Math.max(1,(tags.size()+2)/3),screen.left()+144,screen.top()+118,0xFF777777,false);
		if (((ControlPanelMenu) screen.getMenu()).endpointResult() instanceof EditOutcome.Failure failure)
			graphics.text(screen.fontRenderer(),
				Component.translatable(failure.error().translationKey(),failure.path().displayValue()),
				screen.left()+8,screen.top()+164,0xFFAA0000,false);
	}
}
