/*
 * Builds a message-layout tree of CField nodes from a rule data structure, fills it from a
 * fixed-width byte message or from tabular query results, and serializes it back. init must run
 * first, because tree building looks up field definitions in the rule cache. parseTree then sets
 * the root that the setValue and getValue methods work on. Repeat groups are expanded in place by
 * cloning their template children, using a count read from a sibling field or supplied by the
 * caller.
 */
package com.galtetia.transformer.cparser;

import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.rule.cache.RuleCacheManager;
import com.galtetia.rule.entity.DataStructure;
import com.galtetia.rule.entity.Field;
import com.galtetia.rule.entity.FieldGroup;
import com.galtetia.rule.entity.data.Data;
import com.galtetia.rule.entity.data.Detail;
import com.galtetia.rule.entity.data.FieldGroupMap;
import com.galtetia.rule.exception.RuleInterfaceException;

import java.util.Vector;

public class CParser
{
	/**
	 * Tree from the latest parseTree call; the setValue, getValue and toString calls all need it
	 * set.
	 */
	private CField root = null;
	
	public static int DEFAULT_SIZE = 1024;
	
	//--- cache
	private RuleCacheManager _ruleManager = null;
	
	public void init()
		throws RuleInterfaceException
	{
		if( _ruleManager == null )
			_ruleManager = RuleCacheManager.getInstance("_cparser");
	}

	/**
	 * Creates a dummy root named after the structure. For each data entry it adds a dummy master
	 * node holding the master's fields followed by its detail groups.
	 */
	public CField parseTree(DataStructure ds)
		throws RuleInterfaceException
	{
		Data[] data = ds.getData();
		
		root = new CField(true);
		root.setName(ds.getName());
		
		for(int i=0; i<data.length; i++)
		{
			FieldGroup master = data[i].getMaster();
			Detail[] childGroups = data[i].getDetail();

			CField m = new CField(true);
			m.setName(master.getId());

			addChild(master, m, childGroups);
			root.addChild(m);
		}
		
		return root;
	}
	
	/*
	 * Master/Detail Type을 Parsing Tree에 붙이기 표현하기 위한 Method 
	 */
	private void addChild(FieldGroup master, CField m, Detail[] details)
		throws RuleInterfaceException
	{
		// Each field id is resolved through the rule cache, so calling this before init fails
		// here; leaves get no name and rely on their definition's name.
		FieldGroupMap[] fields = master.getFields();
		for(int ii=0; ii<fields.length; ii++)
		{
			CField field = new CField(false);
			
			String fieldId = fields[ii].getFieldId();
			field.setField(_ruleManager.getField(fieldId));
			
			m.addChild(field);	
		}

		if( details != null )
		{
			for(int ii=0; details != null && ii < details.length; ii++)
			{
				// Each detail group becomes a dummy child placed after the master's fields. Its
				// parent is set so the repeat index can find the count field among those siblings.
				CField detail = new CField(true);
				detail.setParent(m);
				m.addChild(detail);
				
				FieldGroup dt =  details[ii].getDetail();
				detail.setName(dt.getId());
				
				detail.setRepeatCount(details[ii].getRepeatCount());
				detail.setRepeatGroup(details[ii].getRepeatCountDataIndex());
				detail.setRepeatIndex(details[ii].getRepeatCountFieldIndex());
                
				// Details are passed as null, so nesting stops at one detail level.
				addChild(dt, detail, null);
			}
		}
	}
	
	/**
	 * Fills the tree from query results, with value indexed by row, then column. Every
	 * RESULT_COUNT field receives resultCount, and each repeat group counting from it is expanded.
	 * Then, for each column, the n-th field with that name in tree order gets row n. Example: with
	 * resultCount 3, a group of fields A, B becomes A, B, A, B, A, B, and column A fills the three
	 * A fields from rows 0 to 2. Null cells leave the field unchanged, and value needs at least as
	 * many rows as there are matching fields.
	 */
	public void setValue(int resultCount, String[] columnNames, String[][] value)
	{
		if( value == null || value.length <= 0 )
			return;

		for(int i=0;i<columnNames.length; i++)
		{
			if( DefaultLogger.getLevel() >= DefaultLogger.TRACE )
				DefaultLogger.logT("db column name :" + columnNames[i] + "]");
		}
		
		CField[] _resultCounts = findFields(root, "RESULT_COUNT");
		for(int i=0; i<_resultCounts.length;i++)
		{
			_resultCounts[i].setValue(String.valueOf(resultCount).getBytes());
			CField[] repeatFields = findRepeatFields(root, _resultCounts[i]);
			for(int ii=0; ii<repeatFields.length;ii++)
			{
				CField[] repeatChildren = repeatFields[ii].getChildren();
				// repeatChildren is captured before cloning begins, so only the original template
				// is copied, resultCount minus one times; a count of 0 or 1 leaves a single
				// template.
				for(int iii=1; iii<resultCount; iii++)
				{
					for(int iv=0;iv<repeatChildren.length;iv++)
					{
						repeatFields[ii].addChild((CField)repeatChildren[iv].clone());
					}
				}
			}
		}
		
		for(int i=0;i<columnNames.length; i++)
		{	
			CField[] fields = findFields(root, columnNames[i]);
			for(int ii=0;ii<fields.length; ii++)
			{
				if( DefaultLogger.getLevel() >= DefaultLogger.TRACE )
					DefaultLogger.logT("set value for " + fields[ii].getField().getName() + 
	            		" with [" + value[ii][i] + "]");
	            	
				if( value[ii][i] != null )
				{						
					fields[ii].setValue(value[ii][i].getBytes());
				}
			}
		}
	}
	
	/**
	 * Collects dummy groups whose count sibling is the given node. The match uses equals, which
	 * CField does not override, so it compares identity. Non-repeating dummies are searched
	 * recursively; repeat groups and leaves are not descended into.
	 */
	private CField[] findRepeatFields(CField container, CField dummy)
	{
		Vector vector = new Vector();
		
		CField[] children = container.getChildren();
		for(int i=0; i<children.length;i++)
		{
			if( children[i].isDummy() )
			{
				if( children[i].getRepeatIndex() != -1 && children[i].getRepeatGroup() != -1 )
				{
					CField parent = children[i].getParent();
					CField[] parentChildren = parent.getChildren();
					
					CField r = parentChildren[children[i].getRepeatIndex()];
					if( r.equals(dummy) )
					{
						vector.add(children[i]);
					}
				}else{
					CField[] fields = findRepeatFields(children[i], dummy);
					for(int ii=0;ii<fields.length;ii++)
						vector.add(fields[ii]);
				}
			}
		}
		
		return (CField[])vector.toArray(new CField[]{});
	}
	
	/**
	 * Depth-first search that returns leaves whose definition name matches, in child order,
	 * descending only through dummy nodes.
	 */
	private CField[] findFields(CField container, String fieldName)
	{
		Vector vector = new Vector();
		
		CField[] children = container.getChildren();
		for(int i=0; i<children.length;i++)
		{
			if( children[i].isDummy() )
			{
				CField[] fields = findFields(children[i], fieldName);
				for(int ii=0;fields != null  && ii<fields.length;ii++)
					vector.add(fields[ii]);
			}else if( children[i].getField().getName().equals(fieldName) )
			{
				vector.add(children[i]);
			}
		}
		
		return (CField[])vector.toArray(new CField[]{});
	}
	
	/**
	 * Parses a fixed-width message by walking the tree in order, passing the read offset from each
	 * top-level group to the next.
	 */
	public void setValue(byte[] value)
	{
		CField[] children = root.getChildren();
	
		int readPosition = 0;
		for(int i=0; i<children.length;i++)
		{
			readPosition = setValue(value, children[i], readPosition);
		}
	}
	
	/**
	 * Returns the offset after this subtree. A leaf copies exactly its definition's length from
	 * index, so a buffer shorter than the layout throws ArrayIndexOutOfBoundsException. A repeat
	 * group first reads its count from the parent's child at the repeat index, which must already
	 * be parsed. A count of 3 adds two copies of the template, and the loop below then consumes
	 * three times the template's length.
	 */
	private int setValue(byte[] mbuf, CField child, int index)
	{
		if( DefaultLogger.getLevel() >= DefaultLogger.TRACE )
			DefaultLogger.logT("0. offset :" + index);
			
		if( !child.isDummy() )
		{
			//-- 필드 추출 
			byte[] value = null;
			Field field = child.getField();

			int length = field.getLength();
			value = new byte[length];
			
			System.arraycopy(mbuf, index, value, 0, length);
			
			//-- next index
			index = index + length;		
			
			if( DefaultLogger.getLevel() >= DefaultLogger.TRACE )
				DefaultLogger.logT("1. offset :" + index);
			
			child.setValue(value);
		}else{
			
			if( child.getRepeatIndex() != -1 && child.getRepeatGroup() != -1 )
			{
				CField parent = child.getParent();
				CField[] parentChildren = parent.getChildren();
				CField repeat = parentChildren[child.getRepeatIndex()];
				
				// getValue returns the count field padded to its length, hence the trim; a null or
				// blank count leaves the group unexpanded, so the template is parsed once.
				byte[] v = repeat.getValue();
				
				if( v != null )
				{
					String repeatCountString = new String(v).trim();
					
					if( repeatCountString.trim().length() > 0 )
					{
						// parseInt throws NumberFormatException on non-numeric count text, and
						// nothing here catches it.
						int repeatCount = Integer.parseInt(repeatCountString);
						
						if( DefaultLogger.getLevel() >= DefaultLogger.TRACE )
							DefaultLogger.logT("repeat count[" + repeatCount + "]");
						
						CField[] children = child.getChildren();
						
						for(int ii=1;ii<repeatCount;ii++)
						{
							for(int iii=0; iii<children.length;iii++)
							{
								child.addChild((CField)children[iii].clone());
							}
						}	
					}
				}
			}
		}
		
		CField[] children = child.getChildren();
		for(int i=0;children != null && i<children.length;i++)
		{
			index = setValue(mbuf, children[i], index);
		}
		
		return index;
	}
	
	/**
	 * Serializes the whole tree; the dummy root has no value or definition, so it adds no bytes of
	 * its own.
	 */
	public byte[] getValue()
	{
		return root.getValue();
	}
	
	@Override
	public String toString()
	{
		return root.toString();
	}
}
