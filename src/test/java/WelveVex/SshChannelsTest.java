package WelveVex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * The multi-channel SSH session's own rules, which run before any connection is made: terminal
 * modes are encoded and read back, operations check the selected channel type and their settings,
 * a session channel keeps the command's exit status and line ends, and file times are written in
 * the SFTP time format.
 */
public class SshChannelsTest {

    @Test
    public void terminalModesRoundTripAndStopAtCodeZero() {
        MultiChannelSession session = new MultiChannelSession(null, null);
        session.config("TerminalModes=53=0, 50=1, 0=9, 91=1");
        assertEquals("53=0,50=1", session.config("TerminalModes"));
        session.config("TerminalModes=");
        assertEquals("", session.config("TerminalModes"));
    }

    @Test
    public void operationsCheckTheChannelTypeAndTheirSettings() {
        MultiChannelSession session = new MultiChannelSession(null, null);
        try {
            session.download();
            fail("a download needs an SCP or SFTP channel");
        } catch (ApiException ex) {
            assertEquals(1039, ex.getErrorCode());
            assertTrue(ex.getMessage(), ex.getMessage().contains("'SCP' or 'Sftp'"));
        }
        session.config("ChannelType=3");
        try {
            session.createFile("");
            fail("an empty remote file is refused");
        } catch (ApiException ex) {
            assertEquals(1107, ex.getErrorCode());
        }
        try {
            session.execute("ls");
            fail("a command needs a shell or exec channel");
        } catch (ApiException ex) {
            assertEquals(1039, ex.getErrorCode());
        }
    }

    @Test
    public void sessionChannelKeepsExitStatusAndEndsTextWithTheLineSeparator() {
        SshSessionChannel channel = new SshSessionChannel("0");
        SshPacketBuffer packet = new SshPacketBuffer();
        packet.writeInt(3);
        packet.resetPosition();
        boolean[] reported = { false };
        channel.onEvents("exit-status", packet, reported);
        assertEquals(3, channel.getExitStatus());
        assertTrue(reported[0]);

        channel.setLineSeparator("\r\n");
        channel.setText("ls");
        assertEquals("ls\r\n", channel.getText());
        channel.setText("pwd\r\n");
        assertEquals("pwd\r\n", channel.getText());
    }

    @Test
    public void stripAnsiDropsWholeSequencesAndKeepsTheTextAfterThem() {
        AnsiStripper stripper = new AnsiStripper();
        // A character-set designation ends at its designator letter, and a CSI sequence at any
        // final byte, listed or not.
        assertEquals("ab", new String(stripper.filter("a\u001b(Bb".getBytes())));
        assertEquals("x y", new String(stripper.filter("x\u001b[5~ \u001b[2Py".getBytes())));
    }

    @Test
    public void fileTimesKeepBothMonthDigitsInAOneLetterPattern() {
        // 1731585600 is 2024-11-14 12:00:00 UTC.
        assertEquals("11/14/2024", DateFormatter.format(1731585600L, "M/d/yyyy", "MM/dd/yyyy HH:mm:ss"));
    }

    @Test
    public void aReusedSessionChannelForgetsTheSignalThatEndedTheLastCommand() {
        SshSessionChannel channel = new SshSessionChannel("0");
        SshPacketBuffer packet = new SshPacketBuffer();
        packet.writeLengthPrefixedString("TERM");
        packet.writeBoolean(false);
        packet.writeLengthPrefixedString("killed");
        packet.writeLengthPrefixedString("");
        packet.resetPosition();
        channel.onEvents("exit-signal", packet, new boolean[1]);
        channel.onStart();
        assertEquals(0, channel.readExitStatus());
    }
}
