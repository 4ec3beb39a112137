/*
 * Int mode codes that InputField reads from its mode XML attribute and switches on: 0 Default
 * through 6 Number.
 */
package com.dalletia.spiritconnect.ui.component;

class InputFiledMode {
    public static final int Default = 0;
    public static final int Password = 1;
    public static final int Email = 2;
    public static final int Search = 3;
    public static final int Code = 4;
    public static final int OptionDialog = 5;
    public static final int Number = 6;
}
