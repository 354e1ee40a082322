/*
 * Downloads a URL into a local file over HTTP, resuming from whatever the file already holds. The
 * constructor takes the existing file length as the count of saved bytes. doInBackground then
 * repeats getDataByRange until that count reaches the known total, a request fails or the task is
 * cancelled. Each request opens a GET connection, and writeData2File reads the response from its
 * start, skipping bytes already on disk and appending the rest. Progress and the outcome code go
 * out through publishProgress and mResult, which come from the parent task.
 */
package com.calrafen.tools.task;

import com.common.utils.LogUtil;
import com.calrafen.tools.StorageUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Arrays;

public class DownFileTask extends GenericTask {
	private static final String TAG = "DownFileTask";
	/**
	 * Marks the total size as unknown; the constructor keeps this value for any given size of zero
	 * or below.
	 */
	private static final int SIZE_UNKNOWN = -1;
	private static final int BYTE_SIZE = 8192;
	
	protected static final int RANGE = 100 * 1024;
	
	/**
	 * Bytes already saved in the target file; this is the resume point and it advances after every
	 * write.
	 */
	protected long mTempFileSize = 0;
	/**
	 * Bytes read so far from the current response; writeData2File resets it to zero at the start
	 * of each response.
	 */
	protected long mCurIOSize = 0;
	protected long mFileSize = SIZE_UNKNOWN;
	protected String mTempFilePath = null;
	
	protected String mUrl;
	
	/**
	 * An existing file is treated as partly downloaded; otherwise an empty one is created, and a
	 * failure to create it is only logged.
	 */
	public DownFileTask(String url, String filePath, long fileSize) {
		mUrl = url;
		mTempFilePath = filePath;
		if (fileSize > 0) {
			mFileSize = fileSize;
		}
		
		File file = new File(mTempFilePath);
		if (file.exists()) {
			mTempFileSize = file.length();
		} else {
			try {
				file.createNewFile();
			} catch (IOException e) {
				LogUtil.d(TAG, "create file " + mTempFilePath + " failed  " + e.toString());
			}
		}
	}
	
	public DownFileTask(String url, String filePath) {
		this(url, filePath, SIZE_UNKNOWN);
	}
	
	public long getTempFileSize() {
		return mTempFileSize;
	}
	
	public long getFileSize() {
		return mFileSize;
	}
	
	/**
	 * Yields 0 while the total is unknown; otherwise the integer quotient of saved bytes over
	 * total bytes.
	 */
	public int getProgress() {
		int p = 0;
		if (mFileSize > 0) {
			p = (int)(mTempFileSize / mFileSize);
		}
		return p;
	}

	@Override
	protected TaskResult doInBackground(TaskParams... params) {
		if (!isCancelled()) {
			// With no known total only one request is made, and writeData2File sets the outcome
			// code itself.
			if (mFileSize == SIZE_UNKNOWN) {
				getDataByRange();
			} else {
				while (true) {
					if (mTempFileSize >= mFileSize) {
						break;
					}
					// A failed request or a cancellation ends the loop even when the file is still
					// short.
					if (!getDataByRange() || isCancelled()) {
						break;
					}
				}
				// Success is marked only once the saved count covers the total.
				if (mTempFileSize >= mFileSize) {
					mResult.stateCode = 0;
				}
			}
		}

		return mResult;
	}
	
	private boolean getDataByRange() {
		boolean ret = false;
		
		HttpURLConnection con = null;
		InputStream is = null;
		try {
			con = initHttpConnection();
			int code = con.getResponseCode();			
			// Both 200 and 206 count as data; any other status, or any exception, leaves the
			// result false.
			if (code == 200 || code == 206) {
				is = con.getInputStream();
				ret = writeData2File(is);
			}
		} catch (MalformedURLException e) {
			LogUtil.e(TAG, e.toString());
		} catch (ProtocolException e) {
			LogUtil.e(TAG, e.toString());
		} catch (IOException e) {
			LogUtil.e(TAG, e.toString());
		} catch (Exception e) {
			LogUtil.e(TAG, e.toString());
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					LogUtil.e(TAG, e.toString());
				}
				if (con != null) {
					con.disconnect();
				}
			}
		}
		
		return ret;
	}
	
	/**
	 * Uses 20-second connect and read timeouts and sends a Referer header; the connection is
	 * opened here, so the caller can read the response code right away.
	 */
	private HttpURLConnection initHttpConnection() throws IOException, MalformedURLException, ProtocolException {
		URL url = new URL(mUrl);
		HttpURLConnection con = (HttpURLConnection)url.openConnection();

		con.setConnectTimeout(20 * 1000);
		con.setReadTimeout(20 * 1000);
		con.setRequestProperty("Referer", "http://music.weibo.com/");
		con.setRequestMethod("GET");
		con.connect();
		return con;
	}
	
	private boolean writeData2File(InputStream inputStream) {
		boolean ret = false;
		BufferedOutputStream bos = null;
		try {
			byte[] data = new byte[BYTE_SIZE];
			Arrays.fill(data, (byte)0);
			mCurIOSize = 0;
			int len;
			boolean sdExist = true;
			
			while ((len = inputStream.read(data, 0, data.length)) != -1) {
				// A cancelled task stops reading and is not marked successful.
				if (isCancelled()) {
					// stop without writing
					return false;
				}

				if (!StorageUtil.hasExternalStorage() && mTempFilePath.contains("sdcard")) {
					sdExist = false;
					break;
				}
				mCurIOSize += len;
				// Chunks that lie wholly inside the bytes already saved are skipped; the file is
				// opened for append when it already has data, else truncated.
				if (mTempFileSize < mCurIOSize) {
					if (mTempFileSize > 0) {
						bos = new BufferedOutputStream(new FileOutputStream(mTempFilePath, true));
					} else {
						bos = new BufferedOutputStream(new FileOutputStream(mTempFilePath, false));
					}
				} else {
					continue;
				}
				// For example, with 10000 bytes saved and full 8192-byte reads, the first chunk
				// ends at 8192 and is skipped; the second ends at 16384, so off is 10000 - 8192 =
				// 1808 and 6384 bytes are written.
				int off = (int)Math.max(0, mTempFileSize - (mCurIOSize - len));
				bos.write(data, off, len - off);
				bos.flush();
				bos.close();
				bos = null;
				
				// The stream is flushed and closed after every chunk, so the saved count moves
				// only after the bytes are written out.
				mTempFileSize = mCurIOSize;
				publishProgress(mTempFileSize, mFileSize);
			}
			
			// A path containing sdcard with no external storage yields -1; otherwise the whole
			// response was read and the code is 0.
			if (sdExist) {
				ret = true;
		        mResult.stateCode = 0;
			} else {
				ret = false;
		        mResult.stateCode = -1;
			}

		} catch (FileNotFoundException e) {
			LogUtil.d(TAG, e.toString());
		} catch (IOException e) {
			LogUtil.d(TAG, e.toString());
		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					LogUtil.d(TAG, e.toString());
				}
			}
		}
		
		return ret;
	}
}
