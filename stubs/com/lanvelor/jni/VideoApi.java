// Stand-in for com.lanvelor.jni.VideoApi, the service's native client: it speaks HTTP to
// http://<ErrorMessages.currentHost>/api/... (the server stand-in) and maps the answers with Gson
// into the models. Its calls block: callers run them off the main thread.
package com.lanvelor.jni;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.lanvelor.model.DramaResp;
import com.lanvelor.model.UserResp;
import com.lanvelor.model.VideoInfo;
import com.lanvelor.model.VodCateInfo;
import com.lanvelor.model.VodHpRecmdResp;
import com.solvetia.ai.iplay.util.DeviceInfo;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class VideoApi {

    private final Gson gson = new Gson();
    private volatile String token = "";

    /** 0 when the current host answers, 101 (no network communication) when it cannot be reached. */
    public int init(String hostJson, String appId) {
        return call("/", null) == null ? ErrorMessages.ErrorCodes.noNetworkCommunication : 0;
    }

    /** Logs in the account bound to this device. */
    public UserResp autoLogin() {
        return session(call("/api/autologin?device=" + enc(DeviceInfo.getDeviceId()), null));
    }

    public UserResp login(String name, String passwd) {
        return session(call("/api/login?name=" + enc(name) + "&pwd=" + enc(passwd)
                + "&device=" + enc(DeviceInfo.getDeviceId()), null));
    }

    /** The logged-in account's state now. */
    public UserResp a() {
        return gson.fromJson(orFailure(call("/api/state?token=" + token, null), "ret_code"), UserResp.class);
    }

    public int quit() {
        String answer = orFailure(call("/api/quit?token=" + token, null), "ret_code");
        token = "";
        return JsonParser.parseString(answer).getAsJsonObject().get("ret_code").getAsInt();
    }

    /** The account's live categories and channels: {ret_code, cates: [...], channels: {cateid: [...]}}. */
    public String fetchData() {
        return call("/api/live?token=" + token, null);
    }

    public VodHpRecmdResp requestHomeRecommend() {
        return gson.fromJson(call("/api/vod/home?token=" + token, null), VodHpRecmdResp.class);
    }

    /** videoType 0 searches every type; pageNo starts at 1. */
    public DramaResp searchDramas(int videoType, int sortMode, int pageSize, int pageNo, String keyword) {
        return gson.fromJson(call("/api/vod/search?token=" + token + "&videoType=" + videoType
                + "&pageSize=" + pageSize + "&pageNo=" + pageNo + "&keyword=" + enc(keyword), null), DramaResp.class);
    }

    /** Catch-up URL of a programme: {mtype, cateid, date, time} -> {code, data: {id, name, url}}. */
    public String request(JSONObject params) {
        return orFailure(call("/api/playback?token=" + token, params.toString()), "code");
    }

    /** The VOD categories of a type (0: all), or null. */
    public List<VodCateInfo> requestVodCates(int videoType) {
        return list(call("/api/vod/cates?token=" + token + "&videoType=" + videoType, null),
                new TypeToken<List<VodCateInfo>>() {});
    }

    /** The dramas of a type and category (0: all of the type), a page at a time. */
    public DramaResp requestDramas(int videoType, int cateid, int pageSize, int pageNo) {
        return gson.fromJson(call("/api/vod/dramas?token=" + token + "&videoType=" + videoType + "&cateid=" + cateid
                + "&pageSize=" + pageSize + "&pageNo=" + pageNo, null), DramaResp.class);
    }

    /** Every episode of a drama, season by season (a film: season 1, episode 1), or null. */
    public List<VideoInfo> requestVideos(int did) {
        return list(call("/api/vod/videos?token=" + token + "&did=" + did, null), new TypeToken<List<VideoInfo>>() {});
    }

    private UserResp session(String json) {
        JsonObject answer = JsonParser.parseString(orFailure(json, "ret_code")).getAsJsonObject();
        UserResp resp = gson.fromJson(answer, UserResp.class);
        if (resp.getRet_code() == 0) {
            token = answer.get("token").getAsString();
            EventBus.getDefault().post(resp.getData());
        }
        return resp;
    }

    private <T> List<T> list(String json, TypeToken<List<T>> type) {
        if (json == null) {
            return null;
        }
        JsonObject answer = JsonParser.parseString(json).getAsJsonObject();
        return answer.get("ret_code").getAsInt() != 0 ? null : gson.fromJson(answer.get("data"), type.getType());
    }

    private static String orFailure(String json, String codeKey) {
        return json != null ? json : "{\"" + codeKey + "\":" + ErrorMessages.ErrorCodes.noNetworkCommunication + "}";
    }

    /** The answer's body, or null when the host cannot be reached or does not answer 200. */
    private static String call(String path, String jsonBody) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL("http://" + ErrorMessages.currentHost + path).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            if (jsonBody != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(jsonBody.getBytes(StandardCharsets.UTF_8));
                }
            }
            if (connection.getResponseCode() != 200) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String enc(String text) {
        try {
            return URLEncoder.encode(text == null ? "" : text, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
