/*
 * An empty final class with no members; RuleModel keeps a list of these.
 */
package com.galtetia.excel.model;

public final class Placeholder {
}
