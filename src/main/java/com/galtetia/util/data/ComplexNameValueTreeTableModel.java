/*
 * Adapts a tree of ComplexNameValue nodes to a seven-column tree table. A node with a null
 * children array is a leaf; a non-null array, even an empty one, makes it a branch whose children
 * are returned by index. Column types, names and leaf editability sit in three parallel arrays
 * indexed by column number. getValueAt returns the node, type name, length, length-field name and
 * value for columns 0 to 4 and fixed values for 5 and 6. setValueAt writes value, function and
 * autoIncrement back for columns 4, 5 and 6.
 */
package com.galtetia.util.data;

import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.util.gui.AbstractTreeTableModel;
import com.galtetia.util.gui.TreeTableModel;

final class ComplexNameValueTreeTableModel extends AbstractTreeTableModel implements TreeTableModel {

    /**
     * Column 0 is typed TreeTableModel because getValueAt returns the node itself there.
     */
    private Class[] columnClasses = {
            TreeTableModel.class, String.class, Integer.class, String.class, Object.class, String.class,
            Boolean.class
    };

    private String[] columnNames = { "name", "type", "length", "length field", "value", "function", "auto increment" };
    /**
     * Leaf editability per column: only value, function and auto increment may be edited on
     * leaves.
     */
    private boolean[] editableFlags = { false, false, false, false, true, true, true};

    public ComplexNameValueTreeTableModel(ComplexNameValue root) {
        super(root);
    }

    public Object getChild(Object parentObj, int index) {
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("getChild(). parent object : " + parentObj.getClass().getName());
        }

        ComplexNameValue parent = null;

        if (parentObj instanceof ComplexNameValue) {
            parent = (ComplexNameValue) parentObj;

            if (parent.children != null) {
                if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
                    DefaultLogger.logT("parent name : " + parent.name + ", children count : " + parent.children.length);
                }

                // An index outside 0..children.length-1 throws ArrayIndexOutOfBoundsException.
                return (Object) parent.children[index];
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    public int getChildCount(Object parentObj) {
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("getParent(). parent object : " + parentObj.getClass().getName());
        }

        ComplexNameValue parent = null;

        if (parentObj instanceof ComplexNameValue) {
            parent = (ComplexNameValue) parentObj;

            if (parent.children != null) {
                if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
                    DefaultLogger.logT("parent name : " + parent.name + ", children count : " + parent.children.length);
                }

                return parent.children.length;
            } else {
                return 0;
            }
        } else {
            return 0;
        }

    }

    @Override
    public Class getColumnClass(int column) {
        // Indexes the parallel arrays directly, so a column outside 0..6 throws.
        return columnClasses[column];
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public String getColumnName(int index) {
        return columnNames[index];
    }

    public Object getValueAt(Object nodeObj, int column) {
        if (nodeObj instanceof ComplexNameValue) {
            ComplexNameValue node = (ComplexNameValue) nodeObj;

            if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
                DefaultLogger.logT("getValueAt(" + column + "). node : " + node.name + ", ");
            }

            switch (column) {
                case 0:
                    return node;
                case 1:
                    // Shows the fully qualified class name, for example java.lang.Double.
                    return node.type.getName();
                case 2:
                    return new Integer(node.length);
                case 3:
                    return ComplexNameValue.getLengthFieldTypeName(node.isLength);
                case 4:
                    return node.value;
                case 5:
                    // Columns 5 and 6 read back as an empty string and false whatever function or
                    // autoIncrement setValueAt has stored.
                    return "";
                case 6:
                    return new Boolean(false);
                default:
                    return null;
            }
        } else {
            return null;
        }
    }

    @Override
    public boolean isCellEditable(Object node, int column) {
        // Non-leaf rows defer to the base model, so editableFlags applies to leaves alone.
        if (isLeaf(node)) {
            return editableFlags[column];
        } else {
            return super.isCellEditable(node, column);
        }
    }

    @Override
    public boolean isLeaf(Object nodeObj) {
        if (nodeObj instanceof ComplexNameValue) {
            ComplexNameValue node = (ComplexNameValue) nodeObj;

            if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
                DefaultLogger.logT("node[" + node.name + "] is leaf ? " + (node.children == null ? "yes" : Integer.toString(node.children.length)));
            }

            if (node.children != null) {
                return false;
            } else {
                return true;
            }
        } else {
            // Objects that are not ComplexNameValue use the base model's leaf rule.
            return super.isLeaf(nodeObj);
        }
    }

    @Override
    public void setValueAt(Object value, Object nodeObj, int column) {
        if (nodeObj instanceof ComplexNameValue) {
            ComplexNameValue node = (ComplexNameValue) nodeObj;

            if (column == 4) {
                node.value = value;
            }

            if (column == 5) {
                node.function = (String) value;
            }

            if (column == 6) {
                // The Boolean cast needs the column's editor to hand back a Boolean, as
                // CheckBoxCellEditor.getCellEditorValue does.
                node.autoIncrement = (Boolean) value;
            }
        } else {
            // Other node types go to the base model; for ComplexNameValue nodes, writes to columns
            // 0 to 3 are ignored.
            super.setValueAt(value, nodeObj, column);
        }
    }
}
