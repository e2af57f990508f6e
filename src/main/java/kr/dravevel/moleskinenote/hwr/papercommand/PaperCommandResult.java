/*
 * Mutable holder for one recognized command, plus fixed command words and the two prefix markers
 * they can follow.
 */
package kr.dravevel.moleskinenote.hwr.papercommand;

public class PaperCommandResult {
	
	public static final String PAPER_COMMAND_WORD_EVERNOTE = "en";
	public static final String PAPER_COMMAND_WORD_ONENOTE = "on";
	public static final String PAPER_COMMAND_WORD_ADOBE = "cc";
	public static final String PAPER_COMMAND_WORD_GOOGLE = "google";

	public static final String PAPER_COMMAND_HASH = "#";
	public static final String PAPER_COMMAND_AT = "@";

	/**
	 * The strings start empty rather than null, so callers can compare them without a null check
	 * before they are filled.
	 */
	public String source = "";

	public String paperCommand = "";
	public String paperCommandWord = "";
	/**
	 * Starts at -1 until a caller assigns a position.
	 */
	public int paperCommandIndex = -1;

}
