/*
 * Holds a map of mediation extras that starts empty. `clearExtras` replaces it with a new empty
 * `HashMap` and returns this object so calls can be chained.
 */
package com.google.ads.mediation.a;

import com.google.ads.mediation.NetworkExtras;

import java.util.HashMap;
import java.util.Map;

public class a implements NetworkExtras
{
	private Map extras;
	
	private boolean a;
	
	public a()
	{
		a=false;
		clearExtras();
	}
	
	public final Map getExtras()
	{
		return extras;
	}
	
	public a clearExtras()
	{
		extras=new HashMap();
		return this;
	}
}
