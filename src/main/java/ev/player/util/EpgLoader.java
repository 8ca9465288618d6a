/*
 * Prefetches today's guide of each channel in category 0 into OkGo's cache, one request per
 * distinct alias, keyed by the same zone/alias/date path it fetches. Responses are parsed with
 * Gson and otherwise ignored. The first error sends one message to the handler: 15 if the body
 * could not be parsed, 11 for any other failure. Later errors are dropped through the shared
 * failed flag.
 */
package ev.player.util;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;
import com.solvetia.ai.iplay.MyApplication;
import com.solvetia.ai.iplay.model.LiveChannelInfo;
import com.solvetia.ai.iplay.util.AppConfig;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import ev.player.model.EpgResponse;

/**
 * Loads today's guide of every live channel into the HTTP cache, under the key the live screens
 * ask for it with, so that a channel's guide shows at once. The first failure is sent to the
 * handler: 11 when a guide cannot be fetched, 15 when one cannot be read.
 */
public class EpgLoader {
    private final Context context;
    private final Handler handler;
    /**
     * Shared by all callbacks of this loader; once set, no more error messages are sent, even for
     * later load calls.
     */
    private boolean failed = false;

    public EpgLoader(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    public void load() {
        List<LiveChannelInfo> channels = MyApplication.liveChannelsByCate.get(0);
        if (channels == null)
            return;
        // Path is the lower-cased default zone id, the alias and a yyyyMMdd date in the device's
        // zone, ending in ".json".
        String date = new SimpleDateFormat("yyyyMMdd").format(new Date());
        String zone = TimeZone.getDefault().getID().toLowerCase();
        Set<String> aliases = new HashSet<>();
        for (LiveChannelInfo channel : channels) {
            // Channels that share an alias share one guide file, so only the first of them is
            // fetched.
            if (!aliases.add(channel.getAlias()))
                continue;
            String path = zone + "/" + channel.getAlias() + "/" + date + ".json";
            // With IF_NONE_CACHE_REQUEST a cached entry younger than 1,800,000 ms (30 minutes) is
            // used instead of a network call. The context tag lets these requests be cancelled
            // together.
            OkGo.<EpgResponse>get(AppConfig.Api.epgBase + path)
                    .tag(context)
                    .cacheMode(CacheMode.IF_NONE_CACHE_REQUEST)
                    .cacheKey(path)
                    .cacheTime(1800000L)
                    .execute(new EpgCallback());
        }
    }

    private class EpgCallback extends AbsCallback<EpgResponse> {
        private volatile boolean unreadable = false;

        @Override
        public EpgResponse convertResponse(String body) {
            try {
                return new Gson().fromJson(body, EpgResponse.class);
            } catch (RuntimeException e) {
                // Marks this request's failure as a parse failure before rethrowing, so onError
                // can tell 15 from 11; each request has its own callback, so the flag is per
                // request.
                unreadable = true;
                throw e;
            }
        }

        @Override
        public void onSuccess(Response<EpgResponse> response) {
        }

        @Override
        public void onError(Response<EpgResponse> response) {
            if (!failed) {
                failed = true;
                handler.sendEmptyMessage(unreadable ? 15 : 11);
            }
        }
    }
}
