package com.sollania.msdk.api.base.common.types;

/**
 * Network type written into the device payload.
 */
public enum NetworkType {
}
