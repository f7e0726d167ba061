/*
 * Holds one node of a message-layout tree: leaf nodes carry a field definition and raw bytes, and
 * dummy nodes group children and may repeat. getValue serializes a subtree into a ByteBuffer that
 * grows on demand. It first writes the node's own value, padded to its definition's fixed length,
 * and then each child's bytes in insertion order. Repeat settings are plain state that the
 * tree-building parser sets and reads.
 */
package com.galtetia.transformer.cparser;

import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.rule.entity.Field;
import com.galtetia.rule.entity.constant.Constants;

import java.io.Serializable;
import java.nio.ByteBuffer;

public class CField implements Serializable 
{
    private static final long serialVersionUID = 1L;
    
    /**
     * Initial capacity of the serialization buffer in getValue; put2 enlarges it when a value does
     * not fit.
     */
    public final static int DEFAULT_SIZE = 1024;
    private String _name = null;
    private boolean _isDummy = false;
    private Field _original = null;
    private CField[] _children = null;
    private CField _parent = null;
    /**
     * Raw bytes of this node; when it is null and there is no definition, nothing is written for
     * the node.
     */
    private byte[] _value;
    /**
     * Set to -1 by the constructor until a repeat count is assigned.
     */
    private int _repeatCount;
    private int _repeatGroup = -1;
    /**
     * Repeat group and repeat index stay -1 for non-repeating nodes. The parser treats a dummy as
     * a repeat group only when both differ from -1, and uses the index to pick the sibling in the
     * parent that holds the count.
     */
    private int _repeatIndex = -1;
	
    private int _lengthFieldGroupIndex = -1;
    private int _lengthFieldFieldIndex = -1;
    private int _lengthFieldDiffValue = -1;
    private boolean _isLengthField = false;
    
    public CField(boolean isDummy)
    {
        _repeatCount = -1;
        _isDummy = isDummy;
    }
    
    public void setParent(CField parent)
    {
        _parent = parent; 
    }
    
    public CField getParent()
    {
        return _parent;
    }
    
    public void setName(String name)
    {
        _name = name;
    }
    
    public String getName()
    {
        return _name;
    }
    
    public void setRepeatCount(int repeatCount)
    {
        _repeatCount = repeatCount;
    }
    
    public void setRepeatGroup(int repeatGroup)
    {
        _repeatGroup = repeatGroup;
    }
    
    public void setRepeatIndex(int repeatIndex)
    {
        _repeatIndex = repeatIndex;
    }
    
    public int getRepeatCount()
    {
        return _repeatCount;
    }
	
	public int getRepeatGroup()
	{
		return _repeatGroup;
	}
	
	public int getRepeatIndex()
	{
		return _repeatIndex;
	}
	
	public void setLengthFieldGroupIndex(int index)
	{
		_lengthFieldGroupIndex = index;
	}
	
	public void setLengthFieldFieldIndex(int index)
	{
		_lengthFieldFieldIndex = index;
	}
	
	public void setLengthFieldDiffValue(int value)
	{
		_lengthFieldDiffValue = value;
	}
	
	public int getLengthFieldGroupIndex()
	{
		return _lengthFieldGroupIndex;
	}
	
	public int getLengthFieldFieldIndex()
	{
		return _lengthFieldFieldIndex;
	}
	
	public int getLengthFieldDiffvalue()
	{
		return _lengthFieldDiffValue;
	}
	
	public void setIsLengthField(boolean bool)
	{
		_isLengthField = bool;
	}
	
	public boolean isLengthField()
	{
		return _isLengthField;
	}
    
    public boolean isDummy()
    {
        return _isDummy;
    }
    
    public void setField(Field original)
    {
        _original = original;
    }
    
    public Field getField()
    {
        return _original;
    }
    
    /**
     * Grows the child array by exactly one slot per call, copying the old entries. Children
     * therefore keep insertion order, which is also the serialization and parse order.
     */
    public void addChild(CField child)
    {
    	int index = 0;
    	
        if( _children == null )
        {
            _children = new CField[1];
        }else{
            CField[] temp = new CField[_children.length+1];
            System.arraycopy(_children, 0, temp, 0, _children.length);
            index = _children.length;
            _children = temp;
        }
        
        _children[index] = child;
    }
    

    public void removeChild(CField child)
    {

    }    
    
    /**
     * Returns the live array, or null when no child has been added, so callers must check for
     * null.
     */
    public CField[] getChildren()
    {
        return _children;
    }
    
    public void setValue(byte[] value)
    {
        _value = value;
    }
    
    /**
     * Writes this node's own value first, then each child's getValue result recursively, so a
     * dummy node's output is the concatenation of its leaves in order. buffer is reassigned after
     * every put because put2 may return a new, larger buffer.
     */
    public byte[] getValue()
    {
        ByteBuffer buffer = ByteBuffer.allocate(DEFAULT_SIZE);
        
        buffer = put(buffer, _value);
        
        for(int i=0; _children != null && i<_children.length; i++ )
        {
			CField child = _children[i];
            String name = child.getName();
            
            // Leaves have no name of their own, so logging falls back to their definition's name.
            if( name == null )
            	name = child.getField().getName();
            	
            if( DefaultLogger.getLevel() >= DefaultLogger.VERBOSE )
				DefaultLogger.logV(">getValue for [{}]",name);
			
			byte[] bytes = child.getValue();
			if( DefaultLogger.getLevel() >= DefaultLogger.TRACE )
        	{
        		if( bytes != null )
				{
					if( child.getField() != null )
						DefaultLogger.logT("child _value[{}] : [{}]",
							child.getField().getName(),
							new String(bytes));	
					else
						DefaultLogger.logT("child _value : [{}]", new String(bytes));
				}
			}
			
			buffer = put(buffer, bytes);
			
			if( DefaultLogger.getLevel() >= DefaultLogger.TRACE )
				DefaultLogger.logT("<getValue. position:[{}]", Integer.valueOf(buffer.position()));
        }
        
        // Only the bytes up to the write position are returned, not the whole buffer capacity.
        byte[] result = getBytes(buffer);
        
        if( DefaultLogger.getLevel() >= DefaultLogger.VERBOSE )
			DefaultLogger.logV(" return _value : [{}]",new String(result));
			
        return result;
    }
    
	/**
	 * For a node with a definition, pads or truncates value to exactly the definition's length and
	 * appends it. Without a definition, value is appended raw, or nothing is appended if it is
	 * null. Example, numeric type 1, length 5, default fill: value "-12" starts as "00000", gets
	 * '-' at position 0 and "12" right-aligned, giving "-0012". Left-aligned text of length 5 with
	 * value "ab" gives "ab   ".
	 */
	private ByteBuffer put(ByteBuffer buffer, byte[] value)
	{
		if( _original != null )
		{
			int fieldType = _original.getType();
			int fieldLength = _original.getLength();
			int alignType = _original.getAlignType();
		
			byte fillChar = _original.getFillChar();
			// A zero fill character means none was configured, so the type decides the fill: '0'
			// for type 1, a space otherwise.
			if( fillChar == 0x00 )
			{
				//-- numbers are padded with '0', others with ' '
				if( fieldType == 1 )
					fillChar = 0x30;
				else
					fillChar = 0x20;
			}						
			
			byte[] paddedValue = new byte[fieldLength];
			byte padChar = fillChar;
			
			//-- numbers are always right aligned
			if( _original.getType() == 1 )
			{
				alignType = Constants.ALIGN_RIGHT;
			}
			
			//-- first, set pad character
			for(int i=0; i<paddedValue.length; i++)
			{
				paddedValue[i] = padChar;
			}
			
			if( value != null )
			{
				//-- left aligned
				if( alignType == Constants.ALIGN_LEFT )
				{
					// Copies at most fieldLength bytes, so a longer value is cut at the right; the
					// fill loop below does nothing when the value already fills the field.
					System.arraycopy(value, 0, paddedValue, 0, 
						(fieldLength - value.length >0?value.length:fieldLength));
					
					for(int i=value.length; i<paddedValue.length;i++)
						paddedValue[i] = padChar;
				}else{
					if( DefaultLogger.getLevel() >= DefaultLogger.TRACE )
                		DefaultLogger.logT("__ field length [" + fieldLength
                			+ "] value length [" + paddedValue.length + "]");
					
					if( _original.getType() == 1 )
					{//if the value is less than 0. use '-'         		
						// The sign is taken from the parsed text, and blank text counts as zero.
						// Non-numeric text throws NumberFormatException out of getValue.
						String numStr = new String(value).trim();
						double numVal = numStr.length() == 0 ? 0 : Double.parseDouble(numStr);
						
						if( DefaultLogger.getLevel() >= DefaultLogger.TRACE )
                			DefaultLogger.logT("field type is number and number value is [" + numVal + "]");
		
						if( numVal < 0 )
						{
							if( DefaultLogger.getLevel() >= DefaultLogger.TRACE )
                				DefaultLogger.logT("field type is number and value is less than 0.");
                		
							// The minus takes the field's first byte, and the value's first byte
							// is dropped before the remaining digits are right-aligned behind it.
							paddedValue[0] = (byte)'-';
							byte[] original = value;
							value = new byte[original.length-1];
							System.arraycopy(original, 1, value, 0, original.length-1);
						}
					}
	
					// An overlong right-aligned value keeps its leading fieldLength bytes, the
					// same truncation as the left-aligned case.
					if( value.length > fieldLength )
					{
						System.arraycopy(value, 0, paddedValue, 0, fieldLength);
					}else{
						System.arraycopy(value, 0, paddedValue, fieldLength - value.length, value.length);
					}
				}
			}
			
			return put2(buffer, paddedValue);
		}
		else if( value == null )
		{
			return buffer;
		}
		else
		{
			return put2(buffer, value);
		}
	}
	
	/**
	 * Appends value, growing the buffer unless the remaining space is strictly greater than the
	 * value's length. The new buffer is sized exactly to position plus value length, so it is full
	 * afterwards and the next append reallocates again. Callers must use the returned buffer.
	 */
	private ByteBuffer put2(ByteBuffer buffer, byte[] value)
	{
		if( (buffer.capacity() - buffer.position()) > value.length )
		{
			buffer.put(value);
			return buffer;
		}else{
			byte[] oldBytes = getBytes(buffer);
			ByteBuffer newBuffer = ByteBuffer.allocate( buffer.position() + value.length );
		     
			if( DefaultLogger.getLevel() >= DefaultLogger.TRACE )
				DefaultLogger.logT("current old position[" + buffer.position()
					+ "]. new value length[" + value.length + "]");
		    	
			if( DefaultLogger.getLevel() >= DefaultLogger.VERBOSE )
				DefaultLogger.logV("allocate a new buffer with size. from " + buffer.capacity()
					+ " to " + newBuffer.capacity() + ". require " + value.length + " bytes");
					    
			newBuffer.put(oldBytes);
			newBuffer.put(value);
			
			return newBuffer;
		}
						
	}
	
	/**
	 * Copies from the backing array's start up to the current position; this works because
	 * ByteBuffer.allocate gives a heap array with offset zero.
	 */
	private byte[] getBytes(ByteBuffer buffer)
	{
		byte[] value = buffer.array();
		
		byte[] result = new byte[buffer.position()];
		
		System.arraycopy(value, 0, result, 0, result.length);
		
		return result;
	}
	
	@Override
	public String toString()
	{
		StringBuffer buffer = new StringBuffer();
		
		if( _name != null )
			buffer.append(_name).append("\n");
		
		// Dummy nodes are skipped here because they carry no definition to print.
		if( !_isDummy )
			buffer.append(_original.toString()).append("\n");
		
		if( _value != null )
			buffer.append("[").append(new String(_value)).append("]");
			
		CField[] children = getChildren();
		for(int i=0;_children != null && i<children.length;i++)
		{
			buffer.append(children[i].toString());
			buffer.append("\n");
		}
		
		return buffer.toString();
	}
	
	/**
	 * Shallow copy used to multiply repeat-group entries. The child array reference, definition,
	 * name, parent and repeat count are carried over. Value, repeat group and index, and
	 * length-field settings keep constructor defaults, so each clone is filled independently.
	 */
	@Override
	public Object clone()
	{
		CField clone = new CField(_isDummy);
		clone._children = _children;
		clone._isDummy = _isDummy;
		clone._original = _original;
		clone._name = _name;
		clone._parent = _parent;
		clone._repeatCount = _repeatCount;
		
		return clone;
	}
}
