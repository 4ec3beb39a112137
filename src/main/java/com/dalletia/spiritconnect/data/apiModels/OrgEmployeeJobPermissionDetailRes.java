/*
 * Model class with no fields, so it carries no data.
 */
package com.dalletia.spiritconnect.data.apiModels;

public class OrgEmployeeJobPermissionDetailRes {
}
