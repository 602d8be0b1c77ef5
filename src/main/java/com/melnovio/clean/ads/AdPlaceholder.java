/*
 * Declares an empty class with no fields or methods.
 */
package com.melnovio.clean.ads;

public class AdPlaceholder  {
}
