/*
 * Plays the log run through Phone. Against the computer, it presses 5 whenever the bar is near the
 * centre until the goal text shows. With two players, it lets 91 seconds pass for each player so
 * that time runs out and the turn moves on.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CastingBarTest
{
  @Test
  public void pressesOnTheCentreOfTheBarBringThePlayerToTheGoalBesideTwoOpponents() throws Exception
  {
    Phone.play(2, 0);
    CastingBar race = Phone.midlet.game.race;
    assertEquals("Press 5 or Enter to start. ", Phone.text());
    Phone.press(Phone.FIVE);
    // Caps the loop at 90 000 ms of stepped time, 50 ms a pass, the same as each Phone.run.
    for (int ms = 0; ms < 90000 && !Phone.text().startsWith("Goal!"); ms += 50)
    {
      // Holding Game's lock stops its loop thread from stepping the race between the run and the
      // read of prevBarX.
      synchronized (Phone.midlet.game)
      {
        Phone.run(50);
        int bar = ((Integer) Phone.field(race, "prevBarX")).intValue();
        if (bar > 58 && bar < 70) { Phone.press(Phone.FIVE); }
      }
    }
    String text = Phone.text();
    assertTrue(text, text.matches("Goal! \\d+\\.\\d{3} seconds to spare\\. Score: \\d+ "));
    int[] depth = (int[]) Phone.field(race, "depth");
    assertTrue(depth[0] < 59 && depth[2] < 59);
    Phone.press(Phone.FIVE);
    assertTrue(Phone.backToMenu());
  }

  @Test
  public void ninetySecondsWithoutAGoalScoreNothingAndTheNextPlayerRaces() throws Exception
  {
    Phone.play(2, 2);
    assertEquals("Player 1, your turn. Press 5 or Enter to start. ", Phone.text());
    Phone.press(Phone.FIVE);
    Phone.run(91000);
    assertEquals("Time is up! Score: 0 ", Phone.text());
    Phone.press(Phone.FIVE);
    assertEquals("Player 2, your turn. Press 5 or Enter to start. ", Phone.text());
    Phone.press(Phone.FIVE);
    Phone.run(91000);
    Phone.press(Phone.FIVE);
    assertTrue(Phone.backToMenu());
  }
}
