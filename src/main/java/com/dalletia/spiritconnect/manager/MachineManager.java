/*
 * Defines machine model names and tells whether a model belongs to the 1000 series, tested by
 * isGEM, or the 800/850 series, tested by isFTMS. Both tests upper-case the input and look it up
 * in a fixed list; the two lists share no name, so no model passes both. The remaining ints code
 * machine type, transmission and sort order.
 */
package com.dalletia.spiritconnect.manager;

import java.util.Arrays;
import java.util.List;

public class MachineManager {

    public static final String
            Model_CT1000 = "CT1000"
            ,Model_CE1000 = "CE1000"
            ,Model_CB1000 = "CB1000"
            ,Model_CR1000 = "CR1000"
            ,Model_CU1000 = "CU1000"

            ,Model_CT800= "CT800"
            ,Model_CT850= "CT850"
            ,Model_CT800ENT= "CT800ENT"
            ,Model_CT850ENT= "CT850ENT"

            ,Model_CE800= "CE800"
            ,Model_CE850= "CE850"
            ,Model_CE850ENT= "CE850ENT"

            ,Model_CR800 = "CR800"
            ,Model_CR800ENT = "CR800ENT"

            ,Model_CU800 = "CU800"
            ,Model_CU800ENT = "CU800ENT"
    ;

    /**
     * The match ignores case but is otherwise exact: "ct1000" becomes "CT1000" and passes, while
     * "CT1000 " with a trailing space fails. A null name throws NullPointerException. The list is
     * rebuilt on each call.
     */
    public static boolean isGEM(String Model_Name){
        List<String> gemModel = Arrays.asList(
                Model_CT1000
                ,Model_CE1000
                ,Model_CB1000
                ,Model_CR1000
                ,Model_CU1000
        );
        return gemModel.indexOf(Model_Name.toUpperCase()) > -1;
    }

    /**
     * Holds the eleven 800 and 850 constants; "ce850ent" passes, while "CB1000" fails here and
     * passes isGEM.
     */
    public static boolean isFTMS(String Model_Name){
        List<String> ftmsModel = Arrays.asList(
                Model_CT800
                ,Model_CT850
                ,Model_CT800ENT
                ,Model_CT850ENT
                ,Model_CE800
                ,Model_CE850
                ,Model_CE850ENT
                ,Model_CR800
                ,Model_CR800ENT
                ,Model_CU800
                ,Model_CU800ENT
        );
        return ftmsModel.indexOf(Model_Name.toUpperCase()) > -1;
    }

    // machine type define
    public static final int Type_Treadmill = 0;
    public static final int Type_Bike = 1;
    public static final int Type_Elliptical = 2;
    public static final int Type_Stepper = 3;
    public static final int Type_Rower = 4;
    /**
     * Type codes are not contiguous (0 to 4, then 11 and 12), so they cannot index an array of
     * types.
     */
    public static final int Type_Recumbent_Bike = 11;
    public static final int Type_Upright_Bike  = 12;

    // transmission define
    public static final int Transmission_Bluetooth = 0;
    public static final int Transmission_ANT = 1;

    // machine sort
    public static final int sort_machine_type = 0;
    public static final int sort_added = 1;
    public static final int sort_updated = 2;

}
