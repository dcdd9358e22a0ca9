package unnamed;

/**
 * The text columns of /skill.tbd; the numbers are in Grid.skillStats.
 */
public class SkillText {
    /**
     * One column per array; the same index is the same skill in all four.
     */
    static String[] names;
    static String[] descriptions;
    static String[] details;
    static String[] notes;
}
