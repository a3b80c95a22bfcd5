// Stand-in for the host mod (com.hbm): com.hbm.util.ArmorRegistry, written from the addon's callers.
package com.hbm.util;

public class ArmorRegistry {
}
