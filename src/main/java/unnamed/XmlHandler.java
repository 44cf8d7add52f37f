package unnamed;

public abstract class XmlHandler {

    public abstract void onText (String text);
      
    public abstract void onStartTag(String name, StringMap attributes);

    /**
     * Gets a start offset into ch but no length.
     */
    public abstract void onCharacters(char[] ch, int start);
}
