/*
 * Notebook record made of public metadata fields and an owned list of pages. Identity rests only
 * on _id, so equality and hashing ignore every other field.
 */
package kr.dravevel.moleskinenote.model;

import java.util.ArrayList;

public final class NNNotebook {
	public long _id;
	public int type;

	public long date_created;
	public long date_modified;
	public long date_archived;
	public String cover;
	public int page_count;
	public String name;
	public int tag_count;
	public String evernote_guid;
	public String onenote_id;
	public long evernote_sync_date;
	public long onenote_sync_date;
	public boolean isSealActivated = false;
	private ArrayList<NNPage> pages;

	public NNNotebook(int id) {
		this._id = id;
		this.pages = new ArrayList<NNPage>();
	}

	/**
	 * Uses -1 as the unsaved id, so any two notebooks built this way are equal to each other.
	 */
	public NNNotebook() {
		this._id = -1;
		this.pages = new ArrayList<NNPage>();
	}

	public long getId() {
		return _id;
	}

	/**
	 * Returns the internal list itself, so changes a caller makes to it change this notebook.
	 */
	public ArrayList<NNPage> getPages() {
		return pages;
	}

	@Override
	public boolean equals(Object o) {
		if (o == null)
			return false;

		if (o == this)
			return true;

		if (o instanceof NNNotebook == false)
			return false;

		NNNotebook target = (NNNotebook) o;

		if (target.getId() == this._id)
			return true;
		else
			return false;
	}

	@Override
	public int hashCode() {
		int hash = 5;
		// The long id is truncated to an int before the multiply: id 7 gives 35, id -1 gives -5,
		// and id 0 gives 0.
		hash *= (int) this._id;
		return hash;
	}

}
