import java.applet.Applet;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Label;

// the applet's credits window. Its decoding of the applet's hidden strings is a
// stand-in that decodes nothing: it names no registered host, so the
// registration check stays in force
public class Lware extends Frame {

  Label             label;

  public Lware(Applet owner, String text) {
    super(text);
    label = new Label(text, Label.CENTER);
    add(label);
    resize(300, 120);
  }

  // mode 0: the host that a registration entry names (none); mode 1: the
  // credits text, shown in the window
  public String dr(String text, int mode, boolean registered) {
    if (mode == 0) {
      return (null);
    }
    label.setText(text);
    return (text);
  }

  public boolean handleEvent(Event evt) {
    if (evt.id == Event.WINDOW_DESTROY) {
      hide();
      return (true);
    }
    return (super.handleEvent(evt));
  }
}
