/*
 * Plays the spear throw. Against the computer, two timed throws both land and are summed in the
 * closing text. With two players, player 1 runs past the mark twice for two fouls of 0.000 m, and
 * player 2 then throws.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ThrowScreenTest
{
  // the run-up, the charge and the throw itself; the landing scores after two seconds
  private static void throwOnce(int runUp, int charge)
  {
    Phone.run(500);
    Phone.press(Phone.FIVE);
    Phone.run(runUp);
    Phone.press(Phone.FIVE);
    Phone.run(charge);
    Phone.press(Phone.FIVE);
    // Eight seconds cover the flight and the two-second wait before the landing scores.
    Phone.run(8000);
  }

  @Test
  public void againstTheComputerBothThrowsLandAndAreSummedUp() throws Exception
  {
    Phone.play(0, 0);
    assertEquals("Press 5 or Enter to start. ", Phone.text());
    Phone.press(Phone.FIVE);
    throwOnce(2800, 2000);
    throwOnce(2800, 2000);
    String text = Phone.text();
    assertTrue(text, text.startsWith("Your throws Throw 1: ") && text.indexOf(" m Throw 2: ") > 0);
    // Row 0 holds player 1's two throws, in thousandths of a metre, as formatScore shows them.
    int[] scores = ((int[][]) Phone.field(Phone.midlet.game.throwScreen, "scores"))[0];
    assertTrue(scores[0] > 0 && scores[1] > 0);
    // The score is the plain sum of both throws, without the formatting.
    assertTrue(text, text.endsWith("Score: " + (scores[0] + scores[1]) + " "));
    Phone.press(Phone.FIVE);
    assertTrue(Phone.backToMenu());
  }

  @Test
  public void aRunPastTheMarkIsAFoulAndTheNextPlayerFollows() throws Exception
  {
    Phone.play(0, 2);
    assertEquals("Player 1, your turn. Press 5 or Enter to start. ", Phone.text());
    Phone.press(Phone.FIVE);
    Phone.foulTwice();
    assertEquals("Your throws Throw 1: 0.000 m Throw 2: 0.000 m Score: 0 ", Phone.text());
    Phone.press(Phone.FIVE);
    assertEquals("Player 2, your turn. Press 5 or Enter to start. ", Phone.text());
    Phone.press(Phone.FIVE);
    throwOnce(2800, 2000);
    throwOnce(2800, 2000);
    assertTrue(Phone.text().startsWith("Your throws Throw 1: "));
    Phone.press(Phone.FIVE);
    assertTrue(Phone.backToMenu());
  }
}
