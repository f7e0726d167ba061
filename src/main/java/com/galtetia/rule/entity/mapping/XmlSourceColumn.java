package com.galtetia.rule.entity.mapping;

import com.galtetia.rule.entity.Rule;

/**
 * Mirrors SourceColumn field for field, giving XmlMapping its own source type: indexes into
 * message, data, detail and field, a field id, a source path, a default value and an XML flag. All
 * values are fixed in the constructor.
 */
public class XmlSourceColumn extends Rule {
  private static final long serialVersionUID = 1L;
  private int index;
  private int msgIndex;
  private int dataIndex;
  private int detailIndex;
  private int fieldIndex;
  private String defaultValue;
  private String fieldId;
  private String sourcePath;
  private boolean isXml;

  /**
   * The seventh argument is msgIndex, after fieldId, so the argument order differs from the field
   * order.
   */
  public XmlSourceColumn(int index, int dataIndex, int detailIndex, int fieldIndex, String defaultValue, String fieldId, int msgIndex, String sourcePath, String isXml) {
    this.index = index;
    this.msgIndex = msgIndex;
    this.dataIndex = dataIndex;
    this.detailIndex = detailIndex;
    this.fieldIndex = fieldIndex;
    this.defaultValue = defaultValue;
    // A non-null field id is trimmed before storing; null is kept as null.
    if (fieldId != null) this.fieldId = fieldId.trim();
    this.sourcePath = sourcePath;
    // The flag is true only for exactly "Y" in uppercase; null and every other string give false.
    if (isXml != null)
      this.isXml = isXml.equals("Y");
    else
      this.isXml = false;
  }

  public int getIndex() {
    return index;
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

  public String getDefaultValue() {
    return defaultValue;
  }

  public String getFieldId() {
    return fieldId;
  }

  public int getMsgIndex() {
    return msgIndex;
  }

  public String getSourcePath() {
    return sourcePath;
  }

  public boolean isXml() {
    return isXml;
  }
}
