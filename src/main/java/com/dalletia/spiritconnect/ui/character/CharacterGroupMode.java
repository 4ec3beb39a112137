/*
 * Group modes; the XML constructor reads one, and Edit starts tiles in edit mode.
 */
package com.dalletia.spiritconnect.ui.character;

/**
 * Group Mode
 */
public class CharacterGroupMode {
    public static final int Normal = 0;
    public static final int Edit = 1;
}
