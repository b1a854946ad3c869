/*
 * Shows one high-score row on a canvas, with a background thread that calls onTick(100) and
 * repaints every 100 ms while the screen is active and not done. show stores the midlet, title,
 * table and row, clears done, makes this canvas current and starts the thread through resume.
 * hideNotify clears active, which ends the loop, and any key sets done and returns to the menu.
 * Subclasses supply onTick and scoreText, which formats each right-hand value.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A screen that shows one row of a high-score table, names and values, ticking while it shows,
 * until a key is pressed; then the menu comes back.
 */
public abstract class BaseScreen extends Canvas implements Runnable
{
  // shown and ticking
  protected boolean active;
  private boolean done;
  private GameMIDlet midlet;
  private String title;
  private RmsTable table;
  private int row;

  public void show(GameMIDlet midlet, String title, RmsTable table, int row)
  {
    this.midlet = midlet;
    this.title = title;
    this.table = table;
    this.row = row;
    // Cleared before resume so that a screen shown again loops anew after a key press had ended
    // it.
    this.done = false;
    Display.getDisplay(midlet).setCurrent(this);
    this.resume();
  }

  public boolean isDone()
  {
    return this.done;
  }

  public void resume()
  {
    this.active = true;
    new Thread(this).start();
  }

  protected void hideNotify()
  {
    this.active = false;
  }

  public void run()
  {
    while (this.active && !this.done)
    {
      this.onTick(100);
      repaint();
      try { Thread.sleep(100); } catch (InterruptedException e) { }
    }
  }

  public abstract void onTick(int ms);

  // a value as the row shows it
  public abstract String scoreText(int value);

  protected void paint(Graphics g)
  {
    Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    g.setColor(0, 0, 96);
    g.fillRect(0, 0, getWidth(), getHeight());
    g.setFont(font);
    g.setColor(255, 255, 0);
    g.drawString(this.title, 64, 4, Graphics.TOP | Graphics.HCENTER);
    g.setColor(251, 250, 170);
    for (int column = 0; column < this.table.getColumns(); column++)
    {
      // Lines start below the title: with a font 12 high, column 0 sits at y 22 and column 1 at y
      // 36.
      int y = 8 + (column + 1) * (font.getHeight() + 2);
      g.drawString((column + 1) + ". " + this.table.getText(this.row, column), 4, y, Graphics.TOP | Graphics.LEFT);
      g.drawString(this.scoreText(this.table.getValue(this.row, column)), 124, y, Graphics.TOP | Graphics.RIGHT);
    }
  }

  protected void keyPressed(int keyCode)
  {
    this.done = true;
    this.midlet.showMenu();
  }
}
