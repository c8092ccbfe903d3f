/*
 * After start(), hostBlocked is set and a press opens no credits window; once it is cleared, the
 * first press shows the window, and after it is closed a later press does not reopen it.
 */
import static org.junit.Assert.*;

import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import org.junit.Test;

public class LwareTest {

  @Test
  public void creditsOpenOnFirstClickOnAnUnregisteredHostOnly() throws Exception {
    anstretch applet = TestPage.start();
    assertTrue(applet.hostBlocked);
    TestPage.mouse(applet, MouseEvent.MOUSE_PRESSED, 10, 10);
    assertFalse(applet.statusWindow.isVisible());

    applet.hostBlocked = false;
    TestPage.mouse(applet, MouseEvent.MOUSE_PRESSED, 10, 10);
    assertTrue(applet.statusWindow.isVisible());
    // AWT hands the closing to Lware as the old WINDOW_DESTROY event, which its handleEvent
    // answers by hiding the window.
    applet.statusWindow.dispatchEvent(new WindowEvent(applet.statusWindow, WindowEvent.WINDOW_CLOSING));
    assertFalse(applet.statusWindow.isVisible());
    TestPage.mouse(applet, MouseEvent.MOUSE_PRESSED, 10, 10);
    assertFalse(applet.statusWindow.isVisible());
  }
}
