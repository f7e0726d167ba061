package com.galtetia.util.gui;

import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;

/**
 * JTree가 expand, collapse될 때 발생되는 tree expansion event 를 
 * 처리하기 위한 클래스.
 */
final class TreeExpansionRefresher implements TreeExpansionListener {
    private TreeTableModelAdapter treeTableModelAdapter;
     
    TreeExpansionRefresher(TreeTableModelAdapter treeTableModelAdapter) {
    	this.treeTableModelAdapter = treeTableModelAdapter;
    }
 
    /** 노드가 collapse(Tree의 Root가 expand 상태이고, expand된 폴더를 다시 click하여 닫았을때)된
     * 이후 JTreeTable에 변경된 사항을 적용하기 위한 Method.
     */
    public final void treeCollapsed(TreeExpansionEvent treeExpansionEvent) {
    	// Collapsing changes how many rows the tree shows, so the whole table is told its data
    	// changed and re-reads the row count.
    	treeTableModelAdapter.fireTableDataChanged();
    }
  
    /** 노드가 expand(Tree의 Root가 expand 상태이고, collapse된 폴더를 다시 click하여 열었을때)된
     * 이후 JTreeTable에 변경된 사항을 적용하기 위한 Method.
     */
    public final void treeExpanded(TreeExpansionEvent treeExpansionEvent) {
    	// Same full refresh as collapse, because new child rows appear.
    	treeTableModelAdapter.fireTableDataChanged();
    }
}
