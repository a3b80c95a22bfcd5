// Stand-in for DataFixerUpper: com.mojang.datafixers.schemas.Schema, written from the addon's callers.
package com.mojang.datafixers.schemas;

public class Schema {
}
