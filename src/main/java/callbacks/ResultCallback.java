package callbacks;

import androidx.annotation.NonNull;

import app.playback.MpvPlayerAdapter;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Result callbacks of several owners, told apart by kind:
 * 20 MpvPlayerAdapter, the Bilibili video page of a BV id (DialogUtils.request): plays its audio
 * stream through the caching proxy.
 */
public final class ResultCallback implements Callback {
    public final int kind;
    public final Object owner;
    public final Object arg;

    public ResultCallback(int kind, Object owner, Object arg) {
        this.kind = kind;
        this.owner = owner;
        this.arg = arg;
    }

    @Override
    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
        switch (kind) {
            case 20: {
                MpvPlayerAdapter adapter = (MpvPlayerAdapter) owner;
                String bv = (String) arg;
                // Another song was opened meanwhile.
                if (!bv.equals(adapter.mediaUrl) || adapter.mpvPlayer == null) return;
                Matcher matcher = Pattern.compile("window\\.__playinfo__=(\\{.*?\\})</script>").matcher(response.body().string());
                try {
                    if (!matcher.find()) throw new IOException("no play info for " + bv);
                    JsonObject playInfo = JsonParser.parseString(matcher.group(1)).getAsJsonObject();
                    String audioUrl = playInfo.getAsJsonObject("data").getAsJsonObject("dash")
                            .getAsJsonArray("audio").get(0).getAsJsonObject().get("baseUrl").getAsString();
                    // The proxy keys the cache by the BV id and sends the referer the stream needs.
                    String source = bv + ":" + audioUrl;
                    String url = adapter.service.getProxyServer().c(source);
                    adapter.service.getProxyServer().e(adapter.service.cacheListener, source);
                    adapter.mpvPlayer.setDataSource2(url);
                    adapter.mpvPlayer.loadCurrentFile();
                    adapter.startProgressThread();
                } catch (Exception e) {
                    onFailure(call, new IOException("Failed to open bilibili audio: " + bv, e));
                }
                break;
            }
        }
    }

    @Override
    public void onFailure(@NonNull Call call, @NonNull IOException e) {
        switch (kind) {
            case 20: {
                MpvPlayerAdapter adapter = (MpvPlayerAdapter) owner;
                adapter.stop();
                adapter.playerListener.onError(new RuntimeException(e));
                break;
            }
        }
    }
}
