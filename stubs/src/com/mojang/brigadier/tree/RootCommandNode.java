// Stand-in for Brigadier: com.mojang.brigadier.tree.RootCommandNode, written from the addon's callers.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.StringReader;

/** The root of a command tree. */
public class RootCommandNode<S> extends CommandNode<S> {
    public RootCommandNode() {
        super(null, _ -> true);
    }

    @Override
    public String getName() {
        return "";
    }

    @Override
    public Object parse(StringReader reader) {
        return null;
    }
}
