// Stand-in for the host mod (com.hbm): com.hbm.interfaces.LookOverlay, written from the addon's callers.
package com.hbm.interfaces;

public class LookOverlay {
}
