import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

/**
 * The start that the phone calls: a menu of the three events, then who plays, then the Game
 * canvas runs the chosen event.
 */
public class GameMIDlet extends MIDlet implements CommandListener
{
  // texts by number, from /texts.txt: a line each, "number=text"
  private String[] texts;
  private List menu;
  private List players;
  private Command exit;
  Game game;
  // the menu's choice: 0 spear throw, 1 lure fishing, 2 log run; 3 is the sound switch
  private int event;
  private boolean sound = true;

  protected void startApp()
  {
    // startApp runs again after each pause; the screens are built only the first time.
    if (this.texts == null)
    {
      // Texts that can't be read stop the start.
      try { this.loadTexts(); } catch (Exception e) { throw new RuntimeException(e.toString()); }
      MusicPlayer.init(this);
      this.game = new Game(this);
      this.menu = new List(getString(0), Choice.IMPLICIT, new String[] { getString(1), getString(2), getString(3), getString(14) }, null);
      this.exit = new Command(getString(7), Command.EXIT, 1);
      this.menu.addCommand(this.exit);
      this.menu.setCommandListener(this);
      this.players = new List(getString(4), Choice.IMPLICIT, new String[] { getString(5),
          2 + " " + getString(6), 3 + " " + getString(6), 4 + " " + getString(6), 5 + " " + getString(6) }, null);
      this.players.setCommandListener(this);
    }
    showMenu();
  }

  protected void pauseApp()
  {
    MusicPlayer.stopMusic();
  }

  protected void destroyApp(boolean unconditional)
  {
  }

  public String getString(int number)
  {
    // A number with no line in the file gives null.
    return this.texts[number];
  }

  private void loadTexts() throws Exception
  {
    String all = new String(Game.readResource("/texts.txt"), "UTF-8");
    // Numbers 0..99 only. A line without '=' or starting with it is skipped, and trim removes the
    // '\r' of a CRLF line.
    this.texts = new String[100];
    for (int start = 0; start < all.length(); )
    {
      int end = all.indexOf('\n', start);
      if (end < 0) { end = all.length(); }
      String line = all.substring(start, end);
      int equals = line.indexOf('=');
      if (equals > 0) { this.texts[Integer.parseInt(line.substring(0, equals))] = line.substring(equals + 1).trim(); }
      start = end + 1;
    }
  }

  public void showMenu()
  {
    Display.getDisplay(this).setCurrent(this.menu);
    MusicPlayer.playTitle();
  }

  public void commandAction(Command command, Displayable displayable)
  {
    if (command == this.exit)
    {
      notifyDestroyed();
    }
    else if (displayable == this.menu && this.menu.getSelectedIndex() == 3)
    {
      // the menu stays; once the sound is on again, its title plays
      this.sound = !this.sound;
      MusicPlayer.setEnabled(this.sound);
      this.menu.set(3, getString(this.sound ? 14 : 15), null);
      if (this.sound) { MusicPlayer.playTitle(); }
    }
    else if (displayable == this.menu)
    {
      this.event = this.menu.getSelectedIndex();
      Display.getDisplay(this).setCurrent(this.players);
    }
    else
    {
      // against the computer: the player is character 0, 1 and 2 the computer, 3 and 4 not entered
      int choice = this.players.getSelectedIndex();
      // Entries 1..4 are 2..5 players, all slots 0, in mode 0.
      int[] slots = choice == 0 ? new int[] { 1, 0, 0, -1, -1 } : new int[choice + 1];
      // Mode 1 against the computer, mode 0 for players taking turns.
      this.game.start(this.event, choice == 0 ? 1 : 0, slots);
      Display.getDisplay(this).setCurrent(this.game);
    }
  }
}
