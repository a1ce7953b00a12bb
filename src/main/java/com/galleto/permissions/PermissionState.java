/*
 * States that PermissionManager reports to a PermissionListener for one permission name.
 */
package com.galleto.permissions;

enum PermissionState
{
    GRANTED, DENIED, NOT_FOUND
}
