import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;

// the applet's own image producer: sends its live pixel array, one frame at a
// time, to the one consumer that the image made from it registers
public class anfy implements ImageProducer {

  int               width, height, offset, scansize;
  ColorModel        model;
  int[]             pixels;
  ImageConsumer     consumer;

  public anfy(int width, int height, ColorModel model, int[] pixels,
              int offset, int scansize) {
    this.width = width;
    this.height = height;
    this.model = model;
    this.pixels = pixels;
    this.offset = offset;
    this.scansize = scansize;
  }

  public ImageConsumer getConsumer() {
    return (consumer);
  }

  public synchronized void addConsumer(ImageConsumer ic) {
    consumer = ic;
  }

  public synchronized boolean isConsumer(ImageConsumer ic) {
    return (ic != null && ic == consumer);
  }

  public synchronized void removeConsumer(ImageConsumer ic) {
    if (ic == consumer) {
      consumer = null;
    }
  }

  // registers the consumer and sends it the whole current frame
  public synchronized void startProduction(ImageConsumer ic) {
    if (ic == null) {
      return; // no consumer yet
    }
    consumer = ic;
    ic.setDimensions(width, height);
    ic.setColorModel(model);
    ic.setHints(ImageConsumer.TOPDOWNLEFTRIGHT | ImageConsumer.COMPLETESCANLINES
                | ImageConsumer.SINGLEPASS);
    ic.setPixels(0, 0, width, height, model, pixels, offset, scansize);
    // a single frame done keeps the image taking new frames
    ic.imageComplete(ImageConsumer.SINGLEFRAMEDONE);
  }

  public void requestTopDownLeftRightResend(ImageConsumer ic) {
    startProduction(ic);
  }
}
