// Stand-in for the host's API (Brigadier): the command tree; parses a command line and runs its command.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    static final String UNKNOWN_COMMAND = "Unknown or incomplete command, see below for error";
    static final String UNKNOWN_ARGUMENT = "Incorrect argument for command";
    static final String EXPECTED_SEPARATOR = "Expected whitespace to end one argument, but found trailing data";

    private final CommandNode<S> root = new CommandNode<>("", null, null);

    public CommandDispatcher() {}

    /** Adds a root command; a literal registered before is merged with the new one. */
    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return root.getChild(node.getName());
    }

    public CommandNode<S> getRoot() {
        return root;
    }

    /**
     * Parses the line (without the leading '/') word by word down the tree and runs the command of the last node;
     * a node the source may not use is passed over as if it were not there.
     */
    public int execute(String line, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        StringReader reader = new StringReader(line, 0);
        CommandNode<S> node = root;
        while (reader.canRead()) {
            if (node != root) {
                if (reader.peek() != ' ') throw new CommandSyntaxException(EXPECTED_SEPARATOR, line, reader.getCursor());
                reader.setCursor(reader.getCursor() + 1);
                if (!reader.canRead()) break;
            }
            int start = reader.getCursor();
            int wordEnd = line.indexOf(' ', start);
            if (wordEnd < 0) wordEnd = line.length();
            CommandNode<S> literal = node.getChild(line.substring(start, wordEnd));
            if (literal != null && literal.getType() == null && literal.canUse(source)) {
                reader.setCursor(wordEnd);
                node = literal;
                continue;
            }
            CommandNode<S> matched = null;
            List<CommandSyntaxException> errors = new ArrayList<>();
            for (CommandNode<S> child : node.getChildren()) {
                if (child.getType() == null || !child.canUse(source)) continue;
                reader.setCursor(start);
                try {
                    Object value = child.getType().parse(reader);
                    if (reader.canRead() && reader.peek() != ' ')
                        throw new CommandSyntaxException(EXPECTED_SEPARATOR, line, reader.getCursor());
                    arguments.put(child.getName(), value);
                    matched = child;
                    break;
                } catch (CommandSyntaxException e) {
                    errors.add(e);
                }
            }
            if (matched == null) {
                if (errors.size() == 1) throw errors.get(0);
                throw new CommandSyntaxException(node == root ? UNKNOWN_COMMAND : UNKNOWN_ARGUMENT, line, start);
            }
            node = matched;
        }
        if (node == root || node.getCommand() == null)
            throw new CommandSyntaxException(UNKNOWN_COMMAND, line, reader.getCursor());
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }
}
