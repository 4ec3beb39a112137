/*
 * Declares an empty class with no fields or methods.
 */
package com.dalletia.spiritconnect.ui.classes;

public class ClassesViewHolder {
}
