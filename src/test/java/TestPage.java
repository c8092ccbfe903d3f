import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import javax.imageio.ImageIO;

// a page in a temporary folder, like examples/anstretch.html, with a generated
// picture named like the one parameter's number
class TestPage {

  final File dir;
  final BufferedImage picture = new BufferedImage(200, 150, BufferedImage.TYPE_INT_RGB);

  TestPage() throws Exception {
    dir = Files.createTempDirectory("anstretch").toFile();
    for (int y = 0; y < 150; y++) {
      for (int x = 0; x < 200; x++) {
        picture.setRGB(x, y, (x << 16) | (y << 8) | 0x40);
      }
    }
    ImageIO.write(picture, "png", new File(dir, "100"));
  }

  File page(String params) throws Exception {
    File page = new File(dir, "page.html");
    Files.write(page.toPath(), ("<html><body><applet code=\"anstretch\" width=\"200\" height=\"150\">"
        + params + "</applet></body></html>").getBytes("UTF-8"));
    return page;
  }

  // starts the page as a user's host does; the applet gets its one parameter
  static AppletViewer open() throws Exception {
    return new AppletViewer(new TestPage().page("<param name=\"\" value=\"100\">"));
  }

  static anstretch start() throws Exception {
    return (anstretch) open().applet;
  }

  // started, then the animation thread stopped, so that a test runs the frames itself
  static anstretch startStill() throws Exception {
    return still(open());
  }

  static anstretch still(AppletViewer viewer) throws Exception {
    anstretch applet = (anstretch) viewer.applet;
    Thread animation = applet.thread;
    applet.stop();
    animation.join(2000);
    return applet;
  }

  static void mouse(Component target, int id, int x, int y) {
    target.dispatchEvent(new MouseEvent(target, id, System.currentTimeMillis(),
        InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false));
  }
}
