/*
 * The main page activity, which keeps its latest instance in a static Context.
 */
package com.taldalin.hybrid.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The main page (files/www/index.html), opened by PreludeActivity once the pages are synced.
 * Pages return to it with back_home.
 */
public class MainActivity extends HybridActivity {

    public static Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
    }

    /** Brings the main page to the front, closing the pages opened above it. */
    public static void backHome(Context ctx) {
        Intent intent = new Intent(ctx, MainActivity.class);
        // CLEAR_TOP finishes the activities above an existing MainActivity, and SINGLE_TOP makes
        // that instance receive the intent instead of being recreated.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        ctx.startActivity(intent);
    }

    /** A new sale id: the time to the millisecond. */
    public static String getsellSId() {
        // Gives 17 digits that are unique only to the millisecond: two calls in the same
        // millisecond return the same id.
        return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
    }
}
