package com.cytavo;

import example.StartServer;
import launch.MixinAgent;

import net.minecraft.server.MinecraftServer;

/** The server the tests share: the addon started as the example starts it, once per JVM, under the agent's loader. */
public final class TestServer {
	private static MinecraftServer server;

	private TestServer() {}

	public static synchronized MinecraftServer get() {
		if (server == null)
			server = StartServer.start(MixinAgent.loader());
		return server;
	}

	/** Runs the given number of server ticks. */
	public static void tick(int ticks) {
		for (int i = 0; i < ticks; i++) get().tickServer(() -> true);
	}
}
