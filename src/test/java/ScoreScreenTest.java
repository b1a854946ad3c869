/*
 * Runs a spear throw against the computer in which the player fouls twice. It then checks that row
 * 0 holds the computer totals above 0, highest first, then fillers, and that row 1 is untouched.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ScoreScreenTest
{
  @Test
  public void aFinishedEventPutsItsResultsInOrderIntoItsRowAndShowsIt() throws Exception
  {
    Phone.play(0, 0);
    // Taken while throwScreen is still set, since Game nulls that field when the event ends.
    int[] totals = (int[]) Phone.field(Phone.midlet.game.throwScreen, "totals");
    Phone.press(Phone.FIVE);
    // two fouls: the player's 0 does not fit the row
    Phone.foulTwice();
    Phone.press(Phone.FIVE);
    Phone.run(50);
    assertTrue(Phone.waitFor(ScoreScreen.class) instanceof ScoreScreen);
    RmsTable table = Phone.midlet.game.table;
    // the computer opponents, characters 1 and 2, highest first, then the places left empty
    int high = Math.max(totals[1], totals[2]), low = Math.min(totals[1], totals[2]);
    int column = 0;
    // A total of 0 ties the filler value and does not fit, so the column moves on only past totals
    // above 0.
    if (high > 0) { assertEquals("Computer " + high, table.getText(0, column) + " " + table.getValue(0, column++)); }
    if (low > 0) { assertEquals("Computer " + low, table.getText(0, column) + " " + table.getValue(0, column++)); }
    for (; column < 5; column++) { assertEquals("- 0", table.getText(0, column) + " " + table.getValue(0, column)); }
    assertEquals("- 0", table.getText(1, 0) + " " + table.getValue(1, 0));
    assertTrue(Phone.backToMenu());
  }
}
