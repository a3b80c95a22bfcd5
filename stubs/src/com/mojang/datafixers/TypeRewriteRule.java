// Stand-in for DataFixerUpper: com.mojang.datafixers.TypeRewriteRule, written from the addon's callers.
package com.mojang.datafixers;

public class TypeRewriteRule {
}
