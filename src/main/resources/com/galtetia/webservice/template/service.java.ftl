package ism.com.projects.${projectname};

/**
 * Web service ${classname}, generated ${date} by ${user}.
 */
public class ${classname} {

	public String ${methodname}(String message) {
		return message;
	}
}
