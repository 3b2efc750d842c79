package com.calsatro.transport;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;

/** A method call to run on the far side: the method's name, its parameter types and the arguments. */
public final class RemoteStatement implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String _methodName;
	private final Class<?>[] _types;
	private final Object[] _args;

	public RemoteStatement(String methodName, Class<?>[] types, Object[] args) {
		_methodName = methodName;
		_types = types;
		_args = args;
	}

	public String getMethodName() {
		return _methodName;
	}

	/**
	 * Runs the public method of that name and parameter types on the receiver. Whatever goes wrong,
	 * a missing method included, comes out as an InvocationTargetException whose cause says why.
	 */
	public Object invokeOn(Object receiver) throws InvocationTargetException {
		try {
			Method m = receiver.getClass().getMethod(_methodName, _types);
			if (!Modifier.isPublic(m.getDeclaringClass().getModifiers()))
				m.setAccessible(true);
			return m.invoke(receiver, _args);
		} catch (NoSuchMethodException | IllegalAccessException | IllegalArgumentException e) {
			throw new InvocationTargetException(e, "Cannot call " + this + " on " + receiver.getClass().getName());
		}
	}

	@Override
	public String toString() {
		return _methodName + Arrays.toString(_types).replace('[', '(').replace(']', ')');
	}
}
