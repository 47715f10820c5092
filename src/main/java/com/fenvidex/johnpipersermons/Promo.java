/*
 * Data holder for one promoted app: its package name, a theme, three image links, two text lines
 * and three int counters. Each value is a public field and also has a getter and setter. The
 * no-argument constructor lets reflection-based mappers create an instance before filling its
 * fields. PromoAdapter reads the bold line, image link and package from it.
 */
package com.fenvidex.johnpipersermons;

public class Promo {
    /**
     * Package name that PromoAdapter appends to the store URLs on tap.
     */
    public String appPackage;
    public String theme;
    /**
     * Image URL that PromoAdapter loads into each row.
     */
    public String imageLink;
    public String imageLinkPad;
    public String imageLinkMiniPad;
    /**
     * Shown as the row title by PromoAdapter.
     */
    public String boldLine;
    public String italicLine;
    /**
     * Plain int counters that change only through the constructor and the setters.
     */
    public int views;
    public int installClick;
    public int closeClick;

    public Promo() {
    }

    /**
     * Assigns every field directly with no checks, so null strings and any counter values are
     * stored as given.
     */
    public Promo(String appPackage, String theme,
                   String imageLink, String imageLinkPad, String imageLinkMiniPad,
                   String boldLine, String italicLine,
                   int views, int installClick, int closeClick) {
        this.appPackage = appPackage;
        this.theme = theme;
        this.imageLink = imageLink;
        this.imageLinkPad = imageLinkPad;
        this.imageLinkMiniPad = imageLinkMiniPad;
        this.boldLine = boldLine;
        this.italicLine = italicLine;

        this.views = views;
        this.installClick = installClick;
        this.closeClick = closeClick;
    }

    public String getAppPackage() {
        return appPackage;
    }

    public void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public String getImageLink() {
        return imageLink;
    }

    public void setImageLink(String imageLink) {
        this.imageLink = imageLink;
    }

    public String getImageLinkPad() {
        return imageLinkPad;
    }

    public void setImageLinkPad(String imageLinkPad) {
        this.imageLinkPad = imageLinkPad;
    }

    public String getImageLinkMiniPad() {
        return imageLinkMiniPad;
    }

    public void setImageLinkMiniPad(String imageLinkMiniPad) {
        this.imageLinkMiniPad = imageLinkMiniPad;
    }

    public String getBoldLine() {
        return boldLine;
    }

    public void setBoldLine(String boldLine) {
        this.boldLine = boldLine;
    }

    public String getItalicLine() {
        return italicLine;
    }

    public void setItalicLine(String italicLine) {
        this.italicLine = italicLine;
    }

    public int getViews() {
        return views;
    }

    public void setViews(int views) {
        this.views = views;
    }

    public int getInstallClick() {
        return installClick;
    }

    public void setInstallClick(int installClick) {
        this.installClick = installClick;
    }

    public int getCloseClick() {
        return closeClick;
    }

    public void setCloseClick(int closeClick) {
        this.closeClick = closeClick;
    }
}
