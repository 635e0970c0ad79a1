// Stand-in for Mojang's brigadier CommandDispatcher: only what this mod calls.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** No command is registered yet, so every input is an unknown command. */
public class CommandDispatcher<S> {
    public int execute(String input, S source) throws CommandSyntaxException {
        throw new CommandSyntaxException("Unknown or incomplete command: " + input);
    }
}
