/*
 * Keeps one process-wide MapHandler. instance() lazily creates a DefaultMapHandler.
 * registCustomMapHandler replaces it by reflection, but only while none or only the default is
 * set. Callers that already took the default from instance() keep that object; only later
 * instance() calls see the custom handler.
 */
package com.evrerio.adon.android.map.handler;

public abstract class MapHandlerFactory {

	private static MapHandler handler;

	public static final MapHandler instance() {
		if (handler == null)
			handler = new DefaultMapHandler();

		return handler;
	}

	public static final void registCustomMapHandler(Class<? extends MapHandler> handlerClazz)
			throws IllegalStateException, IllegalAccessException, InstantiationException {

		// A second custom registration throws here. Replacing the default is allowed even after
		// instance() has handed it out.
		if (handler != null && (handler instanceof DefaultMapHandler) == false)
			throw new IllegalStateException("The MapHandler already registered. ");

		// Class.newInstance needs an accessible no-argument constructor, or it throws the declared
		// reflection exceptions.
		handler = handlerClazz.newInstance();
	}
}
