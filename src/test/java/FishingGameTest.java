import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class FishingGameTest
{
  // swings, then casts straight out with a line pulled for pull ms; where fish is true, a fish
  // waits where the hook comes down, else every fish is away; gives where the hook came down
  private static int[] cast(FishingGame fishing, int pull, boolean fish) throws Exception
  {
    Phone.run(300);
    Phone.press(Phone.FIVE);
    // Set after the swing has begun, so the cast goes straight out.
    Phone.set(fishing, "angle", new Integer(0));
    Phone.run(pull);
    int x, y;
    // No step may run between the release and the fish being moved.
    synchronized (Phone.midlet.game)
    {
      Phone.press(Phone.FIVE);
      // The landing point is the rod's 16, 69 moved by the hook and its drop.
      x = 16 + ((Integer) Phone.field(fishing, "hookDx")).intValue() + ((Integer) Phone.field(fishing, "dropX")).intValue();
      y = 69 - ((Integer) Phone.field(fishing, "hookDy")).intValue() - ((Integer) Phone.field(fishing, "dropY")).intValue();
      int[][] fishData = (int[][]) Phone.field(fishing, "fishData");
      // Every fish is replaced, so none of the random ones can be at the landing point.
      for (int i = 0; i < 5; i++) { fishData[i] = new int[] { 100000, 0, 0, 1, 0, 0 }; }
      // a small fish whose centre is the landing point
      if (fish) { fishData[0] = new int[] { 100000, x - 5, y - 4, 0, 0, 0 }; }
    }
    Phone.run(3000);
    Phone.press(Phone.FIVE);
    return new int[] { x, y };
  }

  // whether anything shows where the seconds left stand in the top band
  private static boolean secondsShow() throws Exception
  {
    // Larger than the 128 x 127 the game draws, so nothing is cut off.
    Image screen = Image.createImage(176, 176);
    Phone.midlet.game.paint(screen.getGraphics());
    int[] band = new int[20 * 10];
    // x 58..77, y 2..11 of the top band.
    screen.getRGB(band, 0, 20, 58, 2, 20, 10);
    // Alpha is masked off; any pixel that isn't black counts.
    for (int i = 0; i < band.length; i++) { if ((band[i] & 0xffffff) != 0) { return true; } }
    return false;
  }

  @Test
  public void aCatchScoresAMissDoesNotAndTheMinuteEndsWithAGrade() throws Exception
  {
    Phone.play(1, 0);
    FishingGame fishing = Phone.midlet.game.fishing;
    assertEquals("Press 5 or Enter to start. ", Phone.text());
    Phone.press(Phone.FIVE);
    assertTrue(secondsShow());
    int[] near = cast(fishing, 700, true);
    // on the water right of the boat, past the hook (x 41), at its height
    assertTrue(near[0] > 41);
    assertEquals(69, near[1]);
    int caught = ((int[]) Phone.field(fishing, "scores"))[0];
    // a small fish right under the hook: 2000 less a random 0..999
    assertTrue("" + caught, caught > 1000 && caught <= 2000);
    // a longer pull flies farther
    assertTrue(cast(fishing, 1000, false)[0] > near[0]);
    assertEquals(caught, ((int[]) Phone.field(fishing, "scores"))[0]);
    // The minute runs out.
    Phone.run(60000);
    assertEquals("Your catch: " + Phone.midlet.game.formatScore(caught) + " kg Score: " + caught
        + "  The computer caught more. Keep practising! ", Phone.text());
    Phone.press(Phone.FIVE);
    assertTrue(Phone.backToMenu());
  }

  @Test
  public void playersFishInTurn() throws Exception
  {
    Phone.play(1, 2);
    assertEquals("Player 1, your turn. Press 5 or Enter to start. ", Phone.text());
    Phone.press(Phone.FIVE);
    Phone.run(61000);
    assertTrue(Phone.text().startsWith("Your catch: "));
    Phone.press(Phone.FIVE);
    assertEquals("Player 2, your turn. Press 5 or Enter to start. ", Phone.text());
    Phone.press(Phone.FIVE);
    Phone.run(61000);
    Phone.press(Phone.FIVE);
    assertTrue(Phone.backToMenu());
  }
}
