// Stand-in for the agent's reference holder; the agent supplies the real one.
package com.ibm.wmqfte.exitroutine.api;

public class Reference<T> {
	private T value;

	public Reference(T value) {
		this.value = value;
	}

	public T dereference() {
		return value;
	}
}
