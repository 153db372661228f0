package com.sytadex.go.gostaticsdk.http;

import android.content.Context;

import com.evrotia.goscreenlock.theme.living.getjar.Base64Codec;
import com.evrotia.goscreenlock.theme.living.getjar.XorCipher;
import com.evrotia.goscreenlock.theme.living.getjar.util.Logger;
import com.sytadex.go.gostaticsdk.model.StatisticsEntry;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public final class StatisticsSender extends HttpTask {
    public StatisticsSender(Context context) {
        super(context);
    }

    /**
     * Sends content over the prepared connection. Null content counts as done and nothing is sent.
     * A 200 response means done; any other status or an exception means failed.
     */
    @Override
    public final void send(StatisticsEntry statisticsEntry) {
        // state: 1 sending, 2 failed, 3 done
        statisticsEntry.state = 1;
        if (statisticsEntry.content != null) {
            DataOutputStream dataOutputStream;
            String body = statisticsEntry.content;
            Logger.log("StatisticsManager", body);
            try {
                // the priority bits select how the body is transformed before upload
                if ((statisticsEntry.priority & 1) != 0 && (statisticsEntry.priority & 2) != 0) {
                    // With both bits set, Base64Codec.encode runs first, then the URL-encode and encrypt
                    // step used for bit 2 alone.
                    body = XorCipher.encrypt(URLEncoder.encode(Base64Codec.encode(body.getBytes()), "UTF-8"), "ENCRYPTION_KEY_PLACEHOLDER");
                } else if ((statisticsEntry.priority & 1) != 0) {
                    body = Base64Codec.encode(body.getBytes());
                } else if ((statisticsEntry.priority & 2) != 0) {
                    body = XorCipher.encrypt(URLEncoder.encode(body, "UTF-8"), "ENCRYPTION_KEY_PLACEHOLDER");
                }
                // A null body skips the write, but the response code is still checked.
                if (body != null) {
                    dataOutputStream = new DataOutputStream(this.connection.getOutputStream());
                    // writeBytes keeps only the low byte of each char, so body must be single-byte
                    // text at this point.
                    dataOutputStream.writeBytes(body);
                    dataOutputStream.flush();
                    dataOutputStream.close();
                }
                if (this.connection.getResponseCode() == 200) {
                    statisticsEntry.state = 3;
                    // Only type 19 reads the response: the first line is parsed as JSON and its
                    // control_status is stored in preferences.
                    if (statisticsEntry.type == 19) {
                        BufferedReader bufferedReader = null;
                        try {
                            bufferedReader = new BufferedReader(new InputStreamReader(this.connection.getInputStream()));
                            String readLine = bufferedReader.readLine();
                            if (readLine != null) {
                                String controlStatus = new JSONObject(readLine).optString("control_status");
                                context.getSharedPreferences("com.go.prettify", Context.MODE_PRIVATE).edit().putString("control_status", controlStatus).commit();
                            }
                        } catch (Exception e) {
                            if (bufferedReader == null) {
                                return;
                            }
                        } catch (Throwable throwable) {
                            if (bufferedReader != null) {
                                bufferedReader.close();
                            }
                            throw throwable;
                        }
                        bufferedReader.close();
                        return;
                    }
                    return;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached on a non-200 response and on any caught exception.
            statisticsEntry.state = 2;
            return;
        }
        statisticsEntry.state = 3;
    }

}
