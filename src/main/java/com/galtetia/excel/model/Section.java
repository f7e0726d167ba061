/*
 * An empty final class with no members; RuleModel holds several of these.
 */
package com.galtetia.excel.model;

public final class Section {
}
