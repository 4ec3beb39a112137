/*
 * An empty class: it declares no fields, constructors or methods.
 */
package com.dalletia.spiritconnect.ui.component;

public class WrapContentHeightViewPager {}
