/*
 * Checks that NullTimerRegistry.spawn runs its body while a host's server is running and skips it
 * once that server has stopped; each test joins the returned thread before reading its flag.
 */
package net.mcreator.miecraft;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicBoolean;

import host.Host;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Timer threads run their body only in the server session that spawned them. */
class NullTimerRegistryTest {
    @TempDir
    Path world;

    @Test
    void bodyRunsWhileTheServerRunsAndNotAfterItStopped() throws Exception {
        Host host = Host.start(world);
        AtomicBoolean ran = new AtomicBoolean();
        // join waits for the thread to end, so the flag is read only after the body has run or
        // been skipped.
        NullTimerRegistry.spawn("test-running", () -> ran.set(true)).join();
        assertTrue(ran.get());

        host.stop();
        AtomicBoolean late = new AtomicBoolean();
        NullTimerRegistry.spawn("test-stopped", () -> late.set(true)).join();
        assertFalse(late.get());
    }
}
