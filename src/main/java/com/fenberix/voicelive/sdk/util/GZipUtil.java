/*
 * Compresses and decompresses whole byte arrays in gzip format by wrapping them in in-memory
 * streams and pumping them through the private stream helpers in 1024-byte chunks. Both public
 * methods return a new array and let any stream error escape as a checked exception.
 */
package com.fenberix.voicelive.sdk.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GZipUtil {

	public static final int BUFFER = 1024;
	
	/**
	 * 压缩
	 * 
	 * @param data
	 * @return
	 * @throws Exception
	 */
	public static byte[] compress(byte[] data) throws Exception
	{
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		// 压缩
		compress(bais, baos);

		// Read only after the helper has finished the gzip stream, so the returned bytes include
		// the trailer.
		byte[] output = baos.toByteArray();

		baos.flush();
		baos.close();

		bais.close();

		return output;
	}

	/**
	 * 解压缩
	 * 
	 * @param data
	 * @return
	 * @throws Exception
	 */
	public static byte[] decompress(byte[] data) throws Exception
	{
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		// 解压缩
		decompress(bais, baos);

		// Input without a valid gzip header has already failed inside the helper; on success this
		// holds the whole uncompressed payload.
		data = baos.toByteArray();

		baos.flush();
		baos.close();

		bais.close();

		return data;
	}

	/**
	 * 压缩
	 * 
	 * @param is
	 * @param os
	 * @throws Exception
	 */
	private static void compress(InputStream is, OutputStream os)
			throws Exception {

		GZIPOutputStream gos = new GZIPOutputStream(os);

		int count;
		byte data[] = new byte[BUFFER];
		while ((count = is.read(data, 0, BUFFER)) != -1) {
			gos.write(data, 0, count);
		}

		// Writes the remaining deflated data and the gzip trailer; without it the output could not
		// be decompressed.
		gos.finish();

		gos.flush();
		gos.close();
	}

	/**
	 * 解压缩
	 * 
	 * @param is
	 * @param os
	 * @throws Exception
	 */
	private static void decompress(InputStream is, OutputStream os)
			throws Exception {

		GZIPInputStream gis = new GZIPInputStream(is);

		int count;
		byte data[] = new byte[BUFFER];
		while ((count = gis.read(data, 0, BUFFER)) != -1) {
			os.write(data, 0, count);
		}

		gis.close();
	}
	
}
