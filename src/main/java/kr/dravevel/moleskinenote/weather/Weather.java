package kr.dravevel.moleskinenote.weather;

/**
 * The current weather at one place, as far as the app shows it: the condition and the
 * temperature.
 */
public class Weather {

	public CurrentCondition currentCondition = new CurrentCondition();
	public Temperature temperature = new Temperature();

	public static class CurrentCondition {
		private int weatherId;
		private String icon;

		/**
		 * The condition code: 2xx thunderstorm, 3xx drizzle, 5xx rain, 6xx snow, 7xx mist and the
		 * like, 800 clear sky, 80x clouds, 9xx extreme.
		 */
		public int getWeatherId() {
			return weatherId;
		}

		public void setWeatherId(int weatherId) {
			this.weatherId = weatherId;
		}

		/**
		 * The icon code, two digits for the condition and a letter for day or night, e.g. "01d".
		 */
		public String getIcon() {
			return icon;
		}

		public void setIcon(String icon) {
			this.icon = icon;
		}
	}

	public static class Temperature {
		private float temp;

		/**
		 * In kelvin.
		 */
		public float getTemp() {
			return temp;
		}

		public void setTemp(float temp) {
			this.temp = temp;
		}
	}
}
