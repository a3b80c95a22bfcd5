/*
 * Names what a read-only runtime view watches: either the variable view or one node's debugger. On
 * the wire a target is a tag byte, 0 or 1, with a debugger's node id after it. read reverses
 * write, and wireBytes has to agree with what write emits.
 */
package com.cytavo.control;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.DecoderException;

import java.util.UUID;

/// 只读运行时观察目标：变量视图，或某个节点的调试器。
public sealed interface RuntimeViewTarget permits RuntimeViewTarget.Variables, RuntimeViewTarget.Debugger {
	enum Variables implements RuntimeViewTarget { INSTANCE }
	record Debugger(UUID nodeId) implements RuntimeViewTarget {}
	default EditPath path() {
		return switch (this) {
			case Variables variables -> EditPath.of(EditPath.Field.VARIABLES);
			// A debugger maps to its node's entry under PROGRAM/IDENTITY, keyed by the UUID
			// string.
			case Debugger debugger -> EditPath.of(EditPath.Field.PROGRAM).member(EditPath.Field.IDENTITY).entry(debugger.nodeId.toString());
		};
	}
	/**
	 * 17 is one tag byte plus 16 bytes for the node id, and stays correct only while writeUuid
	 * writes 16 bytes.
	 */
	default int wireBytes() { return this instanceof Debugger ? 17 : 1; }
	default void write(ByteBuf output) {
		switch (this) {
			case Variables variables -> output.writeByte(0);
			case Debugger debugger -> { output.writeByte(1); EditorSession.writeUuid(output, debugger.nodeId); }
		}
	}
	static RuntimeViewTarget read(ByteBuf input) {
		// The read is unsigned, so every tag other than 0 or 1, including 128–255, reaches the
		// default case.
		return switch (input.readUnsignedByte()) {
			case 0 -> Variables.INSTANCE;
			case 1 -> new Debugger(EditorSession.readUuid(input));
			default -> throw new DecoderException("Unsupported panel runtime view");
		};
	}
}
