package kr.dravevel.moleskinenote.dialog.colorpicker;

/**
 * The HSV colour picker's callback: the colour wheel (hue and saturation) and the value slider
 * (brightness) report the colour picked through OnColorSelectedListener.
 */
public class HSVColorPickerDialog {

	public interface OnColorSelectedListener {
		void colorSelected(Integer color);
	}
}
