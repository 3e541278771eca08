// Stand-in for the platform's SystemException, which no registry serves: an unchecked exception
// with the two constructors this bundle calls.
package com.system;

public class SystemException extends RuntimeException {

	public SystemException(String msg) {
		super(msg);
	}

	public SystemException(Throwable cause) {
		super(cause);
	}
}
