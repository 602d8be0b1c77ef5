package com.sollania.msdk.api.base.common.types;

/**
 * Operating system name written into the device payload.
 */
public enum OsInfo {
}
