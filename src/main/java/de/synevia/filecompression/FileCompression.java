/*
 * Packs files into a ZIP archive and unpacks a ZIP archive into a folder, reporting the result
 * through a ZIPListener callback. zip streams each source file into one entry named by the last
 * segment of its path. unzip walks the entries, skips any that would resolve outside the
 * destination, creates folders, writes files and sorts entry names into a csv list and an other
 * list. Both methods call the listener from a finally block, so the callback also runs after a
 * failure once the archive stream exists.
 */
package de.synevia.filecompression;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class FileCompression {
	/**
	 * Chunk size for reading each source file and for its buffered stream.
	 */
	private static final int BUFFER_SIZE = 1024;

	public interface ZIPListener {
		public void onZipFinished(String path);

		public void onUnzipFinished(ArrayList<String> csvList,
				ArrayList<String> otherList, String destinationPath);
	}

	public static void zip(String[] filePaths, String sourcePath,
			String destFileName, ZIPListener listener) throws IOException {
		// Paths are joined by plain concatenation, so any separator between folder and name must
		// already end sourcePath, e.g. "/sdcard/app/" + "out.zip".
		ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
				new FileOutputStream(sourcePath + destFileName)));
		try {
			byte[] data = new byte[BUFFER_SIZE];
			for (int i = 0; i < filePaths.length; i++) {
				FileInputStream fi = new FileInputStream(sourcePath
						+ filePaths[i]);
				BufferedInputStream origin = new BufferedInputStream(fi,
						BUFFER_SIZE);
				try {
					// Only the text after the last "/" names the entry, so "logs/a.csv" is stored
					// as "a.csv". Two inputs with the same last segment give a duplicate entry,
					// which ZipOutputStream rejects with a ZipException.
					String fileName = filePaths[i].substring(filePaths[i]
							.lastIndexOf("/") + 1);
					ZipEntry entry = new ZipEntry(fileName);
					out.putNextEntry(entry);
					int count;

					while ((count = origin.read(data, 0, BUFFER_SIZE)) != -1) {
						out.write(data, 0, count);
					}
				} finally {
					origin.close();
				}
			}
		} finally {
			out.close();
			listener.onZipFinished(sourcePath + destFileName);
		}
	}

	public static void unzip(String fileName, String destinationPathParam,
			ZIPListener listener) throws IOException {
		ArrayList<String> csvList = new ArrayList<String>();
		ArrayList<String> otherList = new ArrayList<String>();

		FileOutputStream fos;
		ZipInputStream zis;
		ZipEntry ze;
		try {
			File dir = new File(destinationPathParam);
			if (!dir.isDirectory()) {
				dir.mkdirs();
			}
			zis = new ZipInputStream(new FileInputStream(destinationPathParam
					+ "/" + fileName));
		} catch (Exception e) {
			Log.e("ZIP", "Unzip exception", e);
			// Only failures in creating the folder or opening the archive reach the caller; later
			// errors are caught below.
			throw e;
		}
		try {
			try {
				// The parent of destinationPathParam + "x" is the folder that entry paths really
				// land in: "/data/out/" gives "/data/out", while "/data/out" gives "/data".
				File entryBase = new File(destinationPathParam + "x")
						.getAbsoluteFile().getParentFile();
				while (   (ze = zis.getNextEntry()) != null) {
					String path = destinationPathParam+ ze.getName();
					if (!isInsideDirectory(entryBase, new File(path))) {
						Log.w("ZIP", "Skipping entry outside destination: "
								+ ze.getName());
						zis.closeEntry();
						continue;
					}
					// Directory entries and the folders above each file are created, not written.
					if (ze.isDirectory()) {
						new File(path).mkdirs();
						zis.closeEntry();
						continue;
					}
					new File(path).getParentFile().mkdirs();
					fos = new FileOutputStream(path, false);

					try {
						int ch = zis.read();
						while (ch != -1) {
							fos.write(ch);
							ch = zis.read();
						}
						zis.closeEntry();
					} finally {
						// Only the part between the first and second dot is tested: "report.csv"
						// goes to csvList, "a.b.csv" to otherList. The name is recorded even when
						// copying the entry failed, because this runs in finally.
						String[] nameParts = ze.getName().split("\\.");
						if(nameParts.length > 1 && nameParts[1].equals("csv")){
							csvList.add(ze.getName());
						}else
							otherList.add(ze.getName());
						fos.close();
					}
				}
			} finally {
				zis.close();
				// Runs even after an error, passing the names collected so far.
				listener.onUnzipFinished(csvList,otherList,destinationPathParam);
			}
		} catch (Exception e) {
			Log.e("ZIP", "Unzip exception", e);
		}
	}

	private static boolean isInsideDirectory(File base, File file)
			throws IOException {
		// Canonical paths resolve ".." and symbolic links. The added separator stops
		// "/data/out2/f" from matching the base "/data/out".
		String basePath = base.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath += File.separator;
		}
		return filePath.startsWith(basePath);
	}
}
