// Stand-in for the browser that hosts the applet: no applet host served by a
// registry runs on JDK 17. It reads an HTML page, takes its first <applet> tag
// and that tag's <param> tags, and runs the applet in a Frame.
// Usage: java -cp target/classes AppletViewer PAGE.html
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppletViewer implements AppletStub, AppletContext {

  static final Pattern ATTRIBUTE = Pattern.compile(
      "(\\w+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))");

  final URL documentBase;
  final Map<String, String> parameters = new HashMap<>();
  final Frame frame = new Frame();
  final Applet applet;

  // reads the page and starts its applet: init(), then start()
  public AppletViewer(File page) throws Exception {
    documentBase = page.toURI().toURL();
    String html = new String(Files.readAllBytes(page.toPath()), "UTF-8");
    Matcher tag = Pattern.compile("(?is)<applet\\b([^>]*)>(.*?)</applet>").matcher(html);
    if (!tag.find()) {
      throw new IllegalArgumentException("no <applet> tag in " + page);
    }
    Map<String, String> attributes = attributes(tag.group(1));
    Matcher param = Pattern.compile("(?is)<param\\b([^>]*)>").matcher(tag.group(2));
    while (param.find()) {
      Map<String, String> p = attributes(param.group(1));
      parameters.put(p.get("name"), p.get("value"));
    }
    applet = (Applet) Class.forName(attributes.get("code").replaceAll("\\.class$", ""))
        .getDeclaredConstructor().newInstance();
    applet.setStub(this);
    applet.setPreferredSize(new Dimension(Integer.parseInt(attributes.get("width")),
        Integer.parseInt(attributes.get("height"))));
    frame.setTitle(page.getName());
    frame.add(applet);
    frame.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        close();
        System.exit(0);
      }
    });
    frame.pack();
    applet.init();
    frame.setVisible(true);
    applet.start();
  }

  static Map<String, String> attributes(String text) {
    Map<String, String> result = new HashMap<>();
    Matcher m = ATTRIBUTE.matcher(text);
    while (m.find()) {
      String value = m.group(2) != null ? m.group(2) : m.group(3) != null ? m.group(3) : m.group(4);
      result.put(m.group(1).toLowerCase(), value);
    }
    return result;
  }

  // what closing the window does before the program ends
  public void close() {
    applet.stop();
    applet.destroy();
    frame.dispose();
  }

  public static void main(String[] args) throws Exception {
    new AppletViewer(new File(args[0]));
  }

  // AppletStub
  public boolean isActive() { return true; }
  public URL getDocumentBase() { return documentBase; }
  /**
   * The code base is the page's own URL, unlike a browser, whose code base is the folder the
   * applet's classes come from.
   */
  public URL getCodeBase() { return documentBase; }
  public String getParameter(String name) { return parameters.get(name); }
  public AppletContext getAppletContext() { return this; }
  /**
   * Size requests are ignored here, while a browser may resize the applet.
   */
  public void appletResize(int width, int height) {}

  // AppletContext
  public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }
  /**
   * Status text goes to standard output, one line per call, where a browser shows it in its status
   * bar; the tests read it there.
   */
  public void showStatus(String status) { System.out.println(status); }
  public AudioClip getAudioClip(URL url) { return null; }
  public Applet getApplet(String name) { return null; }
  public Enumeration<Applet> getApplets() { return null; }
  public void showDocument(URL url) {}
  public void showDocument(URL url, String target) {}
  public void setStream(String key, InputStream stream) {}
  public InputStream getStream(String key) { return null; }
  public Iterator<String> getStreamKeys() { return null; }
}
