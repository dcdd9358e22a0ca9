package unnamed;

/**
 * One member of the party, or one entry of the equipment list: the hero's index 0..3 into
 * heroStats, equipIds, characterNames and heroImages.
 */
public class HeroEntry {
    /**
     * Grid treats fighter numbers below 4 as these ids, so the id stays under 4.
     */
    int id;
}
