/*
 * Base value object for rules: it carries the manual-id and published flags, supplies default
 * user, host, time and status values, and renders any subclass as indented XML. toXml(depth) reads
 * public fields reflectively and maps names to element names through RuleMessageLookup. It
 * recurses into nested RuleVo fields and lists, so one call on the root renders the whole tree.
 */
package com.galtetia.util.agent.rule.vo;

import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.util.Utility;
import com.galtetia.util.agent.rule.RuleMessageLookup;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.Date;
import java.util.List;

public class RuleVo implements Serializable {

	private static final long		serialVersionUID					= 1L;

	/** 사용자가 story id를 지정했는지 여부 */
	public boolean					isManualId							= false;
	public boolean					published							= false;

	public String getDefaultUser() {
		return "ism";
	}

	/**
	 * Returns "localhost" when the local address cannot be resolved, so callers always get a
	 * string.
	 */
	public String getHost() {
		try {
			return InetAddress.getLocalHost().getHostAddress();
		} catch (Exception e) {
			return "localhost";
		}
	}

	public Date getNow() {
		return new Date();
	}

	public String getRuleStatus() {
		return "P";
	}

	public boolean isManualId() {
		return isManualId;
	}

	public boolean isPublished() {
		return this.published;
	}

	public void setManualId(boolean isManualId){
		this.isManualId = isManualId;
	}

	public void setPublished(boolean publish) {
		this.published = publish;
	}

	/**
	 * public 필드를 들여쓴 xml로 변환함.
	 * element 이름은 RuleMessageLookup으로 변환함.
	 */
	public String toXml(int depth) {
		String newline = "\n";
		if(System.getProperty("os.name").indexOf("Win") != -1) {
			newline = "\r\n";
		}
		
		StringBuffer buf = new StringBuffer();
		// Indent width is depth shifted left by two, four per level; depth 2 asks for 8 padding
		// units.
		buf.append(Utility.padString(" ", depth << 2, (short) 1));
		buf.append("<").append(RuleMessageLookup.getMessage(this.getClass().getSimpleName())).append(">").append(newline);
		Field[] fields = this.getClass().getFields();
		Object value = null;
		for(int i = 0; i < fields.length; i++) {
			// The two flag fields are matched case-insensitively and skipped, so they never appear
			// in the XML.
			if(fields[i].getName().equalsIgnoreCase("published") || fields[i].getName().equalsIgnoreCase("ismanualid")) continue;
			buf.append(Utility.padString(" ", (depth + 1) << 2, (short) 1));
			buf.append("<").append(RuleMessageLookup.getMessage(fields[i].getName())).append(">");
			boolean noIndent = false;
			try {
				if(! fields[i].isAccessible()) fields[i].setAccessible(true);
				value = fields[i].get(this);
				if(value != null) {
					if(value instanceof RuleIdVo) {
						buf.append(newline);
						// Nested output ends without a line break, so one is added here before the
						// closing tag.
						buf.append( ((RuleVo) value).toXml(depth + 1)).append(newline);
					}
					else if(value instanceof RuleVo) {
						buf.append(newline);
						buf.append( ((RuleVo) value).toXml(depth + 1)).append(newline);
					} else if(value instanceof List) {
						for(int list = 0; value != null && list < ((List) value).size(); list++) {
							buf.append(newline);
							Object obj = ((List) value).get(list);
							if(obj instanceof RuleVo) {
								// List items go one level deeper than a single nested object
								// because they sit inside the field element at depth + 1.
								buf.append(((RuleVo) obj).toXml(depth + 2)).append(newline);
							} else {
								buf.append( obj == null ? "" : escapeXml(obj.toString()));
							}
						}
					} else {
						// Scalars stay inline, so the closing tag gets no padding; a null field
						// leaves noIndent false, and padding follows its opening tag.
						noIndent = true;
						buf.append(value == null ? "" : escapeXml(value.toString()));
					}
				}
			} catch (IllegalAccessException e) {
				DefaultLogger.logE(e, "failed to get field value[" + fields[i].getName() + "]");
			}
			if(! noIndent) {
				buf.append(Utility.padString(" ", (depth + 1) << 2, (short) 1));
			}
			buf.append("</").append(RuleMessageLookup.getMessage(fields[i].getName())).append(">").append(newline);
			
		}
		buf.append(Utility.padString(" ", depth << 2, (short) 1));
		// The root closing tag has no trailing break; nesting callers append one.
		buf.append("</").append(RuleMessageLookup.getMessage(this.getClass().getSimpleName())).append(">");
		return buf.toString();
	}

	/**
	 * Replaces only &, < and >; quotes and every other character pass through unchanged.
	 */
	private static String escapeXml(String s) {
		StringBuffer sb = new StringBuffer(s.length());
		for(int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if(c == '&') sb.append("&amp;");
			else if(c == '<') sb.append("&lt;");
			else if(c == '>') sb.append("&gt;");
			else sb.append(c);
		}
		return sb.toString();
	}

}
