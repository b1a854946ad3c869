import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs GameMIDlet in MicroEmulator's headless mode, once a test JVM, and plays it as a person
 * would: menu choices, keys into Game, and time passed through Game's step.
 */
class Phone
{
  static final int FIVE = 53;
  static final int UP = -1;
  static final int DOWN = -2;

  static GameMIDlet midlet;

  static synchronized GameMIDlet start() throws Exception
  {
    if (midlet == null)
    {
      // Started once a JVM; later calls reuse the midlet.
      Headless.main(new String[] { "--usesystemclassloader", "GameMIDlet" });
      midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
    }
    // Every call waits for a list, so a test starts from the menu.
    waitFor(List.class);
    return midlet;
  }

  static Displayable current()
  {
    return Display.getDisplay(midlet).getCurrent();
  }

  // waits up to two seconds for a screen of the kind
  static Displayable waitFor(Class kind) throws Exception
  {
    // 200 tries of 10 ms. Whatever shows is returned even if it is of another kind, so callers
    // check.
    for (int i = 0; i < 200 && !kind.isInstance(current()); i++) { Thread.sleep(10); }
    return current();
  }

  // picks an entry of the list on show, and waits for the screen that follows
  static void choose(int index) throws Exception
  {
    List list = (List) waitFor(List.class);
    list.setSelectedIndex(index, true);
    midlet.commandAction(List.SELECT_COMMAND, list);
    for (int i = 0; i < 200 && current() == list; i++) { Thread.sleep(10); }
  }

  // event 0 throw, 1 fishing, 2 race; who 0 against the computer, else that many players
  static Game play(int event, int who) throws Exception
  {
    start();
    choose(event);
    // 2..5 players are entries 1..4; 0 is the computer.
    choose(who == 0 ? 0 : who - 1);
    waitFor(Game.class);
    return midlet.game;
  }

  // after an event's closing text: its scores show until a key, then the menu comes back
  static boolean backToMenu() throws Exception
  {
    // One more step lets Game finish the event and show its row.
    run(50);
    Displayable scores = waitFor(ScoreScreen.class);
    if (!(scores instanceof ScoreScreen)) { return false; }
    ((ScoreScreen) scores).keyPressed(FIVE);
    return waitFor(List.class) instanceof List;
  }

  static void press(int keyCode)
  {
    // The same lock as Game's keyPressed. It is reentrant, so callers that already hold it may
    // press.
    synchronized (midlet.game) { midlet.game.keyPressed(keyCode); }
  }

  static void run(int ms)
  {
    // Steps of 50 ms, rounding up: 70 gives two steps.
    for (; ms > 0; ms -= 50) { midlet.game.step(50); }
  }

  // the throw: starts the player's run twice and never throws, two fouls
  static void foulTwice()
  {
    for (int round = 0; round < 2; round++)
    {
      // 500 ms before the start, then 10 s of running that carries the player past the mark.
      run(500);
      press(FIVE);
      run(10000);
    }
  }

  // the text box's lines, joined by spaces
  static String text() throws Exception
  {
    String[] lines = (String[]) field(midlet.game.textView, "lines");
    StringBuffer text = new StringBuffer();
    // The lines end at the first null.
    for (int i = 0; i < lines.length && lines[i] != null; i++) { text.append(lines[i]).append(' '); }
    return text.toString();
  }

  static Object field(Object owner, String name) throws Exception
  {
    Field field = owner.getClass().getDeclaredField(name);
    field.setAccessible(true);
    return field.get(owner);
  }

  static void set(Object owner, String name, Object value) throws Exception
  {
    Field field = owner.getClass().getDeclaredField(name);
    field.setAccessible(true);
    field.set(owner, value);
  }
}
