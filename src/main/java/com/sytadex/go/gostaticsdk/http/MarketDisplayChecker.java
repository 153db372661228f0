package com.sytadex.go.gostaticsdk.http;

import android.content.Context;

import com.sytadex.go.gostaticsdk.model.StatisticsEntry;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.json.JSONObject;

public final class MarketDisplayChecker extends HttpTask {
    public MarketDisplayChecker(Context context) {
        super(context);
    }

    @Override
    public final void send(StatisticsEntry statisticsEntry) {
        if (this.connection != null) {
            try {
                this.connection.connect();
                if (this.connection.getResponseCode() == 200) {
                    BufferedReader bufferedReader = null;
                    try {
                        bufferedReader = new BufferedReader(new InputStreamReader(this.connection.getInputStream()));
                        String readLine = bufferedReader.readLine();
                        if (readLine != null) {
                            // optInt gives 0 when the key is missing or not numeric, and that 0 is
                            // still stored.
                            int displayMarket = new JSONObject(readLine).optInt("is_display_market");
                            context.getSharedPreferences("is_display_market", Context.MODE_PRIVATE).edit().putInt("is_display_market", displayMarket).commit();
                        }
                    } catch (Exception e) {
                        if (bufferedReader == null) {
                            statisticsEntry.state = 3;
                            return;
                        }
                    } catch (Throwable throwable) {
                        if (bufferedReader != null) {
                            bufferedReader.close();
                        }
                        throw throwable;
                    }
                    bufferedReader.close();
                }
                statisticsEntry.state = 3;
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        statisticsEntry.state = 2;
    }
}
