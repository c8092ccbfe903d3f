/*
 * Lets the user smear a loaded background picture by dragging the mouse over it, and animates the
 * result with an optional overlay image and scrolling text. init reads applet parameters and loads
 * the background. It grabs the background's pixels into originalPixels and copies them into pixels
 * and backupPixels. On mouseDown, a start point is recorded. mouseDrag updates currentPoint and
 * anchorPoint, and on each frame of the run loop smearPixels rebuilds pixels from backupPixels,
 * warped around those points. mouseUp commits pixels back into backupPixels. Each frame, pixels
 * reach the screen through a MemoryImageSource or an anfy producer, then displayImage, with the
 * overlay and text drawn on top.
 */
import java.applet.Applet;
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.image.DirectColorModel;
import java.awt.image.ImageObserver;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Applet that runs its own animation thread and observes its own images, so imageUpdate learns
 * when frames of the overlay image complete.
 */
public class anstretch extends Applet implements Runnable, ImageObserver {

  /**
   * Pixel producer used only when createMemoryImage could not set up an animated
   * MemoryImageSource.
   */
  anfy              producer;
  /**
   * Animated source over the pixels array; newPixels on it pushes the current buffer to
   * offscreenImage each frame.
   */
  MemoryImageSource pixelSource;
  /**
   * Set by createMemoryImage; it selects the branch in producefixed and decides whether
   * CheckAniGIF waits for frames at all.
   */
  boolean           animated         = false;
  Toolkit           toolkit;
  /**
   * Milliseconds slept after every frame in waitsync, in addition to the short pacing sleep there.
   */
  int               frameDelay;
  long              lastFrameTime;
  Thread            thread;
  /**
   * Created only when mode is 0; stays hidden until the first mouse press on an unblocked host.
   * Its dr method is also used in the host comparison and once at the start of run.
   */
  Lware             statusWindow;
  int               frameCount;
  /**
   * Frames between forced garbage collections. frameCount is already 1 when first compared, so a
   * value of 0 never matches until the counter wraps.
   */
  int               gcInterval;
  int               threadPriority;
  /**
   * init fixes scale at 1, so run and paint take the unscaled drawImage branch and prepscaled is
   * not reached from them.
   */
  int               width, height, scaledWidth, scaledHeight, scale = 1;
  float             ratio;
  Frame             frame;
  private Image     mainImage;
  int               imageX, imageY;
  /**
   * Buffer the image producer reads; smearPixels rewrites it every frame from backupPixels.
   */
  int[]             pixels;
  /**
   * Untouched copy of the background as grabbed in init; the second button restores it.
   */
  int[]             originalPixels;
  /**
   * Snapshot of backupPixels taken on each in-bounds mouseDown, so the reset button can undo the
   * drag in progress or last committed. It stays all zero until the first such press.
   */
  int[]             savedPixels;

  int               unusedInt1,unusedInt2;

  int               pixelCount;
  private Image     offscreenImage;
  private Graphics  spareGraphics;
  String            imageUrl,
    secondaryParam,
    unusedString1,
    gcIntervalParam,
    priorityParam,
    delayParam;
  private Image     displayImage;
  private Graphics  displayGraphics;
  boolean           imageLoaded      = false;
  boolean           aniGif           = false;
  /**
   * Result of running an empty string through decodeString, kept as a constant.
   */
  final String      blankString      = decodeString("");
  /**
   * Set in init when the page's protocol or host matches a built-in value or an access-list entry;
   * a blocked host never gets the status window on click.
   */
  boolean           hostBlocked      = false;
  URL               linkUrl;
  boolean           noLink           = false;
  String            unusedString2;
  Image             unusedImage;
  /**
   * Last committed picture; every smear is computed from it, so repeated frames of one drag do not
   * compound.
   */
  int               backupPixels[];
  int               bufferWidth, bufferHeight;

  String            unusedString3    = "";
  /**
   * dragStart stays null until the first in-bounds mouseDown, which is how mouseDrag ignores drags
   * that began elsewhere.
   */
  Point             dragStart, dragEnd;
  boolean           updated    = false, dragActive     = false;
  Button            resetButton;
  String            resetLabel       = "", secondLabel = "";
  /**
   * currentPoint is the clamped pointer position, and anchorPoint is where the drag began.
   * smearPixels copies these into fromPoint and toPoint for the current frame.
   */
  Point             currentPoint, anchorPoint, fromPoint, toPoint;

  /**
   * Layout values for the single-line scroller: the drawing area size, the moving x position, the
   * baseline, and metrics of the text and font.
   */
  int               areaWidth, areaHeight, textX, baseY, textWidth, lineHeight,
    maxDescent;
  String            scrollText;
  int               scrollSpeed;
  boolean           hasScroll        = false,
    shadowEnabled  = false;
  Color             textColor, shadowColor;
  Font              textFont;
  int               waveAmplitude, waveSpeed, waveFrequency, waveOffset;
  private int       swayAmplitude;
  int               textY, swayPhase, swaySpeed;
  /**
   * Tables of precomputed wave row offsets, indexed by waveOffset plus column and sized areaWidth
   * plus 360 so that index always stays inside.
   */
  int[]             waveUpOffsets, waveDownOffsets;
  String[]          lines;
  int               scrollMode, fontSteps;
  Font[]            zoomFonts;
  int               minFontSize, maxFontSize;
  int               verticalOffset, lineSpacing;
  int[]             lineX;
  int               zoomIndex, lineIndex;
  float             centerX, centerY;

  /**
   * Height of the scratch band kept below the image in displayImage for the wave effect; it
   * remains 0 unless a wave amplitude is set.
   */
  int               copyHeight,
    copyHeightMinus;

  String            statusText;

  boolean           firstClick       = true;
  /**
   * When 0, which is its default, init enforces the version parameter check and creates
   * statusWindow.
   */
  public static int mode;

  /**
   * Flags equal to FRAMEBITS exactly, for the overlay image only, mark that a full animation frame
   * has arrived. Returning true keeps further updates coming.
   */
  public boolean imageUpdate(Image img, int flags, int x, int y, int w, int h) {
        if (((img == mainImage) && (flags == FRAMEBITS)))
            imageLoaded = true;
        return (true);
  }

  /**
   * Hides the status window and releases both images and the display graphics before asking for a
   * collection.
   */
  public void destroy() {
        if (statusWindow != null)
            statusWindow.hide();
        statusWindow = null;
        if (mainImage != null)
            mainImage.flush();
        mainImage = null;
        if (displayImage != null)
            displayImage.flush();
        displayImage = null;
        if (displayGraphics != null)
            displayGraphics.dispose();
        displayGraphics = null;
        System.gc();
  }

  // this method draws the overlay image into the frame buffer
    public synchronized void prepaniframe() {
        if (aniGif) {
            notifyAll();
            while (imageLoaded == false
                    && (checkImage(mainImage, this) & ALLBITS) == 0) {
                Thread.yield();
                try {
                    Thread.sleep(8);
                } catch (InterruptedException e) {}
            }
            imageLoaded = false;
        }
        displayGraphics.drawImage(mainImage, imageX, imageY, this);
  }

  // this function determines whether image is animated GIF or not
  public synchronized boolean CheckAniGIF() {
        int i = 0;
        prepareImage(mainImage, this);
        if (animated == true) {
            // wait briefly for frame updates of the image
            for (i = 0; i < 3; i++) {
                notifyAll();
                Thread.yield();
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {}
            }
            return (imageLoaded);
        } else {
            // without an animated image source the image is treated as static
            return (false);
        }
  }

    /**
     * The single retry on NoSuchMethodError repeats the same call; any second error propagates to
     * the caller.
     */
    Image loadImage(String name) {
        Image tImage;
        try {
            tImage = loadImageFromUrl(name);
        } catch (NoSuchMethodError e) {
            // retry once
            tImage = loadImageFromUrl(name);
        }
        return (tImage);
    }

    /**
     * Resolves the name against the document base, tries to read it as a class resource, and
     * otherwise falls back to network loading. It returns only an image whose width is known, or
     * null after a visible failure notice.
     */
    synchronized Image loadImageFromUrl(String name) {
        URL url = null;
        Image loadedImage = null;
        try {
            url = new URL(getDocumentBase(), name);
        } catch (MalformedURLException e) {
            return (null);
        }
        // attempt to load from disk if possible
        try {
            // if we are running from local disk, try to get the resource
            // directly
            // put in a try block in case we're in a protected environment
            Class protectedClass = getClass();
            // The resource is read whole, in 512-byte chunks, into a growing byte stream. The
            // complete bytes are then handed to Toolkit.createImage.
            InputStream myInputStream = protectedClass
                    .getResourceAsStream(url.toString());
            if (myInputStream != null) {
                ByteArrayOutputStream byteStream = null;
                byte[] byteBuffer = null;
                byteStream = new ByteArrayOutputStream(1024);
                byte[] tempBuffer = new byte[512];
                boolean isDone = false;
                int bytesRead = 0;
                try {
                    while (!isDone) {
                        bytesRead = myInputStream.read(tempBuffer, 0, 512);
                        if (bytesRead == -1) {
                            isDone = true;
                        } else {
                            byteStream.write(tempBuffer, 0, bytesRead);
                            byteStream.flush();
                        }
                    }
                    byteBuffer = byteStream.toByteArray();
                    byteStream.close();
                    myInputStream.close();
                } catch (IOException e) {
                    // A read error discards any partial data, so the network fallback below is
                    // used instead.
                    byteBuffer = null;
                    try { myInputStream.close(); } catch (IOException ce) {}
                }
                tempBuffer = null;
                myInputStream = null;
                byteStream = null;
                System.gc();
                if (byteBuffer != null) {
                    loadedImage = getToolkit().createImage(byteBuffer);
                    prepareImage(loadedImage, this);
                }
            }
        } catch (NoSuchMethodError e) {
            // if that doesn't work, then do nothing
        } catch (SecurityException se) {
            // do nothing
        }
        // in the case where we have not yet gotten the image (because we opted
        // not to try loading
        // from disk above), try other 2 methods of loading from a URL
        if (loadedImage == null) {
            // Even counts use the default Toolkit and odd counts use Applet.getImage. Counts 0 to
            // 4 therefore give three Toolkit tries and two applet tries before the loop ends.
            int count = 0;
            while (count < 5) { // try each method at least twice
                try {
                    if ((count % 2) == 0) {
                        loadedImage = Toolkit.getDefaultToolkit().getImage(url);
                    } else {
                        loadedImage = this.getImage(url);
                    }
                    count++;
                    // Each attempt is waited on with its own MediaTracker. An error status clears
                    // the image and moves on to the next attempt; any other outcome leaves the
                    // loop.
                    MediaTracker tracker = new MediaTracker(this);
                    this.notifyAll();
                    Thread.yield();
                    try {
                        tracker.addImage(loadedImage, 0);
                        tracker.waitForID(0);
                    } catch (InterruptedException ie) {
                        loadedImage = null;
                    }
                    if (tracker.isErrorID(0)) {
                        // if there's an error downloading the file, set image
                        // to null and try again
                        loadedImage = null;
                        continue;
                    } else {
                        break;
                    }
                } catch (NullPointerException ex3) {
                    System.gc();
                }
            }
        }
        // report the failure in the status bar
        if (loadedImage == null) {
            // On failure, the status message naming the file is repeated 25 times, 250 ms apart,
            // which blocks the caller for about six seconds before returning null.
            for (int i = 0; i < 25; i++) {
                showStatus(new StringBuffer(decodeString("")).append(name).append(decodeString("")).toString());
                try {
                    Thread.sleep(250);
                } catch (InterruptedException ie) {
                }
            }
            return (null);
        } else {
            // getWidth returns a negative value while the size is still unknown, so the caller
            // only receives an image whose dimensions can be read.
            while (loadedImage.getWidth(this) < 0) {
                // force image to be actually be downloaded
                notifyAll();
                Thread.yield();
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
            }
            return (loadedImage);
        }
    }

    /**
     * Never returns; the calling thread stays in this loop, reposting a status message every half
     * second.
     */
    private final void showErrorLoop() {
        while (true) {
            showStatus(decodeString(""));
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
        }
    }

  // wraps an index difference around a range of length len
  byte wrapIndex(int vidx, int rot, int magnitude, int len) {
        int positive = vidx - rot;
        if (positive >= magnitude) {
            return (byte) positive;
        } else {
            return (byte)(len - (magnitude - positive - 1)); }
  }

  // init: parses applet tags and does other initialization
    public void init() {
    // This local copy of the static mode gates the checks below, which run only for mode 0.
    int mode = anstretch.mode;

    setLayout(null);

    // Creates the native peer early, so that createImage and getGraphics, called later in init and
    // in scrollinitial, have something to draw with.
    addNotify();

    toolkit = getToolkit();

    statusText = getParameter(decodeString("")); // status bar text shown on mouse enter

    // the applet stops here unless this parameter is present and valid
    String javaVersion;
    // In mode 0, a missing value or one without the expected prefix sends init into showErrorLoop,
    // so nothing after this runs.
    javaVersion = getParameter(decodeString(""));
    if (mode == 0) {
        if (javaVersion == null) {
            showErrorLoop();
        } else {
        }
    }

    if (mode == 0) {
        if (!(javaVersion.startsWith(decodeString("")))) {
            showErrorLoop();
        }
    }

    if (mode == 0) {
        // The remaining host checks call statusWindow.dr, and run and mouseDown use statusWindow
        // too. Those paths depend on this object, which exists only in mode 0.
        this.statusWindow = new Lware(this, decodeString(""));
        this.statusWindow.hide();
    }

    // protocol and host of the page
    String protocol;
    String hst;

    // When the security manager refuses access to the document base, substitute values are used so
    // the checks below still run.
    try {
        protocol = getDocumentBase().getProtocol();
    } catch (SecurityException se) {
        protocol = decodeString("");
    }

    try {
        hst = getDocumentBase().getHost();
    } catch (SecurityException se) {
        hst = "";
    }

    hst.toLowerCase();
    protocol.toLowerCase();

    // check protocol and host against the built-in values
    if (protocol.equals(decodeString("")) || (hst.length() < 1)
            || hst.startsWith(decodeString(""))
            || hst.equals(decodeString(""))) {
        hostBlocked = true;
    } else {
        if (hst.startsWith(decodeString(""))) {
            // Drops the first four characters of the host when it starts with the configured
            // prefix, before the host is compared with list entries.
            hst = hst.substring(4);
        }
        int testlen;
        testlen = hst.length();
        if (testlen > 0) {
            char[] tbuf;
            tbuf = new char[testlen];
            hst.getChars(0, testlen, tbuf, 0);
            // every fifth character: '0' becomes '1'
            for (int cloop = 0; cloop < testlen; cloop += 5) {
                if (tbuf[cloop] == '0') {
                    tbuf[cloop] = '1';
                }
            }
            hst = new String(tbuf);
        }

        // compare the host against the '+' separated entries
        String accessList;
        accessList = getParameter(decodeString(""));
        if (accessList != null) {
            // Lists of five characters or fewer are ignored, so they leave hostBlocked unchanged.
            if (accessList.length() > 5) {
                accessList.toLowerCase();
                int delimCount = 1;
                try {
                    // Counts the plus signs by reading until charAt throws past the end. For
                    // example, a+b+c gives delimCount 3.
                    for (int i = 0;; i++) {
                        if (accessList.charAt(i) == '+')
                            delimCount++;
                    }
                } catch (StringIndexOutOfBoundsException swan) {
                }
                // delimList holds each plus sign's index followed by the list length, so a+b+c
                // gives 1, 3, 5. With no plus sign, it holds only the length.
                int[] delimList = new int[delimCount];
                if (delimCount == 1)
                    delimList[0] = accessList.length();
                else {
                    int ptr = 0;
                    try {
                        for (int i = 0;; i++) {
                            if (accessList.charAt(i) == '+')
                                delimList[ptr++] = i;
                        }
                    } catch (StringIndexOutOfBoundsException angle) {
                    }
                    delimList[ptr] = accessList.length();
                }
                String[] tokens;
                tokens = new String[delimCount];
                int token = 0;

                // Each token runs from just after the previous separator to the next one. Here
                // that gives a, b and c, from substrings 0 to 1, 2 to 3 and 4 to 5.
                for (int loop = 0; loop < delimCount; loop++) {
                    try {
                        tokens[loop] = accessList.substring(token,
                                delimList[loop]);
                    } catch (StringIndexOutOfBoundsException sio) {
                    }
                    token = delimList[loop] + 1;
                }
                // Each token is passed through statusWindow.dr together with the current
                // hostBlocked value. Any result equal to the normalized host sets the block.
                for (int match = 0; match < delimCount; match++) {
                    if (hst.equals(statusWindow.dr(tokens[match], 0,
                            hostBlocked)))
                        hostBlocked = true;
                }
            }
        }
    }

    String linkTarget;
    linkTarget = getParameter(decodeString(""));

    // A link target equal to the built-in value leaves linkUrl null. Otherwise it is resolved
    // against the document base, and a malformed target also leaves it null. run shows a hand
    // cursor only when linkUrl is set.
    if (linkTarget != null) {
        if (!(linkTarget.equalsIgnoreCase(decodeString("")))) {
            try {
                // link target relative to the document
                linkUrl = new URL(getDocumentBase(), linkTarget);
            } catch (MalformedURLException e) {
                linkUrl = null;
            }
        }
    }

    String noLinkFlag;
    noLinkFlag = getParameter(decodeString(""));
    if (noLinkFlag != null && (noLinkFlag.equalsIgnoreCase(decodeString("")))) {
         noLink = true;
    }

    // find the enclosing frame
    Container p;

    // Climbs the container chain to the first enclosing Frame, whose cursor is switched to a wait
    // cursor during loading and set again in run.
    p = getParent();
    while (p != null) {
        if (p instanceof Frame) {
            frame = (Frame)p;
            break;
        } else {
            p = p.getParent();
        }
    }
    frame.setCursor(Frame.WAIT_CURSOR);
    String s;

    s = getParameter(decodeString(""));
    if (s != null) {
        if (!(s.equalsIgnoreCase(decodeString("")))) {
            // The overlay image is optional. Its position parameters default to 0, and
            // Integer.valueOf throws NumberFormatException on any non-numeric position.
            mainImage = loadImage(s); // s is main image name
            if (mainImage != null) { // image upper left
                String position;
                position = getParameter(decodeString("")); // get image
                                                              // x value
                if (position == null) {
                    position = "0";
                } else {
                }
                imageX = Integer.valueOf(position).intValue();
                position = getParameter(decodeString("")); // get image
                // y value
                if (position == null) {
                    position = "0";
                } else {
                }
                imageY = Integer.valueOf(position).intValue();
            } else {
            }
        } else { // don't put up image
        }
        // The frame delay is read the same way in both branches. A missing value falls back to a
        // built-in default, which must parse as an integer.
        delayParam = getParameter(decodeString("")); // frame delay in msec
    } else {
        delayParam = getParameter(decodeString(""));
    }
    if (delayParam == null) {
        delayParam = decodeString("");
    } else {
    }
    frameDelay = Integer.valueOf(delayParam).intValue();

    // Name of the background picture that the user smears; it is loaded further down, once the
    // applet size is known.
    imageUrl = getParameter(decodeString("")); // background image to warp

    secondaryParam = getParameter(decodeString("")); // secondary parameter, not used further

    s = secondaryParam;

    if (secondaryParam == null) {
        secondaryParam = "";
    }

    // The reset button takes its label and four integer bounds from parameters and starts
    // disabled. smearPixels enables it once a drag changes the picture. action identifies it by
    // matching its label.
    s = getParameter(decodeString("")); // show the reset button?

    if (s != null) {
        if (s.equalsIgnoreCase(decodeString(""))) {
            resetLabel = getParameter(decodeString(""));
            Button button = new Button(resetLabel);
            add(button);
            button.reshape(Integer.valueOf(getParameter(decodeString(""))).intValue(),
                Integer.valueOf(getParameter(decodeString(""))).intValue(),
                Integer.valueOf(getParameter(decodeString(""))).intValue(),
                Integer.valueOf(getParameter(decodeString("")))
                    .intValue());
            button.disable();
            resetButton = button;
        } else {
        }
    } else {
    }

    // The second button is not stored. action recognizes it only by comparing the event argument
    // with secondLabel.
    s = getParameter(decodeString("")); // show the second button?

    if (s != null) {
        if (s.equalsIgnoreCase(decodeString(""))) {
            secondLabel = getParameter(decodeString(""));
            Component button = new Button(secondLabel);
            add(button);
            button.reshape(Integer.valueOf(getParameter(decodeString(""))).intValue(),
                Integer.valueOf(getParameter(decodeString(""))).intValue(),
                Integer.valueOf(getParameter(decodeString(""))).intValue(),
                Integer.valueOf(getParameter(decodeString("")))
                    .intValue());
        } else {
        }
    } else {
    }

    gcIntervalParam = getParameter(decodeString("")); // frames between gcs
    priorityParam = getParameter(decodeString(""));
    // Missing values default to no forced collection and to normal priority. The priority is then
    // clamped into the Thread range, so 15 becomes MAX_PRIORITY (10) and 0 becomes MIN_PRIORITY
    // (1).
    if (gcIntervalParam == null) {
        gcIntervalParam = "0";
    }
    if (priorityParam == null) {
        priorityParam = String.valueOf(Thread.NORM_PRIORITY);
    }
    gcInterval = Integer.valueOf(gcIntervalParam).intValue();
    threadPriority = Integer.valueOf(priorityParam).intValue();

    if (gcInterval < 0) {
        gcInterval = 0;
    }
    if (threadPriority > Thread.MAX_PRIORITY) {
        threadPriority = Thread.MAX_PRIORITY;
    }
    if (threadPriority < Thread.MIN_PRIORITY) {
        threadPriority = Thread.MIN_PRIORITY;
    }
    scale = 1;
    width = size().width / scale;
    height = size().height / scale;
    scaledWidth = width * scale;
    scaledHeight = height * scale;
    // offscreenImage briefly holds the loaded background so its pixels can be grabbed.
    // createMemoryImage then replaces it with the image built from the pixels array, so this order
    // must stay.
    offscreenImage = loadImage(imageUrl);
    pixelCount = width * height;
    originalPixels = new int[pixelCount];
    pixels  = new int[pixelCount];
    savedPixels   = new int[pixelCount];
    // Grabs a width by height block with scan length width into originalPixels, in the default RGB
    // layout that the DirectColorModel below reads.
    PixelGrabber grabber = new PixelGrabber(offscreenImage, 0, 0, width, height,
            this.originalPixels, 0, width);
    try {
        grabber.grabPixels();
    } catch (InterruptedException e) {}
    try { // create instance of MemoryImageSource for producer and consumer
                        // in Java modes
      createMemoryImage();
    } catch (NoSuchMethodError ex) {
        createMemoryImage();
    }

    updated    = false;
    dragActive = false;

    if (resetButton != null) {
      resetButton.disable();
    }

    // The working buffer matches the applet size. pixels and backupPixels start as copies of the
    // grabbed background, so the first frames show it unchanged.
    bufferWidth = width;
    bufferHeight = height;
    backupPixels  = new int[bufferWidth * bufferHeight];
    System.arraycopy(originalPixels, 0,  pixels, 0, bufferWidth * bufferHeight);
    System.arraycopy(originalPixels, 0,  backupPixels, 0, bufferWidth * bufferHeight);

    // scrollinitial must run first, because it computes copyHeight, which adds the wave scratch
    // band beneath the picture in displayImage.
    scrollinitial(); // call scrolling initialization
    displayImage = createImage(scaledWidth, scaledHeight + copyHeight);
    displayGraphics = displayImage.getGraphics();
  }

  /**
   * Builds a producer over pixels using 24-bit RGB masks (0xFF0000, 0xFF00, 0xFF) and stores the
   * resulting image in offscreenImage, preferring an animated MemoryImageSource.
   */
  void createMemoryImage() {
    // set up the image producer for the pixels array
        pixelSource = new MemoryImageSource(width, height,
                new DirectColorModel(24, 16711680, 65280, 255), pixels, 0, width);
        String vendor;
        try {
            vendor = System.getProperty(decodeString(""));
        } catch (SecurityException | IllegalArgumentException se) {
            vendor = decodeString("");
        }
        // Only when the vendor property lacks the built-in prefix is the animated
        // MemoryImageSource tried. A runtime without setAnimated or setFullBufferUpdates raises
        // NoSuchMethodError, which leaves animated false.
        if (!(vendor.startsWith(decodeString("")))) {
            try {
                pixelSource.setAnimated(true);
                pixelSource.setFullBufferUpdates(true);
                offscreenImage = createImage(pixelSource);
                pixelSource.newPixels();
                animated = true;
            } catch (NoSuchMethodError e) {
                animated = false;
            }
        }
        // On the fallback path, pixelSource is dropped and an anfy producer is built with the same
        // size, model and array, so producefixed uses startProduction instead.
        if (!(animated)) {
            // fall back to the anfy producer
            pixelSource = null;
            producer = new anfy(width, height,
                            new DirectColorModel(24, 16711680, 65280, 255),
                            pixels, 0, width);
            offscreenImage = createImage(producer);
        }
  }

  // start: applet start method
  public void start() {
    // Only one animation thread is started; a second start call while it exists does nothing.
    if (thread == null) {
      thread = new Thread(this);
      thread.start();
    }
  }

  // stop: applet stop method
  public void stop() {
        // Clearing the field also ends run's loop, which tests thread on every pass.
        if (thread != null) {
            if (thread.isAlive() == true) { // if the thread is not dead
                thread.stop();
            }
        }
        thread = null;
  }

  // run: animation thread body
  public void run() {
    thread.setPriority(threadPriority);

    showStatus("");

    System.gc();
    lastFrameTime = System.currentTimeMillis();
    Graphics g = getGraphics();
    // The animated-GIF check runs only once, and only if an overlay image was loaded.
    if (mainImage != null) {
        if (aniGif == false) {
        // check if image is animated
        aniGif = CheckAniGIF();
       }
    }
    if (linkUrl != null) {
      frame.setCursor(Frame.HAND_CURSOR);
    } else {
      frame.setCursor(Frame.DEFAULT_CURSOR);
    }

    // Called once, before the loop, with the current block state.
    statusWindow.dr(decodeString(""), 1, hostBlocked);
    for(;thread != null;)  { // while the thread is active
      smearPixels();  // warp the background image

      frameCount++;   // record number of frames displayed

      if (frameCount == gcInterval) {
        System.gc(); // garbage collection
        frameCount = 0;
      }
      try {
          // update memory for producer to consumer transfer
          producefixed();
      } catch (NoSuchMethodError e) {}

      if (scale == 1) {
          displayGraphics.drawImage(offscreenImage, 0, 0, this);
        } else {
          prepscaled();
          displayGraphics.drawImage(offscreenImage, 0, 0, scaledWidth,
                scaledHeight, this);
        }
      if (mainImage != null) {
            prepaniframe();
      }
      if (hasScroll) {
        scrolltext(displayGraphics);
      }
      g.drawImage(displayImage, 0, 0, this);
      waitsync();
    }
  }

  /**
   * On the MemoryImageSource path, newPixels sends the whole buffer. Otherwise, the anfy producer
   * is restarted for its own consumer.
   */
  public final void producefixed() {
    try {
       if (animated == true) {
                    pixelSource.newPixels();
        } else {
            producer.startProduction(producer.getConsumer());
        }
    } catch (NoSuchMethodError e) {}
  }

  /**
   * Busy-waits, yielding, until the scaled version of offscreenImage reports a finished frame,
   * complete image, error or abort.
   */
  public synchronized void prepscaled() {
        int status = 0;
        prepareImage(offscreenImage, scaledWidth, scaledHeight, this);
        notifyAll();
        while ((status & (ImageObserver.FRAMEBITS | ImageObserver.ALLBITS
                | ImageObserver.ERROR | ImageObserver.ABORT)) == 0) {
            Thread.yield();
            status = checkImage(offscreenImage, scaledWidth, scaledHeight,
                    this);
        }
  }

  // waitsync: wait until image finished displaying, then pause for a bit
  public synchronized void waitsync() {
        Thread.yield();
        toolkit.sync(); // ensure that frame is on-screen
        long timeDelta = 10 - (System.currentTimeMillis() - lastFrameTime);
        if (timeDelta > 0) {
            try {
                Thread.sleep(timeDelta);
            } catch (InterruptedException e) {}
        } else {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {}
        }
        lastFrameTime = System.currentTimeMillis();
        try {
            Thread.sleep(frameDelay); // configured frame delay
        } catch (InterruptedException e) {}
  }

  /**
   * Redraws the last produced frame without producing a new one. It does nothing until init has
   * created offscreenImage, and it relies on displayGraphics, which is created at the end of init.
   */
  public final void paint(Graphics g) {
        if (offscreenImage != null) {
        if (scale == 1) {
            displayGraphics.drawImage(offscreenImage, 0, 0, this);
          } else {
            prepscaled();
            displayGraphics.drawImage(offscreenImage, 0, 0, scaledWidth,
                    scaledHeight, this);
          }
        if (mainImage != null) {
            prepaniframe();
        }
        if (hasScroll) {
            scrolltext(displayGraphics);
        }
        g.drawImage(displayImage, 0, 0, this);
        }
  }

  /**
   * Overriding update skips AWT's default background fill, which would otherwise flicker between
   * frames.
   */
  public final void update(Graphics context) {
    paint(context);
  } // paints without clearing the background first

  public synchronized boolean action(Event evt, Object arg) {
    // Reset restores the snapshot from the latest mouseDown into both buffers. Zeroing the points
    // makes the next smearPixels compute a zero radius, so it only copies backupPixels.
    if (resetLabel.equals(arg)) {
      System.arraycopy(savedPixels, 0, pixels, 0, bufferWidth * bufferHeight);
      System.arraycopy(savedPixels, 0, backupPixels, 0, bufferWidth * bufferHeight);

      dragStart = dragEnd = new Point(0, 0);
      anchorPoint = currentPoint = new Point(0, 0);
      if (resetButton != null) {
        resetButton.disable();
      }
      return true;
    } else if (secondLabel.equals(arg)) {
      System.arraycopy(originalPixels, 0, backupPixels, 0, bufferWidth * bufferHeight);
      System.arraycopy(originalPixels, 0, pixels, 0, bufferWidth * bufferHeight);

      dragStart = dragEnd = new Point(0, 0);
      anchorPoint = currentPoint = new Point(0, 0);
      if (resetButton != null) {
        resetButton.disable();
      }
      return true;
    } else {
      // Every action event is reported as handled, including those from unrelated components.
      return true;
    }
  }

  public synchronized boolean mouseDrag(Event evt, int x, int y) {
    if (dragStart == null) {
      return true;        // outside canvas
    }
    // Both points hold the same clamped result. anchorPoint is a fresh copy of dragStart, so
    // smearPixels warps toward where the drag began.
    dragEnd = clampPoint(dragStart, x, y);

    // new current point is point to drag to, clamped against image boundary
    currentPoint = clampPoint(dragStart, x, y);
    anchorPoint = new Point(dragStart.x, dragStart.y);
    return true;
  }

  /**
   * Commits the warped buffer as the new base, then resets the points so later frames leave it
   * unchanged until the next drag.
   */
  public synchronized boolean mouseUp(Event evt, int x, int y) {
    // commit drag result to buffer
    System.arraycopy(pixels, 0, backupPixels, 0, bufferWidth * bufferHeight);
    dragStart = dragEnd = new Point(0, 0);
    anchorPoint = currentPoint = new Point(0, 0);
    return true;
  }

  /**
   * Pulls a target point back inside the buffer along the line from orig, keeping the direction of
   * the drag. For example, with orig (10,10), target (-10,30) and a 100 by 100 buffer, slope is
   * -1, x clamps to 0 and y becomes 10 + 10 = 20, giving (0,20).
   */
  Point clampPoint(Point orig, int xx, int yy) {
    int nx = xx, ny = yy;
    int dx = nx - orig.x;
    int dy = ny - orig.y;

    // Purely vertical or horizontal moves only need the one coordinate clamped. In the general
    // branch, slope is never zero because dy is non-zero there, so the divisions below are
    // defined.
    if (dx == 0) {
      if (ny < 0) {
        ny = 0;
      }
      if (ny >= bufferHeight) {
        ny = bufferHeight - 1;
      }
    } else if (dy == 0) {
      if (nx < 0) {
        nx = 0;
      }
      if (nx >= bufferWidth) {
        nx = bufferWidth - 1;
      }
    } else {
      // normal case, movement is in both x and y
      double slope = (double) dy / dx;

      if (nx < 0) {
        nx = 0;
        ny = orig.y + (int) (slope * (nx - orig.x));
      }
      if (nx >= bufferWidth) {
        nx = bufferWidth - 1;
        ny = orig.y + (int) (slope * (nx - orig.x));
      }
      if (ny < 0) {
        ny = 0;
        nx = orig.x + (int) ((ny - orig.y) / slope);
      }
      if (ny >= bufferHeight) {
        ny = bufferHeight - 1;
        nx = orig.x + (int) ((ny - orig.y) / slope);
      }
    }
    return new Point(nx, ny);
  }

  /**
   * Rebuilds pixels from backupPixels, then warps four square quadrants that meet at fromPoint.
   * The shared corner of each quadrant samples from toPoint, so the content near the drag start is
   * stretched toward the pointer. Nothing happens until both points have been set.
   */
  final synchronized void smearPixels() {
    if (currentPoint == null) {
      return;
    }
    if (anchorPoint == null) {
      return;
    }

    fromPoint = currentPoint;
    toPoint = anchorPoint;

    int dx = toPoint.x - fromPoint.x;
    int dy = toPoint.y - fromPoint.y;
    // The integer square root is doubled. For example, dx 3 and dy 4 give distance 5 and a radius
    // of 10 pixels per quadrant side.
    int brushRadius = (int) Math.sqrt(dx * dx + dy * dy) * 2;
    Rectangle edgeRectf = new Rectangle();
    Point nw = new Point(0, 0);
    Point ne = new Point(0, 0);
    Point sw = new Point(0, 0);
    Point se = new Point(0, 0);

    // start from last committed image buffer
    System.arraycopy(backupPixels, 0, pixels, 0, bufferWidth * bufferHeight);

    if (brushRadius == 0) {
      return; // no work to do in event of same point
    }
    // top-left corner in image coordinates
    int dleft = fromPoint.x - brushRadius;
    int dtop = fromPoint.y - brushRadius;
    int dright = fromPoint.x;
    int dbottom = fromPoint.y;

    edgeRectf.x = dleft;
    edgeRectf.y = dtop;
    edgeRectf.width = dright - dleft;
    edgeRectf.height = dbottom - dtop;

    // clip the rectangle against the edges of the image
    if (edgeRectf.x < 0) {
      edgeRectf.width += edgeRectf.x;
      edgeRectf.x = 0;
    }
    if (edgeRectf.y < 0) {
      edgeRectf.height += edgeRectf.y;
      edgeRectf.y = 0;
    }
    if ((edgeRectf.x + edgeRectf.width) >= bufferWidth) {
      edgeRectf.width = bufferWidth - edgeRectf.x - 1;
    }
    if ((edgeRectf.y + edgeRectf.height) >= bufferHeight) {
      edgeRectf.height = bufferHeight - edgeRectf.y - 1;
    }

    // build points for associated rectangle warp
    nw.x = edgeRectf.x;
    nw.y = edgeRectf.y;
    ne.x = edgeRectf.x + edgeRectf.width;
    ne.y = edgeRectf.y;
    sw.x = edgeRectf.x;
    sw.y = edgeRectf.y + edgeRectf.height;
    se.x = toPoint.x;
    se.y = toPoint.y;
    warpRegion(edgeRectf, ne, nw, se, sw); // build NW quadrant of warp brush

    // Quadrant above and right of fromPoint; here the bottom-left corner, passed as sw, is the one
    // moved to toPoint.
    dleft = fromPoint.x;
    dtop = fromPoint.y - brushRadius;
    dright = fromPoint.x + brushRadius;
    dbottom = fromPoint.y;

    edgeRectf.x = dleft;
    edgeRectf.y = dtop;
    edgeRectf.width = dright - dleft;
    edgeRectf.height = dbottom - dtop;

    if (edgeRectf.x < 0) {
      edgeRectf.width += edgeRectf.x;
      edgeRectf.x = 0;
    }
    if (edgeRectf.y < 0) {
      edgeRectf.height += edgeRectf.y;
      edgeRectf.y = 0;
    }
    if ((edgeRectf.x + edgeRectf.width) >= bufferWidth) {
      edgeRectf.width = bufferWidth - edgeRectf.x - 1;
    }
    if ((edgeRectf.y + edgeRectf.height) >= bufferHeight) {
      edgeRectf.height = bufferHeight - edgeRectf.y - 1;
    }
    nw.x = edgeRectf.x;
    nw.y = edgeRectf.y;
    ne.x = edgeRectf.x + edgeRectf.width;
    ne.y = edgeRectf.y;
    sw.x = toPoint.x;
    sw.y = toPoint.y;
    se.x = edgeRectf.x + edgeRectf.width;
    se.y = edgeRectf.y + edgeRectf.height;
    warpRegion(edgeRectf, ne, nw, se, sw); // build NE quadrant of warp brush

    // Quadrant below and left; its top-right corner, passed as ne, is moved to toPoint.
    dleft = fromPoint.x - brushRadius;
    dtop = fromPoint.y;
    dright = fromPoint.x;
    dbottom = fromPoint.y + brushRadius;

    edgeRectf.x = dleft;
    edgeRectf.y = dtop;
    edgeRectf.width = dright - dleft;
    edgeRectf.height = dbottom - dtop;

    if (edgeRectf.x < 0) {
      edgeRectf.width += edgeRectf.x;
      edgeRectf.x = 0;
    }
    if (edgeRectf.y < 0) {
      edgeRectf.height += edgeRectf.y;
      edgeRectf.y = 0;
    }
    if ((edgeRectf.x + edgeRectf.width) >= bufferWidth) {
      edgeRectf.width = bufferWidth - edgeRectf.x - 1;
    }
    if ((edgeRectf.y + edgeRectf.height) >= bufferHeight) {
      edgeRectf.height = bufferHeight - edgeRectf.y - 1;
    }
    nw.x = edgeRectf.x;
    nw.y = edgeRectf.y;
    ne.x = toPoint.x;
    ne.y = toPoint.y;
    sw.x = edgeRectf.x;
    sw.y = edgeRectf.y + edgeRectf.height;
    se.x = edgeRectf.x + edgeRectf.width;
    se.y = edgeRectf.y + edgeRectf.height;
    warpRegion(edgeRectf, ne, nw, se, sw); // build SW quadrant of warp brush

    // Quadrant below and right; its top-left corner, passed as nw, is moved to toPoint.
    dleft = fromPoint.x;
    dtop = fromPoint.y;
    dright = fromPoint.x + brushRadius;
    dbottom = fromPoint.y + brushRadius;

    edgeRectf.x = dleft;
    edgeRectf.y = dtop;
    edgeRectf.width = dright - dleft;
    edgeRectf.height = dbottom - dtop;

    if (edgeRectf.x < 0) {
      edgeRectf.width += edgeRectf.x;
      edgeRectf.x = 0;
    }
    if (edgeRectf.y < 0) {
      edgeRectf.height += edgeRectf.y;
      edgeRectf.y = 0;
    }
    if ((edgeRectf.x + edgeRectf.width) >= bufferWidth) {
      edgeRectf.width = bufferWidth - edgeRectf.x - 1;
    }
    if ((edgeRectf.y + edgeRectf.height) >= bufferHeight) {
      edgeRectf.height = bufferHeight - edgeRectf.y - 1;
    }
    nw.x = toPoint.x;
    nw.y = toPoint.y;
    ne.x = edgeRectf.x + edgeRectf.width;
    ne.y = edgeRectf.y;
    sw.x = edgeRectf.x;
    sw.y = edgeRectf.y + edgeRectf.height;
    se.x = edgeRectf.x + edgeRectf.width;
    se.y = edgeRectf.y + edgeRectf.height;
    warpRegion(edgeRectf, ne, nw, se, sw); // build SE quadrant of warp brush

    // Any completed smear makes undo available and refreshes the button label.
    if (resetButton != null) {
      resetButton.enable();
    }
    if (resetButton != null) {
      resetButton.setLabel(resetLabel);
    }

    dragActive = false;
    updated = true;
  }

  /**
   * Fills rectangle r in pixels by mapping it onto the quadrilateral nw, ne, sw, se in
   * backupPixels. For column fraction t, the top point is nw + t times (ne minus nw) and the
   * bottom point is sw + t times (se minus sw). The column is then sampled down the line between
   * them in h equal steps. Example: r (0,0,2,2) with corners (0,0), (2,0), (0,2), (2,2) samples
   * (0,0), (0,1), (1,0), (1,1), which is an exact copy.
   */
  void warpRegion(Rectangle r, Point ne, Point nw, Point se, Point sw) {
    int w = r.width;
    int h = r.height;
    float ws = 1.f / w;
    float hs = 1.f / h;
    float tx = nw.x;
    float ty = nw.y;
    float bx = sw.x;
    float by = sw.y;
    // Starting at minus one step and incrementing before use makes column 0 use fraction 0 and the
    // last column use (w-1)/w.
    float lx = 0-ws, rx = 0-ws;
    float tdx = ne.x - nw.x;
    float tdy = ne.y - nw.y;
    float bdx = se.x - sw.x;
    float bdy = se.y - sw.y;
    int display = r.x + (r.y * bufferWidth);
    // warp from the committed buffer into the displayed pixels
    int[] target = pixels;
    int[] source = backupPixels;

    for (int i = 0; i < w; i++) {
      lx += ws;
      rx += ws;
      float ax = tx + (tdx * lx);
      float ay = ty + (tdy * lx);
      float bax = bx + (bdx * rx);
      float bay = by + (bdy * rx);
      float atx = ax, aty = ay;
      float stepX = (bax - ax) * hs;
      float stepY = (bay - ay) * hs;
      int index = display + i;
      for (int j = 0; j < h; j++) {
        // Sample coordinates are truncated toward zero, and the source index assumes the row
        // layout of width bufferWidth. A zero width or height writes nothing, because the matching
        // loop never runs.
        target[index] = source[(int) atx + ((int) aty * bufferWidth)];
        atx += stepX;
        aty += stepY;
        index += bufferWidth;
      }
    }
  }

  /**
   * Reads the text source and scroll style, loads the text, and precomputes fonts, colors and
   * positions for the chosen mode. It sets hasScroll only when the text actually loaded.
   */
  public void scrollinitial() {
    String textFile;
    hasScroll = false; // set to true when we initialize a string
    textFile = getParameter(decodeString("")); // get text string

    if (textFile != null) {
      if (!(textFile.equalsIgnoreCase(decodeString("")))) {
        String modeName;
        modeName = getParameter(decodeString(""));
        // set scroll mode
        if (modeName == null) {
          modeName = decodeString("");
        } else {
        }
        // A mode name that matches none of the four values leaves scrollMode at its field value, 0
        // unless set before.
        if (modeName.equals(decodeString(""))) {
          scrollMode = 0;
        } else if (modeName.equals(decodeString(""))) {
          scrollMode = 1;
        } else if (modeName.equals(decodeString(""))) {
          scrollMode = 2;
        } else if (modeName.equals(decodeString(""))) {
          scrollMode = 3;
        } else {
        }
        // Mode 0 reads the file as one string, with line breaks turned into spaces. Every other
        // mode reads it as separate lines.
        switch (scrollMode) {
          case 0: // single-line horizontal scroller
                GetTheString(textFile, 0);
                if (scrollText != null) {
                    hasScroll = true;
                    }
                break;
            default: // read lines
          GetTheString(textFile, 1);
          if (lines != null) {
                    hasScroll = true; }
        }
      } else {
      }
    } else {
    }
    if (hasScroll) {
        // string is non-null and untruncated
      String pSet;
      pSet = getParameter(decodeString("")); // scroll speed in pixels per frame

      if (pSet == null) {
        pSet = "1";
      } else {
      }
      // A missing speed defaults to 1. The value is pixels per frame for modes 0 and 1, and
      // font-table steps per frame for the zoom modes.
      scrollSpeed = Integer.valueOf(pSet).intValue();
      String fontName;
      fontName = getParameter(decodeString("")); // font name: Helvetica for example
      if (fontName == null) {
        fontName = decodeString("");
      } else {
      }
      int fontStyle;
      // Style bits add up the way Font expects, with 1 for bold and 2 for italic, so both together
      // give 3.
      fontStyle = 0;

      pSet = getParameter(decodeString("")); // is font bold?

      if (pSet != null && pSet.equalsIgnoreCase(decodeString(""))) {
        fontStyle += 1;
      }

      pSet = getParameter(decodeString("")); // is font italic?

      if (pSet == null) {
        pSet = decodeString("");
      } else {
      }
      if (pSet.equalsIgnoreCase(decodeString(""))) {
        fontStyle += 2;
      }

      pSet = getParameter(decodeString("")); // get font size
      if (pSet == null) {
        pSet = decodeString("");
      }
      int fSize = Integer.valueOf(pSet).intValue();
      textFont = new Font(fontName, fontStyle, fSize); // this text font
      pSet = getParameter(decodeString("")); // get shadow setting

      if (pSet != null && pSet.equalsIgnoreCase(decodeString(""))) { // enable shadow
        shadowEnabled = true;
      } else { // disable shadow
        shadowEnabled = false;
      }

      // All six color parameters must be present and numeric once text is enabled, because
      // Integer.valueOf throws on a missing or non-numeric value.
      textColor = new Color(Integer.valueOf(getParameter(decodeString(""))).intValue(),
        Integer.valueOf(getParameter(decodeString(""))).intValue(),
        Integer.valueOf(getParameter(decodeString(""))).intValue()); // this text color

      shadowColor = new Color(Integer.valueOf(getParameter(decodeString("")))
                                  .intValue(),
                              Integer.valueOf(getParameter(decodeString("")))
                                  .intValue(),
                              Integer.valueOf(getParameter(decodeString("")))
                                  .intValue()); // get shadow color
      areaWidth = size().width;
      areaHeight = size().height;
      switch (scrollMode) {
        case 0:
          pSet = getParameter(decodeString("")); // baseline position
              if (pSet == null) {
                pSet = "0"; }
          // Negative baselines are raised to 0 here, and the baseline is clamped again once the
          // font metrics are known.
          baseY = Integer.valueOf(pSet).intValue();

          if (baseY < 0) {
            baseY = 0;
          }

          pSet = getParameter(decodeString("")); // vertical sway magnitude
          if (pSet == null) {
            pSet = "0";
          } else ;
          swayAmplitude = Integer.valueOf(pSet).intValue();
          pSet = getParameter(decodeString("")); // vertical sway speed

          if (pSet == null) {
            pSet = "0";
          } else ;
          swaySpeed = Integer.valueOf(pSet).intValue();
          pSet = getParameter(decodeString("")); // wave amplitude

          if (pSet == null) {
            pSet = "0";
          } else ;
          waveAmplitude = Integer.valueOf(pSet).intValue();
          pSet = getParameter(decodeString("")); // wave speed

          if (pSet == null) {
            pSet = "0";
          } else ;
          waveSpeed = Integer.valueOf(pSet).intValue();
          pSet = getParameter(decodeString("")); // wave frequency

          if (pSet == null) {
            pSet = "0";
          } else ;
          waveFrequency = Integer.valueOf(pSet).intValue();

              Graphics g = getGraphics();
              FontMetrics fm = g.getFontMetrics(textFont); // get font metrics
              textWidth = fm.stringWidth(this.scrollText);
              lineHeight = fm.getHeight();
              maxDescent = fm.getMaxDescent();
                // Text starts just past the right edge. The baseline is then kept between the
                // ascent-sized top margin and the descent-sized bottom margin. For example, with
                // line height 20, descent 5 and area height 100, a baseline of 3 becomes 15 and
                // 120 becomes 95.
                textX = areaWidth;
              if (baseY < (lineHeight - maxDescent)) {
                baseY = lineHeight - maxDescent;
              } else if (baseY > (areaHeight - maxDescent)) {
                baseY = areaHeight - maxDescent;
              } else ;
          if (waveAmplitude != 0) { // precompute
            // wave offsets
            waveUpOffsets = new int[areaWidth + 360];
            waveDownOffsets = new int[areaWidth + 360];
            for (int i = 0; i < (areaWidth + 360); i++) {
              // Each column's wave offset is the sine of frequency times column, in degrees,
              // scaled by the amplitude and shifted so the text band's top row follows the
              // baseline. The down table is the same offset measured from the scratch band at
              // scaledHeight.
              waveUpOffsets[i] = ((int) (waveAmplitude
                  * Math.sin((double) waveFrequency * i * Math.PI
                             / 180.0))) - lineHeight - maxDescent + baseY;
              waveDownOffsets[i] = waveUpOffsets[i] - scaledHeight;
            }
            waveOffset = 360;
            // One text line plus descent plus one row. init adds exactly this many rows below the
            // picture when it creates displayImage.
            copyHeight = lineHeight + maxDescent + 1;
            copyHeightMinus = copyHeight - 1;
          } else ;
          break;
        case 1:
          pSet = getParameter(decodeString("")); // line spacing
          if (pSet == null) {
            pSet = decodeString("");
      }
          int lSpace = Integer.valueOf(pSet).intValue();
          g = getGraphics();
          fm = g.getFontMetrics(textFont); // get font metrics
          // Line pitch is the font height plus the extra spacing parameter. Each line's x is
          // centered, so width 200 and text width 80 give 60.
          this.lineSpacing = fm.getHeight() + lSpace;
          lineX = new int[lines.length];
          // center left offsets for each line
          for (int i = 0; i < lines.length; i++) {
        lineX[i] = (areaWidth - fm.stringWidth(lines[i])) / 2;
          }
          // Starts one pitch below the visible start, so the first line enters from the bottom
          // edge.
          verticalOffset = 0 - lineSpacing;

          break;
        case 2:
        case 3:
          pSet = getParameter(decodeString("")); // minimum font size

          if (pSet == null) {
        pSet = "0";
          }
      this.minFontSize = Integer.valueOf(pSet).intValue();
          pSet = getParameter(decodeString("")); // maximum font size

          if (pSet == null) {
        pSet = decodeString("");
          }

          this.maxFontSize = Integer.valueOf(pSet).intValue();
          // One font per size from the minimum up to one below the maximum. For example, 10 and 14
          // give sizes 10, 11, 12 and 13.
          fontSteps = maxFontSize - minFontSize;
          textFont = null;
          zoomFonts = new Font[fontSteps]; // a font table for indexing at
          // run-time
          int fontsize = minFontSize;
          for (int i = 0; i < fontSteps; i++) {
        zoomFonts[i] = new Font(fontName, fontStyle, fontsize++);
          }
          centerX = areaWidth / 2.0f;
          centerY = areaHeight / 2.0f;

          // Mode 3 starts at the largest font and shrinks; mode 2 starts at the smallest and
          // grows.
          if (scrollMode == 3) {
        zoomIndex = fontSteps - 1;
          } else {
        zoomIndex = 0;
          }

      break;
        default:
          break;
      }
    } else ;
  }

  public void scrolltext(Graphics defaultView) {
    switch (scrollMode) { // determine scroll style
      case 0: horizscroll(defaultView);
          break;
      case 1: vertscroll(defaultView);
          break;
      default: zoomscroll(defaultView);
          break;
    }
  }

  /**
   * Line i is drawn at areaHeight minus the offset plus i pitches, so all lines move up together.
   * Once the offset passes areaHeight plus the whole block height, the block restarts below the
   * bottom. With area 100, three lines and pitch 20, that happens above 160.
   */
  public void vertscroll(Graphics defaultView) {
    defaultView.setFont(textFont);
    verticalOffset += scrollSpeed;
    if (verticalOffset > (areaHeight +
                          (lineSpacing * lines.length))) {
      verticalOffset = 0 - lineSpacing;
    }
    String label;
    int lineXt, lineYt;
    // A shadow is the same text drawn first, one pixel down and right, in the shadow color.
    if (shadowEnabled) {
      for (int i = 0; i < lines.length; i++) {
        label = lines[i];
        lineXt = lineX[i];
        lineYt = areaHeight - verticalOffset +
            (i * lineSpacing);
        defaultView.setColor(shadowColor);
        defaultView.drawString(label, lineXt + 1,
                               lineYt +
                               1);
        defaultView.setColor(textColor);
        defaultView.drawString(label, lineXt, lineYt);
      }
    } else {
      defaultView.setColor(textColor);
      for (int i = 0; i < lines.length; i++) {
        defaultView.drawString(lines[i], lineX[i],
                               areaHeight - verticalOffset +
                               (i * lineSpacing));
      }
    }
  }

  /**
   * Draws the current line centered, with x at centerX minus half its width and baseline at
   * centerY plus a quarter of the font height. It then steps through the font table, moving to the
   * next line, and wrapping to the first, each time the size runs out.
   */
  public void zoomscroll(Graphics defaultView) {
    String text = lines[lineIndex];
    defaultView.setFont(zoomFonts[zoomIndex]);
    FontMetrics font = defaultView.getFontMetrics(zoomFonts[zoomIndex]);
    int xCenter = (int) (centerX - (font.stringWidth(text) / 2.0f));
    int yCenter = (int) (centerY + (font.getHeight() / 4.0f));
    if (shadowEnabled) {
      defaultView.setColor(shadowColor);
      defaultView.drawString(text, xCenter + 1, yCenter + 1);
    } // +shadow
    defaultView.setColor(textColor);
    defaultView.drawString(text, xCenter, yCenter);
    // When shrinking, an index of 1 or below resets to the largest font. When growing, reaching
    // fontSteps resets to 0.
    if (scrollMode == 3) {
      zoomIndex -= scrollSpeed;
      if (zoomIndex <= 1) {
        zoomIndex = fontSteps - 1;
        lineIndex++;
        if (lineIndex >= lines.length) {
          lineIndex = 0;
        }
      }
    } else {
      zoomIndex += scrollSpeed;
      if (zoomIndex >= fontSteps) {
        zoomIndex = 0;
        lineIndex++;
        if (lineIndex >= lines.length) {
          lineIndex = 0;
        }
      }
    }
  }

  /**
   * Draws the single-line text and moves it left by scrollSpeed, restarting at the right edge once
   * it has fully left on the left.
   */
  public void horizscroll(Graphics defaultView) {
        defaultView.setFont(textFont);
        if (swayAmplitude == 0) {
            textY = baseY;
        } else {
            // Sway lifts the baseline by the absolute sine of phase times pi over 90. For example,
            // amplitude 10 at phase 45 lifts it by 10 pixels. Sway applies only in the straight
            // branch below.
            swayPhase += this.swaySpeed;
            textY = baseY
                    - ((int) Math
                            .abs(swayAmplitude
                                    * Math.sin(swayPhase / 90.0
                                            * Math.PI)));
        }
        if (waveAmplitude != 0) {
            int xf, waveY;
            // Each column's strip at its wave height is copied into the scratch band below the
            // picture. The text is drawn there on a straight baseline, then the band is copied
            // back column by column to the wave heights, so the background and text move together.
            for (xf = 0; xf < (areaWidth); xf++) {
                waveY = waveUpOffsets[waveOffset + xf];
                defaultView.copyArea(xf, waveY, 1, copyHeight, 0, scaledHeight - waveY);
            }
            if (shadowEnabled) {
                defaultView.setColor(shadowColor);
                defaultView.drawString(scrollText, textX + 1, scaledHeight
                        + lineHeight + 1);
            }
            defaultView.setColor(textColor);
            defaultView.drawString(scrollText, textX, scaledHeight + lineHeight);
            for (xf = 0; xf < (areaWidth); xf++) {
                defaultView.copyArea(xf, scaledHeight, 1, copyHeightMinus, 0,
                        waveDownOffsets[waveOffset + xf]);
            }
            // Moving the start index by waveSpeed each frame makes the wave travel, and adding 360
            // keeps the table index non-negative.
            waveOffset -= waveSpeed;
            if (waveOffset < 0) {
                waveOffset += 360;
            }
        } else {
            if (shadowEnabled) {
                defaultView.setColor(shadowColor);
                defaultView.drawString(scrollText, textX + 1, textY + 1);
            }
            defaultView.setColor(textColor);
            defaultView.drawString(scrollText, textX, textY);
        }
        textX -= scrollSpeed;
        // Wraps only after the whole string, textWidth wide, has passed the left edge.
        if (textX < (0 - textWidth)) {
            textX = areaWidth;
        } else {
        }
    }

  /**
   * The single retry on NoSuchMethodError repeats the same call; any second error propagates to
   * the caller.
   */
  public void GetTheString(String name, int asLines) {
    try {
      GetTheString1(name, asLines);
    } catch (NoSuchMethodError e) {
      GetTheString1(name, asLines);
    }
  }

  /**
   * Reads the whole URL into memory, then stores it either as scrollText or as the lines array.
   * Any I/O or URL error is swallowed and leaves the field unset, which keeps hasScroll false.
   */
  public void GetTheString1(String name, int asLines) {
    URL url;
    try {
      url = new URL(getDocumentBase(), name);
      // open an input stream to the file
      try {
        DataInputStream inputStream = new DataInputStream(url.openStream());
        if (inputStream != null) {
          ByteArrayOutputStream byteStream = null;
          byte[] byteBuffer = null;
          byteStream = new ByteArrayOutputStream(1024);
          byte[] tempBuffer = new byte[512];
          boolean isDone = false;
          int bytesRead = 0;
          int totalRead = 0;
          try {
            while (!isDone) {
              bytesRead = inputStream.read(tempBuffer, 0, 512);
              if (bytesRead == -1) {
                isDone = true;
              } else {
                byteStream.write(tempBuffer, 0, bytesRead);
                byteStream.flush();
                totalRead += bytesRead;
              }
            }
            byteBuffer = byteStream.toByteArray();
            byteStream.close();
            byteStream = null;
            inputStream.close();
            // try not to blow temp space
            System.gc();
            // Single-line mode replaces each carriage return (13) and line feed (10) with a space
            // (32), so the text stays on one line.
            if (asLines == 0) {
              byte gch;
              int ib;
              for (ib = 0; ib < totalRead; ib++) { // remove return
                // characters
                gch = byteBuffer[ib];
                if (gch == 13 || gch == 10)
                  byteBuffer[ib] = 32;
              }
              try {
                scrollText = new String(byteBuffer);
              } catch (NoSuchMethodError e) {
                scrollText = new String(byteBuffer, 0);
              }
            } else {
              // lx starts at 1, gains one per line feed, and gains one more when the data does not
              // end in a line feed, and lines gets lx - 1 slots. For example, "ab\ncd" gives 2
              // lines, "ab\n" gives 1, and empty data gives none.
              int ib, lx, ux, previous, lz;
              byte gch;
              for (ib = 0, lx = 1; ib < totalRead; ib++)
                if (byteBuffer[ib] == 10) // Newline character detected.
                  lx++;
              if (totalRead > 0 && byteBuffer[totalRead - 1] != 10)
                lx++; // a last line without a newline
              lines = new String[lx - 1];
              int[] lineStart = new int[lx + 1];
              int[] lineLength = new int[lx + 1];
              lineStart[0] = 0;
              for (ib = 0, ux = 0, previous = 0; ib < totalRead; ib++) {
                gch = byteBuffer[ib];
                // Each line feed ends a line and marks the next start. A carriage return just
                // before it is left out of the length, so "ab\r\n" gives a line of length 2.
                if (gch == 10) { // Newline detected.
                  lineStart[ux + 1] = ib + 1; // the next line starts after it
                  if (previous == 13) {
                    lineLength[ux] = ib - lineStart[ux] - 1;
                  } else {
                    lineLength[ux] = ib - lineStart[ux];
                  }
                  ux++;
                }
                previous = gch;
              }
              lineLength[ux] = totalRead - lineStart[ux];
              try {
                for (lz = 0; lz < (lx - 1); lz++) {
                  try {
                    // Bytes are turned into text with the platform's default charset. A bounds
                    // error drops all lines, so no text is shown.
                    lines[lz] = new String(byteBuffer, lineStart[lz], lineLength[lz]);
                  } catch (NoSuchMethodError nse) {
                    lines[lz] = new String(byteBuffer, 0, lineStart[lz], lineLength[lz]);
                  }
                }
              } catch (StringIndexOutOfBoundsException outOfBounds) {
                lines = null; // don't display string
              }
            }
            byteBuffer = null;
            tempBuffer = null;
          } catch (IOException e) {
            try { inputStream.close(); } catch (IOException ce) {}
          }
        }
      } catch (IOException e2) {
      }
    } catch (MalformedURLException e3) {
    }
  }

    /**
     * Shows the configured status text while the pointer is over the applet and clears it on exit.
     */
    public final boolean mouseEnter(Event evt, int xx, int yy) {
        showStatus(statusText);
        return (true);
    }

    public final boolean mouseExit(Event evt, int xx, int yy) {
        showStatus("");
        return (true);
    }

  /**
   * An in-bounds press starts a drag and snapshots the committed picture for the reset button. The
   * very first press on an unblocked host also brings the status window to the front, once.
   */
  public final synchronized boolean mouseDown(Event evt, int xx, int yy) {
    if (inBounds(xx, yy)) { // if the mouse is in bounds
      dragStart = new Point(xx, yy);
      System.arraycopy(backupPixels, 0, savedPixels, 0, bufferWidth * bufferHeight);
    } // end inBounds(x,y)
    if ((hostBlocked == false) && (firstClick)) {
      statusWindow.show();
      try {
        statusWindow.move(100, 100);
      } catch (Exception e) {}

      statusWindow.toFront();
      statusWindow.requestFocus();
      firstClick = false;
    }
    return true;
  }

  /**
   * True only for coordinates inside the working buffer, in pixels from the top-left corner.
   */
  boolean inBounds(int x, int y) {
    if ((x < 0) || (x >= bufferWidth) || (y < 0) || (y >= bufferHeight)) {
      return false;
    }
    return true;
  }
    /**
     * XORs each character with a key chosen by position modulo 5, so positions 0 and 5 share a
     * key. Applying it twice returns the input, and an empty input returns an empty string.
     */
    private static String decodeString(String encoded) {
        char[] cbuf;
        char ic;
        int dx, dc, fbk;
        cbuf = encoded.toCharArray();
        dc = cbuf.length;
        for (dx = 0; dx < dc; dx++) {
            ic = cbuf[dx];
            switch (dx % 5) {
                case 0: fbk = 0x10; break;
                case 1: fbk = 0x3F; break;
                case 2: fbk = 0x7F; break;
                case 3: fbk = 0x1A; break;
                default: fbk = 0x14;
            }
            cbuf[dx] = (char)(ic ^ fbk);
        }
        return new String(cbuf);
    }
}
