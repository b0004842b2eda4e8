/*
 * AppException for workflow failures, built from a message and optionally a root cause.
 */
package it.velreria.mvc.exceptions;

public class WorkflowException extends AppException{
	public WorkflowException(String msg, Throwable rootCause){
		super(msg, rootCause);
	}

	
	public WorkflowException(final String msg){
		super(msg);
	}
}
