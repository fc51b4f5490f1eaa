package site.seltazo.classbioarsenal.profession;

import java.util.Collections;
import java.util.List;

/**
 * 详情页元素（Gson 读取）：type、content、align、color（"#RRGGBB" 十六进制）、wrapWidth、
 * decorator、items、itemId、height。type 与 align 用枚举常量名，如 "TITLE"、"CENTER"。
 */
public class DetailPageElement {
    private ElementType type;
    private String content;
    private Alignment align;
    private String color;
    private int wrapWidth;
    private String decorator;
    private List<String> items;
    private String itemId;
    private int height = 10;

    public ElementType getType() { return type; }
    public String getContent() { return content; }

    // Never null: the screen switches on it.
    public Alignment getAlign() { return align != null ? align : Alignment.LEFT; }

    /**
     * "#RRGGBB"/"RRGGBB" 加上不透明 alpha；8 位 "AARRGGBB" 原样使用；缺省或无效时为白色。
     */
    public int getColorInt() {
        if (color == null) return 0xFFFFFFFF;
        String hex = color.trim();
        if (hex.startsWith("#")) hex = hex.substring(1);
        else if (hex.startsWith("0x") || hex.startsWith("0X")) hex = hex.substring(2);
        try {
            long value = Long.parseLong(hex, 16);
            return hex.length() > 6 ? (int) value : (int) value | 0xFF000000;
        } catch (NumberFormatException e) {
            return 0xFFFFFFFF;
        }
    }

    // 0 or absent means no limit of its own; the screen still caps it at width − 40.
    public int getWrapWidth() { return wrapWidth > 0 ? wrapWidth : Integer.MAX_VALUE; }
    public String getDecorator() { return decorator != null ? decorator : ""; }
    public List<String> getItems() { return items != null ? items : Collections.emptyList(); }
    public String getItemId() { return itemId; }
    public int getHeight() { return height; }

    public enum ElementType {
        TITLE, TEXT, SECTION_HEADER, ATTRIBUTE_LIST, INFO_LIST, ICON, DIVIDER, SPACER
    }

    public enum Alignment {
        LEFT, CENTER, RIGHT
    }
}
