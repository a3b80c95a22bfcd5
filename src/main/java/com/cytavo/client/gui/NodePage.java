/*
 * Edits one node graph of a control event on a panel page. It draws the graph's nodes, fields,
 * ports and wires inside a clipped 192 by 192 canvas, and turns mouse and key input into
 * selection, dragging, wiring, default-value edits, clipboard actions and palette popups. A single
 * view transform (gridX, gridY, scale) is shared by drawing and by hit testing through worldX and
 * worldY, so both agree on where every port sits. A pending text edit must pass commit before most
 * other actions can proceed, and a failed parse keeps it open. Sub graphs open as child pages that
 * start from this page's view.
 */
package com.cytavo.client.gui;

import com.hbm.util.GameTime;
import com.cytavo.control.Control;
import com.cytavo.control.ControlEvent;
import com.cytavo.control.EditOutcome;
import com.cytavo.control.InputPort;
import com.cytavo.control.NodeConnection;
import com.cytavo.control.NodeSystem;
import com.cytavo.control.PortEdits;
import com.cytavo.control.RuntimeProblem;
import com.cytavo.control.editor.NodeCatalog;
import com.cytavo.control.editor.ValueLiterals;
import com.cytavo.control.nodes.Node;
import com.cytavo.control.nodes.NodeEventBroadcast;
import com.cytavo.control.nodes.NodeFunction;
import com.cytavo.control.nodes.NodeQueryBlock;
import com.cytavo.control.nodes.cursed.NodeBulkQuery;
import com.cytavo.control.types.DataValue;
import com.cytavo.control.types.DataValue.DataType;
import com.cytavo.control.types.DataValueBoolean;
import com.cytavo.control.types.DataValueComposite;
import com.cytavo.control.types.DataValueEnum;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;

final class NodePage implements PanelPage {
	private final ControlPanelScreen screen;
	private final Control control;
	private final ControlEvent event;
	/**
	 * Chooses the "send/" or "receive/" root of graphPath and is passed to NodeCatalog.Context so
	 * the catalog knows which side is being edited.
	 */
	private final boolean sendGraph;
	private final List<ControlEvent> broadcastable;
	private final NodeSystem system;
	/**
	 * Path that runtime problems are matched against, e.g. "send/<event name>" for a top page and
	 * "<parent prefix><node id>" for a child page.
	 */
	private String graphPath;
	/**
	 * graphPath plus a trailing slash, used to match problems in nested graphs without also
	 * matching sibling paths that merely share a name prefix.
	 */
	private String graphPrefix;
	/**
	 * Caches the sub graph path of each NodeFunction node, keyed by identity, so drawNode does not
	 * rebuild the string every frame.
	 */
	private final Map<Node, String> functionGraphPaths = new IdentityHashMap<>();
	private List<RuntimeProblem> runtimeProblems = List.of();
	private final Set<Node> selected = new LinkedHashSet<>();
	/**
	 * Lazily built field rows per node, keyed by identity; portY depends on their count, so
	 * dropping an entry also moves that node's ports on the next frame.
	 */
	private final Map<Node, List<NodeFields.Field>> fields = new IdentityHashMap<>();
	/**
	 * The node whose outline is drawn grey instead of orange; it is only ever a member of selected
	 * or null.
	 */
	private Node active;
	/**
	 * Port a wire is being dragged from, or null; it is re-resolved through PortEdits.currentPort
	 * before use.
	 */
	private NodeConnection<?> connection;
	private NodePopup popup;
	/**
	 * True when the popup lives in world coordinates and moves with the canvas, false when it is
	 * anchored to screen pixels.
	 */
	private boolean popupWorld;
	private Editing editing;
	/**
	 * Set when commit fails to parse the edited text; cleared by any further keystroke, which
	 * turns the text back from red and hides the error tooltip.
	 */
	private boolean invalidNumber;
	private boolean panning;
	private boolean dragging;
	private float gridX;
	private float gridY;
	private float scale = 1;
	private boolean viewInitialized;
	private float mouseX;
	private float mouseY;
	/**
	 * Last seen screen.endpointsRevision(); tick compares against it to know when
	 * endpoint-dependent fields need rebuilding.
	 */
	private long endpointRevision;
	private long messageUntil;
	private Component message;

	NodePage(
			ControlPanelScreen screen,
			Control control,
			ControlEvent event,
			boolean sendGraph,
			List<ControlEvent> broadcastable,
			NodeSystem system
	) {
		this.screen = screen;
		this.control = control;
		this.event = event;
		this.sendGraph = sendGraph;
		// The list is copied so later changes to the caller's list do not change what the catalog
		// offers.
		this.broadcastable = List.copyOf(broadcastable);
		this.system = system;
		graphPath = (sendGraph ? "send/" : "receive/")+event.name;
		graphPrefix = graphPath+"/";
	}

	@Override
	public void init() {
		// Buttons are re-added on every init, and the field cache is cleared so rows are rebuilt
		// against the screen as it is now.
		screen.button("gui.cytavo.control.nodes.back",7,13,30,20,screen::pop);
		screen.button("gui.cytavo.control.nodes.variables",54,13,58,20,() -> screen.openVariables(control));
		fields.clear();
		// Only the first init frames the graph, so returning to this page keeps the user's pan and
		// zoom; child pages arrive with viewInitialized already set and keep their parent's view.
		if (!viewInitialized) {
			frameGraph();
			viewInitialized = true;
		}
		endpointRevision = screen.endpointsRevision();
	}

	/**
	 * Fits the view to the union of all node bounding boxes, skipping boxes with non-finite
	 * corners; with no usable node, left stays infinite and the view is left unchanged.
	 */
	private void frameGraph() {
		double left = Double.POSITIVE_INFINITY, top = left, right = Double.NEGATIVE_INFINITY, bottom = right;
		for (Node node : system.nodes) {
			float[] box = node.getBoundingBox();
			if (!Float.isFinite(box[0]) || !Float.isFinite(box[1]) || !Float.isFinite(box[2]) || !Float.isFinite(box[3]))
				continue;
			left = Math.min(left, box[0]);
			top = Math.min(top, box[1]);
			right = Math.max(right, box[2]);
			bottom = Math.max(bottom, box[3]);
		}
		if (!Double.isFinite(left)) return;
		// Zooms out just enough for the box plus a 20 unit margin to fit the 192 pixel canvas, and
		// never zooms in past 1. E.g. a 364 wide box gives (364+20)/192 = 2, so scale is 2.
		scale = (float)Math.clamp(
				Math.max(1,Math.max((right-left+20)/192,(bottom-top+20)/192)),
				0.25, 2.5
		);
		// Centers the box on the canvas center at screen offset (152, 146): worldX(left+152) =
		// 152*scale + gridX and worldY(top+146) = 146*scale - gridY, which both equal the box
		// center with these values.
		float nextX = (float)((left+right)/2-152*scale);
		float nextY = (float)(146*scale-(top+bottom)/2);
		if (Float.isFinite(nextX) && Float.isFinite(nextY)) {
			gridX = nextX;
			gridY = nextY;
		}
	}

	private NodeCatalog.Context context() {
		return new NodeCatalog.Context(system,event,sendGraph,broadcastable);
	}

	private List<NodeFields.Field> fields(Node node) {
		// The first callback opens the node's sub system as a child page at path prefix+id with
		// the current view; the second drops this node's cached rows so they are rebuilt on the
		// next use.
		return fields.computeIfAbsent(node,current -> NodeFields.create(screen,system,current,() -> {
			NodePage child = new NodePage(screen,control,event,sendGraph,broadcastable,
					system.subSystems.get(current));
			child.graphPath = graphPrefix+current.id();
			child.graphPrefix = child.graphPath+"/";
			child.gridX = gridX;
			child.gridY = gridY;
			child.scale = scale;
			child.viewInitialized = true;
			screen.push(child);
		},() -> fields.remove(current)));
	}

	@Override
	public void tick() {
		// Rebuilds only after the screen reports new endpoints, and then only for the three node
		// kinds whose rows depend on them; fields(node) recreates the removed entries on demand.
		if (endpointRevision == screen.endpointsRevision()) return;
		endpointRevision = screen.endpointsRevision();
		fields.keySet().removeIf(node -> node instanceof NodeQueryBlock
				|| node instanceof NodeEventBroadcast
				|| node instanceof NodeBulkQuery);
	}

	@Override
	public void background(GuiGraphicsExtractor graphics,int mouseX,int mouseY,float partialTick) {
		screen.base(graphics,NodeDraw.BACKGROUND);
		screen.base(graphics,NodeDraw.FRAME);
	}

	/**
	 * Screen to world: offset inside the panel times scale plus the pan. For example, with scale 2
	 * and gridX 10, a pixel 100 to the right of the panel's left edge maps to 210.
	 */
	private float worldX(double screenX) {
		return (float)((screenX-screen.left())*scale+gridX);
	}

	/**
	 * The Y pan is subtracted here, unlike X, so mouseDragged and mouseScrolled update gridY with
	 * the opposite sign to gridX.
	 */
	private float worldY(double screenY) {
		return (float)((screenY-screen.top())*scale-gridY);
	}

	@Override
	public void foreground(GuiGraphicsExtractor graphics,int mouseX,int mouseY,float partialTick) {
		this.mouseX = mouseX;
		this.mouseY = mouseY;
		// Shows only the first problem in this graph or any nested graph, clipped to the strip
		// above the canvas, and remembers it for the hover tooltip.
		runtimeProblems = screen.runtimeProblems(control);
		RuntimeProblem hoveredProblem = null;
		for (RuntimeProblem problem : runtimeProblems)
			if (problem.graph().equals(graphPath) || problem.graph().startsWith(graphPrefix)) {
				graphics.enableScissor(screen.left()+56,screen.top()+36,
						screen.left()+248,screen.top()+49);
				NodeDraw.text(
						graphics,
						screen.fontRenderer(),
						Component.translatable(problem.code().translationKey(),problem.detail()),
						screen.left()+57,screen.top()+38,
						0.7f,0xFFFF5555
				);
				graphics.disableScissor();
				hoveredProblem = problem;
				break;
			}
		long omittedProblems = screen.omittedRuntimeProblems(control);
		// The header shows the add hint unless some problems were omitted, in which case it shows
		// their count in red.
		graphics.centeredText(screen.fontRenderer(),
				omittedProblems == 0
						? Component.translatable("gui.cytavo.control.nodes.add_hint")
						: Component.translatable("gui.cytavo.control.runtime.omitted",Long.toString(omittedProblems)),
				screen.left()+173,screen.top()+20,
				omittedProblems == 0 ? 0xFF777777 : 0xFFFF5555);
		graphics.enableScissor(screen.left()+56,screen.top()+50,screen.left()+248,screen.top()+242);
		drawGrid(graphics);
		if (drawableCanvas()) {
			graphics.pose().pushMatrix();
			// Inverse of worldX and worldY: a world point (wx, wy) lands at left +
			// (wx-gridX)/scale, top + (wy+gridY)/scale, so everything drawn until popMatrix uses
			// world units.
			graphics.pose().translate(screen.left(),screen.top()).scale(1/scale,1/scale).translate(-gridX,gridY);
			float wx = worldX(mouseX), wy = worldY(mouseY);
			// The canvas is drawn at 1/scale, so a world width of 3*scale/guiScale comes out as
			// 3/guiScale GUI units, about 3 framebuffer pixels at any zoom.
			float width = 3*scale/Minecraft.getInstance().getWindow().getGuiScale();
			for (Node node : system.nodes)
				for (NodeConnection<?> input : node.inputs) {
					// Wires are drawn from each connected input back to its source, so an output
					// with several targets gets one line per target.
					NodeConnection<?> source = ((InputPort<?>)input).sourcePort();
					if (source == null || !input.drawsLine()) continue;
					if (!drawableLine(portX(input),portY(input),portX(source),portY(source))) continue;
					NodeDraw.line(graphics,portX(input),portY(input),portX(source),portY(source),width,-1);
				}
			if (connection != null)
				connection = PortEdits.currentPort(connection);
			if (connection != null) {
				// The loose end snaps to an eligible port under the cursor, otherwise it follows
				// the mouse.
				NodeConnection<?> target = portAt(wx,wy,connection);
				float ex = target==null?wx:portX(target), ey = target==null?wy:portY(target);
				if (drawableLine(portX(connection),portY(connection),ex,ey))
					NodeDraw.line(graphics,portX(connection),portY(connection),ex,ey,width,-1);
			}
			for (Node node : system.nodes)
				if (drawableNode(node)) drawNode(graphics,node,wx,wy);
			if (popup != null && popupWorld)
				popup.render(graphics,screen.fontRenderer(),wx,wy);
			graphics.pose().popMatrix();
		}
		graphics.disableScissor();
		// A screen-space popup is drawn after the scissor is disabled, so it may extend past the
		// canvas; a world popup was drawn inside the clip.
		if (popup != null && !popupWorld) popup.render(graphics,screen.fontRenderer(),mouseX,mouseY);
		// Tooltips are exclusive, in this order: parse error of the open edit, the hovered problem
		// line, then a timed message.
		if (invalidNumber && editing != null)
			NodeDraw.tooltip(graphics,screen.fontRenderer(),List.of(Component.translatable(
					"gui.cytavo.control.nodes.invalid_number",editing.text.source())),mouseX+6,mouseY+6,0.5f);
		else if (hoveredProblem != null && NodeDraw.inside(mouseX,mouseY,
				screen.left()+56,screen.top()+36,screen.left()+248,screen.top()+49)) {
			// A negative receiverIndex means the problem has no receiver, so the shorter location
			// text is used.
			Component location = hoveredProblem.receiverIndex() < 0
					? Component.translatable("gui.cytavo.control.runtime.location",
					hoveredProblem.graph(),hoveredProblem.event(),hoveredProblem.nodeId())
					: Component.translatable("gui.cytavo.control.runtime.receiver_location",
					hoveredProblem.graph(),hoveredProblem.event(),hoveredProblem.receiverIndex(),
					hoveredProblem.nodeId());
			NodeDraw.tooltip(graphics,screen.fontRenderer(),List.of(Component.translatable(
					hoveredProblem.code().translationKey(),hoveredProblem.detail()),location),
					mouseX+6,mouseY+6,0.5f);
		} else if (message != null && GameTime.now() < messageUntil)
			NodeDraw.tooltip(graphics,screen.fontRenderer(),List.of(message),mouseX+6,mouseY+6,0.5f);
	}

	private void drawGrid(GuiGraphicsExtractor graphics) {
		if (!validView()) return;
		// Finds where the 256 unit grid tile starts relative to the canvas corner. Java's % keeps
		// the dividend's sign, so negative offsets are wrapped back into 0..256.
		double offsetX = (gridX%256.0+56.0*scale)%256.0;
		double offsetY = (-(double)gridY%256.0+50.0*scale)%256.0;
		if (offsetX < 0) offsetX += 256;
		if (offsetY < 0) offsetY += 256;
		float startX = screen.left()+56-(float)(offsetX/scale);
		float startY = screen.top()+50-(float)(offsetY/scale);
		float tilesize = 256/scale;
		// Enough tiles to cover 192 pixels at 256/scale pixels each, plus one for the partial tile
		// at the edge; e.g. at scale 2.5, ceil(480/256)+1 = 3 per axis.
		int cols = (int)Math.ceil(192.0*scale/256.0)+1;
		int rows = (int)Math.ceil(192.0*scale/256.0)+1;
		for (int ix = 0; ix < cols; ix++)
			for (int iy = 0; iy < rows; iy++) {
				graphics.pose().pushMatrix();
				graphics.pose().translate(
						startX+ix*tilesize,
						startY+iy*tilesize)
						.scale(1/scale,1/scale);
				graphics.blit(RenderPipelines.GUI_TEXTURED,NodeDraw.GRID,0,0,0,0,256,256,256,256,0xFF333333);
				graphics.pose().popMatrix();
			}
	}


	/**
	 * The view is usable only when finite and inside the zoom range that mouseScrolled allows;
	 * drawing is skipped otherwise.
	 */
	private boolean validView() {
		return Float.isFinite(gridX) && Float.isFinite(gridY) && Float.isFinite(scale) && scale >= 0.25f && scale <= 2.5f;
	}

	private boolean drawableCanvas() {
		return validView() && Float.isFinite((float)((double)gridX/scale)) && Float.isFinite((float)((double)gridY/scale));
	}

	/**
	 * Checks each value the transform will produce for a point, so a huge position cannot turn
	 * into an infinite coordinate in the pose matrix.
	 */
	private boolean drawablePoint(float x,float y) {
		return Float.isFinite(x) && Float.isFinite(y)
				&& Float.isFinite((float)((double)x/scale))
				&& Float.isFinite((float)((double)y/scale))
				&& Float.isFinite((float)(((double)x-gridX)/scale))
				&& Float.isFinite((float)(((double)y+gridY)/scale));
	}

	/**
	 * The canvas rectangle in world units is worldX and worldY applied to its corners (56,50) and
	 * (248,242); overlapping boxes count as visible.
	 */
	private boolean visibleBounds(double left,double top,double right,double bottom) {
		double viewLeft = gridX+56.0*scale;
		double viewTop = 50.0*scale-gridY;
		double viewRight = gridX+248.0*scale;
		double viewBottom = 242.0*scale-gridY;
		return right >= viewLeft && left <= viewRight && bottom >= viewTop && top <= viewBottom;
	}

	private boolean drawableNode(Node node) {
		float[] box = node.getBoundingBox();
		return drawablePoint(box[0],box[1]) && drawablePoint(box[2],box[3])
				&& visibleBounds(box[0],box[1],box[2],box[3]);
	}

	private boolean drawableLine(float ax,float ay,float bx,float by) {
		// The length check keeps the line's extent finite after scaling, even when both ends are
		// finite.
		return drawablePoint(ax,ay) && drawablePoint(bx,by)
				&& Float.isFinite((float)(Math.hypot((double)bx-ax,(double)by-ay)/scale))
				&& visibleBounds(Math.min(ax,bx),Math.min(ay,by),Math.max(ax,bx),Math.max(ay,by));
	}

	private void drawNode(GuiGraphicsExtractor graphics,Node node,float mouseX,float mouseY) {
		boolean error = false;
		// Only function nodes get a sub graph path; other nodes match problems by id alone.
		String functionPath = node instanceof NodeFunction
				? functionGraphPaths.computeIfAbsent(node,n -> graphPrefix+n.id())
				: null;
		for (RuntimeProblem problem : runtimeProblems) {
			String problemGraph = problem.graph();
			// A function node is marked when a problem lies in its sub graph or deeper. The '/'
			// check stops "send/x/12" from matching function path "send/x/1".
			if (problemGraph.equals(graphPath) && problem.nodeId().equals(node.id())
					|| functionPath != null && problemGraph.startsWith(functionPath)
					&& (problemGraph.length() == functionPath.length()
					|| problemGraph.charAt(functionPath.length()) == '/')) {
				error = true;
				break;
			}
		}
		// Errors take colour precedence over selection. The outline is three atlas pieces drawn
		// half a unit larger than the body pieces below them.
		if (error || selected.contains(node)) {
			int outlineColor = error ? 0xFFFF5555
					: active == node ? NodeDraw.color(0.7f,0.7f,0.7f,1)
					: NodeDraw.color(1,0.5f,0.1f,1);
			NodeDraw.atlas(graphics,node.posX()-0.5f,node.posY()-0.5f,41,7,0,112,80,12,outlineColor);
			NodeDraw.atlas(graphics,node.posX()-0.5f,node.posY()+6,41,node.size()+0.5f,0,124,80,2,outlineColor);
			NodeDraw.atlas(graphics,node.posX()-0.5f,node.posY()+6+node.size(),41,1.5f,0,126,80,2,outlineColor);
		}
		NodeDraw.atlas(graphics,node.posX(),node.posY(),40,6,0,0,80,12,-1);
		NodeDraw.atlas(graphics,node.posX(),node.posY()+6,40,node.size(),0,12,80,2,-1);
		NodeDraw.atlas(graphics,node.posX(),node.posY()+6+node.size(),40,1,0,14,80,2,-1);
		NodeCatalog.Category category = NodeCatalog.get(node.type()).category;
		NodeDraw.atlas(graphics,node.posX(),node.posY()+1,40,5,0,16,80,10,NodeDraw.color(category.red,
				category.green,category.blue,1));
		NodeDraw.text(graphics,screen.fontRenderer(),NodeLabels.title(node),
				node.posX()+2,node.posY()+1.5f,0.5f,0xFF2F2F2F);
		List<NodeFields.Field> nodeFields = fields(node);
		for (int index = 0; index < nodeFields.size(); index++)
			drawField(graphics,node,nodeFields.get(index),index,mouseX,mouseY);
		for (NodeConnection<?> output : node.outputs)drawPort(graphics,output,mouseX,mouseY);
		for (NodeConnection<?> input : node.inputs)drawPort(graphics,input,mouseX,mouseY);
	}

	private void drawField(GuiGraphicsExtractor graphics,Node node,
						   NodeFields.Field field,int index,float mouseX,float mouseY) {
		// Field rows are 8 units apart, starting 8 below the node's top; mouseClicked hit tests
		// them from 7 to 13 below each row start.
		float y = node.posY()+index*8+8;
		if (field.kind() == NodeFields.Kind.TEXT) {
			NodeDraw.atlas(graphics,node.posX()-2,y-1,40,6,0,26,80,12,0xFF999999);
			if (editing != null && editing.field == field)
				drawEditing(graphics,node.posX(),y);
			else {
				NodeDraw.text(graphics,screen.fontRenderer(),field.label(),
						node.posX()+4.4f,y+0.4f,0.4f,0xFFAFAFAF);
				// Text values are cut to five code points so they fit beside the label; the full
				// text is only seen while editing.
				Component value = Component.literal(shortValue(field.value()));
				NodeDraw.text(graphics,screen.fontRenderer(),value,
						node.posX()+35.6f-screen.fontRenderer().width(value)*0.4f,
						y+0.4f,0.4f,0xFFAFAFAF);
			}
			return;
		}
		NodeDraw.atlas(graphics,node.posX()+4,y,32,6,0,114,78,12,-1);
		NodeDraw.text(graphics,screen.fontRenderer(),field.label(),
				node.posX()+19.05f-screen.fontRenderer().width(field.label())*0.175f,
				y+1.75f,0.35f,0xFF5F5F5F);
		if (field.kind() == NodeFields.Kind.DROPDOWN)
			arrow(graphics,node.posX()+31.5f,y+2.5f);
	}

	private void arrow(GuiGraphicsExtractor graphics,float x,float y) {
		// Draws "^" at half size, rotated by pi about its own center, to get a downward arrow.
		float centerX = x+screen.fontRenderer().width("^")*0.4f;
		float centerY = y+9*0.2f;
		graphics.pose().pushMatrix();
		graphics.pose().translate(centerX,centerY).scale(0.5f,0.5f).rotate((float)Math.PI)
				.translate(-centerX,-centerY);
		NodeDraw.text(graphics,screen.fontRenderer(),Component.literal("^"),x,y,1,0xFF5F5F5F);
		graphics.pose().popMatrix();
	}

	private void drawPort(GuiGraphicsExtractor graphics,NodeConnection<?> port,float mouseX,float mouseY) {
		float x = portX(port)-2;
		float y = portY(port)-2;
		float red = port.type.red();
		float green = port.type.green();
		float blue = port.type.blue();
		NodeDraw.atlas(graphics,x,y,4,4,80,0,8,8,NodeDraw.color(red,green,blue,1));
		// Only unconnected, non-composite inputs show an inline default value; connected inputs
		// take their value from the wire.
		boolean editable = port.isInput
				&& port.type != DataType.COMPOSITE
				&& port.sourceNode() == null;
		if (editable) {
			if (port.type == DataType.ENUM) {
				NodeDraw.atlas(graphics,port.parent.posX()+4,y,32,6,0,114,78,12,-1);
				Component value = Component.literal(port.defaultValue().toString());
				NodeDraw.text(graphics,screen.fontRenderer(),value,
						port.parent.posX()+19.05f-screen.fontRenderer().width(value)*0.175f,
						y+1.75f,0.35f,0xFF5F5F5F);
				arrow(graphics,port.parent.posX()+31.5f,y+2.5f);
				return;
			}
			int colr = NodeDraw.inside(
					mouseX,mouseY,
					port.parent.posX()+3,y-1,
					port.parent.posX()+37,y+5
					)?-1:0xFF999999;
			NodeDraw.atlas(graphics,x,y-1,40,6,0,26,80,12,colr);
		}
		if (editing != null && editing.port == port) {
			drawEditing(graphics,port.parent.posX(),y);
			return;
		}
		Component name = NodeLabels.port(port);
		NodeDraw.text(graphics,screen.fontRenderer(),name,port.isInput?x+6.4f:x-(screen.fontRenderer().width(name)+1)*0.4f,
				y+0.4f,0.4f,port.isInput?0xFFAFAFAF:0xFF2F2F2F);
		if (editable) {
			Component value = Component.literal(shortValue(port.defaultValue().toString()));
			// Generic ports anchor their value further left to leave room for the type arrow drawn
			// at posX+34.
			float defaultValueAnchorRight =
					port.type == DataType.GENERIC
					? 31:37.6f;
			NodeDraw.text(graphics,screen.fontRenderer(),value,
					x+defaultValueAnchorRight-screen.fontRenderer().width(value)*0.4f,y+0.4f,0.4f,0xFFAFAFAF);
			if (port.type == DataType.GENERIC)
				arrow(graphics,port.parent.posX()+34,y+2.5f);
		}
	}

	private static String shortValue(String value) {
		// Counts code points rather than chars so a surrogate pair is never split. E.g.
		// "temperature" becomes "tempe", and "abc" is kept as is.
		return value.codePointCount(0,value.length()) > 5
				? value.substring(0,value.offsetByCodePoints(0,5))
				: value;
	}

	private void drawEditing(GuiGraphicsExtractor graphics,float x,float y) {
		String value = editing.text.source();
		int caret = editing.text.caret();
		float before = screen.fontRenderer().width(value.substring(0,caret))*0.4f;
		// Scrolls the text left once the caret passes 29 units, keeping the caret inside the 34
		// unit clip box.
		float visibleStart = Math.max(0,before-29);
		graphics.enableScissor((int)(x+3),(int)(y-1),
				(int)(x+37),(int)(y+6));
		if (editing.text.hasSelection()) {
			float selectionStart = screen.fontRenderer().width(value.substring(0,editing.text.selectionStart()))*0.4f;
			float selectionEnd = screen.fontRenderer().width(value.substring(0,editing.text.selectionEnd()))*0.4f;
			NodeDraw.fill(graphics,x+4.4f+selectionStart-visibleStart,y,selectionEnd-selectionStart,4,0x66389EDE);
		}
		NodeDraw.text(graphics,screen.fontRenderer(),Component.literal(value),
				x+4.4f-visibleStart,y+0.4f,0.4f,invalidNumber?0xFFFF5555:0xFFAFAFAF);
		// The caret blinks and is visible when the tick count mod 20 is 11 to 19.
		if (GameTime.ticks() % 20 > 10)
			NodeDraw.fill(graphics,x+4.4f+before-visibleStart,y+3.2f,2.4f,0.4f,0xFFAFAFAF);
		graphics.disableScissor();
	}

	private float portX(NodeConnection<?> port) {
		return port.parent.posX()+(port.isInput?0:40);
	}

	private float portY(NodeConnection<?> port) {
		int fieldCount = fields(port.parent).size();
		// Outputs are listed first, then inputs, all below the field rows. E.g. one field, two
		// outputs and input index 1 give posY+8+16+8+10 = posY+42.
		return port.parent.posY()+fieldCount*8+(port.isInput?port.parent.outputs.size()*8:0)+port.index*8+10;
	}

	private NodeConnection<?> portAt(float mouseX,float mouseY,NodeConnection<?> dragged) {
		// Scans nodes from last to first, the reverse of drawing order, so the topmost node wins;
		// within a node, inputs are tested before outputs, each with a 4 by 4 box.
		for (int index = system.nodes.size()-1; index >= 0; index--) {
			Node node = system.nodes.get(index);
			for (NodeConnection<?> input : node.inputs)
				if (eligible(input,dragged) && NodeDraw.inside(mouseX,mouseY,
						portX(input)-2,portY(input)-2,portX(input)+2,portY(input)+2))
					return input;
			for (NodeConnection<?> output : node.outputs)
				if (eligible(output,dragged) && NodeDraw.inside(mouseX,mouseY,
						portX(output)-2,portY(output)-2,portX(output)+2,portY(output)+2))
					return output;
		}
		return null;
	}

	/**
	 * With no drag every port qualifies. Otherwise the candidate must be on another node, face the
	 * opposite way and have its input side accept the other side's value type.
	 */
	private static boolean eligible(NodeConnection<?> candidate,NodeConnection<?> dragged) {
		if (dragged == null) return true;
		dragged = PortEdits.currentPort(dragged);
		if (dragged == null) return false;
		if (candidate.parent == dragged.parent || candidate.isInput == dragged.isInput) return false;
		return candidate instanceof InputPort<?> input
				? input.accepts(dragged.valueType)
				: dragged instanceof InputPort<?> draggedInput && draggedInput.accepts(candidate.valueType);
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent mouse,boolean doubleClick) {
		// Outside the canvas, a pending edit is committed and the click is consumed only when that
		// commit fails; otherwise the click passes on to the screen.
		if (!insideCanvas(mouse.x(),mouse.y()))
			return editing != null && !commit();
		float wx = worldX(mouse.x()), wy = worldY(mouse.y());
		if (popup != null) {
			float checkX = popupWorld ? wx : (float)mouse.x();
			float checkY = popupWorld ? wy : (float)mouse.y();
			// Clicks inside the popup go to it, and it closes when the option reports it is done;
			// a click elsewhere closes it and then goes on as a normal canvas click.
			if (popup.contains(checkX,checkY)) {
				if (popup.click(checkX,checkY)) popup = null;
				return true;
			}
			popup = null;
		}
		// A text edit that fails to parse swallows the click, so the user stays in the invalid
		// field.
		if (!commit()) return true;
		if (mouse.button() == 2) {
			panning = true;
			return true;
		}
		if (mouse.button() == 3) {
			palette((float)mouse.x(),(float)mouse.y());
			return true;
		}
		if (mouse.button() != 1) return false;
		for (int index = system.nodes.size()-1; index >= 0; index--) {
			Node node = system.nodes.get(index);
			List<NodeFields.Field> nodeFields = fields(node);
			for (int field = 0; field < nodeFields.size(); field++) {
				float y = node.posY()+field*8+7;
				if (!NodeDraw.inside(wx,wy,node.posX()+3,y,node.posX()+37,y+6))continue;
				NodeFields.Field target = nodeFields.get(field);
				switch (target.kind()) {
					case BUTTON -> target.action().run();
					case DROPDOWN -> open(target.options(),node.posX()+4,y+7);
					case TEXT -> startEdit(node,null,target,target.value());
				}
				return true;
			}
		}
		NodeConnection<?> port = portAt(wx,wy,null);
		if (port != null) {
			// Grabbing a connected input detaches its wire and keeps dragging from the port
			// PortEdits.disconnect returns, which allows re-routing an existing link.
			connection = port.isInput&&port.sourceNode()!=null
					? PortEdits.disconnect(port)
					: port;
			return true;
		}
		for (int nodeIndex = system.nodes.size()-1; nodeIndex >= 0; nodeIndex--) {
			Node node = system.nodes.get(nodeIndex);
			for (NodeConnection<?> input : node.inputs) {
				float y = portY(input);
				if (input.sourceNode() != null) continue;
				if (input.type == DataType.COMPOSITE)
					continue;
				if (!NodeDraw.inside(wx,wy,node.posX()+3,y-3,node.posX()+37,y+3))continue;
				// The right end of a generic input (from posX+31) opens the type choice; the rest
				// of the row edits the value.
				if (input.type == DataType.GENERIC && wx>=node.posX()+31) {
					open(NodeFields.defaultTypeOptions(input),node.posX()+4,y+4);
					return true;
				} else if (input.defaultValue() instanceof DataValueEnum<?> enumeration) {
					List<NodePopup.Option> options = new ArrayList<>();
					for (Enum<?> value : enumeration.enumClass().getEnumConstants())
						options.add(new NodePopup.Option(Component.literal(value.name()),
								() -> PortEdits.setDefault(input,enumValue(value))));
					open(options,node.posX()+4,y+4);
				} else if (input.defaultValue() instanceof DataValueBoolean booleanValue)
					PortEdits.setDefault(input,new DataValueBoolean(!booleanValue.value()));
				else if (!(input.defaultValue() instanceof DataValueComposite))
					startEdit(node,input,null,input.defaultValue().toString());
				return true;
			}
			float[] box = node.getBoundingBox();
			if (NodeDraw.inside(wx,wy,box[0],box[1],box[2],box[3])) {
				// Shift toggles membership without starting a drag. A plain click on an already
				// selected node keeps the whole selection so the group can be moved together.
				if (mouse.hasShiftDown()) {
					if (!selected.remove(node)) selected.add(node);
				} else if (!selected.contains(node)) {
					selected.clear();
					selected.add(node);
				}
				active = selected.contains(node)?node:null;
				dragging = !mouse.hasShiftDown();
				return true;
			}
		}
		// Clicking empty canvas deselects everything.
		selected.clear();
		active = null;
		return true;
	}

	/**
	 * The unchecked cast binds a concrete enum type variable so DataValueEnum.of can take a
	 * constant known only as Enum<?>.
	 */
	@SuppressWarnings("unchecked")
	private static <E extends Enum<E>> DataValue enumValue(Enum<?> value) {
		return DataValueEnum.of((E)value);
	}

	private void open(List<NodePopup.Option> options,float x,float y) {
		popupWorld = true;
		// World-space popup, given the canvas corners in world units as its bounds.
		popup = new NodePopup(x,y,32,
				worldX(screen.left()+56),worldY(screen.top()+50),
				worldX(screen.left()+248),worldY(screen.top()+242),options);
	}

	private void startEdit(Node node,NodeConnection<?> port,NodeFields.Field field,String value) {
		IC10TextBuffer text = new IC10TextBuffer(value);
		// Places the caret as the End key does without shift, before editing starts.
		text.end(false,true);
		editing = new Editing(node,port,field,text);
		invalidNumber = false;
	}

	private boolean commit() {
		if (editing == null) return true;
		String value = editing.text.source();
		if (editing.port != null) {
			NodeConnection<?> port = editing.port;
			// Generic ports parse against the type of their current default value, since the port
			// itself names no concrete type.
			DataType expectedType = port.type == DataType.GENERIC ?
					port.defaultValue().getType() : port.type;
			DataValue parsed = ValueLiterals.parse(expectedType,value);
			if (parsed == null) {
				invalidNumber = true;
				return false;
			}
			PortEdits.setDefault(port,parsed);
		} else {
			NodeFields.Field field = editing.field;
			// editing is cleared before the callback so anything the callback triggers sees no
			// edit in progress.
			editing = null;
			field.changed().accept(value);
		}
		editing = null;
		invalidNumber = false;
		return true;
	}

	private void palette(float screenX,float screenY) {
		// A failed commit keeps the edit open and opens no menu.
		if (!commit()) return;
		float x = worldX(screenX);
		float y = worldY(screenY);
		List<NodePopup.Option> root = new ArrayList<>();
		if (NodeClipboard.available(context()))
			root.add(new NodePopup.Option(Component.translatable(
					"gui.cytavo.control.nodes.paste"),() -> paste(x,y)));
		for (NodeCatalog.Category category : NodeCatalog.Category.values()) {
			List<NodePopup.Option> entries = new ArrayList<>();
			for (NodeCatalog.Entry entry : NodeCatalog.available(context(),category))
					entries.add(new NodePopup.Option(entry.title(),() -> {
						// A new node becomes the only selected node and the active one.
						Node node = entry.create(context(),x,y);
						system.addNode(node);
						selected.clear();
						selected.add(node);
						active = node;
					}));
			// Categories with no available entries are left out of the menu.
			if (!entries.isEmpty())
				root.add(new NodePopup.Option(category.title(),entries));
		}
		popupWorld = false;
		// The palette lives in screen space, bounded by the canvas, unlike field dropdowns.
		popup = new NodePopup(screenX,screenY,32,
				screen.left()+56,screen.top()+50,
				screen.left()+248,screen.top()+242,root);
	}

	private void paste(float x,float y) {
		NodeClipboard.PasteResult result = NodeClipboard.pasteScoped(
				context(),graphPath,screen::ownsPendingMove,x,y);
		if (result.outcome() instanceof EditOutcome.Failure failure) {
			screen.showEditFailure(failure);
			return;
		}
		List<Node> pasted = result.nodes();
		// An empty result that is not a failure means nothing could be pasted here, shown as a two
		// second message.
		if (pasted.isEmpty()) {
			message = Component.translatable("gui.cytavo.control.nodes.paste_incompatible");
			messageUntil = GameTime.millis()+2000;
			return;
		}
		selected.clear();
		selected.addAll(pasted);
		active = pasted.getLast();
	}

	@Override
	public boolean mouseDragged(MouseButtonEvent mouse,double dragX,double dragY) {
		if (panning) {
			// Panning moves the view against the drag, scaled to world units. At scale 2, dragging
			// 10 pixels right lowers gridX by 20, so the content follows the mouse.
			gridX -= dragX*scale;
			gridY += dragY*scale;
			return true;
		}
		if (dragging) {
			// Moves every selected node by the drag converted to world units, not only the node
			// that was clicked.
			for (Node node : selected)
				node.setPosition((float)(node.posX()+dragX*scale),(float)(node.posY()+dragY*scale));
			return true;
		}
		// While a wire is being dragged the event is consumed; foreground draws the loose end at
		// the cursor.
		return connection != null;
	}

	@Override
	public boolean mouseReleased(MouseButtonEvent mouse) {
		if (connection != null && mouse.button() == 1) {
			connection = PortEdits.currentPort(connection);
			if (connection == null) return true;
			NodeConnection<?> target = portAt(worldX(mouse.x()),worldY(mouse.y()),connection);
			if (target != null) {
				// Orients the pair, since the drag may start at either end, then clears any wire
				// on the input before linking it to the output.
				NodeConnection<?> input = connection.isInput ? connection : target;
				NodeConnection<?> output = connection.isInput ? target : connection;
				PortEdits.disconnect(input);
				PortEdits.connect(input,output.parent,output.index,true);
			}
			// The drag ends here whether or not a target was found.
			connection = null;
			return true;
		}
		// Reports the release as handled only if it ends a pan or drag this page started; both
		// flags reset on their own button either way.
		boolean handled = mouse.button() == 2 && panning || mouse.button() == 1 && dragging;
		if (mouse.button() == 2) panning = false;
		if (mouse.button() == 1) dragging = false;
		return handled;
	}

	@Override
	public boolean mouseScrolled(double mouseX,double mouseY,double scrollX,double scrollY) {
		// A popup under the cursor takes the scroll before the canvas zooms.
		if (popup != null && popup.scroll(popupWorld?worldX(mouseX):(float)mouseX,
				popupWorld?worldY(mouseY):(float)mouseY,scrollY))return true;
		if (!insideCanvas(mouseX,mouseY)) return false;
		float previousScale = scale;
		// Each scroll step changes scale by 9 percent of itself, kept within 0.25 to 2.5.
		scale = Math.clamp((float)(scale-scrollY*scale*0.09),0.25f,2.5f);
		// Keeps the world point under the cursor fixed. E.g. 100 pixels in, scale going from 1 to
		// 0.91 and gridX 0 give gridX 9, and 100*0.91+9 = 100 as before.
		gridX = (float)(gridX+(mouseX-screen.left())*(previousScale-scale));
		gridY = (float)(gridY-(mouseY-screen.top())*(previousScale-scale));
		return true;
	}

	@Override
	public boolean keyPressed(KeyEvent input) {
		if (editing != null) {
			// Escape throws the edit away without applying it; Enter tries commit and leaves the
			// edit open if parsing fails.
			if (input.isEscape()) {
				editing = null;
				invalidNumber = false;
				return true;
			}
			if (input.isConfirmation()) {
				commit();
				return true;
			}
			IC10TextBuffer text = editing.text;
			if (input.isSelectAll()) text.selectAll();
			else if (input.isCopy())
				Minecraft.getInstance().keyboardHandler.setClipboard(text.selection());
			else if (input.isCut()) {
				Minecraft.getInstance().keyboardHandler.setClipboard(text.selection());
				if (text.hasSelection()) text.insert("",false);
			} else if (input.isPaste())
				text.insert(Minecraft.getInstance().keyboardHandler.getClipboard()
						.replace('\n',' ').replace('\r',' '),false);
			else if (input.isLeft()) text.horizontal(-1,input.hasShiftDown(),input.hasControlDownWithQuirk());
			else if (input.isRight()) text.horizontal(1,input.hasShiftDown(),input.hasControlDownWithQuirk());
			else if (input.key() == InputConstants.KEY_HOME) text.home(input.hasShiftDown(),true); // Home
			else if (input.key() == InputConstants.KEY_END) text.end(input.hasShiftDown(),true); // End
			else if (input.key() == InputConstants.KEY_BACKSPACE) text.backspace(input.hasControlDownWithQuirk()); // Backspace
			else if (input.key() == InputConstants.KEY_DELETE) text.delete(input.hasControlDownWithQuirk()); // Delete
			else if (input.hasControlDownWithQuirk() && input.key() == InputConstants.KEY_Z) text.undo(input.hasShiftDown()); // Z
			else if (input.hasControlDownWithQuirk() && input.key() == InputConstants.KEY_Y) text.undo(true); // Y
			// While editing, every key is consumed so the page shortcuts below cannot fire, and
			// any key clears the parse error.
			invalidNumber = false;
			return true;
		}
		if (input.isEscape()) {
			if (popup != null) popup = null;
			else screen.pop();
			return true;
		}
		// Shift+A
		if (input.key() == InputConstants.KEY_A && input.hasShiftDown() && !input.hasControlDownWithQuirk()) {
			// Opens the palette at the mouse, or at the canvas center when the mouse is outside
			// it.
			float x = insideCanvas(mouseX,mouseY) ? mouseX : screen.left()+152;
			float y = insideCanvas(mouseX,mouseY) ? mouseY : screen.top()+146;
			palette(x,y);
			return true;
		}
		if (input.isSelectAll()) {
			selected.clear();
			selected.addAll(system.nodes);
			active = system.nodes.isEmpty()?null:system.nodes.getLast();
			return true;
		}
		if (input.isCopy() || input.isCut()) {
			// Cut passes the editor session id and this graph's path; local nodes are removed only
			// after a successful cut.
			EditOutcome outcome = input.isCut()
					? NodeClipboard.cut(context(),selected,screen.editorSession().id(),graphPath)
					: NodeClipboard.copy(context(),selected);
			if (outcome instanceof EditOutcome.Failure failure) {
				screen.showEditFailure(failure);
				return true;
			}
			if (input.isCut()) removeSelected();
			return true;
		}
		if (input.isPaste()) {
			paste(worldX(mouseX),worldY(mouseY));
			return true;
		}
		// Delete or X
		if (input.key() == InputConstants.KEY_DELETE || input.key() == InputConstants.KEY_X) {
			removeSelected();
			return true;
		}
		return false;
	}

	private void removeSelected() {
		// Removes nodes from the system and drops their cached rows and paths, then resets wire,
		// popup and selection state so nothing still points at a removed node.
		for (Node node : List.copyOf(selected)) {
			system.removeNode(node);
			fields.remove(node);
			functionGraphPaths.remove(node);
		}
		selected.clear();
		active = null;
		connection = null;
		popup = null;
	}

	@Override
	public boolean charTyped(CharacterEvent input) {
		// Without an open edit, typed characters are left for other handlers.
		if (editing == null || !input.isAllowedChatCharacter()) return false;
		editing.text.insert(input.codepointAsString(),true);
		invalidNumber = false;
		return true;
	}

	private boolean insideCanvas(double x,double y) {
		return NodeDraw.inside(x,y,screen.left()+56,screen.top()+50,screen.left()+248,screen.top()+242);
	}

	@Override
	public boolean canClose() {return commit();}

	@Override
	public void close() {
		// If the pending edit does not parse, close stops here and keeps the page's interaction
		// state.
		if (!commit()) return;
		connection = null;
		popup = null;
		dragging = false;
		panning = false;
	}

	/**
	 * Exactly one of port and field is set: port for an input's default value, field for a text
	 * field row.
	 */
	private record Editing(Node node,NodeConnection<?> port,NodeFields.Field field,IC10TextBuffer text) {}
}
