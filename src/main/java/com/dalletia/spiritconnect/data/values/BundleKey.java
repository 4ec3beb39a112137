/*
 * Shared string keys; code that stores a value and code that reads it must use the same constant,
 * since lookup matches the exact text.
 */
package com.dalletia.spiritconnect.data.values;

public class BundleKey {

    public static final String Auto_Connect = "auto_connect";
    public static final String Scan_Type = "scan_type";
    public static final String Org_ID = "org_id";
    public static final String Class_ID = "class_id";
    public static final String Machine_ID = "machine_id";

}
