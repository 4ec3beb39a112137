/*
 * Names six input modes as enum constants, without the Number mode.
 */
package com.dalletia.spiritconnect.ui.component;

enum InputFieldMode {
    Default,
    Password,
    Email,
    Search,
    Code,
    OptionDialog
}
