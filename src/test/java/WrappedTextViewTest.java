/*
 * Tests WrappedTextView on its own and inside the throw: placeholder substitution, wrapping at
 * spaces within the box width less 4 pixels, and paging with Up and Down. Results are read back
 * through the private lines array and, for the paging markers, from the pixels of a painted
 * screen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class WrappedTextViewTest
{
  private static Font font;

  @BeforeClass
  public static void startPhone() throws Exception
  {
    // fonts come from the emulator's device
    Phone.start();
    font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
  }

  private static String lines(WrappedTextView view) throws Exception
  {
    String[] lines = (String[]) Phone.field(view, "lines");
    StringBuffer text = new StringBuffer();
    // The entries after the last line are null. Brackets keep empty lines and edge spaces visible.
    for (int i = 0; i < lines.length && lines[i] != null; i++) { text.append('[').append(lines[i]).append(']'); }
    return text.toString();
  }

  @Test
  public void substitutionFillsNumberedAndPlainPlaceholders() throws Exception
  {
    WrappedTextView view = new WrappedTextView();
    view.init(font, 0, 0, 400, 40);
    // %0U and %1U pick args by number. A plain %U takes the first arg each time, which gives "a
    // and a".
    view.addWithArgs("Throw %0U: %1U m", new String[] { "2", "41.250" }, 0);
    view.addWithArgs("%U and %U", new String[] { "a", "b" }, 0);
    // a % of neither form ends the substitution
    view.addWithArgs("50% of %U", new String[] { "x" }, 0);
    // addWithReplacement fills only the first %U with its one string, and the second stays as
    // written.
    view.addWithReplacement("Score: %U, %U", "12", 0);
    view.addWithArgs("Time is up!", null, 0);
    assertEquals("[Throw 2: 41.250 m][a and a][50% of %U][Score: 12, %U][Time is up!]", lines(view));
  }

  @Test
  public void longTextWrapsAtSpacesWithinTheBoxAndSplitsAWordTooLongForALine() throws Exception
  {
    WrappedTextView view = new WrappedTextView();
    // Leaves exactly enough room for "Goal! 62.500" once the 4 pixels of margin are taken off.
    int width = font.stringWidth("Goal! 62.500") + 4;
    view.init(font, 0, 0, width, 40);
    view.addWrapped("Goal! 62.500 seconds to spare.", 0);
    // A newline also breaks the line.
    view.addWrapped("first\nsecond", 0);
    view.addWrapped("Goal!Goal!Goal!", 0);
    String lines = lines(view);
    assertEquals("[Goal! 62.500][seconds to][spare.][first][second]", lines.substring(0, lines.indexOf("[Goal!G")));
    // the word goes on on the next line
    String[] split = lines.substring(lines.indexOf("[Goal!G") + 1).split("\\]\\[|\\]");
    assertEquals(2, split.length);
    assertEquals("Goal!Goal!Goal!", split[0] + split[1]);
    assertEquals(true, font.stringWidth(split[0]) <= width - 4);
  }

  // the markers that drawSoftkeys shows under the box, above (x 12) or below (x 24), as painted
  private static String markers() throws Exception
  {
    Image screen = Image.createImage(176, 176);
    Phone.midlet.game.paint(screen.getGraphics());
    int[] up = new int[1], down = new int[1];
    // Samples y 91, which lies inside both triangles that drawSoftkeys draws between y 88 and 93.
    // Each sample is compared with the box's fill of 0, 0, 96.
    screen.getRGB(up, 0, 1, 12, 91, 1, 1);
    screen.getRGB(down, 0, 1, 24, 91, 1, 1);
    int box = 0x000060;
    return ((up[0] & 0xffffff) != box ? "up" : "") + ((down[0] & 0xffffff) != box ? "down" : "") + " from line "
        + Phone.field(Phone.midlet.game.textView, "scrollTop");
  }

  @Test
  public void upAndDownPageALongTextInTheEventAndStopAtBothEnds() throws Exception
  {
    Phone.play(0, 0);
    Phone.press(Phone.FIVE);
    Phone.foulTwice();
    // four lines in a box of three
    assertEquals("Your throws Throw 1: 0.000 m Throw 2: 0.000 m Score: 0 ", Phone.text());
    assertEquals("down from line 0", markers());
    Phone.press(Phone.DOWN);
    // One Down moves scrollTop by the box's three lines, to 3, so the fourth line is the only one
    // on show.
    assertEquals("up from line 3", markers());
    Phone.press(Phone.DOWN);
    // Down at the end leaves scrollTop at 3.
    assertEquals("up from line 3", markers());
    Phone.press(Phone.UP);
    assertEquals("down from line 0", markers());
    Phone.press(Phone.UP);
    // Up at the top leaves scrollTop at 0.
    assertEquals("down from line 0", markers());
    Phone.press(Phone.FIVE);
    assertTrue(Phone.backToMenu());
  }
}
