/*
 * Server platform choice that AdView and PoiAdLocation hand to AdOnUrlUtil.
 */
package com.evrerio.adon.android;

public enum AdOnPlatform{
	TW,
	CN
}
