// Stand-in for rxhttp's generated RxHttp class: builds a GET (query) or form POST request from the
// parameters the managers add, sends it with OkHttp and parses the body with Gson into an RxJava 2
// Observable on the io scheduler.
package rxhttp;

import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import rxhttp.wrapper.parse.AbstractParser;

public class RxHttp {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final HttpUrl.Builder url;
    private final FormBody.Builder form;
    private final Request.Builder request = new Request.Builder();

    private RxHttp(String url, boolean post) {
        this.url = HttpUrl.get(url).newBuilder();
        this.form = post ? new FormBody.Builder() : null;
    }

    public static RxHttp get(String url) {
        return new RxHttp(url, false);
    }

    public static RxHttp postForm(String url) {
        return new RxHttp(url, true);
    }

    public RxHttp add(String key, Object value) {
        String text = value == null ? "" : String.valueOf(value);
        if (form != null) {
            form.add(key, text);
        } else {
            url.addQueryParameter(key, text);
        }
        return this;
    }

    public RxHttp addAll(Map<String, ?> params) {
        for (Map.Entry<String, ?> e : params.entrySet()) {
            add(e.getKey(), e.getValue());
        }
        return this;
    }

    public RxHttp addHeader(String key, String value) {
        request.addHeader(key, value);
        return this;
    }

    public Request buildRequest() {
        request.url(url.build());
        if (form != null) {
            request.post(form.build());
        }
        return request.build();
    }

    public <T> Observable<T> asClass(Class<T> type) {
        return asParser(new AbstractParser<T>(type) {
            @Override
            public T onParse(okhttp3.Response response) throws java.io.IOException {
                return convert(response, mType);
            }
        });
    }

    public <T> Observable<T> asParser(AbstractParser<T> parser) {
        // Disposing the returned Observable does not cancel a request already sent, because the
        // blocking OkHttp call runs to its end, unlike rxhttp, whose Observables cancel their call
        // on dispose.
        return Observable.fromCallable(() -> {
            try (okhttp3.Response response = CLIENT.newCall(buildRequest()).execute()) {
                return parser.onParse(response);
            }
        }).subscribeOn(Schedulers.io());
    }
}
