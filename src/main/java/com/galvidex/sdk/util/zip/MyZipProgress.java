package com.galvidex.sdk.util.zip;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Byte counts shared by all unzip threads; toString is the JSON that Unity receives.
 */
public class MyZipProgress
{
	public long inputSize;
	public long totalSize;
	public long sizeDecompressed;
	public boolean finished;
	private int errorCode;
	private String errorZipName;

	public synchronized void init()
	{
		inputSize = 0;
		totalSize = 0;
		sizeDecompressed = 0;
		finished = false;
		errorCode = 0;
		errorZipName = "";
	}

	/**
	 * Keeps the last error: 100 for a read or write failure, 101 for a failure while closing.
	 */
	public synchronized void setErrorCode(int code, String zipName)
	{
		errorCode = code;
		errorZipName = zipName;
	}

	@Override
	public synchronized String toString()
	{
		JSONObject json = new JSONObject();
		try
		{
			json.put("inputSize", inputSize);
			json.put("totalSize", totalSize);
			json.put("sizeDecompressed", sizeDecompressed);
			json.put("finished", finished);
			json.put("errorCode", errorCode);
			json.put("errorZipName", errorZipName == null ? "" : errorZipName);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return json.toString();
	}
}
