// Stand-in for the host class com.mojang.brigadier.CommandDispatcher.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import java.util.*;

/** Stand-in: parses space-separated input through literal and argument nodes the source may use, then runs the command reached. */
public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null, s -> true);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return root.getChild(node.getName());
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> args = new LinkedHashMap<>();
        CommandSyntaxException[] error = {null};
        CommandNode<S> end = parse(root, reader, source, args, error);
        if (end == null) throw error[0] != null ? error[0] : new CommandSyntaxException("Unknown or incomplete command", input, input.length());
        return end.getCommand().run(new CommandContext<>(source, input, args));
    }

    private CommandNode<S> parse(CommandNode<S> node, StringReader reader, S source, Map<String, Object> args, CommandSyntaxException[] error) {
        if (!reader.canRead()) {
            if (node.getCommand() != null) return node;
            error[0] = new CommandSyntaxException("Unknown or incomplete command", reader);
            return null;
        }
        if (node != root) {
            if (reader.peek() != ' ') { error[0] = new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data", reader); return null; }
            reader.skip();
        }
        int start = reader.getCursor();
        List<CommandNode<S>> order = new ArrayList<>();
        for (CommandNode<S> c : node.getChildren()) if (c.isLiteral()) order.add(c);
        for (CommandNode<S> c : node.getChildren()) if (!c.isLiteral()) order.add(c);
        boolean any = false;
        // A literal whose branch fails falls back to its argument siblings here; Brigadier tries
        // only the literal that matches the next word and never those siblings.
        for (CommandNode<S> child : order) {
            if (!child.canUse(source)) continue;
            reader.setCursor(start);
            Object value = null;
            if (child.isLiteral()) {
                String rest = reader.getRemaining();
                if (!rest.startsWith(child.getName()) || rest.length() > child.getName().length() && rest.charAt(child.getName().length()) != ' ') continue;
                reader.setCursor(start + child.getName().length());
            } else {
                try { value = child.getType().parse(reader); } catch (CommandSyntaxException e) { error[0] = e; any = true; continue; }
            }
            any = true;
            Map<String, Object> sub = new LinkedHashMap<>(args);
            if (!child.isLiteral()) sub.put(child.getName(), value);
            CommandNode<S> end = parse(child, reader, source, sub, error);
            if (end != null) { args.clear(); args.putAll(sub); return end; }
        }
        reader.setCursor(start);
        if (!any) error[0] = new CommandSyntaxException(node == root ? "Unknown command" : "Incorrect argument for command", reader);
        return null;
    }
}
