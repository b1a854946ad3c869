import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Font;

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
    for (int i = 0; i < lines.length && lines[i] != null; i++) { text.append('[').append(lines[i]).append(']'); }
    return text.toString();
  }

  @Test
  public void substitutionFillsNumberedAndPlainPlaceholders() throws Exception
  {
    WrappedTextView view = new WrappedTextView();
    view.init(font, 0, 0, 400, 40);
    view.addWithArgs("Throw %0U: %1U m", new String[] { "2", "41.250" }, 0);
    view.addWithArgs("%U and %U", new String[] { "a", "b" }, 0);
    // a % of neither form ends the substitution
    view.addWithArgs("50% of %U", new String[] { "x" }, 0);
    view.addWithReplacement("Score: %U, %U", "12", 0);
    view.addWithArgs("Time is up!", null, 0);
    assertEquals("[Throw 2: 41.250 m][a and a][50% of %U][Score: 12, %U][Time is up!]", lines(view));
  }

  @Test
  public void longTextWrapsAtSpacesWithinTheBoxAndSplitsAWordTooLongForALine() throws Exception
  {
    WrappedTextView view = new WrappedTextView();
    int width = font.stringWidth("Goal! 62.500") + 4;
    view.init(font, 0, 0, width, 40);
    view.addWrapped("Goal! 62.500 seconds to spare.", 0);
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
}
