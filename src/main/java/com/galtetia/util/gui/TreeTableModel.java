package com.galtetia.util.gui;

import javax.swing.tree.TreeModel;

/**
 * Model for a tree table: a tree model whose nodes have column values.
 *
 */
public interface TreeTableModel extends TreeModel {
    /**
     * Returns the number of columns in the model. A tree table
     * that uses this model will create that many columns.
     *
     * @return The number of columns in the model
     */
    public int getColumnCount();
    
    /**
     * Returns the name for the column at &lt;code&gt;column&lt;/code&gt;. The
     * renderer will use this as a label for the column considered
     *
     * @param column the index of the column
     * @return the title of the column
     */
    public String getColumnName(int column);
    
    /**
     * Returns the type for the column at &lt;code&gt;column&lt;/code&gt;. The
     * renderer will use JTable.setDefaultRenderer(class,renderer) to 
     * display an approriate renderer for this class
     *
     * @param column the index of the column
     * @return the type of the column.
     */
    public Class getColumnClass(int column);
    
    /**
     * Returns the value to be displayed for node &lt;code&gt;node&lt;/code&gt;,
     * at column number &lt;code&gt;column&lt;/code&gt;. The renderer will only use this value for display.
     * Note : The value retured must be applicable for the column class type
     * 
     * the editor will set the object with the same value.
     * @param node the node whose value is to be queried
     * @param column the column whose value is to be queried
     * @return the value Object to display
     */
    public Object getValueAt(Object node, int column);
    
    /**
     * Indicates whether the the value for node &lt;code&gt;node&lt;/code&gt;,
     * at column number &lt;code&gt;column&lt;/code&gt; is editable.
     *
     * @param node the node being edited
     * @param column the column of the node being edited
     * @return true if node is editable, false otherwise.
     */
    public boolean isCellEditable(Object node, int column);
    
    /**
     * Sets the value for node &lt;code&gt;node&lt;/code&gt;,
     * at column number &lt;code&gt;column&lt;/code&gt;.
     * the objet <code>value</code> must be of the apporpriate class returned by
     * <code>getColumnClass</code>
     *
     * @param value the new value of object to set
     * @param node the node whose value is to be set
     * @param column the column whose value is to be set
     */
    public void setValueAt(Object value, Object node, int column);
}
