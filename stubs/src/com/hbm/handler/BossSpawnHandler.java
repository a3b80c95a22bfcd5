// Stand-in for the host mod (com.hbm): com.hbm.handler.BossSpawnHandler, written from the addon's callers.
package com.hbm.handler;

public class BossSpawnHandler {
}
