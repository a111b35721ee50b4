package com.privaria.utils;

import android.content.Context;

import com.squareup.picasso.Picasso;

/**
 * Entry point for image loading through Picasso: with() for local files, withNetwork() for image
 * URLs. Both use Picasso's shared instance, whose default downloader also fetches http(s) URLs.
 */
public class ImageLoader {
    public static Picasso with(Context context) {
        return Picasso.with(context);
    }

    public static Picasso withNetwork(Context context) {
        return Picasso.with(context);
    }
}
