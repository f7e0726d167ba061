/*
 * Adapts a Vector to a Swing list model and treats a missing Vector as an empty list. Each method
 * that changes the list ends by firing a contents-changed event whose source is the stored
 * component.
 */
package com.galtetia.util.gui;

import java.awt.Component;
import java.util.Vector;

import javax.swing.AbstractListModel;

public class ListModel extends AbstractListModel
{
	private static final long serialVersionUID = 7198287902261485682L;
	Vector	 _list;
	Component _component;

	public ListModel( Component component)
	{
		super();

		_component = component;
	}

	@Override
	public Object getElementAt(int index)
	{
		if (_list != null )
		{
			return _list.elementAt(index);
		}

		return null;
	}

	@Override
	public int getSize()
	{
		if (_list != null )
		{
			return _list.size();
		}

		return 0;
	}

	public void removeAllList()
	{
		if (_list != null )
		{
			_list.removeAllElements();
		}

		update();
	}

	/**
	 * Indices are taken from the array's end backwards, so they must be ascending: [1, 3] on a, b,
	 * c, d removes d, then b, leaving a, c. setList must first have supplied a non-null Vector.
	 */
	public void removeList( int[] indecies)
	{
		int length = indecies.length;

		// element 를 제거 할때는 마지막것 부터 없앤다.  그래야 맨뒷것이 인덱스가 안바뀐다.
		while( length > 0 )
		{
			_list.remove(indecies[length - 1] );

			length--;
		}

		update();
	}

	/** Initialize Function */
	public void setList( Vector ds)
	{
		_list = ds;

		update();
	}

	private void update()
	{
		int length = (_list != null) ? _list.size() : 0;
		int index = -1;

		// The end index passed to the event is 0 for an empty or missing list and -1 otherwise.
		if ( length <= 0 )
		{
			index = 0;
		}

		//  tell the listener the data changed */
		fireContentsChanged(_component, 0, index);
	}
}
