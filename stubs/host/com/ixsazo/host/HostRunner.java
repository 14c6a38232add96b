// The start of the program (README): plays the game's side from standard input under Robolectric.
// Its name keeps it out of "mvn test"; ./run starts it.
package com.ixsazo.host;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HostRunner {
    @Test
    public void play() throws Exception {
        System.out.println();
        final Host host = new Host(true);
        Runtime.getRuntime().addShutdownHook(new Thread(host::printUnbound));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            if (!line.trim().isEmpty() && !line.trim().startsWith("#")) {
                System.out.println("> " + line.trim());
                host.run(line);
            }
        }
        // Standard input ended: the user leaves the game, so MainActivity finishes and the
        // process ends with it.
        host.main.finish();
        host.settle();
    }
}
