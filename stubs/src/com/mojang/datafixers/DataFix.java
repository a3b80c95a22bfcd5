// Stand-in for DataFixerUpper: com.mojang.datafixers.DataFix, written from the addon's callers.
package com.mojang.datafixers;

public class DataFix {
}
