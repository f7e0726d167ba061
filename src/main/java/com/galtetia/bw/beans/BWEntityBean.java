package com.galtetia.bw.beans;

import java.io.Serializable;

/**
 * Common base of the beans that describe directory entities (servers, projects, queues...).
 */
public abstract class BWEntityBean implements Serializable {
	private static final long serialVersionUID = 1L;
}
