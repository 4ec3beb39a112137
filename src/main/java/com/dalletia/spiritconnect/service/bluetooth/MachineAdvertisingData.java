/*
 * Plain holder for one advertising record: a type byte, a length and the raw content bytes.
 */
package com.dalletia.spiritconnect.service.bluetooth;

@SuppressWarnings("ALL")
public class MachineAdvertisingData {
    public byte   type;
    public int    length;
    public byte[] contents;
}
