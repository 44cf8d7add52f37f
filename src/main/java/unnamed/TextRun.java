/*
 * Holds one piece of laid-out text with its color, style index and x offset; characters gather in
 * a builder until finish() fixes text.
 */
package unnamed;

public final class TextRun {

    public String text;
    public int color;
    public int x;
    public byte style;
    private StringBuilder buffer;

    public TextRun(int x, int color, int style) {
        this.color = color;
        this.x = x;
        this.style = (byte) style;
        buffer = new StringBuilder();
    }

    public void finish() {
        if(buffer != null) {
            text = buffer.toString();
            buffer = null;
        }
    }

    public void appendChar(char data) {
        if(buffer == null) {
            // After finish, appending restarts the builder from text.
            buffer = new StringBuilder(text);
        }

        buffer.append(data);
    }

}
