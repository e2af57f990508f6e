/*
 * Groups offline pen strokes into runs written on calendar symbols, recognizes each run's
 * handwriting, and adds the text as a calendar entry dated from the symbol. The constructor copies
 * the strokes, and doInBackground does all the work in two passes. The first pass sorts by start
 * time and splits the strokes into runs, closing a run on a time gap, a change of symbol or a
 * stroke off any calendar symbol. The second pass recognizes each run, reads a date from its
 * symbol parameter, and hands the entry to Google or Outlook depending on preferences.
 */
package kr.dravevel.moleskinenote.offline;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import kr.dravevel.moleskinenote.calendar.QuickAddControl;
import kr.dravevel.moleskinenote.hwr.HwrCtrl;
import kr.dravevel.moleskinenote.hwr.HwrResult;
import kr.dravevel.moleskinenote.util.PrefHelper;
import kr.dravevel.sdk.ink.structure.Stroke;
import kr.dravevel.sdk.metadata.MetadataCtrl;
import kr.dravevel.sdk.metadata.structure.Symbol;
import kr.dravevel.sdk.util.NLog;

public class OfflineCalendarAsync extends AsyncTask<Void, Void, Void>// AsyncTask <파라미터,진행률표시,작업결과>
{
	private ArrayList<Stroke> mOriginalArrayList = new ArrayList<Stroke>();
	/**
	 * Parallel to mCalendarStringArrayList: entry i of each list is one run and the symbol
	 * parameter it was written on, so every add here must be paired with an add there.
	 */
	private ArrayList<ArrayList<Stroke>> mCalendarArrayList = new ArrayList<ArrayList<Stroke>>();
	private ArrayList<String> mCalendarStringArrayList = new ArrayList<String>();

	/**
	 * Buffer for the run being built; it is cloned into mCalendarArrayList and then cleared
	 * whenever a run is closed.
	 */
	private ArrayList<Stroke> mStrokeArrayList = new ArrayList<Stroke>();

	private Context mContext;

	class Ascending implements Comparator<Stroke>
	{
		@Override
		public int compare(Stroke stroke1, Stroke stroke2)
		{
			// Orders by start timestamp, earliest first; Collections.sort is stable, so strokes
			// with equal starts keep their input order.
			return (Long.valueOf(stroke1.timeStampStart).compareTo(Long.valueOf(stroke2.timeStampStart)));
		}
	}

	public OfflineCalendarAsync(ArrayList<Stroke> strokeArrayList, Context c)
	{
		// Copies the input so that sorting never reorders the caller's list.
		mOriginalArrayList.addAll(strokeArrayList);
		mContext = c;
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... params)
	{
		Ascending ascending = new Ascending();
		// Grouping compares each stroke with the one before it, so strokes must be in time order
		// first.
		Collections.sort(mOriginalArrayList, ascending);

		// offline 파일정렬(시간순)

		String calendarSymbolPara = "";
		// Keeps the previous symbol's parameter, so a run closed because the symbol changed is
		// labelled with its own symbol, not the new one.
		String prevCalendarSymbolPara = "";
		long lastTimeStampEnd = 0;
		for (int i = 0; i < mOriginalArrayList.size(); i++)
		{
			Stroke stroke = mOriginalArrayList.get(i);

			boolean calendarStroke = false;
			boolean calendarParaChanged = false;

			Symbol[] result = null;
			int noteType = MetadataCtrl.getInstance().getKind(stroke.noteId);
			if (noteType == 2)
			{
				float left = MetadataCtrl.getInstance().getNoteOffsetLeft(stroke.noteId);
				float top = MetadataCtrl.getInstance().getNoteOffsetTop(stroke.noteId);

				// Only the stroke's first dot decides which symbol it belongs to; for this note
				// kind the note's offsets are added first.
				result = MetadataCtrl.getInstance().findApplicableSymbols(stroke.noteId, stroke.pageId,
						stroke.get(0).getX() + left, stroke.get(0).getY() + top);
			}
			else
			{
				result = MetadataCtrl.getInstance().findApplicableSymbols(stroke.noteId, stroke.pageId,
						stroke.get(0).getX(), stroke.get(0).getY());
			}

			if (result != null && result.length > 0
					&& (result[0].getParam().startsWith("ms_") || result[0].getParam().startsWith("ws_")))
			{
				// Calendar market stroke인 경우
				calendarStroke = true;

				// The parameter survives strokes off any symbol, so coming back to the same symbol
				// afterwards does not count as a change.
				if (!calendarSymbolPara.equals(result[0].getParam()))
				{
					calendarParaChanged = true;
					prevCalendarSymbolPara = calendarSymbolPara;
					calendarSymbolPara = result[0].getParam();
				}
			}

			// A zero end time means there is no earlier stroke yet. For example, an end of 10000
			// and a next start of 15001 give a gap of 5001, which closes the run.
			if (lastTimeStampEnd != 0 && Math.abs(lastTimeStampEnd - stroke.timeStampStart) > 5000 && mStrokeArrayList.size() > 0)
			{
				// 이전 stroke와 5초 넘게 떨어진 경우 지금까지의 stroke를 insert (symbol이 바뀌었으면 이전 symbolPara를 사용)
				mCalendarArrayList.add((ArrayList<Stroke>) mStrokeArrayList.clone());
				if (calendarParaChanged) mCalendarStringArrayList.add(prevCalendarSymbolPara);
				else mCalendarStringArrayList.add(calendarSymbolPara);
				mStrokeArrayList.clear();
			}

			if (calendarStroke)
			{
				// This cannot flush twice, because a gap flush above has already emptied the
				// buffer.
				if (calendarParaChanged && mStrokeArrayList.size() > 0)
				{
					// 연이어 다른 symbol(calendar market)이 사용된 경우
					mCalendarArrayList.add((ArrayList<Stroke>) mStrokeArrayList.clone());
					mCalendarStringArrayList.add(prevCalendarSymbolPara);
					mStrokeArrayList.clear();
				}

				mStrokeArrayList.add(stroke);
			}
			else
			{
				// Calendar market stroke가 아닌 경우
				if (mStrokeArrayList.size() > 0)
				{
					// A stroke off any symbol ends the current run and is itself dropped.
					mCalendarArrayList.add((ArrayList<Stroke>) mStrokeArrayList.clone());
					if (calendarParaChanged) mCalendarStringArrayList.add(prevCalendarSymbolPara);
					else mCalendarStringArrayList.add(calendarSymbolPara);
					mStrokeArrayList.clear();
				}
			}
			lastTimeStampEnd = stroke.timeStampEnd;
		}

		if (mStrokeArrayList.size() > 0)
		{
			mCalendarArrayList.add((ArrayList<Stroke>) mStrokeArrayList.clone());
			// Every stroke left in the buffer shares the current parameter, since any change would
			// have flushed the buffer.
			mCalendarStringArrayList.add(calendarSymbolPara);
			mStrokeArrayList.clear();
		}

		for (int i = 0; i < mCalendarArrayList.size(); i++)
		{
			ArrayList<Stroke> calendarTempStrokeArrayList = mCalendarArrayList.get(i);
			String symbolPara = mCalendarStringArrayList.get(i);
			NLog.d("OfflineCalendarAsync symbolPara=" + symbolPara);


			// offline hwr제공
			HwrResult hwrResult = null;
			try
			{
				// If recognition fails or returns nothing, that run is skipped and no entry is
				// made.
				hwrResult = HwrCtrl.getInstance().analyzeSync(mContext, calendarTempStrokeArrayList);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			if (hwrResult == null)
			{
				continue;
			}

			String calendarText = hwrResult.getResultPlainText();

			NLog.d("OfflineCalendarAsync calendarText=" + calendarText + "symbolPara=" + symbolPara);

			if (calendarText.length() > 0 && symbolPara.length() > 0)
			{
				// "ms_p_" and "ms_n_" are stripped before "ms_"; otherwise a leftover "p_" or "n_"
				// would shift the digits. The first six remaining characters are read as YYMMDD,
				// and a shorter remainder makes substring throw.
				symbolPara = symbolPara.replace("ms_p_", "");
				symbolPara = symbolPara.replace("ms_n_", "");
				symbolPara = symbolPara.replace("ms_", "");
				symbolPara = symbolPara.replace("ws_", "");

				String year = "20" + symbolPara.substring(0, 2);
				String month = symbolPara.substring(2, 4);
				String day = symbolPara.substring(4, 6);

				String outlookText = calendarText;
				calendarText = calendarText + " " + year + "/" + month + "/" + day;

				// The Google preference wins; Outlook is used only when Google is off, and with
				// neither set nothing is added.
				if (PrefHelper.getInstance(mContext).getUseGoogleCalendar())
				{
					QuickAddControl.getInstance(mContext).calenderQuickAdd(outlookText, year, month, day);
				}
				else if (PrefHelper.getInstance(mContext).getUseOutlookCalendar())
				{
					// Outlook Calendar 노트등록시
					Intent intent = new Intent("kr.dravevel.moleskinenote.broadcast.action.outlook_calendar");
					intent.putExtra("kr.dravevel.moleskinenote.broadcast.extra.outlook_text", outlookText);
					intent.putExtra("kr.dravevel.moleskinenote.broadcast.extra.outlook_year", year);
					intent.putExtra("kr.dravevel.moleskinenote.broadcast.extra.outlook_month", month);
					intent.putExtra("kr.dravevel.moleskinenote.broadcast.extra.outlook_day", day);
					// The Outlook path only broadcasts the text and the date parts as strings;
					// whatever receives the broadcast does the adding.
					mContext.sendBroadcast(intent);
				}
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result)
	{
		super.onPostExecute(result);
	}
}
