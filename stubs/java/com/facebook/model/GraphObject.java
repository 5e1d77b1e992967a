// Stand-in for the Facebook Android SDK 3.x GraphObject: never produced, since no request succeeds.
package com.facebook.model;

public interface GraphObject
{
	<T extends GraphObject> T cast(Class<T> graphObjectClass);
}
