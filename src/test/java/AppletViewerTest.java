/*
 * Starts anstretch from generated pages through AppletViewer: with its one parameter the applet
 * runs and shows the picture, without it init does not return.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import org.junit.Test;

public class AppletViewerTest {

  @Test
  public void pageStartsTheAppletWithItsPicture() throws Exception {
    TestPage page = new TestPage();
    AppletViewer viewer = new AppletViewer(page.page("<param name='' value=100>"));
    anstretch applet = (anstretch) viewer.applet;
    assertEquals(0, anstretch.mode);
    assertTrue(applet.thread.isAlive());
    // getRGB gives opaque ARGB values, so the applet's pixel array holds the picture with its
    // alpha byte set.
    int[] expected = page.picture.getRGB(0, 0, 200, 150, null, 0, 200);
    assertArrayEquals(expected, applet.pixels);
    viewer.close();
  }

  @Test
  public void withoutTheParameterInitNeverEnds() throws Exception {
    TestPage page = new TestPage();
    ByteArrayOutputStream status = new ByteArrayOutputStream();
    PrintStream out = System.out;
    System.setOut(new PrintStream(status, true));
    Thread host = new Thread(() -> {
      try {
        new AppletViewer(page.page(""));
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    });
    // A daemon host lets the JVM exit; after 2.5 s its stack is still in anstretch.init, and more
    // than three pieces of output mean at least three printed newlines.
    host.setDaemon(true);
    host.start();
    Thread.sleep(2500);
    System.setOut(out);
    assertTrue(host.isAlive());
    assertTrue(Arrays.toString(host.getStackTrace()).contains("anstretch.init"));
    assertTrue(status.toString().split("\n", -1).length > 3);
    assertEquals(0, anstretch.mode);
    host.stop();
  }
}
