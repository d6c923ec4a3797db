/*
 * Bundles one current reading with the hourly and daily lists that come from a full forecast.
 */
package com.melmenia.primarypremium.weather.model

class AllWeather(var current: CurrentWeather, var hourly: ArrayList<HourlyWeather>, var daily: ArrayList<DailyWeather>)
