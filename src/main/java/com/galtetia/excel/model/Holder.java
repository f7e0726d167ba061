/*
 * Declares an empty final class with no fields or methods.
 */
package com.galtetia.excel.model;

public final class Holder {
}
