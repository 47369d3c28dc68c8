/*
 * Plain mutable holder for one weather reading: three long time values, a location and country
 * code, four weather description strings and three temperatures. Each field is read and written
 * through its own getter and setter, with no checks or conversion. There is no equals, so two
 * readings compare by identity only.
 */
package com.dravovia.app.tv.launcher.model;

/**
 * The current weather of a city, as the weather sync stores it.
 */
public class Weather {
    /**
     * Stored exactly as passed to the setter; this class applies no unit or time-zone conversion
     * to any of the three longs.
     */
    private long timestamp;
    private long sunrise;
    private long sunset;
    private String location;
    private String countryCode;
    /**
     * Kept as a String, so comparing ids is textual, not numeric.
     */
    private String weatherId;
    private String weatherMain;
    private String weatherDesc;
    private String weatherIcon;
    /**
     * The temperatures default to 0.0 and the strings to null, so a reading that was never filled
     * in cannot be told apart from a real 0.0 temperature.
     */
    private double temp;
    private double tempMin;
    private double tempMax;

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getSunrise() {
        return sunrise;
    }

    public void setSunrise(long sunrise) {
        this.sunrise = sunrise;
    }

    public long getSunset() {
        return sunset;
    }

    public void setSunset(long sunset) {
        this.sunset = sunset;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getWeatherId() {
        return weatherId;
    }

    public void setWeatherId(String weatherId) {
        this.weatherId = weatherId;
    }

    public String getWeatherMain() {
        return weatherMain;
    }

    public void setWeatherMain(String weatherMain) {
        this.weatherMain = weatherMain;
    }

    public String getWeatherDesc() {
        return weatherDesc;
    }

    public void setWeatherDesc(String weatherDesc) {
        this.weatherDesc = weatherDesc;
    }

    public String getWeatherIcon() {
        return weatherIcon;
    }

    public void setWeatherIcon(String weatherIcon) {
        this.weatherIcon = weatherIcon;
    }

    public double getTemp() {
        return temp;
    }

    public void setTemp(double temp) {
        this.temp = temp;
    }

    public double getTempMin() {
        return tempMin;
    }

    public void setTempMin(double tempMin) {
        this.tempMin = tempMin;
    }

    public double getTempMax() {
        return tempMax;
    }

    public void setTempMax(double tempMax) {
        this.tempMax = tempMax;
    }


}
