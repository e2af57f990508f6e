package kr.dravevel.moleskinenote.weather;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the weather server's answer for one place:
 * {"weather":[{"id":800,"icon":"01d",...}],"main":{"temp":293.15,...},...}.
 */
public class JSONWeatherParser {

	public static Weather getWeather(String data) throws JSONException {
		Weather weather = new Weather();
		JSONObject root = new JSONObject(data);

		JSONArray conditions = root.getJSONArray("weather");
		if (conditions.length() > 0) {
			JSONObject condition = conditions.getJSONObject(0);
			weather.currentCondition.setWeatherId(condition.getInt("id"));
			weather.currentCondition.setIcon(condition.optString("icon", ""));
		}

		JSONObject main = root.getJSONObject("main");
		weather.temperature.setTemp((float) main.getDouble("temp"));
		return weather;
	}
}
