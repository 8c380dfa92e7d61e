package vn.com.quademex.library.entities;

import java.io.Serializable;

/**
 * Base of the entities that DataContext maps: Serializable so that an entity can travel in an
 * intent extra.
 */
public abstract class BaseInfo implements Serializable {
	/**
	 * Fixed so that an entity serialized into an extra is read back by the same class version.
	 */
	private static final long serialVersionUID = 1L;

}
