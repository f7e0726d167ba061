package com.galtetia.common.route.domain;

import java.util.HashMap;

import javax.naming.Context;

/**
 * For merging initial context and jndi name.
 *
 */
public final class Domain {
	
	/**
	 * The initial context.
	 */
	private Context context = null;
	
	/**
	 * The JNDI name. 
	 */
	private String name;
	
	/**
	 * The data which user set.
	 */
	private Object data;
	
	/**
	 * ID of domain in the domain list file.
	 */
	private int id;
	
	/**
	 * Whether domain is local or not.
	 */
	private boolean local = false;
	
	/**
	 * Constructor.
	 * @param props config data
	 * @param context the initial context
	 * @param ref the JNDI name
	 * @param data the data which user set
	 * @param isLocal If isLocal is true, domain is local. 
	 */
	public Domain(HashMap props, Context context, String ref, Object data, boolean isLocal){
	    // props is accepted but never stored by any constructor; only the context, name, user data
	    // and local flag are kept.
	    this(props, context, ref);
	    this.data = data;
	    this.local = isLocal;
	}
	
	/**
	 * Constructor.
	 * @param context the initial context
	 * @param ref JNDI name
	 */
	private Domain(HashMap props, Context context, String ref){
	    this(props, context);
	    this.name = ref;
	}
	
	/**
	 * Constructor.
	 * @param context the initial context
	 */
	private Domain(HashMap props, Context context){
	    // The context passed in is kept as given; DomainLoader only builds a Domain when it is
	    // non-null.
	    this.context = context;
	}
	
	
	/**
	 * Get the initial context.
	 * @return the initial context
	 */
	public final Context getContext(){
		return context;
	}
	
	/**
	 * Get the data which user set.
	 * @return the data which user set.
	 */
	public final Object getData(){
		return data;
	}
	/**
	 * Get the JNDI name.
	 * @return the JNDI name
	 */
	public final String getName(){
		return name;
	}
	
	/**
	 * Set ID.
	 * ID is value in the domain list file.
	 * @param id The id to set.
	 */
	public final void setId(int id) {
		// The id is set after construction; until then it is 0, which may collide with a real id
		// in the list.
		this.id = id;
	}
	
	/**
	 * Get ID.
	 * ID is value in the domain list file.
	 * @return Returns the id.
	 */
	public final int getId() {
		return id;
	}
	
	/**
	 * Boolean for judging a domain is local or not.
	 * @return true if the domain is local. false othewise.
	 */
	public final boolean isLocal(){
	    return local;
	}
	
}
