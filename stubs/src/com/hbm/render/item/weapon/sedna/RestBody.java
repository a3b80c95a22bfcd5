// Stand-in for the host mod (com.hbm): com.hbm.render.item.weapon.sedna.RestBody, written from the addon's callers.
package com.hbm.render.item.weapon.sedna;

public class RestBody {
}
