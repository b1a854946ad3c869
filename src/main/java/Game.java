import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Runs one event at a time: sets it up, steps it about 20 times a second, paints it, hands it the
 * keys, and takes its results when it says it is over. Also holds the drawing and the loading
 * that the three events share.
 */
public class Game extends Canvas implements Runnable
{
  // the level that loadLevel read last: a strip of 12 x 12 tiles and a map 8 tiles wide
  static Image tiles;
  static byte[] tileMap;
  /**
   * Whole rows of 8 only: a map of 20 digits gives 2 rows.
   */
  static int rows;

  private static final Random random = new Random();
  private static final Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

  WrappedTextView textView = new WrappedTextView();
  TiledBackground background = new TiledBackground();

  private GameMIDlet midlet;
  // 0 spear throw, 1 lure fishing, 2 log run; -1 once the event is over
  int event = -1;
  ThrowScreen throwScreen;
  FishingGame fishing;
  CastingBar race;
  private Thread loop;
  private int shot;
  private int mode;
  private int[] slots;
  // the high scores: a row an event, five places a row, highest first
  RmsTable table;

  public Game(GameMIDlet midlet)
  {
    this.midlet = midlet;
    // the box of drawOverlay less a strip at its foot for drawSoftkeys
    this.textView.init(font, 4, 44, 120, 40);
  }

  /**
   * Sets up the event with its slots, loads it in its own order, marks it running and starts the
   * loop.
   */
  public void start(int event, int mode, int[] slots)
  {
    this.mode = mode;
    this.slots = slots;
    // Each event is loaded in full before the event field is set below.
    if (event == 0)
    {
      this.throwScreen = new ThrowScreen();
      this.throwScreen.setup(mode, slots, this, this.midlet);
      this.throwScreen.loadResources(1);
      this.throwScreen.loadResources(2);
      this.throwScreen.begin();
    }
    else if (event == 1)
    {
      this.fishing = new FishingGame();
      this.fishing.setup(mode, slots, this, this.midlet);
      this.fishing.onEvent(1);
      this.fishing.onEvent(2);
      this.fishing.begin();
    }
    else
    {
      this.race = new CastingBar();
      this.race.init(mode, slots, this, this.midlet);
      this.race.setPhase(1);
      this.race.setPhase(2);
      this.race.setPhase(3);
      this.race.begin();
    }
    // Set only now, so step, paint and keys, which switch on it, see -1 while the event is
    // loading.
    this.event = event;
    this.loop = new Thread(this);
    this.loop.start();
  }

  public void run()
  {
    long last = System.currentTimeMillis();
    // The loop ends once loop is null or another thread. A finished step clears it, and a new
    // start replaces it.
    while (this.loop == Thread.currentThread())
    {
      try { Thread.sleep(50); } catch (InterruptedException e) { }
      long now = System.currentTimeMillis();
      // The real time since the last step, so at least about 50.
      this.step((int) (now - last));
      last = now;
      repaint();
    }
  }

  /**
   * Passes ms to the event; once it says it is over, takes its results, frees it, puts them into
   * the event's row of the high scores and shows that row.
   */
  public void step(int ms)
  {
    // Kept before the lock, since the lock sets the field to -1 but the score row is needed after
    // it.
    int event = this.event;
    int[] results = null;
    synchronized (this)
    {
      switch (this.event)
      {
        case 0:
          this.throwScreen.update(ms, ms);
          if (this.throwScreen.isOver())
          {
            results = this.throwScreen.getTotals();
            this.throwScreen.release();
          }
          break;
        case 1:
          this.fishing.onTick(ms, ms);
          if (this.fishing.isOver())
          {
            results = this.fishing.getScores();
            this.fishing.release();
          }
          break;
        case 2:
          this.race.update(ms, ms);
          if (this.race.isOver())
          {
            // frees the race in mode 1; in mode 0 there is nothing left that needs it
            results = this.race.getScores();
          }
          break;
        default:
          return;
      }
      // No results yet: the event goes on.
      if (results == null) { return; }
      // From here paint and keys do nothing, and the loop stops.
      this.event = -1;
      this.throwScreen = null;
      this.fishing = null;
      this.race = null;
      this.loop = null;
    }
    // outside the lock, since the display may wait for a paint that needs it
    try
    {
      // Made at the first finished event: 3 rows, one for each event, 5 places each, "-" and 0 for
      // an empty place, highest first.
      if (this.table == null) { this.table = new RmsTable("scores", "-", 0, 3, 5, true); }
      for (int i = 0; i < results.length; i++)
      {
        // -1: not entered; in mode 1 a slot of 0 is a computer opponent
        if (results[i] >= 0 && this.table.canInsert(event, results[i]))
        {
          // In mode 0 every slot is named as text 8 with its place from 1. In mode 1 only slot 1,
          // the player, is; the others take text 9.
          this.table.insert(event, this.mode == 0 || this.slots[i] == 1
              ? this.midlet.getString(8) + " " + (i + 1) : this.midlet.getString(9), results[i]);
        }
      }
      this.table.save();
      new ScoreScreen().show(this.midlet, this.midlet.getString(1 + event), this.table, event);
    }
    catch (Exception e)
    {
      this.midlet.showMenu();
    }
  }

  protected synchronized void paint(Graphics g)
  {
    // The scenes leave their own clips, so the whole canvas is cleared first.
    g.setClip(0, 0, getWidth(), getHeight());
    g.setColor(0, 0, 0);
    g.fillRect(0, 0, getWidth(), getHeight());
    switch (this.event)
    {
      case 0: this.throwScreen.draw(g); break;
      case 1: this.fishing.drawScene(g); break;
      case 2: this.race.paint(g); break;
    }
  }

  protected synchronized void keyPressed(int keyCode)
  {
    int action = getGameAction(keyCode);
    // Up and Down page the event's text box; the events take neither
    if (action == UP) { this.textView.scrollUp(); }
    else if (action == DOWN) { this.textView.scrollDown(); }
    switch (this.event)
    {
      case 0: this.throwScreen.handleKey(keyCode, action); break;
      case 1: this.fishing.handleKey(keyCode, action); break;
      case 2: this.race.handleInput(keyCode, action); break;
    }
  }

  // the confirm key: 5 or fire
  public boolean wasPressed(int keyCode, int gameAction)
  {
    return keyCode == KEY_NUM5 || gameAction == FIRE;
  }

  // thousandths as whole and three decimals: 53210 gives "53.210"
  public String formatScore(int value)
  {
    // Adding 1000 keeps the leading zeros: 5007 gives 1007, then "007", so "5.007".
    return value / 1000 + "." + Integer.toString(1000 + value % 1000).substring(1);
  }

  public void setShot(int value)
  {
    this.shot = value;
  }

  // the last shot's distance above an arrow that points down at x, y
  public void drawArrow(Graphics g, int x, int y)
  {
    g.setColor(255, 255, 0);
    // A triangle 6 wide and 4 high with its tip on x, y.
    g.fillTriangle(x - 3, y - 4, x + 3, y - 4, x, y);
    g.setFont(font);
    g.drawString(formatScore(this.shot), x, y - 4, Graphics.BOTTOM | Graphics.HCENTER);
  }

  public void drawSoftkeys(Graphics g)
  {
    g.setColor(251, 250, 170);
    g.setFont(font);
    // The label sits at the foot of the overlay box, below the text box, which ends at y 84.
    g.drawString(this.midlet.getString(83), 122, 97, Graphics.BOTTOM | Graphics.RIGHT);
    // more lines above or below the box: Up and Down page to them
    if (!this.textView.isAtTop()) { g.fillTriangle(8, 93, 16, 93, 12, 88); }
    if (!this.textView.isAtBottom()) { g.fillTriangle(20, 88, 28, 88, 24, 93); }
  }

  // the box behind the event's text
  public static void drawOverlay(Graphics g)
  {
    g.setColor(0, 0, 96);
    // Both rectangles span x 4..123 and y 44..97, since drawRect covers one pixel more than its
    // width and height.
    g.fillRect(4, 44, 120, 54);
    g.setColor(251, 250, 170);
    g.drawRect(4, 44, 119, 53);
  }

  // the top band, y 0..11, that the events draw their numbers on; whatever clip the scene left
  public static void drawBackground(Graphics g)
  {
    g.setClip(0, 0, 128, 127);
    g.setColor(0, 0, 0);
    g.fillRect(0, 0, 128, 12);
  }

  // -1 draws a slash
  public static void drawNumber(Graphics g, int value, int x, int y)
  {
    g.setColor(255, 255, 255);
    g.setFont(font);
    g.drawString(value == -1 ? "/" : Integer.toString(value), x, y, Graphics.TOP | Graphics.LEFT);
  }

  public static int randomInt(int n)
  {
    // From 0 to n - 1; n must be above 0.
    return random.nextInt(n);
  }

  // angle in 512ths of a turn, result scaled by 1024
  public static int cosOf(int angle)
  {
    // 0 gives 1024, and 128, a quarter turn, gives about 0. The cast cuts toward zero.
    return (int) (Math.cos(angle * Math.PI / 256) * 1024);
  }

  public static int sinOf(int angle)
  {
    return (int) (Math.sin(angle * Math.PI / 256) * 1024);
  }

  /**
   * A character's sprite strip for event 0 (race), 1 (fishing) or 4 (throw).
   */
  public static Image loadCharacterImage(int character, int event) throws IOException
  {
    // Character 2 in fishing reads "/char2_1.png".
    return Image.createImage("/char" + character + "_" + event + ".png");
  }

  /**
   * Reads /levelN.png, the tiles, and /levelN.txt, the map: a line a row, a digit a tile.
   */
  public static void loadLevel(int level) throws IOException
  {
    tiles = Image.createImage("/level" + level + ".png");
    byte[] text = readResource("/level" + level + ".txt");
    ByteArrayOutputStream map = new ByteArrayOutputStream();
    for (int i = 0; i < text.length; i++)
    {
      // Bytes below '0', such as newlines, carriage returns and spaces, are dropped.
      if (text[i] >= '0') { map.write(text[i] - '0'); }
    }
    tileMap = map.toByteArray();
    rows = tileMap.length / 8;
  }

  static byte[] readResource(String name) throws IOException
  {
    InputStream in = Game.class.getResourceAsStream(name);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buffer = new byte[512];
    // read gives -1 at the end; a count of 0 also stops the loop.
    for (int n = in.read(buffer); n > 0; n = in.read(buffer)) { out.write(buffer, 0, n); }
    in.close();
    return out.toByteArray();
  }
}
