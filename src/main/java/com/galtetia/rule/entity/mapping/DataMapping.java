/*
 * Holds one target field of a mapping rule, located by data, detail and field indexes plus a field
 * id, with an optional custom function name. The SourceColumn array that feeds it is attached
 * afterwards through setSource and stays null until that call.
 */
package com.galtetia.rule.entity.mapping;

import com.galtetia.rule.entity.Rule;

public class DataMapping extends Rule {
  private static final long serialVersionUID = 1L;
  private int dataIndex;
  private int detailIndex;
  private int fieldIndex;
  private String fieldId;
  private String customFunction;
  /**
   * Set only through setSource; the constructor leaves it null.
   */
  private SourceColumn[] source;

  public DataMapping(int dataIndex, int detailIndex, int fieldIndex, String fieldId, String customFunction) {
    this.dataIndex = dataIndex;
    this.detailIndex = detailIndex;
    this.fieldIndex = fieldIndex;
    // A null field id stays null; otherwise surrounding whitespace is removed, so " AMT " is
    // stored as "AMT".
    if (fieldId != null) this.fieldId = fieldId.trim();
    this.customFunction = customFunction;
  }

  public SourceColumn[] getSource() {
    return source;
  }

  public void setSource(SourceColumn[] source) {
    this.source = source;
  }

  public int getDataIndex() {
    return dataIndex;
  }

  public int getDetailIndex() {
    return detailIndex;
  }

  public int getFieldIndex() {
    return fieldIndex;
  }

  public String getFieldId() {
    return fieldId;
  }

  public String getCustomFunction() {
    return customFunction;
  }
}
