package com.syvitia.tsh.bean;

/**
 * The help-centre panel's look: back and exit icons (drawable ids) and header colour
 * ("#RRGGBB"); null keeps the default.
 */
public class IGGTSHybridAppearance {
    private Integer backBtnIcon;
    private Integer exitBtnIcon;
    private String headerBackgroundColor;

    public Integer getBackBtnIcon() {
        return backBtnIcon;
    }

    public void setBackBtnIcon(Integer backBtnIcon) {
        this.backBtnIcon = backBtnIcon;
    }

    public Integer getExitBtnIcon() {
        return exitBtnIcon;
    }

    public void setExitBtnIcon(Integer exitBtnIcon) {
        this.exitBtnIcon = exitBtnIcon;
    }

    public String getHeaderBackgroundColor() {
        return headerBackgroundColor;
    }

    public void setHeaderBackgroundColor(String headerBackgroundColor) {
        this.headerBackgroundColor = headerBackgroundColor;
    }
}
