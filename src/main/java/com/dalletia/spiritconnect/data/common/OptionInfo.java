/*
 * Pairs a display text with a value, both public and mutable.
 */
package com.dalletia.spiritconnect.data.common;

public class OptionInfo {

    public OptionInfo(String text, String value) {
        this.text = text;
        this.value = value;
    }

    public String text ,value;

}
