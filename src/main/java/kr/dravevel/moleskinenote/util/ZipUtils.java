package kr.dravevel.moleskinenote.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Zips a folder's contents into one archive and unpacks such an archive again. Entry names are
 * relative to the folder, so unzipping into a folder of the same name gives back the same tree.
 */
public class ZipUtils {

	private static final int BUFFER_SIZE = 8192;

	/**
	 * Writes everything under dirPath into the archive zipPath (replaced if it exists).
	 *
	 * @return the archive file
	 */
	public static File zip(String dirPath, String zipPath) throws IOException {
		File dir = new File(dirPath);
		File zipFile = new File(zipPath);
		if (zipFile.exists()) {
			zipFile.delete();
		}
		ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile), BUFFER_SIZE));
		try {
			addToZip(zos, dir, "");
		} finally {
			zos.close();
		}
		return zipFile;
	}

	private static void addToZip(ZipOutputStream zos, File dir, String prefix) throws IOException {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		byte[] buffer = new byte[BUFFER_SIZE];
		for (File f : files) {
			String name = prefix + f.getName();
			if (f.isDirectory()) {
				zos.putNextEntry(new ZipEntry(name + "/"));
				zos.closeEntry();
				addToZip(zos, f, name + "/");
			} else {
				zos.putNextEntry(new ZipEntry(name));
				InputStream in = new BufferedInputStream(new FileInputStream(f), BUFFER_SIZE);
				try {
					int read;
					while ((read = in.read(buffer)) != -1) {
						zos.write(buffer, 0, read);
					}
				} finally {
					in.close();
				}
				zos.closeEntry();
			}
		}
	}

	/**
	 * Unpacks the archive zipPath into destPath, creating it. Entries that would land outside
	 * destPath are skipped.
	 *
	 * @return the destination folder, or null when the archive doesn't exist
	 */
	public static File unzip(String zipPath, String destPath) throws IOException {
		File zipFile = new File(zipPath);
		if (!zipFile.isFile()) {
			return null;
		}
		File dest = new File(destPath);
		if (!dest.isDirectory()) {
			dest.mkdirs();
		}
		String canonicalDest = dest.getCanonicalPath() + File.separator;
		byte[] buffer = new byte[BUFFER_SIZE];
		ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile), BUFFER_SIZE));
		try {
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				File target = new File(dest, entry.getName());
				if (!target.getCanonicalPath().startsWith(canonicalDest)) {
					continue;
				}
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				File parent = target.getParentFile();
				if (parent != null && !parent.isDirectory()) {
					parent.mkdirs();
				}
				OutputStream out = new BufferedOutputStream(new FileOutputStream(target), BUFFER_SIZE);
				try {
					int read;
					while ((read = zis.read(buffer)) != -1) {
						out.write(buffer, 0, read);
					}
				} finally {
					out.close();
				}
				zis.closeEntry();
			}
		} finally {
			zis.close();
		}
		return dest;
	}
}
