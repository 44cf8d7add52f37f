package unnamed;

/**
 * Traffic on the map: the jams button's icon (0 off, 1 to 3 light to heavy, 4 unknown) and level.
 */
public class JamsInfo {

    public final int iconIndex;
    public final int level;

    public JamsInfo(int iconIndex, int level) {
        this.iconIndex = iconIndex;
        this.level = level;
    }
}
