package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import unnamed.Strings;

/** A1: the MIDlet starts, the texts are loaded, the frame loop runs and the login screen shows. */
public class StartTest {

    @Test
    public void midletStartsIntoTheLoginScreen() throws Exception {
        Emu.boot();
        assertEquals("Pemberitahuan", Strings.notice);
        assertSame(Game.loginScreen, Game.currentScreen);
        // The count is read after boot, so three more frames must raise it by at least three while
        // the login screen stays current.
        int before = Game.frameCount;
        Emu.frames(3);
        assertSame(Game.loginScreen, Game.currentScreen);
        assertEquals(true, Game.frameCount >= before + 3);
    }
}
