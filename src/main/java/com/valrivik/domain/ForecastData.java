package com.valrivik.domain;

/**
 * Reply shape of a weather lookup. It has reason and error_code at the top instead of status and
 * msg, with the temperature, info and image under result.data.realtime.weather.
 */
public class ForecastData {
    public String reason;
    public int error_code;
    public Result result = new Result();

    public static class Result {
        public WeatherData data = new WeatherData();
    }

    public static class WeatherData {
        public Realtime realtime = new Realtime();
        public Life life = new Life();
    }

    public static class Realtime {
        public Weather weather = new Weather();
    }

    public static class Weather {
        public String temperature = "";
        public String info = "";
        public String img = "";
    }

    public static class Life {
        public LifeInfo info = new LifeInfo();
    }

    public static class LifeInfo {
        /**
         * Both start as empty arrays, so on an object not filled in, length is 0 rather than a
         * null dereference.
         */
        public String[] chuanyi = new String[0];
        public String[] xiche = new String[0];
    }
}
