// Stand-in for the host mod (com.hbm): com.hbm.render.loader.ObjMeshCache, written from the addon's callers.
package com.hbm.render.loader;

public class ObjMeshCache {
}
