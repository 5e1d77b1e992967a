// Stand-in for the Facebook Android SDK 3.x Response: carries the error of a request that could not run.
package com.facebook;

import com.facebook.model.GraphObject;

public class Response
{
	private final FacebookRequestError error;

	Response(FacebookRequestError error)
	{
		this.error = error;
	}

	public GraphObject getGraphObject()
	{
		return null;
	}

	public FacebookRequestError getError()
	{
		return error;
	}
}
