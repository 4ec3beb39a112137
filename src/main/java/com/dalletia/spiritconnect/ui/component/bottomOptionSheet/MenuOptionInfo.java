/*
 * Plain data for one menu option: the text shown, the value handed back on selection, and a
 * selected flag.
 */
package com.dalletia.spiritconnect.ui.component.bottomOptionSheet;

public class MenuOptionInfo {

    public String text;
    public String value;

    public int menu_default_mode = MenuOptionBtnMode.Normal;
    public int menu_pressed_mode = MenuOptionBtnMode.Normal;
    /**
     * Written by MenuOptionButton's changeTo methods: true on Selected or Success, false on
     * Normal.
     */
    public boolean isSelected;
    public boolean haveLoading = false;

    public MenuOptionInfo(String text, String value) {
        this.text = text;
        this.value = value;
        this.isSelected = false;
    }

    public MenuOptionInfo(String text, String value, int mode) {
        this.text = text;
        this.value = value;
        this.isSelected = false;
    }

    public MenuOptionInfo(String text, String value, boolean isSelected) {
        this.text = text;
        this.value = value;
        this.isSelected = isSelected;
    }
}
