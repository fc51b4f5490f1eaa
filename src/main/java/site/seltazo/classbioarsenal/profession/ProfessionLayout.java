/*
 * Holds one node of the profession tree: its position, icon item id, description and the child
 * professions reachable from it. Each child is stored with the level required of this profession.
 * ProfessionLayoutManager builds these nodes from JSON and fills them through addChild and
 * setDescription.
 */
package site.seltazo.classbioarsenal.profession;

import java.util.HashMap;
import java.util.Map;

public class ProfessionLayout {
    private String professionId;
    private int x;
    private int y;
    private String iconItemId;
    private String description = "";
    private Map<String, Integer> children = new HashMap<>(); // childId -> requiredLevel

    public ProfessionLayout(String professionId, int x, int y, String iconItemId) {
        this.professionId = professionId;
        this.x = x;
        this.y = y;
        this.iconItemId = iconItemId;
    }

    public String getProfessionId() { return professionId; }
    public int getX() { return x; }
    public int getY() { return y; }
    public String getIconItemId() { return iconItemId; }
    public Map<String, Integer> getChildren() { return children; }
    
    /**
     * Adding the same childId again replaces its required level.
     */
    public void addChild(String childId, int requiredLevel) {
        children.put(childId, requiredLevel);
    }
    
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
}
