/*
 * Orders Drive files by title, ascending, using case-sensitive String.compareTo; a null title
 * throws.
 */
package kr.dravevel.moleskinenote.drive;

import com.google.api.services.drive.model.File;

import java.util.Comparator;

public class FileTitleAscCompare implements Comparator<File> {
	@Override
	public int compare(File lhs, File rhs) {
		return lhs.getTitle().compareTo(rhs.getTitle());
	}
}
