// Stand-in for the host mod (com.hbm): com.hbm.handler.ArmorModHandler, written from the addon's callers.
package com.hbm.handler;

public class ArmorModHandler {
}
