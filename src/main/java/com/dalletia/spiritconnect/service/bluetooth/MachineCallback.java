/*
 * Callback contract for reporting connection status, a machine found by name, and a reset.
 */
package com.dalletia.spiritconnect.service.bluetooth;

public interface MachineCallback {
    void connectStatus(String status);
    void findMachine(String name);
    void reset();
}
