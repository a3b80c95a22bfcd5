// Stand-in for the host mod (com.hbm): com.hbm.util.datafix.Release14Fix, written from the addon's callers.
package com.hbm.util.datafix;

public class Release14Fix {
}
