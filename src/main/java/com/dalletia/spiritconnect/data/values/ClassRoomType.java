/*
 * Two int states for a class room: 0 vacant, 1 ongoing.
 */
package com.dalletia.spiritconnect.data.values;

public class ClassRoomType {

    public static final int Vacant = 0;
    public static final int Ongoing = 1;

}
