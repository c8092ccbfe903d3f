/*
 * Drives anstretch on a generated page with its animation thread stopped, so each test runs frame
 * and scroller steps itself and reads the applet's fields. Presses, drags and releases go through
 * TestPage.mouse, and smearPixels computes the frame from the drag. The picture stores x in red
 * and y in green, so a pixel's colour tells where it came from.
 */
import static org.junit.Assert.*;

import java.awt.Event;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import org.junit.Test;

public class AnstretchTest {

  /**
   * Presses at (x, y), drags 20 right and 10 down, then renders one frame; stretch(applet, 60, 60)
   * leaves the mouse at (80, 70).
   */
  static void stretch(anstretch applet, int x, int y) {
    TestPage.mouse(applet, MouseEvent.MOUSE_PRESSED, x, y);
    TestPage.mouse(applet, MouseEvent.MOUSE_DRAGGED, x + 20, y + 10);
    applet.smearPixels();
  }

  static Graphics graphics() {
    return new BufferedImage(200, 300, BufferedImage.TYPE_INT_RGB).getGraphics();
  }

  // paint() leaves the scroller to the test, once a paint under way has ended
  static void takeScroller(anstretch applet) throws Exception {
    applet.hasScroll = false;
    // The empty task runs only after the event thread has finished its current event, including a
    // paint begun before hasScroll was cleared.
    EventQueue.invokeAndWait(() -> {});
  }

  @Test
  public void draggingStretchesAndReleaseCommits() throws Exception {
    anstretch applet = TestPage.startStill();
    int[] picture = applet.backupPixels.clone();
    // A press left of the picture, at x = -10, and its drag change no pixel.
    TestPage.mouse(applet, MouseEvent.MOUSE_PRESSED, -10, 20);
    TestPage.mouse(applet, MouseEvent.MOUSE_DRAGGED, 50, 50);
    applet.smearPixels();
    assertArrayEquals(picture, applet.pixels);

    stretch(applet, 60, 60);
    // the picture's colours name their places: what was at the drag's start is now beside the mouse
    int moved = applet.pixels[79 + 69 * 200];
    assertEquals(60, moved >> 16 & 255, 2);
    assertEquals(60, moved >> 8 & 255, 2);
    // While dragging, the backup still holds the unstretched picture; the release copies the
    // pixels into it.
    assertArrayEquals(picture, applet.backupPixels);
    TestPage.mouse(applet, MouseEvent.MOUSE_RELEASED, 80, 70);
    assertArrayEquals(applet.pixels, applet.backupPixels);
    assertFalse(Arrays.equals(picture, applet.pixels));
  }

  @Test
  public void resetPutsBackThePictureBeforeTheStretch() throws Exception {
    anstretch applet = TestPage.startStill();
    stretch(applet, 60, 60);
    TestPage.mouse(applet, MouseEvent.MOUSE_RELEASED, 80, 70);
    int[] before = applet.pixels.clone();
    stretch(applet, 120, 90);
    TestPage.mouse(applet, MouseEvent.MOUSE_RELEASED, 140, 100);
    assertFalse(Arrays.equals(before, applet.pixels));
    // The action event brings back the pixels from after the first stretch, so only the latest
    // committed stretch is undone, and the backup matches them.
    applet.postEvent(new Event(applet, Event.ACTION_EVENT, ""));
    assertArrayEquals(before, applet.pixels);
    assertArrayEquals(before, applet.backupPixels);
  }

  @Test
  public void horizontalScrollerMovesAndWraps() throws Exception {
    anstretch applet = TestPage.startStill();
    assertTrue(applet.hasScroll);
    takeScroller(applet);
    applet.textX = 50;
    applet.scrolltext(graphics());
    assertEquals(50 - applet.scrollSpeed, applet.textX);
    // With width w and speed s, textX = s - w steps to -w and is kept; the next step takes it
    // below -w and wraps it to areaWidth.
    applet.textX = applet.scrollSpeed - applet.textWidth;
    applet.scrolltext(graphics());
    assertEquals(-applet.textWidth, applet.textX);
    applet.scrolltext(graphics());
    assertEquals(applet.areaWidth, applet.textX);
  }

  @Test
  public void lineReaderSplitsOnLfAndCrLf() throws Exception {
    anstretch applet = TestPage.startStill();
    // GetTheString1 reads the file beside the page; a trailing newline adds no empty line and a
    // last line without one is kept.
    File text = new File(new File(applet.getDocumentBase().toURI()).getParentFile(), "lines");
    Files.write(text.toPath(), "one\ntwo\r\nthree\n".getBytes("UTF-8"));
    applet.GetTheString1("lines", 1);
    assertArrayEquals(new String[] {"one", "two", "three"}, applet.lines);
    Files.write(text.toPath(), "one\r\ntwo".getBytes("UTF-8"));
    applet.GetTheString1("lines", 1);
    assertArrayEquals(new String[] {"one", "two"}, applet.lines);
    Files.write(text.toPath(), "one".getBytes("UTF-8"));
    applet.GetTheString1("lines", 1);
    assertArrayEquals(new String[] {"one"}, applet.lines);
  }

  @Test
  public void verticalAndZoomScrollersWrap() throws Exception {
    anstretch applet = TestPage.startStill();
    takeScroller(applet);
    applet.lines = new String[] {"one", "two"};
    applet.scrollSpeed = 1;

    applet.scrollMode = 1;
    applet.lineX = new int[] {0, 0};
    applet.lineSpacing = 20;
    // Two lines of 20 put the offset 40 past the bottom; one step at speed 1 wraps it to -20, one
    // spacing above the top.
    applet.verticalOffset = applet.areaHeight + 40;
    applet.scrolltext(graphics());
    assertEquals(-20, applet.verticalOffset);

    applet.fontSteps = 5;
    applet.zoomFonts = new Font[5];
    for (int i = 0; i < 5; i++) {
      applet.zoomFonts[i] = new Font("Dialog", Font.PLAIN, 8 + i);
    }
    applet.scrollMode = 2; // outward
    applet.zoomIndex = 0;
    applet.lineIndex = 1;
    applet.scrolltext(graphics());
    assertEquals(1, applet.zoomIndex);
    // Outward, a step from the last of the five fonts goes back to the first and moves to the next
    // line, which wraps from 1 to 0.
    applet.zoomIndex = 4;
    applet.scrolltext(graphics());
    assertEquals(0, applet.zoomIndex);
    assertEquals(0, applet.lineIndex);

    applet.scrollMode = 3; // inward
    applet.zoomIndex = 4;
    applet.scrolltext(graphics());
    assertEquals(3, applet.zoomIndex);
    assertEquals(0, applet.lineIndex);
    applet.zoomIndex = 2;
    applet.scrolltext(graphics());
    assertEquals(4, applet.zoomIndex);
    assertEquals(1, applet.lineIndex);
    applet.zoomIndex = 2;
    applet.scrolltext(graphics());
    assertEquals(0, applet.lineIndex);
  }

  @Test
  public void overlayThatHasStoppedAnimatingIsStillDrawn() throws Exception {
    TestPage page = new TestPage();
    ImageWriter gif = ImageIO.getImageWritersByFormatName("gif").next();
    try (ImageOutputStream out = ImageIO.createImageOutputStream(new File(page.dir, "100"))) {
      gif.setOutput(out);
      gif.prepareWriteSequence(null);
      gif.writeToSequence(new IIOImage(page.picture, null, null), null);
      gif.writeToSequence(new IIOImage(page.picture, null, null), null);
      gif.endWriteSequence();
    }
    // The two-frame GIF replaces the PNG of the same name, so the page's parameter 100 loads it.
    anstretch applet = TestPage.still(new AppletViewer(page.page("<param name=\"\" value=\"100\">")));
    applet.CheckAniGIF(); // starts the overlay's frames, as run() does
    Thread.sleep(500); // the two frames, played once, have been shown
    applet.aniGif = true; // as CheckAniGIF finds an overlay that animates
    // If prepaniframe waits for a frame from an overlay that has finished, this thread is still
    // alive after two seconds and the test fails; stop keeps it from outliving the test.
    Thread frames = new Thread(() -> {
      applet.prepaniframe();
      applet.prepaniframe();
    });
    frames.start();
    frames.join(2000);
    boolean waiting = frames.isAlive();
    frames.stop();
    assertFalse(waiting);
  }

  @Test
  public void statusLineShowsOnEnterAndClearsOnExit() throws Exception {
    anstretch applet = TestPage.startStill();
    ByteArrayOutputStream status = new ByteArrayOutputStream();
    PrintStream out = System.out;
    System.setOut(new PrintStream(status, true));
    try {
      TestPage.mouse(applet, MouseEvent.MOUSE_ENTERED, 10, 10);
      TestPage.mouse(applet, MouseEvent.MOUSE_EXITED, 300, 10);
    } finally {
      System.setOut(out);
    }
    // Entering prints 100 and leaving prints an empty line; carriage returns are removed so either
    // line separator matches.
    assertEquals("100\n\n", status.toString().replace("\r", ""));
  }

  @Test
  public void closingThePageEndsTheAnimation() throws Exception {
    AppletViewer viewer = TestPage.open();
    Thread animation = ((anstretch) viewer.applet).thread;
    assertTrue(animation.isAlive());
    // close() calls stop() and then destroy(); the animation thread must end within two seconds.
    viewer.close();
    animation.join(2000);
    assertFalse(animation.isAlive());
  }
}
