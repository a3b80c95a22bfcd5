package com.cytavo.client.render;

/** The laser key on NeoForge: LaserClient.tick runs from the loader's ClientTickEvent.Post; the same checks as on Fabric. */
class LaserClientStartNeoForgeTest extends LaserClientStartTest {
}
