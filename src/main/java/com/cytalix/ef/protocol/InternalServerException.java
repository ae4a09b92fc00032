/*
 * Plain checked exception that callers must catch or declare.
 */
package com.cytalix.ef.protocol;

public class InternalServerException extends Exception
{
  	public InternalServerException()
      	{	}
  	public InternalServerException(String msg) {
     	super(msg);
  	}
}
