/*
 * Integer codes passed to ProcessDoneDialog.setMode to choose the image, title and description.
 * None, the default, matches no case in setMode, and Add_Club_First has an empty case that sets
 * nothing.
 */
package com.dalletia.spiritconnect.ui.component.processDone;

public class ProcessMode {
    public static final int None = -1;
    public static final int Add_Club = 0;
    public static final int Add_Club_First = 1;
    public static final int Create_Company = 2;
    public static final int Forget_pwd = 3;
    public static final int Sign_Up = 4;
    public static final int Request_Join_club = 5;
    public static final int Add_Staff = 6; //新增成功
    public static final int Company_Transfer = 7; //移轉成功
    public static final int Add_Member = 8; //新增成功
    public static final int Newsletter_Send = 9; //send newsletter
    public static final int Classes_Add = 10;
    public static final int Machine_Add = 11;
    public static final int Machine_Assigned_Class = 12;


}
