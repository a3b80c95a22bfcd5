/*
 * An editor page for an IC10 script node. It edits a local text buffer that starts as a copy of
 * the node's program source. Syntax colouring, label and alias sets and scroll metrics are
 * recomputed from that buffer, and are cached against its revision number. Mouse and key events
 * edit the buffer, select text, scroll and show completion or hover help. A toggle swaps the
 * editor for a debugger view, which asks the server for a snapshot through the menu and lists it
 * as text rows. On close, changed source that passes the byte-length check is written back to the
 * node. Layout uses 3 px per character column, 6 px per row and 31 visible rows.
 */
package com.cytavo.client.gui;

import com.hbm.packet.PacketWire;
import com.hbm.util.GameTime;
import com.cytavo.control.EditOutcome;
import com.cytavo.control.EditorSession;
import com.cytavo.control.NodeSystem;
import com.cytavo.control.PanelFormatException;
import com.cytavo.control.ic10.IC10;
import com.cytavo.control.ic10.IC10DebugSnapshot;
import com.cytavo.control.ic10.IC10Program;
import com.cytavo.control.ic10.IC10Source;
import com.cytavo.control.ic10.IC10State;
import com.cytavo.control.ic10.IC10Token;
import com.cytavo.control.ic10.ScriptValue;
import com.cytavo.control.ic10.ScriptValueConversions;
import com.cytavo.control.nodes.NodeIC10;
import com.cytavo.control.types.DataValueFormatException;
import com.cytavo.inventory.container.ControlPanelMenu;
import com.cytavo.packet.PanelDebuggerRequest;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;

final class IC10Page implements PanelPage {
    /**
     * A coloured run of text. Its column counts every character before it on the line, whitespace
     * included.
     */
    private record Span(int column, String text, int color) {}
    /**
     * The token at a row and column. Index counts non-whitespace tokens, so 0 is the operation.
     * Start is the token's first column, prefix is the part of the text left of the column, and
     * operation is the line's first token.
     */
    private record Word(int index, int start, String text, String prefix, String operation) {}

    private final ControlPanelScreen screen;
    private final NodeIC10 node;
    private final IC10TextBuffer code;
    /**
     * Names gathered from the whole source at the last syntax refresh. Labels include names
     * declared with "define". Both sets feed argument colouring and completion.
     */
    private final Set<String> labels = new HashSet<>();
    private final Set<String> aliases = new HashSet<>();
    /**
     * One span list per buffer line. Drawing indexes this by row, so it must be rebuilt after
     * every edit and before it is read.
     */
    private final List<List<Span>> painted = new ArrayList<>();
    /**
     * Buffer revisions at which the spans and validSource were last computed. A differing revision
     * forces recomputation.
     */
    private int syntaxRevision = -1;
    private int validationRevision = -1;
    private boolean validSource = true;
    /**
     * Scroll positions as fractions from 0 to 1 of the scrollable range.
     */
    private double scrollX;
    private double scrollY;
    /**
     * How many 6-px steps the content overflows the viewport. One horizontal unit is two character
     * columns.
     */
    private int horizontalUnits;
    private int verticalUnits;
    /**
     * Thumb lengths in pixels. They start at the full track lengths of 178 and 188.
     */
    private int thumbX = 178;
    private int thumbY = 188;
    private int mouseX;
    private int mouseY;
    private boolean focused;
    /**
     * True while a left-drag that began in the text area extends the selection.
     */
    private boolean selecting;
    private boolean horizontalDrag;
    private boolean verticalDrag;
    /**
     * Turned on by typing a character. It is turned off by any key press or click, so completion
     * shows only right after typing.
     */
    private boolean suggestions;
    private long blinkStart;
    /**
     * Computed once, at construction. It is not updated if wiring changes while the page is open.
     */
    private final boolean connected;
    private boolean debugger;
    /**
     * Index of the first debugger row shown.
     */
    private int debuggerTop;
    /**
     * Compared by identity, so rows are rebuilt only when the menu hands out a different snapshot
     * object.
     */
    private IC10DebugSnapshot paintedDebugger;
    private List<Component> debuggerRows = List.of();
    /**
     * Assigned only when init runs in debugger mode.
     */
    private Button debuggerRefresh;

    IC10Page(ControlPanelScreen screen,NodeSystem system,NodeIC10 node) {
        this.screen = screen;
        this.node = node;
        // Edits stay in this buffer until close writes them back.
        this.code = new IC10TextBuffer(node.program.source());
        // True when any node in the system has an input whose source is this node, compared by
        // reference.
        this.connected = system.nodes.stream()
                .flatMap(candidate -> candidate.inputs.stream())
                .anyMatch(input -> input.sourceNode() == node);
    }

    @Override
    public void init() {
        screen.button("gui.cytavo.control.nodes.back",7,13,30,20,screen::pop);
        screen.button("gui.cytavo.control.ic10.functions",54,13,58,20,this::functions);
        // The label names the mode the button switches to. Focus is cleared so key presses do not
        // reach the hidden editor. rebuild lets init recreate the buttons for the new mode.
        screen.button(debugger ? "gui.cytavo.control.ic10.source" : "gui.cytavo.control.ic10.debugger",
                117,13,62,20,() -> {
                    this.debugger = !this.debugger;
                    this.focused = false;
                    if (this.debugger) requestDebugger();
                    screen.rebuild();
                });
        if (debugger) {
            this.debuggerRefresh = screen.button("gui.cytavo.control.ic10.refresh",184,13,59,20,
                    this::requestDebugger);
        }
    }

    /**
     * Sends nothing if a request for this node is already pending. Marking it pending before
     * sending stops repeated clicks from sending duplicate packets.
     */
    private void requestDebugger() {
        ControlPanelMenu menu = (ControlPanelMenu)screen.getMenu();
        if (menu.debuggerPending(node.id())) return;
        menu.beginDebugger(node.id());
        PacketWire.sendToServer(new PanelDebuggerRequest(EditorSession.of(menu),node.id()));
    }

    @Override
    public void tick() {
        // debuggerRefresh is non-null here because init creates it whenever debugger is true.
        if (!debugger) return;
        // The refresh button is disabled while a request is in flight.
        debuggerRefresh.active = !((ControlPanelMenu)screen.getMenu()).debuggerPending(node.id());
        IC10DebugSnapshot snapshot = ((ControlPanelMenu)screen.getMenu()).debuggerSnapshot(node.id());
        // Null means no snapshot has arrived yet. The same object means the rows are already
        // current.
        if (snapshot == null || snapshot == paintedDebugger) return;
        paintedDebugger = snapshot;
        var rows = new ArrayList<Component>();
        rows.add(Component.translatable("gui.cytavo.control.ic10.debug_saved_state"));
        // A saturated counter is shown as a lower bound; a saturated value of 1000 displays as
        // ">=1000".
        String count = (snapshot.executionCountSaturated() ? ">=" : "")+snapshot.executedInstructions();
        rows.add(Component.translatable("gui.cytavo.control.ic10.debug_state",
                snapshot.line(),snapshot.yieldTicks(),count));
        rows.add(Component.translatable("gui.cytavo.control.ic10.debug_compiled",snapshot.compiled()));
        rows.add(Component.translatable("gui.cytavo.control.ic10.debug_error",snapshot.error().name()));
        rows.add(Component.translatable("gui.cytavo.control.ic10.debug_limits",
                snapshot.maxRegister(),snapshot.stackSize()));
        rows.add(Component.translatable("gui.cytavo.control.ic10.debug_registers"));
        // register index -1 is the stack pointer, -2 the return address
        snapshot.registers().forEach((index,value) -> rows.add(debugEntry(
                index == -1 ? "sp" : index == -2 ? "ra" : "r"+index,
                debugValue(value))));
        rows.add(Component.translatable("gui.cytavo.control.ic10.debug_stack"));
        snapshot.stack().forEach((index,value) ->
            rows.add(debugEntry("["+index+"]",debugValue(value))));
        rows.add(Component.translatable("gui.cytavo.control.ic10.debug_labels"));
        snapshot.labels().forEach((label,line) -> rows.add(debugEntry(label,debugValue(line))));
        rows.add(Component.translatable("gui.cytavo.control.ic10.debug_aliases"));
        snapshot.aliases().forEach((name,register) -> rows.add(debugEntry(name,Component.literal(
                register == -1 ? "sp" : register == -2 ? "ra" : "r"+register))));
        debuggerRows = List.copyOf(rows);
        // Keeps the view inside the new row count, with 31 rows on screen. For example, 40 rows
        // allow a top of at most 9, and 20 rows force 0.
        debuggerTop = Math.clamp(debuggerTop,0,Math.max(0,debuggerRows.size()-31));
    }

    private static Component debugEntry(String name,Component value) {
        return Component.translatable("gui.cytavo.control.ic10.debug_entry",name,value);
    }

    /**
     * A switch expression with no default, so every ScriptValue variant needs its own case here.
     */
    private static Component debugValue(ScriptValue value) {
        return switch (value) {
            case ScriptValue.Integral number -> Component.translatable(
                    "gui.cytavo.control.ic10.debug_integer",Long.toString(number.value()));
            case ScriptValue.Decimal number -> Component.translatable(
                    "gui.cytavo.control.ic10.debug_decimal",Double.toString(number.value()));
            case ScriptValue.Text text -> Component.translatable(
                    "gui.cytavo.control.ic10.debug_text",text.value());
            case ScriptValue.Panel panel -> Component.translatable(
                    "gui.cytavo.control.ic10.debug_panel",panel.value().toString());
        };
    }

    /**
     * A pending request takes priority over the last result. A failed result is shown instead of
     * any rows.
     */
    private void drawDebugger(GuiGraphicsExtractor graphics) {
        ControlPanelMenu menu = (ControlPanelMenu)screen.getMenu();
        if (menu.debuggerPending(node.id())) {
            NodeDraw.text(graphics,screen.fontRenderer(),
                    Component.translatable("gui.cytavo.control.ic10.debug_waiting"),
                    screen.left()+40,screen.top()+48,0.5F,0xFFAAAAAA);
            return;
        }
        if (menu.debuggerResult(node.id()) instanceof EditOutcome.Failure failure) {
            NodeDraw.text(graphics,screen.fontRenderer(),
                    Component.translatable(failure.error().translationKey(),failure.path().displayValue()),
                    screen.left()+40,screen.top()+48,0.5F,0xFFFF0000);
            return;
        }
        graphics.enableScissor(screen.left()+40,screen.top()+48,screen.left()+243,screen.top()+236);
        // Draws at most 31 rows from debuggerTop, 6 px apart at half scale.
        for (int row = debuggerTop; row < Math.min(debuggerRows.size(),debuggerTop+31); row++) {
            // 406 font units at 0.5 scale is 203 px, the width of the scissor box (243 − 40).
            String clipped = screen.fontRenderer().plainSubstrByWidth(debuggerRows.get(row).getString(),406);
            NodeDraw.text(graphics,screen.fontRenderer(),Component.literal(clipped),screen.left()+40,
                    screen.top()+48+(row-debuggerTop)*6,0.5F,0xFFDDDDDD);
        }
        graphics.disableScissor();
    }

    /**
     * "define" is not in the instruction table, so it is added before sorting. Each entry's action
     * inserts its name into the buffer.
     */
    private void functions() {
        List<String> names = new ArrayList<>(IC10.instructions.keySet());
        names.add("define");
        names.sort(String::compareTo);
        List<IC10FunctionsPage.Entry> entries = new ArrayList<>();
        for (String name : names)
            entries.add(new IC10FunctionsPage.Entry(name,help(name,instruction(name)),() -> insertInstruction(name)));
        screen.push(new IC10FunctionsPage(screen,entries));
    }

    /**
     * When the caret sits on a line's first token, the whole token is selected so the insert
     * replaces it. Otherwise, including inside a comment where currentWord returns null, the name
     * is inserted at the caret.
     */
    private void insertInstruction(String name) {
        Word word = currentWord(code.row(),code.column());
        if (word != null && word.index == 0) {
            // The first call places the anchor. The second, with the extend flag, stretches the
            // selection to the token's end.
            code.point(code.row(),word.start,false);
            code.point(code.row(),word.start+word.text.length(),true);
        }
        code.insert(name,false);
        focused = true;
        ensureCaretVisible();
    }

    @Override
    public void background(GuiGraphicsExtractor graphics,int mouseX,int mouseY,float partialTick) {
        screen.base(graphics,NodeDraw.BACKGROUND);
        graphics.blit(RenderPipelines.GUI_TEXTURED,NodeDraw.IC10,
                screen.left(),screen.top(),0,0,251,251,256,256);
    }

    @Override
    public void foreground(GuiGraphicsExtractor graphics,int mouseX,int mouseY,float partialTick) {
        this.mouseX = mouseX;
        this.mouseY = mouseY;
        if (debugger) {
            drawDebugger(graphics);
            return;
        }
        if (!connected) {
            Component hint = Component.translatable("gui.cytavo.control.ic10.disconnected");
            NodeDraw.text(graphics,screen.fontRenderer(),hint,
                    screen.left()+154-screen.fontRenderer().width(hint)/4F,screen.top()+37,0.5F,0xFFFF0000);
        }
        // Shown when canClose reports that the source failed the byte-length check.
        if (!canClose()) {
            NodeDraw.text(graphics,screen.fontRenderer(),
                    Component.translatable("gui.cytavo.control.ic10.source_limit",65536),
                    screen.left()+40,screen.top()+42,0.5F,0xFFFF0000);
        }
        // Must run before the loops below, which read painted and the scroll units.
        refreshSyntax();
        measureScroll();
        drawScrollbars(graphics);

        int textX = screen.left()+65;
        int textY = screen.top()+48;
        // Scroll offsets in pixels. For example, 10 units at scrollX 0.5 gives 10·6·0.5 = 30 px.
        float offsetX = (float)(horizontalUnits*6*scrollX);
        float offsetY = (float)(verticalUnits*6*scrollY);
        // The first pass draws zero-based line numbers, right-aligned just left of the text
        // column. It uses a scissor that starts in the gutter at left+40.
        graphics.enableScissor(screen.left()+40,textY,textX+178,textY+188);
        List<String> lines = code.lines();
        for (int row = 0;row < lines.size();row++) {
            float y = textY+row*6-offsetY;
            String line = lines.get(row);
            // Skips rows entirely above or below the viewport.
            if (y+6 < textY || y > textY+188) continue;
            Component number = Component.literal(Integer.toString(row));
            NodeDraw.text(graphics,screen.fontRenderer(),number,
                    textX-1-screen.fontRenderer().width(number)*0.5F,y+1.5F,0.5F,0xFFAAAAAA);
        }
        graphics.disableScissor();
        // The second pass clips at the text column so code never overlaps the gutter.
        graphics.enableScissor(textX,textY,textX+178,textY+188);
        for (int row = 0;row < lines.size();row++) {
            int lineStart = code.offset(row,0);
            String line = lines.get(row);
            float y = textY+row*6-offsetY;
            if (y+6 < textY || y > textY+188) continue;
            for (Span span : painted.get(row)) drawCharacters(graphics,span,textX-offsetX,y);
            if (code.hasSelection()) {
                // Selection bounds are whole-buffer offsets. Subtracting the line start gives
                // columns on this row. For example, a selection from 5 to 20 on a row starting at
                // 12 with length 6 highlights columns 0 to 6.
                int start = Math.max(0,code.selectionStart()-lineStart);
                int end = Math.min(line.length(),code.selectionEnd()-lineStart);
                if (end > start)
                    NodeDraw.fill(graphics,textX+start*3-offsetX+(start == 0 ? 0 : 1),y,
                            (end-start)*3,6,0x40389EDE);
            }
        }
        if (focused) {
            // A 750 ms blink cycle. For its second half each colour component doubles, from
            // 28,79,111 to 56,158,222.
            int shade = Math.floorMod(GameTime.now()-blinkStart,750) >= 375 ? 2 : 1;
            NodeDraw.fill(graphics,textX+code.column()*3+0.75F-offsetX,textY+code.row()*6-offsetY,
                    0.5F,6,0xFF000000|(28*shade << 16)|(79*shade << 8)|111*shade);
        }
        graphics.disableScissor();
        // Completion replaces hover help. Hover help appears only over a line's first token that
        // names a known instruction.
        if (focused && suggestions) drawSuggestions(graphics,textX,textY,offsetX,offsetY);
        else if (NodeDraw.inside(mouseX,mouseY,textX,textY,textX+178,textY+188)) {
            int row = mouseRow(mouseY);
            Word word = currentWord(row,mouseColumn(mouseX));
            if (word != null && word.index == 0) {
                IC10.IC10Instruction instruction = instruction(word.text);
                if (instruction != null)
                    NodeDraw.tooltip(graphics,screen.fontRenderer(),help(word.text,instruction),
                            mouseX+1,mouseY+6,0.5F);
            }
        }
    }

    /**
     * Centres each code point in a 3-px cell: width 2 gives space 2 and an offset of 2 px, while
     * width 5 gives space 0 and an offset of 1 px. The cell index advances by char count, so a
     * supplementary character takes two cells.
     */
    private void drawCharacters(GuiGraphicsExtractor graphics,Span span,float startX,float y) {
        for (int i = 0;i < span.text.length();) {
            int code = span.text.codePointAt(i);
            String symbol = Character.toString(code);
            float space = (float)Math.floor(3-screen.fontRenderer().width(symbol)/2F);
            NodeDraw.text(graphics,screen.fontRenderer(),Component.literal(symbol),
                    startX+(span.column+i)*3+(space+2)*0.5F,y+1.5F,0.5F,span.color);
            i += Character.charCount(code);
        }
    }

    /**
     * Length is measured in 6-px units of two characters, plus one. A 100-character line gives 51
     * units, so horizontalUnits is 21. The thumb is 178/(51/30) ≈ 104 px, and it never shrinks
     * below 20 px.
     */
    private void measureScroll() {
        int longest = 1;
        for (String line : code.lines()) longest = Math.max(longest,line.length()/2+1);
        this.horizontalUnits = Math.max(0,longest-30);
        this.verticalUnits = Math.max(0,code.lines().size()-31);
        this.thumbX = (int)Math.clamp(178/(longest/30D),20,178);
        this.thumbY = (int)Math.clamp(188/(Math.max(1,code.lines().size())/31D),20,188);
        // Drops a stale offset once the text no longer overflows.
        if (horizontalUnits == 0) scrollX = 0;
        if (verticalUnits == 0) scrollY = 0;
    }

    /**
     * Each thumb is drawn as two 2-px end caps and a stretched middle. It sits at the scroll
     * fraction times the free track length.
     */
    private void drawScrollbars(GuiGraphicsExtractor graphics) {
        int x = screen.left()+65+(int)(scrollX*(178-thumbX));
        int y = screen.top()+237;
        graphics.blit(RenderPipelines.GUI_TEXTURED,NodeDraw.IC10,x,y,73,251,2,5,256,256);
        graphics.blit(RenderPipelines.GUI_TEXTURED,NodeDraw.IC10,x+2,y,75,251,thumbX-4,5,256,256);
        graphics.blit(RenderPipelines.GUI_TEXTURED,NodeDraw.IC10,x+thumbX-2,y,249,251,2,5,256,256);
        x = screen.left()+244;
        y = screen.top()+48+(int)(scrollY*(188-thumbY));
        graphics.blit(RenderPipelines.GUI_TEXTURED,NodeDraw.IC10,x,y,251,63,5,2,256,256);
        graphics.blit(RenderPipelines.GUI_TEXTURED,NodeDraw.IC10,x,y+2,251,65,5,thumbY-4,256,256);
        graphics.blit(RenderPipelines.GUI_TEXTURED,NodeDraw.IC10,x,y+thumbY-2,251,249,5,2,256,256);
    }

    /**
     * The first pass gathers labels and aliases from every line before any colouring. This lets a
     * reference above its declaration still colour as a label.
     */
    private void refreshSyntax() {
        if (syntaxRevision == code.revision()) return;
        syntaxRevision = code.revision();
        labels.clear();
        aliases.clear();
        List<List<IC10Token>> lines = new ArrayList<>();
        for (String line : code.lines()) {
            List<IC10Token> tokens = IC10Program.parseLine(line);
            lines.add(tokens);
            List<String> parts = new ArrayList<>();
            for (IC10Token token : tokens) {
                if (!(token instanceof IC10Token.Word word)) continue;
                // A "#" token ends the code part of the line.
                if (word.text().equals("#")) break;
                parts.add(word.text());
            }
            if (parts.isEmpty()) continue;
            // "loop:" adds label loop, and "define MAX 10" adds label MAX. "alias name r0" adds
            // alias name. Define and alias need at least three words.
            if (parts.getFirst().endsWith(":")) labels.add(parts.getFirst().substring(0,parts.getFirst().length()-1));
            else if (parts.size() >= 3 && parts.getFirst().equals("define")) labels.add(parts.get(1));
            else if (parts.size() >= 3 && parts.getFirst().equals("alias")) aliases.add(parts.get(1));
        }
        painted.clear();
        for (List<IC10Token> tokens : lines) {
            List<Span> spans = new ArrayList<>();
            int column = 0;
            // -1 means the next token is the operation. After it, argument counts the operands
            // seen so far.
            int argument = -1;
            boolean comment = false;
            IC10.IC10Instruction instruction = null;
            for (IC10Token token : tokens) {
                if (token instanceof IC10Token.Whitespace spaces) {
                    column += spaces.count();
                    continue;
                }
                String text = token.source();
                int color = 0xFFFFFFFF;
                // Everything from "#" to the end of the line is greyed.
                if (text.equals("#")) comment = true;
                if (comment) color = 0x7FAAAAAA;
                else if (argument < 0) {
                    // Operation token colours: labels and define are pink, unknown names red,
                    // known instructions orange. A label line has no instruction, so any token
                    // after the label is red.
                    instruction = instruction(text);
                    color = text.endsWith(":") || text.equals("define") ? 0xFFFF88FF :
                            instruction == null ? 0xFFFF0000 : 0xFFFFAA30;
                } else if (instruction != null)
                    color = argument < instruction.args.size()
                            ? argumentColor(text,instruction.args.get(argument).type()) : 0xFFFF0000;
                else color = 0xFFFF0000;
                spans.add(new Span(column,text,color));
                column += text.length();
                argument++;
            }
            // Appends faded placeholders for the missing operands. For example, for a
            // three-argument instruction with one operand typed, argument is 1, so placeholders
            // for the second and third arguments follow.
            if (!comment && instruction != null && argument < instruction.args.size()) {
                column++;
                for (int i = Math.max(argument,0);i < instruction.args.size();i++) {
                    IC10.IC10Argument expected = instruction.args.get(i);
                    String hint = expected.name()+"<"+expected.type().name().toLowerCase(Locale.ROOT)+">";
                    spans.add(new Span(column,hint,0x7FFF8888));
                    column += hint.length()+1;
                }
            }
            painted.add(spans);
        }
    }

    /**
     * Check order matters. NAME slots and aliases are white first. Labels then pass in any slot
     * except a register slot, even when a label looks like a register. Registers are ra, sp and r0
     * up to the program's maxRegister. Constants come last.
     */
    private int argumentColor(String text,IC10.IC10Type expected) {
        if (expected == IC10.IC10Type.NAME || aliases.contains(text)) return 0xFFFFFFFF;
        if (expected != IC10.IC10Type.REGISTER && labels.contains(text)) return 0xFFFF88FF;
        boolean register = text.equals("ra") || text.equals("sp");
        if (text.startsWith("r")) {
            try {
                int number = Integer.parseInt(text.substring(1));
                register = number >= 0 && number <= node.program.maxRegister;
            } catch (NumberFormatException ignored) {}
        }
        if (register) return 0xFF8888FF;
        // A register slot accepts nothing past this point.
        if (expected == IC10.IC10Type.REGISTER) return 0xFFFF0000;
        ScriptValue value = IC10State.parseConstant(text);
        if (value instanceof ScriptValue.Integral number) {
            // An integer slot rejects integral values outside the int range.
            if (expected == IC10.IC10Type.INTEGER && (number.value() < Integer.MIN_VALUE || number.value() > Integer.MAX_VALUE))
                return 0xFFFF0000;
            return 0xFF00AAAA;
        }
        if (value instanceof ScriptValue.Decimal number) {
            double numericValue = number.value();
            // Decimals fit an integer slot only when whole: 3.0 passes, 3.5 is red. A value such
            // as 1e10 is also red, because the int cast changes it.
            if (expected == IC10.IC10Type.INTEGER && (int)numericValue != numericValue) return 0xFFFF0000;
            return 0xFF00AAAA;
        }
        if (value instanceof ScriptValue.Text string) {
            // Text in a numeric slot must convert to a number. An integer slot also requires the
            // result to be whole.
            if (expected == IC10.IC10Type.NUMBER || expected == IC10.IC10Type.INTEGER) {
                try {
                    double numericValue = ScriptValueConversions.numberOperand(string);
                    if (expected == IC10.IC10Type.INTEGER && (int)numericValue != numericValue) return 0xFFFF0000;
                    return 0xFF6FC822;
                } catch (DataValueFormatException ignored) {
                    return 0xFFFF0000;
                }
            }
            return 0xFF6FC822;
        }
        return 0xFFFF0000;
    }

    /**
     * define lives outside the instruction table, so it is looked up separately.
     */
    private static IC10.IC10Instruction instruction(String name) {
        return name.equals("define") ? IC10.define : IC10.instructions.get(name);
    }

    /**
     * After the signature, adds one translated row per description entry. The keys are indexed by
     * position: ".0", ".1" and so on.
     */
    private List<Component> help(String name,IC10.IC10Instruction instruction) {
        List<Component> rows = new ArrayList<>();
        rows.add(Component.literal(signature(name,instruction)).withStyle(ChatFormatting.DARK_GRAY));
        for (int i = 0;i < instruction.desc.size();i++)
            rows.add(Component.translatable("gui.cytavo.control.ic10.description."+name+"."+i));
        return rows;
    }

    /**
     * Yields, for example, "name a<register> b<number>". The lower-cased type names follow the
     * argument order.
     */
    private static String signature(String name,IC10.IC10Instruction instruction) {
        StringBuilder result = new StringBuilder(name);
        for (IC10.IC10Argument argument : instruction.args)
            result.append(' ').append(argument.name()).append('<')
                    .append(argument.type().name().toLowerCase(Locale.ROOT)).append('>');
        return result.toString();
    }

    /**
     * On the first token, lists instruction names starting with the typed prefix; an empty prefix
     * lists nothing. On operands, lists aliases, plus labels unless the slot takes a register.
     * NAME slots get no options. The tooltip is anchored just below the caret.
     */
    private void drawSuggestions(GuiGraphicsExtractor graphics,int textX,int textY,float offsetX,float offsetY) {
        Word word = currentWord(code.row(),code.column());
        if (word == null) return;
        List<Component> options = new ArrayList<>();
        if (word.index == 0 && !word.prefix.isEmpty()) {
            List<String> names = new ArrayList<>(IC10.instructions.keySet());
            names.add("define");
            names.stream().filter(name -> name.startsWith(word.prefix)).sorted()
                    .forEach(name -> options.add(Component.literal(signature(name,instruction(name)))));
        } else if (word.index > 0) {
            IC10.IC10Instruction instruction = instruction(word.operation);
            // The operation has index 0, so operand slots are offset by one.
            int expected = word.index-1;
            if (instruction != null && expected < instruction.args.size()
                    && instruction.args.get(expected).type() != IC10.IC10Type.NAME) {
                Set<String> suggestions = new TreeSet<>(aliases);
                if (instruction.args.get(expected).type() != IC10.IC10Type.REGISTER) suggestions.addAll(labels);
                suggestions.stream().filter(name -> name.startsWith(word.prefix))
                        .forEach(name -> options.add(Component.literal(name)));
            }
        }
        NodeDraw.tooltip(graphics,screen.fontRenderer(),options,textX+code.column()*3-offsetX+1,
                textY+(code.row()+1)*6-offsetY,0.5F);
    }

    /**
     * Walks the tokens while tracking columns. The end bound is inclusive, so a caret right after
     * a token still counts as inside it. For "add r1 r2" at column 5 the result is index 1, start
     * 4, text "r1", prefix "r". A "#" reached first gives null. A column past every token gives an
     * empty word at the next index.
     */
    private Word currentWord(int row,int column) {
        if (row < 0 || row >= code.lines().size()) return null;
        int start = 0;
        int index = 0;
        String operation = "";
        for (IC10Token token : IC10Program.parseLine(code.lines().get(row))) {
            if (token instanceof IC10Token.Whitespace spaces) {
                start += spaces.count();
                continue;
            }
            String text = token.source();
            if (text.equals("#")) return null;
            if (index == 0) operation = text;
            if (column >= start && column <= start+text.length()) {
                return new Word(index,start,text,text.substring(0,Math.clamp(column-start,0,text.length())),operation);
            }
            start += text.length();
            index++;
        }
        return new Word(index,column,"","",operation);
    }

    /**
     * Adds the vertical scroll offset in pixels, then clamps to the existing rows.
     */
    private int mouseRow(double mouseY) {
        return Math.clamp((int)((mouseY-screen.top()-48+verticalUnits*6*scrollY)/6),0,code.lines().size()-1);
    }

    /**
     * The +0.25 makes a click more than 2.25 px into a 3-px cell land after that character.
     */
    private int mouseColumn(double mouseX) {
        return Math.max(0,(int)Math.floor((mouseX-screen.left()-65+horizontalUnits*6*scrollX)/3+0.25));
    }

    /**
     * Only the left button is handled. Scrollbar tracks are tested before the text area, and a
     * click outside the text removes focus without being consumed.
     */
    @Override
    public boolean mouseClicked(MouseButtonEvent event,boolean doubleClick) {
        if (debugger) return false;
        if (event.button() != 0) return false;
        horizontalDrag = NodeDraw.inside(event.x(),event.y(),screen.left()+65,screen.top()+237,
                screen.left()+243,screen.top()+242);
        verticalDrag = NodeDraw.inside(event.x(),event.y(),screen.left()+244,screen.top()+48,
                screen.left()+249,screen.top()+236);
        if (horizontalDrag || verticalDrag) {
            dragScroll(event.x(),event.y());
            return true;
        }
        focused = NodeDraw.inside(event.x(),event.y(),screen.left()+65,screen.top()+48,
                screen.left()+243,screen.top()+236);
        if (!focused) return false;
        // Shift extends the existing selection instead of moving the anchor.
        code.point(mouseRow(event.y()),mouseColumn(event.x()),event.hasShiftDown());
        selecting = true;
        suggestions = false;
        blinkStart = GameTime.millis();
        return true;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event,double lastX,double lastY) {
        if (debugger) return false;
        if (horizontalDrag || verticalDrag) {
            dragScroll(event.x(),event.y());
            return true;
        }
        if (!selecting) return false;
        code.point(mouseRow(event.y()),mouseColumn(event.x()),true);
        ensureCaretVisible();
        return true;
    }

    /**
     * Centres the thumb on the pointer. It is skipped when the thumb fills the track, where the
     * free length would be zero. For example, with thumbX 104 and the pointer 100 px into the
     * track, scrollX is (100 − 52)/74 ≈ 0.65.
     */
    private void dragScroll(double mouseX,double mouseY) {
        if (horizontalDrag && thumbX < 178)
            scrollX = Math.clamp((mouseX-screen.left()-65-thumbX/2D)/(178-thumbX),0,1);
        if (verticalDrag && thumbY < 188)
            scrollY = Math.clamp((mouseY-screen.top()-48-thumbY/2D)/(188-thumbY),0,1);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // The release is consumed only if a gesture was in progress. Every gesture flag is then
        // cleared.
        boolean result = selecting || horizontalDrag || verticalDrag;
        horizontalDrag = false;
        verticalDrag = false;
        selecting = false;
        return result;
    }

    @Override
    public boolean mouseScrolled(double x,double y,double scrollX,double scrollY) {
        if (debugger) {
            if (!NodeDraw.inside(x,y,screen.left()+40,screen.top()+48,screen.left()+243,screen.top()+236))
                return false;
            // Each wheel notch moves three rows, clamped like the key handling.
            debuggerTop = Math.clamp(debuggerTop-(int)Math.signum(scrollY)*3,0,Math.max(0,debuggerRows.size()-31));
            return true;
        }
        if (!NodeDraw.inside(x,y,screen.left()+40,screen.top()+48,screen.left()+249,screen.top()+242)) return false;
        // One notch moves one 6-px unit. For example, with 20 vertical units a notch changes
        // scrollY by 0.05. Shift scrolls horizontally.
        if (Minecraft.getInstance().hasShiftDown()) this.scrollX = Math.clamp(this.scrollX-scrollY/Math.max(horizontalUnits,1),0,1);
        else this.scrollY = Math.clamp(this.scrollY-scrollY/Math.max(verticalUnits,1),0,1);
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Escape leaves the page in every mode and focus state.
        if (event.isEscape()) {
            screen.pop();
            return true;
        }
        if (debugger) {
            if (event.isUp()) debuggerTop--;
            else if (event.isDown()) debuggerTop++;
            else if (event.key() == InputConstants.KEY_PAGEUP) debuggerTop -= 31;
            else if (event.key() == InputConstants.KEY_PAGEDOWN) debuggerTop += 31;
            else return false;
            debuggerTop = Math.clamp(debuggerTop,0,Math.max(0,debuggerRows.size()-31));
            return true;
        }
        // While focused, every key is consumed and hides completion, even keys with no action
        // below.
        if (!focused) return false;
        suggestions = false;
        if (event.isCopy()) Minecraft.getInstance().keyboardHandler.setClipboard(code.selection());
        else if (event.isCut()) {
            if (code.hasSelection()) {
                Minecraft.getInstance().keyboardHandler.setClipboard(code.selection());
                code.insert("",false);
            }
        } else if (event.isPaste()) code.insert(Minecraft.getInstance().keyboardHandler.getClipboard(),false);
        else if (event.isSelectAll()) code.selectAll();
        else if (event.hasControlDownWithQuirk() && event.key() == InputConstants.KEY_Z) code.undo(event.hasShiftDown());
        else if (event.hasControlDownWithQuirk() && event.key() == InputConstants.KEY_Y) code.undo(true);
        else if (event.isLeft()) code.horizontal(-1,event.hasShiftDown(),event.hasControlDownWithQuirk());
        else if (event.isRight()) code.horizontal(1,event.hasShiftDown(),event.hasControlDownWithQuirk());
        else if (event.isUp()) code.vertical(-1,event.hasShiftDown());
        else if (event.isDown()) code.vertical(1,event.hasShiftDown());
        else if (event.key() == InputConstants.KEY_HOME) code.home(event.hasShiftDown(),event.hasControlDownWithQuirk());
        else if (event.key() == InputConstants.KEY_END) code.end(event.hasShiftDown(),event.hasControlDownWithQuirk());
        else if (event.key() == InputConstants.KEY_PAGEUP) code.vertical(-31,event.hasShiftDown());
        else if (event.key() == InputConstants.KEY_PAGEDOWN) code.vertical(31,event.hasShiftDown());
        else if (event.key() == InputConstants.KEY_BACKSPACE) code.backspace(event.hasControlDownWithQuirk());
        else if (event.key() == InputConstants.KEY_DELETE) code.delete(event.hasControlDownWithQuirk());
        else if (event.isConfirmation()) code.newline();
        else if (event.key() == InputConstants.KEY_TAB) code.tab(event.hasShiftDown());
        // Each key restarts the caret blink and scrolls the caret into view.
        blinkStart = GameTime.millis();
        ensureCaretVisible();
        return true;
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        if (debugger) return false;
        if (!focused || !event.isAllowedChatCharacter()) return false;
        // Typing is the only path that turns completion on.
        code.insert(event.codepointAsString(),true);
        suggestions = true;
        blinkStart = GameTime.millis();
        ensureCaretVisible();
        return true;
    }

    /**
     * measureScroll runs first so the units reflect the latest edit. The row check keeps the caret
     * within the 31 visible rows. Columns use two per unit with a 58-column window. For example,
     * with 21 units, scrollX 0 and the caret at column 80, scrollX becomes (80 − 57)/42 ≈ 0.55.
     */
    private void ensureCaretVisible() {
        measureScroll();
        double top = verticalUnits*scrollY;
        if (code.row() < top) scrollY = verticalUnits == 0 ? 0 : code.row()/(double)verticalUnits;
        else if (code.row() >= top+31) scrollY = verticalUnits == 0 ? 0 : (code.row()-30)/(double)verticalUnits;
        double left = horizontalUnits*2*scrollX;
        if (code.column() < left) scrollX = horizontalUnits == 0 ? 0 : code.column()/(double)(2*horizontalUnits);
        else if (code.column() >= left+58)
            scrollX = horizontalUnits == 0 ? 0 : (code.column()-57)/(double)(2*horizontalUnits);
        scrollX = Math.clamp(scrollX,0,1);
        scrollY = Math.clamp(scrollY,0,1);
    }

    @Override
    public boolean canClose() {
        // The byte-length check runs at most once per buffer revision. A PanelFormatException
        // marks the source invalid.
        if (validationRevision != code.revision()) {
            validationRevision = code.revision();
            try {
                IC10Source.byteLength(code.source());
                validSource = true;
            } catch (PanelFormatException exception) {
                validSource = false;
            }
        }
        return validSource;
    }

    @Override
    public void close() {
        // Invalid source is neither written back nor reset here.
        if (!canClose()) return;
        String source = code.source();
        // Writes only when the text differs from the node's current source, and then resets the
        // node's evaluation.
        if (!source.equals(node.program.source())) {
            node.program.setSource(source);
            node.resetEvaluation();
        }
        horizontalDrag = false;
        verticalDrag = false;
        selecting = false;
    }
}
