package com.sollania.msdk.api.base.common.types;

/**
 * Kind of sdk written into the sdk payload.
 */
public enum SdkType {
}
