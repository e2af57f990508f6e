/*
 * Page record with public metadata and a directly exposed stroke list that the add, remove and
 * flush methods change in place. Like notebooks, pages are equal and hash alike only by _id,
 * whatever strokes they hold.
 */
package kr.dravevel.moleskinenote.model;

import java.util.ArrayList;

public final class NNPage {
	public long _id;
	public long notebook_id;
	public int notebook_type;
	public int page_number;
	public long date_created;
	public long date_modified;
	public long date_copy;
	public String evernote_guid;
	public String evernote_hashtag;
	public long evernote_sync_date;

	public String onenote_id;
	public long onenote_sync_date;

	public ArrayList<NNStroke> strokes;

	public NNPage(long id) {
		this._id = id;
		// The list is presized to 1000 entries so that adding strokes seldom causes it to grow.
		this.strokes = new ArrayList<NNStroke>(1000);
	}

	public NNPage() {
		this._id = -1;
		this.strokes = new ArrayList<NNStroke>(1000);
	}

	public boolean isEmpty() {
		return strokes.isEmpty();
	}

	public ArrayList<NNStroke> getStrokes() {
		return strokes;
	}

	public void addStroke(NNStroke s) {
		this.strokes.add(s);
	}

	/**
	 * Appends in the given order and does not check for duplicates.
	 */
	public void addStrokes(ArrayList<NNStroke> list) {
		this.strokes.addAll(list);
	}

	public void flush() {
		this.strokes.clear();
	}

	public void removeStroke(NNStroke s) {
		// Removes every match, not only the first one. NNStroke does not override equals, so a
		// match means the same instance.
		for (int i = 0; i < strokes.size(); i++) {
			if (s.equals(strokes.get(i))) {
				strokes.remove(i);
				// Steps back so that the element shifted into slot i is checked too; without this,
				// adjacent duplicates would survive.
				i--;
			}
		}
	}

	@Override
	public boolean equals(Object o) {
		if (o == null)
			return false;

		if (o == this)
			return true;

		if (o instanceof NNPage == false)
			return false;

		NNPage target = (NNPage) o;

		if (target._id == this._id)
			return true;
		else
			return false;
	}

	@Override
	public int hashCode() {
		int hash = 5;
		// Same truncating scheme as NNNotebook: the long id is cast to an int and then multiplied
		// by 5.
		hash *= (int) this._id;
		return hash;
	}

}
