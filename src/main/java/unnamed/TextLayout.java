/*
 * Breaks simple markup into lines of styled runs that fit a pixel width. layout resets the state
 * and parses the string with XmlParser, and parseBody walks its events. handleTag turns b, font
 * and br tags into the current bold, color and newline state. addText measures each character with
 * the Paint for its style, grows the current TextRun and wraps at the last space or single slash.
 * Finished lines pass through commitLine, which shifts runs for alignment, and getLines returns
 * them as lists of TextRun.
 */
package unnamed;

import android.graphics.Paint;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

public final class TextLayout {


  /**
   * layout does not reset this, so a setColor call beforehand gives the starting color; a closing
   * font tag sets it to 0.
   */
  private int color = 0x00000000;
  private boolean bold = false;

  private Paint[] paints;

  private ArrayList lines;
  private ArrayList line;

  private int width;
  // 0 centres each line, 1 aligns it right, anything else leaves it left-aligned
  private int align = -1;
  private TextRun run;

  private int cursor = 0;
  private boolean atLineStart = true;

  /**
   * Packs a break into one int: flag in bit 31, position in bits 16 to 30, run index in the low 16
   * bits; packBreak(1, 5, 2) is 0x80050002.
   */
  private static int packBreak(int flag, int position, int index) {

    return (flag << 31) | (position << 16) | 
        (0xffff & index); 
  }

  private int measureWidth(final String text,
      final byte style) {

    return (int) paints[style].measureText(text);
  }

  /**
   * Searches backwards through runs and their characters for the last break point. A space yields
   * flag 1, so the space is dropped; a lone slash yields flag 0, so it is kept. For a double
   * slash, the extra decrement skips the pair. -1 means the line has no break point.
   */
  private static int findBreak(final ArrayList line) {

    int index = line.size() - 1;

    while (index >= 0) {
      
      TextRun run = (TextRun) line.get(index);
      
      for (int pos = run.text.length() - 1; pos >= 0; pos--) {

        char ch = run.text.charAt(pos);

        if (ch == ' ') {
          return packBreak(1, pos, index);
        }

        if (ch == '/') {
          
          if (pos == 0) {
            return packBreak(0, pos, index);
          }
          else if (run.text.charAt(pos - 1) != '/') {
            return packBreak(0, pos, index);
          }
          else pos--;
        }
      }

      index--;
    } 

    return -1;
  }

  /**
   * Each start tag recurses, so the nested call consumes events up to its matching end tag, and
   * the outermost call stops at end of document.
   */
  private void parseBody(XmlParser parser, ArrayList lines) throws IOException {
    boolean endFlag = false;  

    do {
      switch (parser.next()) {
      case XmlParser.END_DOCUMENT:
        endFlag = true;
        break;
      case XmlParser.TEXT:  
        addText(parser.getText()); 
        break;
      case XmlParser.START_TAG: 
        handleTag(parser, true); 
        parseBody(parser, lines); 
        break;
      case XmlParser.END_TAG:   
        handleTag(parser, false); 
        endFlag = true; 
        break;
      }
    } while(!endFlag);
  }

  private void handleTag(final XmlParser parser, final boolean isStart) {

    String name = parser.getName();

	  if(name != null) {
		  name = name.toLowerCase();
	  }

    if ("br".equals(name)) {
      
      if (isStart) addText("\n");
    }
    else if ("b".equals(name)) {
      bold = isStart;
    }
    else if ("font".equals(name)) {
      int col;

      if (isStart) {
        col = -1;

        try {
          for (int i = 0;i < parser.getAttributeCount();i++) {
            // The first character of the value, e.g. '#' in #ff0000, is skipped and the rest is
            // parsed as hex; a failed parse leaves col at -1 and the color unchanged.
            if ("color".equals(parser.getAttributeName(i).toLowerCase()))
              col = Integer.parseInt(parser.getAttributeValue(i).substring(1), 16);
          }
        }
        catch(Exception e) {
        }
      }
      else {
        col = 0;
      }
     
      if (col != -1) this.color = col;
    }
  }

	private void addText(final String value) {

    if(value == null || value.length() == 0) {
      return;
    }

		byte style = (byte) (bold ? 1 : 0);

		if(this.run == null) {
			run = new TextRun(cursor, color, style);
		}

    int processIndex = 0;
    while (processIndex < value.length()) {

      char ch = value.charAt(processIndex++);

      // By precedence this reads (newline and the whole string) or (neither newline nor CR). So a
      // newline counts only when it is the entire text, as a br tag sends, and line breaks inside
      // text are dropped.
      if (ch == '\n' && 
        value.length() == 1 || 
        ch != '\n' && 
        ch != '\r') 
      {

        if(ch == '\t') {
          ch = ' ';
        }

        String charText = String.valueOf(ch);

        // A newline always breaks; any other character breaks once cursor plus its width reaches
        // width.
        boolean breakLine = !(ch != '\n' && 
          (cursor + 
          this.measureWidth(charText, style) < width));

        if (this.run.color != this.color || 
            this.run.style != style || breakLine) 
        {

          run.finish();
          line.add(run);

          if(breakLine) {

            cursor = 0;
               
            // A break at a newline or a space, or a line with no break point, commits the line
            // whole; otherwise the line is split at its last break.
            atLineStart = ch == '\n' || 
              ch == ' ' || 
              findBreak(line) == -1;

            if (atLineStart) {
              commitLine(line);
              line = new ArrayList();
            } 
            else {
                  
              int lineBreak = findBreak(line);
              int runIndex = lineBreak & 0xffff;

              TextRun breakRun = (TextRun)line.get(runIndex);
              int breakPos = (lineBreak >>> 16) & 0x7fff;

              int dropped = (lineBreak >>> 31);
              ArrayList nextLine = new ArrayList();

              // A space at the very start of a run moves that whole run, minus the space. Any
              // other break keeps the earlier text here and carries the remainder, e.g. "hello
              // world" split at 5 keeps "hello" and carries "world".
              if (breakPos != 0 || dropped != 1) {
                String breakText = breakRun.text;

                breakRun.text = breakText.substring(0, breakPos);
                TextRun rest = new TextRun(0, breakRun.color, breakRun.style);
                
                rest.text = breakText.substring(breakPos + dropped);
                
                if (rest.text.length() > 0) {
                  nextLine.add(rest);
                  cursor = measureWidth(rest.text, rest.style);
                }
                runIndex++;
              }
              else {
                breakRun.text = breakRun.text.substring(1);
                breakRun.x = 0;
              } 

              // Later runs get new x positions from cursor and join the new line; they are removed
              // only after the loop, so indices do not shift mid-loop.
              ArrayList moved = new ArrayList(3);

              while (runIndex < line.size()) {
                run = (TextRun) line.get(runIndex);
                moved.add(run);

                run.x = cursor;
                cursor += measureWidth(run.text, run.style);

                nextLine.add(run);
                runIndex++;
              }
            
              for (int i = 0;i < moved.size();i++) {
                line.remove(moved.get(i));  
              }
                    
              commitLine(line);
              line = nextLine;
            
            }
          }

          this.run = new TextRun(cursor, this.color, style);
        }

        // Newlines and spaces at the start of a line are not stored and take no width.
        if (ch == '\n' || (cursor == 0 && ch == ' ')) {
          continue;
        }

		  	run.appendChar(ch);
			  cursor += measureWidth(charText, style);
      }
    }
  }

	private void commitLine(ArrayList line) {
		int left = 0;

		// Align 1 shifts every run right by the unused width and align 0 by half of it; with width
		// 100 and runs measuring 60, that is 40 or 20.
		if(align == 0 || align == 1) {

			int len = 0;

			for(int i = 0; i < line.size(); i++) {

				TextRun run = (TextRun) line.get(i);

				int w = run.text != null 
          ? measureWidth(run.text, run.style) : 0;
				len += w;
			}

			left = width - len;

      if (align == 0) left = left >> 1;

			for(int i = 0; i < line.size(); i++) {
				TextRun run = (TextRun) line.get(i); 
        run.x += left;
      }
    }
    this.lines.add(line);
  }

  public ArrayList getLines() {
    return lines;
  }

  public void setColor(int color) {
    this.color = color;
  }

  /**
   * paints is indexed by style: 0 for plain text, 1 inside b tags. Any exception ends layout
   * quietly, and lines committed so far are kept.
   */
  public void layout(String text, Paint[] paints, 
      int availWidth) {

    cursor = 0;
    bold = false; 
    atLineStart = true;
    lines = new ArrayList();
    line = new ArrayList();
    run = null;

    width = availWidth;   

    XmlParser p = new XmlParser();
    this.paints = paints;

    try {
      p.setInput(new StringReader(text));
      parseBody(p, lines);

      run.finish();

      if(run.text.length() > 0) {
        line.add(run);
      }

      run = null;

      if(line.size() > 0) {
        commitLine(line);
      }
    }
    catch (Exception e) {
    }
  }
}
