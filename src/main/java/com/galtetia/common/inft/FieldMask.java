package com.galtetia.common.inft;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 
 * method에 annotation을 이용하여 return value를 masking하게 하는 역할
 * 
 * <Method level Annotation>
 */

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD })
public @interface FieldMask {
	// Retained at runtime so the mask names can be read by reflection from an annotated method;
	// the annotation is allowed on methods only.
	public String[] maskname();

}
