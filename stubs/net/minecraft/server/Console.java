// Stand-in for the host's API (Minecraft): the console sink through which everything the game shows is printed.
package net.minecraft.server;

import java.io.PrintStream;

public final class Console {
    public static PrintStream out = System.out;

    private Console() {}

    /** Prints a line as the game shows it: the formatting codes (section sign and one character) are not shown. */
    public static synchronized void print(String line) {
        out.println(line.replaceAll("\u00a7.", ""));
        out.flush();
    }
}
