/*
 * Int state codes that MenuOptionButton.initModeResource switches on to pick colors, icon and
 * touch handling.
 */
package com.dalletia.spiritconnect.ui.component.bottomOptionSheet;

public class MenuOptionBtnMode {
    public static final int Normal = 0;
    public static final int Close = 1;
    public static final int Success = 2;
    public static final int Selected = 3;
    public static final int Loading = 4;
}
