package unnamed;

public abstract class XmlHandler {

    public abstract void onEndTag(String name);
      
    public abstract void onStartTag(String name, StringMap attributes);

    /**
     * Gets the text in ch from offset 0 up to length.
     */
    public abstract void onCharacters(char[] ch, int length);
}
