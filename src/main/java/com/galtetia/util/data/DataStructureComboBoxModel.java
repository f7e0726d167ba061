/*
 * Combo box model over a fixed array of items that shows DataStructure entries by name, other
 * objects by toString and null as an empty string. Selection is kept as an index and chosen by
 * comparing display strings, so getElementAt and getSelectedItem hand out strings while getItem
 * returns the raw object. Listeners are stored in an array copied on each add or remove, but no
 * method here notifies them.
 */
package com.galtetia.util.data;

import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.rule.entity.DataStructure;

import javax.swing.ComboBoxModel;
import javax.swing.event.ListDataListener;

final class DataStructureComboBoxModel implements ComboBoxModel {

    private Object[] items = new Object[0];
    private ListDataListener[] listeners = null;
    /**
     * -1 means nothing is selected; getSelectedItem then returns null.
     */
    private int selectedIndex = -1;

    public DataStructureComboBoxModel(Object[] items) {
        this.items = items;

    }

    public void addListDataListener(ListDataListener listener) {
        if (listeners == null) {
            listeners = new ListDataListener[1];
            listeners[0] = listener;
        } else {
            ListDataListener[] temp = new ListDataListener[listeners.length + 1];

            System.arraycopy(listeners, 0, temp, 0, listeners.length);
            temp[listeners.length] = listener;

            listeners = temp;
        }
    }

    public Object getElementAt(int index) {
        return toDisplayString(items[index]);
    }

    public Object getSelectedItem() {
        if (selectedIndex == -1) {
            return null;
        } else {
            return toDisplayString(items[selectedIndex]);
        }
    }

    public int getSize() {
        return items.length;
    }

    public Object getItem(int index) {
        // Raw item, not its display string.
        return items[index];
    }

    public void removeListDataListener(ListDataListener listener) {
        if (listeners == null) {
            return;
        }

        int targetIdx = -1;

        for (int loop = 0; loop < listeners.length; loop++) {
            // Only the first equal listener is removed; one registered twice stays once.
            if (listeners[loop] != null && listeners[loop].equals(listener)) {
                targetIdx = loop;

                break;
            }
        }

        if (targetIdx != -1) {
            ListDataListener[] temp = new ListDataListener[listeners.length - 1];
            int next = 0;
            for (int loop = 0; loop < listeners.length; loop++) {
                if (loop != targetIdx) {
                    temp[next++] = listeners[loop];
                }
            }
            listeners = temp;
        }
    }

    public void setSelectedItem(Object anItem) {
        selectedIndex = -1;

        for (int loop = 0; loop < items.length; loop++) {
            // First match wins: with names A, B, A, selecting A sets index 0. No match leaves -1.
            if (toDisplayString(anItem).equals(toDisplayString(items[loop]))) {
                selectedIndex = loop;

                break;
            }
        }

        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("selected item changed..." + selectedIndex);
        }
    }

    /**
     * Never returns null, so the equals call in setSelectedItem does not fail on a null item.
     */
    private static String toDisplayString(Object o) {

        String displayStr = null;

        if (o == null) {
            displayStr = "";
        } else if (o instanceof DataStructure) {
            DataStructure ds = (DataStructure) o;
            displayStr = ds.getName();
        } else {
            displayStr = o.toString();
        }

        return displayStr;
    }


}
