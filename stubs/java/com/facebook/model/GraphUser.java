// Stand-in for the Facebook Android SDK 3.x GraphUser: never produced, since nobody signs in.
package com.facebook.model;

public interface GraphUser extends GraphObject
{
}
