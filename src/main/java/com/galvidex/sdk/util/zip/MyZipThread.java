/*
 * Unpacks one zip stream into a destination directory on a worker thread, adding byte counts to
 * the progress object it shares with ZipUtils. run() calls decompression(), reports any escaped
 * failure to the log and Unity, and then marks itself dead. It then removes itself from ZipUtils'
 * thread list, which fires the finish callback when it was the last worker. setStop() lets another
 * thread end the work between entries, but an entry already being written is finished first.
 */
package com.galvidex.sdk.util.zip;

import com.galvidex.sdk.util.UnityCallback;
import com.qz.sdk.log.GameLog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class MyZipThread implements Runnable
{
	/**
	 * Chunk size in bytes for each read from the zip and for the output buffer.
	 */
	private static final int buffer = 2048;

	private InputStream inputStream;
	private String m_name;
	private String descDir;
	/**
	 * Volatile because stopDecompression sets it from another thread while the entry loop below
	 * reads it.
	 */
	private volatile boolean m_stop;
	private boolean m_dead;

	public MyZipThread(InputStream inputStream, String descDir, String name)
	{
		this.inputStream = inputStream;
		this.descDir = descDir;
		this.m_name = name;
		m_stop = false;
		m_dead = false;
	}

	@Override
	public void run()
	{
		synchronized (this)
		{
			try
			{
				decompression();
			} catch (Exception e)
			{
				// Any other failure is reported as a read or write failure too.
				ZipUtils.m_pProgress.setErrorCode(100, m_name);
				String szError = "ZipName:" + m_name + "Error:" + e;
				GameLog.e(szError);
				UnityCallback.onException(szError);
			}
			// The stream was already closed in decompression's finally block, so only the
			// reference is dropped here.
			inputStream = null;
			// Set before removeThread, so isAlive() is already false when the finish callback
			// runs.
			m_dead = true;
			// 移除自己
			ZipUtils.removeThread(this);
		}
	}

	public void setStop(boolean b)
	{
		m_stop = b;
	}

	public boolean isAlive()
	{
		return !m_dead;
	}

	void decompression()
	{
		// 创建解压目标目录
		File file = new File(descDir);
		// 如果目标目录不存在，则创建
		if (!file.exists())
		{
			file.mkdirs();
		}

		FileOutputStream fileOut = null;
		BufferedOutputStream bufOut = null;

		ZipInputStream zipIn = null;
		ZipEntry zipEntry = null;
		try
		{
			zipIn = new ZipInputStream(inputStream);
			// Several workers add to the same totals at once, so every update holds the progress
			// lock.
			synchronized (ZipUtils.m_pProgress) {
				ZipUtils.m_pProgress.inputSize += inputStream.available();
				ZipUtils.m_pProgress.totalSize += zipIn.available();
			}
			while (!m_stop)
			{
				zipEntry = zipIn.getNextEntry();
				if (zipEntry == null)
				{
					break;
				}
				// Fresh buffer per entry, reused for every read of that entry.
				byte[] buf = new byte[buffer];
				// 获取ZipEntry的名字
				String szName = zipEntry.getName();
				// This is taken before descDir is prepended, so it reflects only the entry name,
				// e.g. "a/b.txt" and "a*b.txt" give true and "b.txt" gives false.
				boolean bHasFolder = (szName.lastIndexOf("/") != -1 || szName.lastIndexOf("*") != -1);

				szName = descDir + szName;
				// A '*' in an entry name is treated as a folder separator, e.g. descDir "/d/" with
				// entry "a*b.txt" becomes "/d/a/b.txt".
				szName = szName.replaceAll("\\*", "/");
				if (zipEntry.isDirectory())
				{// 如果是目录，则在目标目录中创建相应目录
					file = new File(szName);
					if (!file.exists())
					{
						file.mkdirs();
					}
				} else
				{// 如果不是目录，则读取该条记录对应的文件
					// 解压文件到目标目录
					file = new File(szName);
					// 如果文件父目录不存在，则创建父目录
					if (!file.exists() && bHasFolder)
					{
						// After the replacement every separator is '/', so for "/d/a/b.txt" this
						// creates "/d/a".
						File fatherFile = new File(szName.substring(0, szName.lastIndexOf("/")));
						if (!fatherFile.exists())
						{
							fatherFile.mkdirs();
						}
					}

					// Returns false when the file already exists; the stream opened next truncates
					// it either way.
					file.createNewFile();
					fileOut = new FileOutputStream(file);
					bufOut = new BufferedOutputStream(fileOut, buffer);
					// 读取压缩文件流->写到纯文件流
					int len;
					// read returns -1 at the end of the current entry, not of the archive, so the
					// outer loop moves on to the next entry.
					while ((len = zipIn.read(buf)) > -1)
					{
						bufOut.write(buf, 0, len);
						synchronized (ZipUtils.m_pProgress)
						{
							ZipUtils.m_pProgress.sizeDecompressed += len;
						}
					}
					bufOut.flush();
					bufOut.close();
					fileOut.close();
				}
			}
		} catch (IOException e)
		{
			// Code 100 marks a failure while reading entries or writing files; the loop stops at
			// the first one.
			ZipUtils.m_pProgress.setErrorCode(100, m_name);
			String szError = "ZipName:" + m_name + "Error:" + e;
			GameLog.e(szError);
			UnityCallback.onException(szError);
		} finally
		{
			try
			{
				if (null != bufOut)
				{
					bufOut.close();
				}
				if (null != fileOut)
				{
					fileOut.close();
				}
				// Closing the raw stream first is harmless, since closing zipIn closes it again.
				if (null != inputStream)
				{
					inputStream.close();
				}
				if (null != zipIn)
				{
					zipIn.close();
				}
			} catch (Exception e)
			{
				// Code 101 marks a failure while closing the streams.
				ZipUtils.m_pProgress.setErrorCode(101, m_name);
				String szError = "ZipName:" + m_name + "Error:" + e;
				GameLog.e(szError);
				UnityCallback.onException(szError);
			}
		}
	}
}
