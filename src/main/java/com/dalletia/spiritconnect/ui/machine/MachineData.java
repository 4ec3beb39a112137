/*
 * One machine's id, nickname, model and type; MachineButton displays nickname and model.
 */
package com.dalletia.spiritconnect.ui.machine;

public class MachineData {
  public String id, nickname, model;
  public int type;
}
