import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws a level's map of 12 x 12 tiles, taken from a strip of tiles side by side. The map
 * repeats sideways, since the view of the throw follows the spear without bound.
 */
public class TiledBackground
{
  private static final int TILE = 12;

  private Image tiles;
  private byte[] map;
  private int rows;
  private int columns;

  public void init(Image tiles, byte[] map, int rows, int columns)
  {
    this.tiles = tiles;
    this.map = map;
    this.rows = rows;
    this.columns = columns;
  }

  /**
   * Fills the screen rectangle x, y, w, h with the part of the map whose top left is srcX, srcY.
   */
  public void drawPanel(Graphics g, int x, int y, int w, int h, int srcX, int srcY)
  {
    g.setClip(x, y, w, h);
    // Rows stop at the map's end.
    for (int row = srcY / TILE; row < this.rows && row * TILE < srcY + h; row++)
    {
      // Columns wrap by modulo, so srcX must be 0 or more; a negative column would index before
      // the row.
      for (int column = srcX / TILE; column * TILE < srcX + w; column++)
      {
        int tile = this.map[row * this.columns + column % this.columns];
        // Tile n is the strip's 12 x 12 square at x n * 12.
        g.drawRegion(this.tiles, tile * TILE, 0, TILE, TILE, 0,
            x + column * TILE - srcX, y + row * TILE - srcY, Graphics.TOP | Graphics.LEFT);
      }
    }
  }
}
