// Stand-in for the host mod (com.hbm): com.hbm.render.loader.GroupObject, written from the addon's callers.
package com.hbm.render.loader;

public class GroupObject {
}
