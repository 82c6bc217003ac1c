package com.eldevan.circle.locator.gps.tracker;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Sends this device's location to the location API and keeps the user id it hands out in
 * SharedPreferences "MyPref".
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Set only when a create call answers with a body. Stays null until then, and after any failed
     * create.
     */
    String uid;

    /** The location API's base URL; a run points it elsewhere with -Dlocation.api.url. */
    public static String apiUrl() {
        return System.getProperty("location.api.url", "https://location-api.example/");
    }

    /**
     * A new client is built on each call, so a changed location.api.url property takes effect from
     * the next request.
     */
    static Jsonplaceholder jsonplaceholder() {
        return new Retrofit.Builder()
                .baseUrl(apiUrl())
                .addConverterFactory(GsonConverterFactory.create()).build()
                .create(Jsonplaceholder.class);
    }

    // Creates a new record and keeps the user id it gets.
    public void createposts(final String lat, final String lng) {
        // The request runs off the main thread. Retrofit on Android delivers the callbacks below
        // on the main thread.
        jsonplaceholder().createposts(new Post(0, lat, lng, null, null)).enqueue(new Callback<Post>() {
            @Override
            public void onResponse(Call<Post> call, Response<Post> response) {
                // A response without a body, such as an error status, stores nothing and shows no
                // toast.
                if (response.body() != null) {
                    uid = response.body().getU_id();
                    // The coordinates are saved together with the id. Readers of "MyPref" see the
                    // id only alongside a position.
                    getSharedPreferences("MyPref", MODE_PRIVATE).edit()
                            .putString("u_id", uid).putString("lat", lat).putString("lng", lng).apply();
                }
            }

            @Override
            public void onFailure(Call<Post> call, Throwable t) {
                // Network failures, such as an unreachable server, are shown as the exception's
                // text.
                Toast.makeText(getApplicationContext(), t.toString(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void updatelocation(String lat, String lng) {
        updatelocation(this, lat, lng);
    }

    // Stores the coordinates and sends them for the stored user id.
    static void updatelocation(final Context context, String lat, String lng) {
        // The coordinates are stored before sending, so they are kept even when the request fails.
        SharedPreferences prefs = context.getSharedPreferences("MyPref", MODE_PRIVATE);
        prefs.edit().putString("lat", lat).putString("lng", lng).apply();
        // Without a stored id, the update goes out under the literal id "Not Found".
        jsonplaceholder().putdata(new GetLocation(prefs.getString("u_id", "Not Found"), lat, lng)).enqueue(new Callback<PutData>() {
            // The answer is not read. Only failures are reported.
            @Override
            public void onResponse(Call<PutData> call, Response<PutData> response) {
            }

            @Override
            public void onFailure(Call<PutData> call, Throwable t) {
                // The context may be the service or an activity, so the toast uses the application
                // context.
                Toast.makeText(context.getApplicationContext(), t.toString(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
