/*
 * Declares no fields or methods, so an instance carries no data of its own.
 */
package com.dalletia.spiritconnect.data.apiModels;

public class TimeZone {
}
