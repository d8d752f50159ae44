/*
 * Runs real shell commands through ShellmoniterImp on the host. One produces more output than a
 * pipe holds, to check that the exit code still comes back; the other sleeps past a short timeout
 * and must end in SocketReadTimeoutException.
 */
package com.dralero.mid.imp.socketimp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dralero.mid.exception.DraleroApiException;

import org.junit.Test;

public class ShellmoniterImpTest {

    /** The exit code comes back also past more output than a pipe holds (ShellCmdToolTest takes the plain path). */
    @Test
    public void excuteCmdReturnsTheExitCodePastMuchOutput() throws Exception {
        ShellmoniterImp shell = new ShellmoniterImp();
        shell.setTimeout(10000);
        // seq prints nearly 600 KB; unless that output is drained while waiting, the command could
        // block and never reach exit 3.
        assertEquals(3, shell.excuteCmd("seq 1 100000; exit 3"));
    }

    /** A command that outlives the timeout is ended and reported as a timeout, not waited for. */
    @Test
    public void excuteCmdEndsACommandPastItsTimeout() throws Exception {
        ShellmoniterImp shell = new ShellmoniterImp();
        shell.setTimeout(300);
        long start = System.currentTimeMillis();
        try {
            shell.excuteCmd("sleep 20");
            fail("expected a timeout");
        } catch (DraleroApiException.SocketReadTimeoutException expected) {
            // Five seconds leaves room for ending the process yet stays far below the 20 second
            // sleep.
            assertTrue(System.currentTimeMillis() - start < 5000);
        }
    }
}
