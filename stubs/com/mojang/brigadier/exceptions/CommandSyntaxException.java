// Stand-in for the host's API (Brigadier): a command error with the game's message text.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    private final String input;
    private final int cursor;

    /** An error without a position in the command line. */
    public CommandSyntaxException(String message) {
        this(message, null, -1);
    }

    /** An error at a position (cursor) of the command line (input, without the leading '/'). */
    public CommandSyntaxException(String message, String input, int cursor) {
        super(message, null, false, false);
        this.input = input;
        this.cursor = cursor;
    }

    /**
     * The second line the game prints under the message: up to 10 characters of the line before
     * the error (with "..." when cut), the rest of the line, then "<--[HERE]". Null when the error
     * has no position.
     */
    public String getContext() {
        if (input == null || cursor < 0) return null;
        int at = Math.min(input.length(), cursor);
        return (at > 10 ? "..." : "") + input.substring(Math.max(0, at - 10)) + "<--[HERE]";
    }
}
