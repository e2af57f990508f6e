package kr.dravevel.moleskinenote.audio;

import android.content.ContentResolver;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import kr.dravevel.moleskinenote.model.NNStroke;
import kr.dravevel.moleskinenote.provider.NoteStore;
import kr.dravevel.moleskinenote.renderer.util.PageSizeProvider;

/**
 * Voice memo helpers: the recordings of a page, the stroke under a touch in the replay view, and
 * the byte order of raw PCM samples.
 */
public class AudioUtil {

	/**
	 * How far from a stroke's dots, in view pixels, a touch still picks that stroke.
	 */
	private static final float TOUCH_SLOP = 30f;

	/**
	 * Swaps the two bytes of each 16-bit sample among the first size bytes, turning big-endian
	 * samples into the little-endian ones a WAV file holds. A last odd byte is left as it is.
	 */
	public static void byteRotate(byte[] buffer, int size) {
		for (int i = 0; i + 1 < size; i += 2) {
			byte b = buffer[i];
			buffer[i] = buffer[i + 1];
			buffer[i + 1] = b;
		}
	}

	/**
	 * The voice memos linked to the page, oldest first.
	 */
	public static ArrayList<AudioFile> getAudioFileList(ContentResolver res, long pageDbId) {
		ArrayList<AudioFile> list = new ArrayList<AudioFile>();
		Cursor c = null;
		try {
			c = res.query(NoteStore.VoiceMemos.getContentUri(), null, NoteStore.VoiceMemos.PAGE_ID + "=?",
					new String[] { String.valueOf(pageDbId) }, NoteStore.VoiceMemos._ID + " ASC");
			if (c != null) {
				final int idCol = c.getColumnIndexOrThrow(NoteStore.VoiceMemos._ID);
				final int pathCol = c.getColumnIndexOrThrow(NoteStore.VoiceMemos.PATH);
				while (c.moveToNext()) {
					list.add(new AudioFile(c.getLong(idCol), c.getString(pathCol), pageDbId));
				}
			}
		} finally {
			if (c != null) c.close();
		}
		return list;
	}

	/**
	 * The stroke of that page nearest to the touch (x, y) in a view of the given size, or null when
	 * none passes within TOUCH_SLOP. The page is fitted into the view and centred in it, as the
	 * replay view draws it.
	 */
	public static NNStroke getStrokeWithXY(int x, int y, List<NNStroke> strokes, int noteType, int pageNumber,
			int viewHeight, int viewWidth) {
		PageSizeProvider sizes = PageSizeProvider.getInstance();
		float paperWidth = sizes.getWidth(noteType, pageNumber);
		float paperHeight = sizes.getHeight(noteType, pageNumber);
		if (paperWidth <= 0 || paperHeight <= 0 || viewWidth <= 0 || viewHeight <= 0) {
			return null;
		}
		float scale = Math.min(viewWidth / paperWidth, viewHeight / paperHeight);
		float left = (viewWidth - (int) (scale * paperWidth)) / 2;
		float top = (viewHeight - (int) (scale * paperHeight)) / 2;
		// touch point in paper coordinates, which start at the page's dx, dy
		float px = (x - left) / scale + sizes.getDx(noteType, pageNumber);
		float py = (y - top) / scale + sizes.getDy(noteType, pageNumber);
		float slop = TOUCH_SLOP / scale;

		NNStroke nearest = null;
		float best = slop * slop;
		for (NNStroke stroke : strokes) {
			if (stroke.notebook_type != noteType || stroke.page_number != pageNumber) {
				continue;
			}
			for (int i = 0; i < stroke.dot_count; i++) {
				float ddx = stroke.mX[i] - px;
				float ddy = stroke.mY[i] - py;
				float d = ddx * ddx + ddy * ddy;
				if (d <= best) {
					best = d;
					nearest = stroke;
				}
			}
		}
		return nearest;
	}
}
