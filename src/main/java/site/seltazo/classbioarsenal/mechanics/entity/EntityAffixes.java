/*
 * Declares twenty-two namespaced string ids, each "classbioarsenal:tag_" followed by a lowercase
 * name. The class holds no state or behaviour beyond these constants.
 */
package site.seltazo.classbioarsenal.mechanics.entity;

public class EntityAffixes {
    /**
     * Each value is an exact, case-sensitive string, so a map keyed by affix id matches only the
     * full prefixed form: "classbioarsenal:tag_cold" and "tag_cold" are different keys.
     */
    public static final String COLD = "classbioarsenal:tag_cold";
    public static final String RESURRECT = "classbioarsenal:tag_resurrect";
    public static final String BRUTAL = "classbioarsenal:tag_brutal";
    public static final String EXPLOSIVE = "classbioarsenal:tag_explosive";
    public static final String GREEDY = "classbioarsenal:tag_greedy";
    public static final String VAMPIRE = "classbioarsenal:tag_vampire";
    public static final String LIGHTBURST = "classbioarsenal:tag_lightburst";
    public static final String FRENZY = "classbioarsenal:tag_frenzy";
    public static final String SWIFT = "classbioarsenal:tag_swift";
    public static final String UNMATCHED = "classbioarsenal:tag_unmatched";
    public static final String SOUL = "classbioarsenal:tag_soul";
    public static final String TELEPORT = "classbioarsenal:tag_teleport";
    public static final String CELESTIAL = "classbioarsenal:tag_celestial";
    public static final String LEADER = "classbioarsenal:tag_leader";
    public static final String DESPERATE = "classbioarsenal:tag_desperate";
    public static final String AFTERGLOW = "classbioarsenal:tag_afterglow";
    public static final String COMBO = "classbioarsenal:tag_combo";
    public static final String ADAPT = "classbioarsenal:tag_adapt";
    public static final String DISARM = "classbioarsenal:tag_disarm";
    public static final String APOTHEOSIS = "classbioarsenal:tag_apotheosis";
    public static final String GUERRILLA = "classbioarsenal:tag_guerrilla";
    public static final String DOMAIN = "classbioarsenal:tag_domain";
}
