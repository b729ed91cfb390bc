package com.jalvevio.music.parsing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jalvevio.music.R;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    private static Retrofit retrofit = null;

    /**
     * The schedule API's client; its base URL is the string resource api_base_url. Callbacks run on
     * the main thread, as the screens update their views from them.
     */
    public static Retrofit getClient(Context context) {
        if (retrofit == null) {
            final Handler handler = new Handler(Looper.getMainLooper());
            retrofit = new Retrofit.Builder()
                    .baseUrl(context.getString(R.string.api_base_url))
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            handler.post(command);
                        }
                    })
                    .build();
        }
        return retrofit;
    }
}
