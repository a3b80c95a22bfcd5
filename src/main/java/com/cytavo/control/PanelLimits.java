/*
 * Fixed ceilings on panel contents, graphs, values, events, formatting and persisted state.
 * PanelReadBudget enforces MAX_NODES and MAX_PAYLOAD_BYTES while a panel is read.
 */
package com.cytavo.control;

public final class PanelLimits {
	public static final int MAX_CONTROLS = 256;
	public static final int MAX_NODES = 4096;
	public static final int MAX_GRAPH_DEPTH = 32;
	public static final int MAX_PORTS = 128;
	public static final int MAX_LINKS = 256;
	public static final int MAX_VARIABLES = 4096;
	public static final int MAX_KEY_LENGTH = 128;
	public static final int MAX_TEXT_LENGTH = 16384;
	public static final int MAX_PROGRAM_LENGTH = 65536;
	/**
	 * 2,097,152 bytes is 2 MiB, shared by all expanded programs in one read.
	 */
	public static final int MAX_PAYLOAD_BYTES = 2_097_152;
	public static final int MAX_COMPOSITE_MEMBERS = 128;
	public static final int MAX_VALUE_DEPTH = 8;
	public static final int MAX_VALUE_NODES = 8192;
	public static final int MAX_VALUE_TEXT_CHARACTERS = 1_048_576;
	public static final int MAX_EVALUATION_DEPTH = 128;
	public static final int MAX_EVENT_DEPTH = 64;
	public static final int MAX_EVENT_DELIVERIES = 4096;
	public static final int MAX_RUNTIME_PROBLEMS = 4096;
	public static final int MAX_BROADCAST_EVENTS = 128;
	public static final int MAX_FORMAT_SOURCE_LENGTH = 4096;
	public static final int MAX_FORMAT_ARGUMENTS = 64;
	public static final int MAX_FORMAT_WIDTH = 4096;
	public static final int MAX_FORMAT_PRECISION = 128;
	public static final int MAX_RANDOM_ATTEMPTS = 64;
	/**
	 * 1,048,576 bytes is 1 MiB.
	 */
	public static final int MAX_PERSISTED_STATE_BYTES = 1_048_576;

	/**
	 * Constants only; the class is never instantiated.
	 */
	private PanelLimits() {
	}
}
