/*
 * Runs background unzipping of app assets and tracks it in static state. decompressionAllZips
 * lists the "Android" assets folder and starts one MyZipThread for each name containing ".zip",
 * registering each thread before it starts. The shared progress object is reset only when no
 * thread is registered; each worker adds to it. When the list empties, removeThread marks the
 * progress finished and runs the one-shot finish callback. stopDecompression flags every worker
 * and defers its callback until the last one leaves, or runs it at once when none is running.
 */
package com.galvidex.sdk.util.zip;

import android.content.Context;

import com.galvidex.sdk.util.UnityCallback;
import com.galvidex.sdk.util.action.IAction;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ZipUtils
{
	private static final int buffer = 2048;

	/**
	 * Package-visible so each MyZipThread can write its counts and error codes here.
	 */
	protected static MyZipProgress m_pProgress = new MyZipProgress();
	/**
	 * Null until the first initProgress call; addThread and removeThread lock on it.
	 */
	private static ArrayList<MyZipThread> m_lstZipThread;

	/**
	 * One-shot: cleared after it runs, so each batch needs its own callback.
	 */
	private static IAction m_finishCallback;

	public static String getDecompressionProgress()
	{
		return m_pProgress.toString();
	}

	/**
	 * Resets progress only when no worker is registered, so an unzip started while others run adds
	 * to the running totals.
	 */
	private static void initProgress()
	{
		if (m_lstZipThread == null)
		{
			m_lstZipThread = new ArrayList<>();
		} else if (m_lstZipThread.size() > 0)
		{
			return;
		}
		m_pProgress.init();
	}

	protected static void addThread(MyZipThread pThread)
	{
		synchronized (m_lstZipThread)
		{
			m_lstZipThread.add(pThread);
		}
	}

	protected static void removeThread(MyZipThread pThread)
	{
		synchronized (m_lstZipThread)
		{
			m_lstZipThread.remove(pThread);
			if (m_lstZipThread.size() <= 0)
			{
				m_pProgress.finished = true;
				if (m_finishCallback != null)
				{
					m_finishCallback.action();
					m_finishCallback = null;
				}
			} else
			{
				m_pProgress.finished = false;
			}
		}
	}

	/**
	 * Reads the size without the list lock.
	 */
	public static boolean isOnDecompression()
	{
		return m_lstZipThread != null && m_lstZipThread.size() > 0;
	}

	public static synchronized void stopDecompression(IAction callFun)
	{
		if (m_lstZipThread != null)
		{
			synchronized (m_lstZipThread)
			{
				if (m_lstZipThread.size() > 0)
				{
					// Replaces any callback already set, such as the Unity finish notification
					// from decompressionAllZips.
					m_finishCallback = callFun;
					//如果是多个线程(ZIP)请分别停止
					for (MyZipThread pThread : m_lstZipThread)
					{
						pThread.setStop(true);
					}
					return;
				}
			}
		}
		// Reached when nothing is running, so the callback runs at once on the caller's thread.
		callFun.action();
	}

	/**
	 * 异步解压Assets文件中的文件
	 *
	 * @param descDir 解压目标目录
	 */
	public static void decompressionAllZips(final Context context, String descDir)
	{
		try
		{
			// Threads that finish early wait in removeThread until every zip is registered and the
			// finish callback is set.
			initProgress();
			synchronized (m_lstZipThread)
			{
				// Throws IOException when the folder cannot be listed; that case is reported in
				// the catch below.
				String[] szNames = context.getResources().getAssets().list("Android");
				int szZipCount = 0;
				if (szNames != null && szNames.length > 0)
				{
					File file = new File(descDir);
					if (!file.exists())
						file.mkdirs();

					for (String szName : szNames)
					{
						// 过滤所有的ZIP文件
						if (szName.contains(".zip"))
						{
							szZipCount++;
							// Each open failure is reported inside decompressionAsync without
							// stopping the remaining zips.
							decompressionAsync(context, "Android" + File.separator + szName, descDir);
						}
					}
				}
				// Only a started unzip can run the callback; if every open failed, Unity is told
				// at once below.
				if (szZipCount > 0 && ZipUtils.isOnDecompression())
				{
					m_finishCallback = new IAction()
					{
						@Override
						public void action()
						{
							UnityCallback.onDecompressFinished(m_pProgress.toString());
						}
					};
				} else if (!ZipUtils.isOnDecompression())
				{
					// No worker started, so the progress is reset and reported as finished
					// straight away.
					m_pProgress.init();
					m_pProgress.finished = true;
					UnityCallback.onDecompressFinished(m_pProgress.toString());

				}
			}
		} catch (IOException e)
		{
			e.printStackTrace();
			UnityCallback.onException("Error UnZip Dir:" + descDir);
			UnityCallback.onException(e.toString());
		}
	}

	/**
	 * 异步解压Assets文件中的文件
	 *
	 * @param szName  要解压的文件名
	 * @param descDir 解压目标目录
	 */
	public static void decompressionAsync(Context context, String szName, String descDir)
	{
		try
		{
			// Opening by asset path, e.g. "Android/x.zip"; the stream is handed to the worker,
			// which closes it.
			InputStream iStream = context.getResources().getAssets().open(szName);
			if (iStream != null)
			{
				decompressionAsync(iStream, descDir, szName);
			}
		} catch (IOException e)
		{
			e.printStackTrace();
			UnityCallback.onException("Error UnZip:" + szName + "  Dir:" + descDir);
			UnityCallback.onException(e.toString());
		}
	}

	/**
	 * 异步解压Assets文件中的文件
	 *
	 * @param inputStream ZipIntputStream
	 * @param descDir     解压目标目录
	 */
	public static void decompressionAsync(InputStream inputStream, String descDir, String name)
	{
		// Must run before addThread, since it creates the list that addThread locks.
		initProgress();
		MyZipThread pThread = new MyZipThread(inputStream, descDir, name);
		// 先登记线程，避免线程在登记前结束而无法移除
		addThread(pThread);
		new Thread(pThread).start();
	}
}
