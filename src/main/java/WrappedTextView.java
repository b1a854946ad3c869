import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Word-wraps text into at most 60 coloured lines inside a box with a 2-pixel margin on each side,
 * and pages through them a screenful at a time.
 */
public class WrappedTextView
{
  private int width;
  private int height;
  private int x;
  private int y;

  /**
   * A fixed limit: adding a 61st line throws ArrayIndexOutOfBoundsException, because addLine never
   * checks it.
   */
  private final int capacity = 60;

  private int[] colors = new int[capacity];

  private String[] lines = new String[capacity];
  private Font font;
  private int lineCount;
  private int linesPerPage;
  private int scrollTop;
  private int innerWidth;
  private int innerHeight;

  private boolean laidOut = false;

  public void init(Font font, int x, int y, int width, int height)
  {
    this.laidOut = false;
    this.font = font;
    this.width = width;
    this.innerWidth = width - 4;
    this.innerHeight = height - 4;
    this.height = height;
    this.x = x;
    this.y = y;

    // Whole lines only; a partial line at the bottom is not counted.
    this.linesPerPage = this.innerHeight / this.font.getHeight();
    this.lineCount = 0;
    this.scrollTop = 0;
    for(int line = 0; line < capacity; line = line + 1) { this.lines[line] = null; }
  }

  public void clear()
  {
    this.lineCount = 0;
    this.scrollTop = 0;
    for(int line = 0; line < capacity; line = line + 1) { this.lines[line] = null; }
  }

  /**
   * "%U" takes replacementTexts[0]; "%<c>U" takes replacementTexts[c - '0']. A '%' followed by
   * neither form ends substitution, and the rest of the string is copied unchanged.
   */
  public void addWithArgs(String textWithReplacementText, String[] replacementTexts, int color)
  {
    //substitute in the replacement texts, get back the string and call add
    if (replacementTexts != null)
    {
      // The buffer is the full text length, so it can hold any slice of the text.
      int startIndex = 0;     //start of the current section to add
      char[] buffer = new char[textWithReplacementText.length()];
      StringBuffer text = new StringBuffer();

      while(true)
      {
        int indexPercentagSign = textWithReplacementText.indexOf('%', startIndex);
        //determine if the next % is of the form %<digit>U or %U
        if (indexPercentagSign >= 0 && indexPercentagSign + 2 < textWithReplacementText.length() && textWithReplacementText.charAt(indexPercentagSign + 2) == 'U')
        {
          int replacementIndex = textWithReplacementText.charAt(indexPercentagSign + 1) - '0';

          //add up to but not including the percentage sign
          textWithReplacementText.getChars(startIndex, indexPercentagSign, buffer, 0);
          text.append(buffer, 0, indexPercentagSign - startIndex);

          //add in the replacement text
          text.append(replacementTexts[replacementIndex]);

          //skip 3 characters (including digit)
          startIndex = indexPercentagSign + 3;
        }
        else if (indexPercentagSign >= 0 && indexPercentagSign + 1 < textWithReplacementText.length() && textWithReplacementText.charAt(indexPercentagSign + 1) == 'U')
        {
          //add up to but not including the percentage sign
          textWithReplacementText.getChars(startIndex, indexPercentagSign, buffer, 0);
          text.append(buffer, 0, indexPercentagSign - startIndex);

          //add in the replacement text
          text.append(replacementTexts[0]);

          //skip 2 characters
          startIndex = indexPercentagSign + 2;
        }
        else
        {
          //done replacing at this point, add the rest of the string and break out
          int endIndex = textWithReplacementText.length();
          textWithReplacementText.getChars(startIndex, endIndex, buffer, 0);
          text.append(buffer, 0, endIndex - startIndex);
          buffer = null;
          break;
        }
      }
      this.addWrapped(text.toString(), color);
      text = null;
    }
    else
    {
      this.addWrapped(textWithReplacementText, color);
    }
  }

  /**
   * Replaces only the first "%U".
   */
  public void addWithReplacement(String textWithReplacementText, String replacementText, int color)
  {
    //substitute in the replacement text, get back the string and call add
    int indexSubstitution = textWithReplacementText.indexOf("%U", 0);
    if (indexSubstitution >= 0)
    {
      //conver to a stringbuffer, insert, and get it back as a string, finally call add
      char[] buffer = new char[textWithReplacementText.length()];

      StringBuffer text = new StringBuffer();
      textWithReplacementText.getChars(0, indexSubstitution, buffer, 0);
      text.append(buffer, 0, indexSubstitution);
      text.append(replacementText);
      textWithReplacementText.getChars(indexSubstitution + 2, textWithReplacementText.length(), buffer, 0);
      text.append(buffer, 0, textWithReplacementText.length() - (indexSubstitution + 2));

      this.addWrapped(text.toString(), color);

      text = null;
      buffer = null;
    }
    else
    {
      //no substitution character found, add the text directly
      this.addWrapped(textWithReplacementText, color);
    }
  }

  public void addWrapped(String text, int color)
  {
    int lineStart = 0;
    int lastSpace = 0;
    int i;

    for(i = 0; i < text.length(); i = i + 1)
    {
      //if end of line or space character or end of string
      if (text.charAt(i) == '\n' || text.charAt(i) == ' ' || i == text.length() - 1)
      {
        //if the character is a space directly after a newline,
        //then skip the space character to prevent adding a line with an initial space
        if (text.charAt(i) == ' ' && text.charAt(i - 1) == '\n') { lineStart = lineStart + 1; }

        //measure the string start-to-current position to determine if it fits on a single line
        else if (font.substringWidth(text, lineStart, i - lineStart) > this.innerWidth)
        {
          //if the string goes past the end of the line and we found a space, then brake at last space
          if (lastSpace > lineStart)
          {
            this.addLine(text.substring(lineStart, lastSpace), color);
            lineStart = lastSpace + 1;
            lastSpace = i;
          }
          //no spaces were found, wrap the current word at the end of line
          else
          {
            //move back a character at a time until we find the end-of-line
            int index = i;
            // Shrinks until the slice fits; a single character wider than innerWidth would shrink
            // it to empty and stop lineStart advancing.
            while(font.substringWidth(text, lineStart, index - lineStart) > this.innerWidth) { index = index - 1; }
            this.addLine(text.substring(lineStart, index), color);

            lineStart = index;
          }
        }
        //if we found the newline, then just break at the break
        else if (text.charAt(i) == '\n')
        {
          this.addLine(text.substring(lineStart, i), color);
          lineStart = i + 1;
        }

        //the end of line did not pass the edge of the line, record this position as the last space
        else { lastSpace = i; }
      }
    }

    //add the last line (may or may not have found a space)
    this.addLine(text.substring(lineStart, i), color);

    //blank the lines above the line count
    for(int j = this.lineCount; j < capacity; j = j + 1) { this.lines[j] = null; }

    this.laidOut = true;
  }

  public void addLine(String line, int color)
  {
    this.colors[lineCount] = color;
    this.lines[lineCount++] = line;
  }

  public void scrollUp()
  {
    // Moves a full page; scrollTop can go negative when it was not a multiple of linesPerPage.
    if (!this.isAtTop()) { this.scrollTop = this.scrollTop - this.linesPerPage; }
  }

  public void scrollDown()
  {
    if (!this.isAtBottom()) { this.scrollTop = this.scrollTop + this.linesPerPage; }
  }

  public boolean isAtBottom()
  {
    if (this.scrollTop + this.linesPerPage >= this.lineCount) { return true; } else { return false; }
  }

  public boolean isAtTop()
  {
    if (this.scrollTop <= 0) { return true; } else { return false; }
  }

  public void resetScroll()
  {
    this.scrollTop = 0;
  }

  public void paint(Graphics graphics, boolean centered)
  {
    if (this.laidOut)
    {
      //precalculate the starting y position
      int blankY = this.height - this.innerHeight; //top and bottom blank space
      int y = this.y + (blankY >> 1);

      //precalculate the starting x position
      int blankX = this.width - this.innerWidth;
      int x = this.x + (blankX >> 1);

      //precalculate the stopping value
      int stop = (this.scrollTop + this.linesPerPage <= this.lineCount) ? this.scrollTop + this.linesPerPage : this.lineCount;

      graphics.setFont(this.font);
      for(int line = this.scrollTop; line < stop; line = line + 1)
      {
        //set the color to the line color
        switch(this.colors[line])
        {
          case 0: graphics.setColor(251, 250, 170); break;
          case 1: graphics.setColor(0, 0, 0); break;
          case 2: graphics.setColor(255, 255, 0); break;
        }

        //draw a single line
        graphics.setClip(0, 0, 128, 127);

        //adjust the x position for centering (if required)
        if (centered)
        {
          int width = this.font.stringWidth(this.lines[line]);
          // Centres within innerWidth; a line wider than that gets a negative offset.
          graphics.drawString(this.lines[line], x + ((this.innerWidth - width) >> 1), y, Graphics.TOP | Graphics.LEFT);
        }
        else
        {
          graphics.drawString(this.lines[line], x, y, Graphics.TOP | Graphics.LEFT);
        }
        y = y + this.font.getHeight();
      }
    }
  }
}
