/*
 * Holds one detail page layout as read by Gson: the profession it belongs to, optional select and
 * back buttons, and the ordered page elements. ButtonConfig supplies a default for every key a
 * button leaves out.
 */
package site.seltazo.classbioarsenal.profession;

import java.util.List;

/**
 * 职业详情页布局：data/<ns>/profession_layouts/details/<professionId>.json（Gson 读取，键名同字段名）。
 * selectButton / backButton 为 null 时使用默认按钮。
 */
public class ProfessionDetailLayout {
    private String professionId;
    private ButtonConfig selectButton;
    private ButtonConfig backButton;
    /**
     * Null when the key is absent; unlike the DetailPageElement getters, there is no empty-list
     * default here.
     */
    private List<DetailPageElement> elements;

    public String getProfessionId() { return professionId; }
    public void setProfessionId(String professionId) { this.professionId = professionId; }
    public ButtonConfig getSelectButton() { return selectButton; }
    public ButtonConfig getBackButton() { return backButton; }
    public List<DetailPageElement> getElements() { return elements; }

    /**
     * 按钮配置：x 为按钮中心相对屏幕中心的偏移，y 加到屏幕高度上（通常为负数）。
     */
    public static class ButtonConfig {
        private int x = 0;
        /**
         * With the default of −40 on a 240-pixel-high screen, the button sits at y 200.
         */
        private int y = -40;
        private int width = 100;
        private int height = 20;
        private String text = "";
        private boolean enabled = true;

        public int getX() { return x; }
        public int getY() { return y; }
        public int getWidth() { return width; }
        public int getHeight() { return height; }
        /**
         * An explicit JSON null still gives "" here.
         */
        public String getText() { return text != null ? text : ""; }
        public boolean isEnabled() { return enabled; }
    }
}
