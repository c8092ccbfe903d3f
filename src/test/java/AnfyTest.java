/*
 * Checks that an image made from an anfy producer follows its pixel array: running production
 * again on the consumer the image registered shows a changed pixel at the next drawing.
 */
import static org.junit.Assert.*;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.DirectColorModel;
import org.junit.Test;

public class AnfyTest {

  static int shown(Image image) {
    BufferedImage screen = new BufferedImage(4, 2, BufferedImage.TYPE_INT_RGB);
    screen.getGraphics().drawImage(image, 0, 0, null);
    // Pixel (3, 1) is index 3 + 1 * 4 = 7 of the 4-wide array, the one the test changes; the mask
    // drops the alpha byte that getRGB adds.
    return screen.getRGB(3, 1) & 0xffffff;
  }

  @Test
  public void eachFrameReachesTheImage() {
    int[] pixels = new int[8];
    java.util.Arrays.fill(pixels, 0x123456);
    anfy producer = new anfy(4, 2, new DirectColorModel(24, 16711680, 65280, 255), pixels, 0, 4);
    Image image = Toolkit.getDefaultToolkit().createImage(producer);
    assertEquals(0x123456, shown(image));
    pixels[7] = 0xabcdef;
    producer.startProduction(producer.getConsumer());
    assertEquals(0xabcdef, shown(image));
  }
}
