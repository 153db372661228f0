package com.google.ads.mediation.a;

import com.google.ads.mediation.f;

import java.util.HashMap;
import java.util.Map;

public class a implements f
{
	private Map b;
	
	private boolean a;
	
	public a()
	{
		a=false;
		b();
	}
	
	public final Map c()
	{
		return b;
	}
	
	public a b()
	{
		b=new HashMap();
		return this;
	}
}
