// Stand-in for the host mod (com.hbm): com.hbm.render.util.Vertices, written from the addon's callers.
package com.hbm.render.util;

public class Vertices {
}
