/*
 * Exercises RmsTable on the emulator's record store. The tests build it from a store name, a
 * filler name, a filler value, a row count, a column count, and whether higher values come first.
 * Inserts keep each row sorted and cut to length, and a value that would fall off is refused.
 * Empty or null names become a space, and save persists a table that a later one of the same size
 * reads back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class RmsTableTest
{
  @BeforeClass
  public static void startPhone() throws Exception
  {
    // the record store comes from the emulator
    Phone.start();
  }

  private static String row(RmsTable table, int row)
  {
    String text = "";
    for (int column = 0; column < table.getColumns(); column++) { text += table.getText(row, column) + "=" + table.getValue(row, column) + " "; }
    return text;
  }

  @Test
  public void aRowKeepsItsOrderAndDropsWhatFallsOffItsEnd() throws Exception
  {
    RmsTable table = new RmsTable("order", "-", 0, 2, 3, true);
    table.insert(1, "a", 5);
    table.insert(1, "b", 9);
    table.insert(1, "c", 3);
    table.insert(1, "d", 6);
    // 5, 9, 3 and 6 go into three places: 3 drops off when 6 arrives, which leaves 9, 6, 5.
    assertEquals("b=9 d=6 a=5 ", row(table, 1));
    assertEquals("-=0 -=0 -=0 ", row(table, 0));
    // an ascending table keeps the lowest first
    RmsTable times = new RmsTable("times", "-", 99, 1, 2, false);
    times.insert(0, "a", 40);
    times.insert(0, "b", 30);
    assertEquals("b=30 a=40 ", row(times, 0));
  }

  @Test
  public void aValueThatDoesNotFitLeavesTheRowAsItWas() throws Exception
  {
    RmsTable table = new RmsTable("fit", "-", 0, 1, 2, true);
    table.insert(0, "a", 8);
    table.insert(0, "b", 7);
    // A tie with the last place does not fit, while 8 still beats 7.
    assertFalse(table.canInsert(0, 7));
    assertTrue(table.canInsert(0, 8));
    table.insert(0, "c", 2);
    assertEquals("a=8 b=7 ", row(table, 0));
  }

  @Test
  public void anEmptyNameIsKeptAsASpace() throws Exception
  {
    RmsTable table = new RmsTable("names", "-", 0, 1, 2, true);
    table.insert(0, "", 4);
    table.insert(0, null, 3);
    assertEquals("  4", table.getText(0, 0) + " " + table.getValue(0, 0));
    assertEquals("  3", table.getText(0, 1) + " " + table.getValue(0, 1));
  }

  @Test
  public void whatWasSavedIsReadBackAndATableOfOtherSizeStartsAgain() throws Exception
  {
    RmsTable table = new RmsTable("saved", "-", 0, 2, 2, true);
    table.insert(1, "Player 1", 1200);
    table.save();
    assertEquals("Player 1=1200 -=0 ", row(new RmsTable("saved", "-", 0, 2, 2, true), 1));
    // With three columns against the two that were saved, the row starts over with fillers.
    assertEquals("-=0 -=0 -=0 ", row(new RmsTable("saved", "-", 0, 2, 3, true), 1));
  }
}
