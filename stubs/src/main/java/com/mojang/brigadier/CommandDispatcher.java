// Stand-in for Mojang's brigadier CommandDispatcher: only what this mod calls.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/**
 * Registered command trees, matched one space-separated word a node: literals first, then
 * arguments. A node whose requirement the source fails is not there for it, so the input is unknown.
 */
public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    public void register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        List<ArgumentBuilder<S, ?>> nodes = roots;
        ArgumentBuilder<S, ?> node = null;
        Map<String, Object> arguments = new HashMap<>();
        for (String word : input.trim().split(" +")) {
            node = match(nodes, word, source, arguments);
            if (node == null) {
                break;
            }
            nodes = node.getChildren();
        }
        if (node == null || node.getCommand() == null) {
            throw new CommandSyntaxException("No command matches " + input);
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    private ArgumentBuilder<S, ?> match(List<ArgumentBuilder<S, ?>> nodes, String word, S source, Map<String, Object> arguments) {
        for (ArgumentBuilder<S, ?> node : nodes) {
            if (node instanceof LiteralArgumentBuilder<?> literal && literal.getLiteral().equals(word) && node.getRequirement().test(source)) {
                return node;
            }
        }
        for (ArgumentBuilder<S, ?> node : nodes) {
            if (!(node instanceof LiteralArgumentBuilder) && node.getRequirement().test(source) && node.parse(word, arguments)) {
                return node;
            }
        }
        return null;
    }
}
