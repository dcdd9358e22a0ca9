package unnamed;

/**
 * The text columns of /enemy.tbd; the numbers are in GameCanvas.enemyStats.
 */
public class EnemyData {
    static int count;
    static String[] names;
    static String[] descriptions;
    static String[] notes;
    /**
     * The one numeric column kept beside the text columns.
     */
    static int[] gold;
}
