/*
 * Holds one project's start settings: parameter file, project name, auto-recover flag, group,
 * priority and an XA flag, plus free-text comments. An instance is built either from one
 * '|'-separated string or from six separate strings; createProjectVtparam builds the second form
 * from an array. Both constructors fill in defaults for omitted items: group DEF, priority MIDDLE,
 * auto-recover on and XA off. They set the valid flag only on reaching their end, so early returns
 * leave it false. If no parameter file is given, it is taken from the VTPARAMS environment entry,
 * using the text after '='.
 */
package com.galtetia.bw.util;

import com.galtetia.common.util.Utility;
import com.vitria.roi.javanative.XportNative;

import java.io.Serializable;

//========================================================================
/**
Vtparam에서 기동하는 프로젝트들의 정보.
*/
public
class ProjectVtparam implements Serializable {
//========================================================================
	public static final int TOP = 1;
	/**
	 * Priority levels; parsed priorities are not range-checked, so any integer can be stored.
	 */
	public static final int HIGH = 2;
	public static final int MIDDLE = 3;
	public static final int LOW = 4;

	/**
	 * Separator for the single-string constructor; a value containing '|' would shift every later
	 * item into the wrong position.
	 */
	public static final char delimeter = '|';

	public static final String DEFAULT_GROUP = "DEF";

	/**
	 * These fields are package-private, so classes in this package can read and change them
	 * directly.
	 */
	String _projectName;
	String _vtparamsFile;
	String _groupName;				//그룹명.
	int    _priority;				//우선순위. TOP, HIGH, MIDDLE, LOW
	/**
	 * Turned true only when a constructor runs to its end, so callers should check isValid before
	 * using the other fields.
	 */
	boolean _isValid = false;
	boolean _isAutoRecover = true;

	private String _comments;
	private boolean _isXA = false;

	//------------------------------------------------------------------------
	/**
	구분자('|')로 나뉜 프로젝트 정보를 해석한다.
	*/
	public
	ProjectVtparam(String projectInfo) {
	//------------------------------------------------------------------------
		String[] infoArray = Utility.split(projectInfo, ProjectVtparam.delimeter);

		if(infoArray == null || infoArray.length <= 0) {
			return;
		}

		// A single item is treated as the bare project name, and the file comes from VTPARAMS: a
		// value "key=params.vtp" yields "params.vtp". If VTPARAMS is missing or has no '=', the
		// object stays invalid.
		if(infoArray.length == 1) {
			//projectName
			_vtparamsFile = XportNative.Obj().getenv("VTPARAMS");
			if(_vtparamsFile == null || _vtparamsFile.length() <= 0) {
				return;
			}
			
			String[] items = _vtparamsFile.split("=");
			if(items == null || items.length < 2) {
				return;
			}
			
			_vtparamsFile = items[1];

			_projectName = infoArray[0];
			_isAutoRecover = true;
			_groupName = DEFAULT_GROUP;
			_priority = MIDDLE;
			_isXA = false;
		} else if(infoArray.length == 2) {
			//vtparamsFile, projectName			
			_vtparamsFile = infoArray[0];
			_projectName = infoArray[1];
			_isAutoRecover = true;
			_groupName = DEFAULT_GROUP;
			_priority = MIDDLE;					
			_isXA = false;
		} else if(infoArray.length == 3) {
			//vtparamsFile, projectName, autoRolover
			_vtparamsFile = infoArray[0];
			_projectName = infoArray[1];
			_isAutoRecover = Utility.getBooleanValue(infoArray[2]);
			_groupName = DEFAULT_GROUP;
			_priority = MIDDLE;					
			_isXA = false;
		} else if(infoArray.length == 4) {
			//vtparamsFile, projectName, autoRolover, group
			_vtparamsFile = infoArray[0];
			_projectName = infoArray[1];
			_isAutoRecover = Utility.getBooleanValue(infoArray[2]);
			_groupName = infoArray[3];
			_priority = MIDDLE;					
			_isXA = false;
		} else if(infoArray.length == 5) {
			//vtparamsFile, projectName, autoRolover, group, priority
			_vtparamsFile = infoArray[0];
			_projectName = infoArray[1];
			_isAutoRecover = Utility.getBooleanValue(infoArray[2]);
			_groupName = infoArray[3];
			try {
				// A non-numeric priority such as "high" falls back to MIDDLE (3) instead of
				// failing construction.
				_priority = Integer.parseInt(infoArray[4]);
			} catch (Exception ignore) {					
				_priority = MIDDLE;					
			}
			_isXA = false;			
		} else if(infoArray.length == 6) {						
			//vtparamsFile, projectName, autoRolover, group, priority, XACommit
			_vtparamsFile = infoArray[0];
			_projectName = infoArray[1];
			_isAutoRecover = Utility.getBooleanValue(infoArray[2]);
			_groupName = infoArray[3];
			try {
				_priority = Integer.parseInt(infoArray[4]);
			} catch (Exception ignore) {					
				_priority = MIDDLE;					
			}			
			_isXA = Utility.getBooleanValue(infoArray[5]);
		}

		// Skipped by the early returns above, which leave fields partly set and the object
		// invalid.
		_isValid = true;
	}

	//---------------------------------------------------------------------------------------------------------------------
	public
	ProjectVtparam (
		String vtparamsFile,
		String projectName,
		String autoRecover,
		String groupName,
		String priority,
		String commitOnClose) {
	//---------------------------------------------------------------------------------------------------------------------
		_vtparamsFile = vtparamsFile;
		// Only null triggers the VTPARAMS fallback, split here with Utility.split on '='; an empty
		// but non-null file name is kept as given.
		if(_vtparamsFile == null) {
			_vtparamsFile = XportNative.Obj().getenv("VTPARAMS");
			if(_vtparamsFile == null || _vtparamsFile.length() <= 0) {
				return;
			}
			
			String[] items = Utility.split(_vtparamsFile, '=');
			if(items == null || items.length < 2) {
				return;
			}
			
			_vtparamsFile = items[1];
		}

		_projectName = projectName;
		// A null or blank name stops construction, leaving the file name set but the object
		// invalid.
		if(_projectName == null || projectName.trim().length() <= 0) {
			return;
		}

		// A missing auto-recover value becomes "Y" and then goes through getBooleanValue like any
		// other value.
		if(autoRecover == null) {
			autoRecover = "Y";
		}

		_isAutoRecover = Utility.getBooleanValue(autoRecover);

		_groupName = groupName;
		if(_groupName == null || _groupName.trim().length() <= 0) {
			_groupName = DEFAULT_GROUP;
		}

		try {
			// parseInt throws NumberFormatException on null or non-numeric text, so a missing or
			// bad priority becomes MIDDLE.
			_priority = Integer.parseInt(priority);
		} catch (Exception ignore) {
			_priority = MIDDLE;
		}

		// A missing commit flag becomes "N" before conversion.
		if(commitOnClose == null) {
			commitOnClose = "N";
		}

		_isXA = Utility.getBooleanValue(commitOnClose);

		_isValid = true;
	}

	/**
	 * Copies value into six slots, so missing trailing items stay null and take the six-argument
	 * constructor's defaults. For example, {"f.vtp","P1"} gets auto-recover "Y", group DEF,
	 * priority MIDDLE and XA flag "N". value may hold at most six items; a seventh would overflow
	 * the array.
	 */
	public static
	ProjectVtparam createProjectVtparam(String[] value) {
		String[] vtparamProjectInfo = new String[6];

		for(int i=0; i<value.length; i++) {
			vtparamProjectInfo[i] = value[i];
		}

		ProjectVtparam restoreData = new ProjectVtparam(
			vtparamProjectInfo[0],		//vtparamsFile
			vtparamProjectInfo[1],		//projectName
			vtparamProjectInfo[2],		//autoRecover
			vtparamProjectInfo[3],		//groupName
			vtparamProjectInfo[4],		//priority
			vtparamProjectInfo[5]		//XACommit
		);

		return restoreData;
	}

	//--------------------------------------------------------------------
	public boolean isValid() {
	//--------------------------------------------------------------------
		return _isValid;
	}

	//--------------------------------------------------------------------
	public String getProjectName() {
	//--------------------------------------------------------------------
		return _projectName;
	}

	//--------------------------------------------------------------------
	public String getVtparamsFile() {
	//--------------------------------------------------------------------
		return _vtparamsFile;
	}

	//--------------------------------------------------------------------
	public boolean isAutoRecover() {
	//--------------------------------------------------------------------
		return _isAutoRecover;
	}

	//--------------------------------------------------------------------
	public int getPriority() {
	//--------------------------------------------------------------------
		return _priority;
	}

	//--------------------------------------------------------------------
	public String getGroupName() {
	//--------------------------------------------------------------------
		return _groupName;
	}

	//--------------------------------------------------------------------
	public void setComments(String comments) {
	//--------------------------------------------------------------------
		_comments = comments;
	}

	public String getComments() {
		return _comments;
	}

	//--------------------------------------------------------------------
	public boolean isXA() {
	//--------------------------------------------------------------------
		return _isXA;
	}
}
