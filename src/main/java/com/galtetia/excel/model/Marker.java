/*
 * An empty final class with no members; RuleModel keeps instances of it in its marker fields.
 */
package com.galtetia.excel.model;

public final class Marker {
}
