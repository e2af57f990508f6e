package com.evtatec.document;

import com.evtatec.engine.EngineObject;

/**
* <code>IAsyncCommandHandler</code> is a callback interface to notify upon completion of an asynchronous command.
*/
public interface IAsyncCommandHandler
{
	  /**
	   * Notifies upon <code>AsyncCommand</code> processing completion or failure.
	   *
	   * @param command
	   *    The completed <code>AsyncCommand</code>.
	   * @param isSuccess
	   *    <code>true</code> upon processing success, <code>false</code> if processing has been a failure.
	   * @param result
	   *    result object if <code>isSuccess</code> is <code> true </code>,
	   *    <code>null</code> otherwise.
	   */
	void onCompletion(AsyncCommand command, boolean isSuccess, EngineObject result);
  }
