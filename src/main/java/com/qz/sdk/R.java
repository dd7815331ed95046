package com.qz.sdk;

public final class R
{
	private R ()
	{
	}
}
