package com.dortafen.embedded;

import java.util.Arrays;

/**
 * Starts a {@link MariadbServer} on the port given as the first argument, hands the remaining
 * arguments to the server, and stops it when Enter is pressed.
 */
public class Example {
    /**
     * Needs the port as the first argument; with only that, copyOfRange gives an empty array and
     * no extra arguments are passed.
     */
    public static void main(final String[] args) throws Exception {
        MariadbServer server = MariadbServer.builder()
                .setPort(Integer.parseInt(args[0]))
                .addArgument(Arrays.copyOfRange(args, 1, args.length))
                .build()
                .start();
        System.out.println("MariaDB server running on port " + server.getPort() + ", press Enter to stop it");
        System.in.read();
        System.out.println("stop() returned " + server.stop());
    }
}
