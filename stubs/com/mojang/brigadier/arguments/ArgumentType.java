// Stand-in for the host's API (Brigadier): how a command argument is read from the line.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    /** Reads the value at the reader's cursor and moves the cursor past it. */
    T parse(StringReader reader) throws CommandSyntaxException;
}
