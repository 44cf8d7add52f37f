/*
 * Maps strings to strings through two parallel arrays searched linearly; put never checks for an
 * existing key, so lookup returns the earliest match.
 */
package unnamed;

public final class StringMap {
  
  public String[] keys;
  public String[] values;

  private int size;
  
  public StringMap() {
    size = 0;
    this.keys = new String[20];
    this.values = new String[20];
  }

  public String lookup(final String key) {

    String value = null;

    for (int i = 0; i < size; i++) {
      
      if (keys[i].equals(key)) {
        value = this.values[i];
        break;
      }
    }

    return value;
  }

  public void clear() {
    this.size = 0;
  }

  void put(String key, String value) {
    keys[size] = key;
    values[size] = value;

    // Doubles both arrays once they are full, e.g. the 20th put grows them to 40, so a free slot
    // is left.
    if(++size >= keys.length) {
      String [] hold = new String [size << 1];
      System.arraycopy(keys, 0, hold, 0, size);
      keys = hold;

      hold = new String [size << 1];
      System.arraycopy(values, 0, hold, 0, size);
      values = hold;
    }

  }
 
}
